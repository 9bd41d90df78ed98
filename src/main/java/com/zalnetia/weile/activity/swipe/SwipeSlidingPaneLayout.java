/*
 * Extends SlidingPaneLayout so the drag-to-open gesture can be switched off and can give way to
 * scrollable children. With swipe-back disabled it neither intercepts nor handles touches. With
 * moves enabled, it remembers where a press began. On a move that started beyond the edge slop
 * while the pane is closed, it asks canScroll whether a child under the finger can scroll by the
 * horizontal distance moved. If one can, it hands the parent a cancelled copy of the event so the
 * pane drops its drag and the child keeps the gesture; otherwise interception is left to the
 * parent class.
 */
package com.zalnetia.weile.activity.swipe;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 自定义SlidingPaneLayout 拦截触摸事件
 */
public class SwipeSlidingPaneLayout extends SlidingPaneLayout {

    private float downX;
    private float downY;
    private float edgeSlop;
    private boolean swipeBackEnabled = true;
    private boolean moveEnabled = false;

    public SwipeSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public SwipeSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration conf = ViewConfiguration.get(context);
        // Edge slop is a density-scaled pixel width. A press that starts inside it, say downX 10
        // with a slop of 24, skips the child check, so the pane keeps its usual drag handling from
        // the very edge.
        edgeSlop = conf.getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean rtn = false;
        if (swipeBackEnabled) {
            if (moveEnabled) {
                switch (MotionEventCompat.getActionMasked(ev)) {
                    case MotionEvent.ACTION_DOWN: {
                        // These values are recorded only while moves are enabled, and ACTION_MOVE
                        // measures the drag against them.
                        downX = ev.getX();
                        downY = ev.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float endX = ev.getX();
                        float endY = ev.getY();
                        if (downX > edgeSlop) {
                            if (!isOpen()) {
                                if (canScroll(this, false, Math.round(endX - downX), Math.round(endX),
                                        Math.round(endY))) {
                                    // a child can scroll here: cancel the pane's own drag
                                    MotionEvent cancel = MotionEvent.obtain(ev);
                                    // A copy is changed rather than the original event; recycle
                                    // returns the copy once the parent has seen it.
                                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                                    boolean result = super.onInterceptTouchEvent(cancel);
                                    cancel.recycle();
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
            if (swipeBackEnabled) {
                rtn = super.onInterceptTouchEvent(ev);
            }
        }
        return rtn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            return super.onTouchEvent(ev);
        } else {
            // Returning false means the pane does not consume the gesture, which leaves it to
            // other handlers.
            return false;
        }

    }

    public void setMoveEable(boolean flag) {
        moveEnabled = flag;
    }

    public void setSwipeBackEnable(boolean swipeBackEnable) {
        this.swipeBackEnabled = swipeBackEnable;
    }

}
