package com.zalnetia.weile.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Closes the sex picker when the dimmed area above its panel is tapped.
 */
public class SexPopupTouchListener implements View.OnTouchListener {

    private final EditSexPopupWindow popupWindow;

    public SexPopupTouchListener(EditSexPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < panelTop(v)) {
            popupWindow.dismiss();
        }
        return true;
    }

    /** Top of the highest visible child, i.e. where the picker's panel starts. */
    private static int panelTop(View content) {
        if (!(content instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) content;
        int top = Integer.MAX_VALUE;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.getTop() < top) {
                top = child.getTop();
            }
        }
        return top == Integer.MAX_VALUE ? 0 : top;
    }
}
