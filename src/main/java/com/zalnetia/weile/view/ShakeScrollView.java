package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Two-page vertical scroller for the shake/flip games: the top page (page 1, where shaking counts)
 * and the page below it (page 0). A drag ends on the nearer page; {@link #closeTouch(boolean)}
 * turns dragging off.
 */
public class ShakeScrollView extends ScrollView {

    private boolean touchClosed = false;

    public ShakeScrollView(Context context) {
        super(context);
    }

    public ShakeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 1 shows the top page, 0 the page below it. */
    public void selectView(int page) {
        if (page == 1) {
            smoothScrollTo(0, 0);
        } else {
            smoothScrollTo(0, getMaxScrollY());
        }
    }

    /** True while the top page is showing. */
    public boolean getIsTop() {
        return getScrollY() < getMaxScrollY() / 2 || getMaxScrollY() == 0;
    }

    /** True stops the user from dragging between the pages. */
    public void closeTouch(boolean close) {
        this.touchClosed = close;
    }

    private int getMaxScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !touchClosed && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchClosed) {
            return false;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            super.onTouchEvent(ev);
            // Settles on the nearer page instead of stopping between them.
            selectView(getScrollY() < getMaxScrollY() / 2 ? 1 : 0);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
