/*
 * Lays out every adapter row side by side in one strip and shifts the whole strip left by offsetX
 * pixels, so scrolling re-lays out the children instead of using View scrolling. Touches reach a
 * GestureDetector first. Drags change offsetX directly, flings drive a Scroller that computeScroll
 * reads each frame, and confirmed taps are matched to the child under the finger. Every change of
 * offsetX goes through scrollTo or onLayout, which clamp it between 0 and the strip width minus
 * the view width. Adapter changes rebuild all child views from scratch.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontally scrolling list of an adapter's rows, side by side; drag or fling to scroll, tap a
 * row to click it. Meant for short lists: a view is made for every row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels of the strip hidden to the left of the view; scrollTo and onLayout keep it between 0
     * and getMaxOffset.
     */
    private int offsetX = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Rect hitRect = new Rect();

    /**
     * Both callbacks throw every child away and create fresh ones. offsetX is kept and clamped
     * again at the next layout, so the list stays near where it was if rows remain.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the list stops a running fling where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a drag is moving, this stops a parent such as a vertical list from taking
                // it over.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current x, so dragging the finger 30 px to
                // the left gives +30 and shows rows further right.
                scrollTo(offsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling (negative velocityX) must make
                // offsetX grow. The run is bounded to 0..getMaxOffset.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, getMaxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The child index equals the adapter position because rebuild adds one child per
                // row, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hitRect);
                    if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts at the left end.
        offsetX = 0;
        rebuild();
    }

    private void rebuild() {
        // The InLayout variants add children without a layout request for each one; a single
        // requestLayout follows the loop.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // No convertView is passed, so each row view is created anew on every rebuild.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // getLeft is already shifted by -offsetX, so adding offsetX back gives the row's place in
        // the strip. For example, left 200 with offset 100 scrolls to 300, which scrollTo then
        // clamps.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(getChildAt(position).getLeft() + offsetX);
        }
    }

    /** Scrolls so that {@code x} pixels of the row strip lie left of the view. */
    public void scrollTo(int x) {
        // getMaxOffset relies on measured widths, so before the first measure pass this clamps to
        // 0.
        offsetX = Math.max(0, Math.min(x, getMaxOffset()));
        requestLayout();
    }

    private int getContentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    private int getMaxOffset() {
        // Rows 900 px wide in a 400 px view give 500. Rows narrower than the view give 0, so the
        // list does not scroll.
        return Math.max(0, getContentWidth() - getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Rows get the parent's height as an upper bound, or no bound when the parent gives none.
        // The row's own layout params do not enter these specs.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width is unspecified, so each row takes its natural width.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            totalWidth += child.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Clamped again because the view width or the row widths may have changed since the last
        // scrollTo.
        offsetX = Math.max(0, Math.min(offsetX, getMaxOffset()));
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Widths 100 and 200 with offsetX 50 place the rows at -50..50 and 50..250.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while a fling runs; each frame moves the strip and asks for
        // the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures are read here so that drags over the rows scroll the list too.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Returning true keeps this view receiving the rest of the gesture even when no child
        // handles the down event.
        return true;
    }
}
