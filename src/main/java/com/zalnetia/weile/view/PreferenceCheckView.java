package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.entity.PreferenceItemEntity;

/**
 * One preference tag in a pick list: the tag name and a check box. A preference the user already
 * has is shown ticked and cannot be changed; otherwise ticking reports to the
 * {@link onItemCheckListener}.
 */
public class PreferenceCheckView extends LinearLayout {

    public interface onItemCheckListener {
        void isChecked(android.view.View view, boolean isChecked);
    }

    private final TextView textView;
    private final CheckBox checkBox;
    private PreferenceItemEntity preferenceEntity;
    private onItemCheckListener checkListener;
    private boolean preferenceSelected = false;
    private boolean checkBoxClickable = true;

    public PreferenceCheckView(Context context) {
        this(context, null);
    }

    public PreferenceCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(textView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckBox(context);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed() && checkListener != null) {
                    checkListener.isChecked(PreferenceCheckView.this, isChecked);
                }
            }
        });
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setPreference_entity(PreferenceItemEntity entity) {
        this.preferenceEntity = entity;
    }

    public PreferenceItemEntity getPreference_entity() {
        return preferenceEntity;
    }

    /** Whether the check box may be tapped; an owned preference never can be. */
    public void setCheckBoxClickAbale(boolean clickable) {
        this.checkBoxClickable = clickable;
        updateCheckBox();
    }

    /** Ticks or unticks the box (e.g. for a tag already picked in this session). */
    public void setCheckBoxCheckable(boolean checked) {
        checkBox.setChecked(checked);
        // A ticked box can always be unticked.
        updateCheckBox();
    }

    /** Marks a preference the user already has: ticked and locked. */
    public void setPreferenceIsSelected(boolean selected) {
        this.preferenceSelected = selected;
        if (selected) {
            checkBox.setChecked(true);
        }
        updateCheckBox();
    }

    private void updateCheckBox() {
        boolean enabled = !preferenceSelected && (checkBoxClickable || checkBox.isChecked());
        checkBox.setEnabled(enabled);
        checkBox.setClickable(enabled);
    }

    public void setCheckListener(onItemCheckListener listener) {
        this.checkListener = listener;
    }
}
