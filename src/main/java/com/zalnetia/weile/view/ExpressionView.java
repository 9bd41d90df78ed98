/*
 * A tabbed panel that holds a default expression grid and a big (gif) expression grid, with a
 * radio tab row choosing which of the two sits in a shared content container. Item clicks from
 * either grid go to one outer listener, tagged with the expression type they came from. setMode
 * can hide the tab row and fix the container to one grid. setEditText installs an outer listener
 * that writes each pick into a text field.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.ExpressionUtil;

public class ExpressionView extends FrameLayout implements RadioGroup.OnCheckedChangeListener {

    private View view;
    private Context context;
    private RadioGroup rg_tab;
    private ViewGroup content;
    private DefaultExpressionView defaultExpressionView;
    private BigExpressionView bigExpressionView;
    /**
     * Starts as both; setMode overwrites it.
     */
    private Mode mode = Mode.both;// 支持的表情模式
    /**
     * The outer listener. It stays null until a caller sets one.
     */
    private OnItemClickListener listener;

    public ExpressionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initlayout();
    }

    public ExpressionView(Context context) {
        super(context);
        this.context = context;
        initlayout();
    }

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initlayout();
    }

    private void initlayout() {
        // Inflated with a null root, so the layout's own layout_ attributes are dropped and the
        // frame's default params apply. The view must be added before the findViewById calls
        // below, because they search this frame's children.
        view = LayoutInflater.from(context).inflate(R.layout.expression_main, null);
        addView(view);

        content = (ViewGroup) findViewById(R.id.content);
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        // Registered before rb_default is checked at the end of this method, so that first check
        // already fills the container.
        rg_tab.setOnCheckedChangeListener(this);
        defaultExpressionView = new DefaultExpressionView(getContext());
        // The wrappers read the listener field at click time. A listener set after construction
        // still works, and clicks made while it is null are ignored.
        defaultExpressionView.setListener(new DefaultExpressionView.OnItemClickListener() {
            @Override
            public void itemClick(String data, int position, int group) {
                if (listener != null) {
                    listener.itemClick(data, position, group, ExpressionType.defaultExpression);
                }
            }
        });
        bigExpressionView = new BigExpressionView(getContext());
        bigExpressionView.setListener(new BigExpressionView.OnItemClickListener() {
            @Override
            public void itemClick(String data, int position, int group) {
                if (listener != null) {
                    listener.itemClick(data, position, group, ExpressionType.gifExpression);
                }
            }
        });
        // Checking this tab fires onCheckedChanged, which adds the default grid. Both grids
        // therefore have to be created before this step.
        RadioButton rb_default = (RadioButton) findViewById(R.id.rb_default);
        rb_default.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.rb_default:
                // The container is cleared first so that only one grid is shown at a time. A grid
                // taken out here can be added again later without a parent conflict.
                content.removeAllViews();
                content.addView(defaultExpressionView);
                break;
            case R.id.rb_big:
                content.removeAllViews();
                content.addView(bigExpressionView);
                break;
            default:
                break;
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // In both mode only the tabs are shown; whichever grid is already in the container stays.
        if (mode == Mode.both) {
            rg_tab.setVisibility(View.VISIBLE);
        } else if (mode == Mode.defaultExpression) {
            // The tabs are hidden and the grid is placed directly, leaving the radio group's
            // checked button unchanged.
            rg_tab.setVisibility(View.GONE);
            content.removeAllViews();
            content.addView(defaultExpressionView);
        } else if (mode == Mode.gifExpression) {
            rg_tab.setVisibility(View.GONE);
            content.removeAllViews();
            content.addView(bigExpressionView);
        }
    }

    /**
     * This replaces any earlier listener, including the one set by setEditText. Passing null makes
     * clicks do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Makes every picked expression go straight into {@code editText} (its code, shown as the
     * picture); this replaces any item listener.
     */
    public void setEditText(final EditText editText) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(String data, int position, int group, ExpressionType type) {
                ExpressionUtil.setText2EditText(getContext(), data, position, editText);
            }
        });
    }

    /**
     * Only the big grid receives this pager listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        bigExpressionView.setOnPageChangeListener(listener);
    }

    public enum Mode {defaultExpression, gifExpression, both}

    public enum ExpressionType {defaultExpression, gifExpression}

    /**
     * group and position are passed through unchanged from the grid that was clicked.
     */
    public interface OnItemClickListener {
        void itemClick(String data, int position, int group, ExpressionType type);
    }
}
