/*
 * Lays an IndexScroller over a ListView and passes it the list's drawing, touches, adapter and
 * size changes. The scroller exists only while fast scroll is on, so each hand-off first checks it
 * for null. Touches go to the scroller first and reach the list only when it does not consume
 * them. A fling found among those remaining touches calls show on the scroller.
 */
package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with an {@link IndexScroller} letter bar on its right edge (when fast scroll is
 * enabled and the adapter is a SectionIndexer). The bar appears on a fling and fades afterwards;
 * touching a letter jumps to its section.
 */
public class IndexableListView extends ListView {

    private IndexScroller scroller;
    private GestureDetector gestureDetector;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fast scroll is reported from the scroller's presence, not from ListView's own fast scroller.
     */
    @Override
    public boolean isFastScrollEnabled() {
        return scroller != null;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        if (enabled) {
            if (scroller == null) {
                scroller = new IndexScroller(getContext(), this);
                // A scroller made after the first layout would get no size until the next size
                // change, because onSizeChanged only forwards later changes.
                if (getWidth() > 0) {
                    scroller.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
                }
                scroller.show();
            }
        } else if (scroller != null) {
            scroller.hide();
            scroller = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The scroller is drawn after the rows so it lies on top of them.
        super.draw(canvas);
        if (scroller != null) {
            scroller.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scroller != null && scroller.onTouchEvent(ev)) {
            return true;
        }
        // Built lazily on the first touch the scroller does not take.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (scroller != null) {
                        scroller.show();
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }
        // The detector only watches for flings and its result is ignored, so the list still
        // handles every event itself.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (scroller != null) {
            scroller.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scroller != null) {
            scroller.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
