/*
 * Installs its own scroll listener in the constructor and forwards every scroll event to any
 * listener given through setOnScrollListener. On each scroll it finds the nearest header at or
 * above the first visible row, builds a detached copy of that header from the adapter, and works
 * out how far the next header pushes it up. dispatchDraw paints the normal rows first and then the
 * copy on top, with an optional white fill and shadow. pinnedView, pinnedPosition and pinnedOffset
 * are shared between the scroll path and the drawing path, and setAdapter resets them.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section header rows stay pinned at the top while their section scrolls under
 * them; the next header pushes the pinned one away. Rows whose view type the adapter reports as
 * pinned are the headers. On scrolling, the {@link PinenedToTopListener} is told the first
 * visible position and whether it is an ordinary row.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Headers are only detected when the adapter implements this; with any other adapter no row is
     * pinned.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Called only while the list has items and at least one row is visible.
     */
    public interface PinenedToTopListener {
        /** @param hasItem false when {@code position} is itself a section header */
        void firstVisibleItemSection(int position, boolean hasItem);
    }

    /** True: the pinned header is drawn on a white background so rows do not show through. */
    public boolean isTitleColor = true;

    private PinenedToTopListener pinenedToTopListener;
    private OnScrollListener delegateScrollListener;
    private boolean shadowVisible = true;
    private final GradientDrawable shadowDrawable;
    private final int shadowHeight;

    /**
     * Detached copy of the current header, not a child of the list; it is measured, laid out and
     * drawn by hand.
     */
    private View pinnedView;
    /**
     * Adapter position of the pinned header, or -1 when there is none.
     */
    private int pinnedPosition = -1;
    /**
     * Vertical shift of the copy, zero or negative; Integer.MIN_VALUE means draw no copy.
     */
    private int pinnedOffset = 0;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Pinned state is refreshed on every scroll callback and read by the next
            // dispatchDraw.
            updatePinnedSection(firstVisibleItem, visibleItemCount);
            if (pinenedToTopListener != null && totalItemCount > 0 && visibleItemCount > 0) {
                pinenedToTopListener.firstVisibleItemSection(firstVisibleItem, !isPinnedPosition(firstVisibleItem));
            }
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowHeight = (int) (4 * context.getResources().getDisplayMetrics().density);
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x40000000, 0x00000000});
        // Calls the superclass directly because this class's own setOnScrollListener only stores a
        // delegate; going through it would leave the list without the internal listener.
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored as a delegate instead of replacing the internal listener, so pinning keeps
        // working.
        this.delegateScrollListener = listener;
    }

    public void setPinenedToTopListener(PinenedToTopListener listener) {
        this.pinenedToTopListener = listener;
    }

    public void setShadowVisible(boolean visible) {
        this.shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Cleared so a header copy built by the old adapter is not drawn over the new data.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinnedPosition(int position) {
        ListAdapter adapter = getAdapter();
        // Positions out of range, or any position with a non-pinned adapter, count as ordinary
        // rows, which lets callers probe firstVisibleItem + i past the end.
        if (!(adapter instanceof PinnedSectionListAdapter) || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
        int section = -1;
        // Walks backwards from the first visible row; with headers at 0 and 5 and row 7 on top,
        // the section is 5.
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinnedPosition(i)) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        // The copy is rebuilt only when the section changes; a null convertView keeps the list's
        // recycled rows out of it.
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = getAdapter().getView(section, null, this);
            pinnedPosition = section;
            // Width is exactly the list's inner width and height is left free, so the copy is as
            // tall as the header wants.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(widthSpec, heightSpec);
            // Laid out at the origin; dispatchDraw moves it into place with a canvas translate.
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        // The next header pushes the pinned one up.
        pinnedOffset = 0;
        // Child i is the row at firstVisibleItem + i; with a 40 px header and the next header's
        // top at 25, the offset is -15 and the copy is drawn 15 px higher.
        for (int i = 1; i < visibleItemCount; i++) {
            if (isPinnedPosition(firstVisibleItem + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedView.getHeight()) {
                    pinnedOffset = next.getTop() - pinnedView.getHeight();
                }
                break;
            }
        }
        // The header row itself at the very top needs no copy drawn over it.
        View first = getChildAt(0);
        // When the header row itself is first and fully shown, the real row is visible, so the
        // copy is suppressed.
        if (section == firstVisibleItem && first != null && first.getTop() >= 0) {
            pinnedOffset = Integer.MIN_VALUE;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Rows are already drawn by super, so the copy lands on top of them.
        if (pinnedView == null || pinnedOffset == Integer.MIN_VALUE) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
        // Clips to the header plus the shadow strip so nothing of the copy spills onto lower rows.
        canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight() + (shadowVisible ? shadowHeight : 0));
        if (isTitleColor) {
            canvas.save();
            // The white fill covers only the header area, leaving the shadow strip transparent.
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            canvas.drawColor(Color.WHITE);
            canvas.restore();
        }
        pinnedView.draw(canvas);
        if (shadowVisible) {
            // The shadow is a strip just below the header, fading from 25% black to clear.
            shadowDrawable.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(),
                    pinnedView.getHeight() + shadowHeight);
            shadowDrawable.draw(canvas);
        }
        canvas.restore();
    }
}
