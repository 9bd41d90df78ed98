package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * Dialog listing choices under an optional title. Tapping a row closes the dialog and passes the
 * row position to the {@link onSimpleListItemClickListener}.
 */
public class SimpleListDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface onSimpleListItemClickListener {
        void onItemClick(int position);
    }

    private final LinearLayout root;
    private final TextView titleText;
    private final ListView listView;
    private final int padding;
    private onSimpleListItemClickListener listener;

    public SimpleListDialog(Context context) {
        this(context, null);
    }

    public SimpleListDialog(Context context, String title) {
        super(context, R.style.CustomDialogStyle_dark);
        float density = context.getResources().getDisplayMetrics().density;
        padding = (int) (12 * density);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, padding, 0, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);
        root.setMinimumWidth((int) (280 * density));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(padding, 0, padding, padding);
        root.addView(titleText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setOnItemClickListener(this);
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setTitle(title);
        setCanceledOnTouchOutside(true);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** Hides the title area. */
    public void hiddleHeaderViewTip() {
        titleText.setVisibility(View.GONE);
    }

    /**
     * True when the first row draws the dialog's top edge itself (its own rounded background), so
     * the list starts right at the top without padding above it.
     */
    public void setFristItemFlag(boolean flag) {
        root.setPadding(0, flag ? 0 : padding, 0, flag ? 0 : padding);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(position);
        }
    }
}
