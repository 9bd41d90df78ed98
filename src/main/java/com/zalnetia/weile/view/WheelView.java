/*
 * Vertical picker view that draws the adapter's items around a current index and turns finger
 * drags into index changes. onTouchEvent adds each movement to scrollOffset and clamps it so the
 * list cannot pass its first or last item. onDraw shifts every row by that offset. On release the
 * offset is rounded to whole rows and passed to setCurrentItem, which clamps the index and tells
 * the listeners. TEXT_SIZE sets both the font size and the row height, so measuring, drawing and
 * the drag limits all depend on it.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll picker: shows a few items of a {@link WheelAdapter} around the current one,
 * which sits in the middle between two lines. Dragging moves the items; on release the nearest
 * item becomes current and the {@link OnWheelChangedListener}s are told.
 */
public class WheelView extends View {

    /**
     * Number of rows the measured height makes room for. onDraw also draws one extra row above and
     * one below, so rows moving in during a drag are not cut off.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** Item text size in pixels; may be changed before the wheel is drawn. */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    /**
     * Index into the adapter. setAdapter and setCurrentItem keep it within 0..count-1, and it
     * stays 0 while there are no items.
     */
    private int currentItem = 0;
    private String label;
    /**
     * Listeners are called on a copy of this list, so one of them may add another listener from
     * inside onChanged without a ConcurrentModificationException.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /**
     * Y of the previous touch event, so each ACTION_MOVE adds only the movement since that event.
     */
    private float lastTouchY;
    /** Drag offset of the items in pixels, positive when dragged down. */
    private float scrollOffset;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Scaled density makes the default of 18 follow the user's font scale. For example, at
        // scaledDensity 3 the text is 54 px and each row is 108 px.
        TEXT_SIZE = (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // A shorter new list would leave currentItem past its end, so it moves to the last item,
        // or to 0 for an empty list; listeners are not told of this change.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // Any leftover offset was clamped against the old list, so it is cleared.
        scrollOffset = 0;
        // The width depends on the widest item, so a new adapter needs a new measure and not just
        // a redraw.
        requestLayout();
        invalidate();
    }

    /** Text drawn after the current item, e.g. "年". */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes {@code index} current (clamped to the items) and tells the listeners if it changed. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items there is no range to clamp to, so the call is ignored.
        if (count == 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        } else if (index >= count) {
            index = count - 1;
        }
        // Listeners hear only real changes, with the old and new index. For example, index 9 on a
        // 5-item list becomes 4, and nothing fires if 4 is already current.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // onMeasure, onDraw and the drag limits in onTouchEvent all use this height.
        return TEXT_SIZE * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text size is set here as well because measureText depends on it, and TEXT_SIZE may
        // have been changed after init.
        itemPaint.setTextSize(TEXT_SIZE);
        int desiredWidth = getPaddingLeft() + getPaddingRight();
        if (adapter != null) {
            float widest = 0;
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                String text = adapter.getItem(i);
                if (text != null) {
                    widest = Math.max(widest, itemPaint.measureText(text));
                }
            }
            desiredWidth += (int) widest;
        }
        if (label != null) {
            // The label needs its own width plus a gap of one text size.
            desiredWidth += (int) itemPaint.measureText(label) + TEXT_SIZE;
        }
        // Five rows plus padding: with 108 px rows that is 540 px before padding. resolveSize then
        // lets the parent's constraints win.
        int desiredHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        itemPaint.setTextSize(TEXT_SIZE);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        // The two lines bound the middle row, half a row above and half a row below the vertical
        // centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        int count = getItemsCount();
        // half is 3, so rows -3..3 are drawn: the five visible rows plus one partly shown row at
        // each edge while dragging.
        int half = VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        // Shifting the baseline by minus the mean of ascent and descent centres the glyphs
        // vertically on y.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // distance grows from 0 at the centre to 1 at 2.5 rows away, so alpha falls from 255
            // to 102. For example, one row away gives distance 0.4 and alpha (int)(255 × 0.76) =
            // 193.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
            // The current item stays black only while dragged less than half a row, which is the
            // range where release rounds to zero steps.
            itemPaint.setColor(i == 0 && Math.abs(scrollOffset) < itemHeight / 2f ? Color.BLACK : Color.GRAY);
            // setAlpha must come after setColor because setColor also replaces the alpha.
            itemPaint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            canvas.drawText(text, centerX, y + baselineShift, itemPaint);
        }
        if (label != null && count > 0) {
            itemPaint.setColor(Color.BLACK);
            itemPaint.setAlpha(255);
            String current = adapter.getItem(currentItem);
            float textWidth = current == null ? 0 : itemPaint.measureText(current);
            // With left alignment the label starts just right of the current item's centred text,
            // a quarter of the text size away. Centre alignment is restored below for the next
            // draw.
            itemPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, centerX + textWidth / 2f + TEXT_SIZE / 4f, centerY + baselineShift, itemPaint);
            itemPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Items stop at the ends of the list.
                float max = currentItem * itemHeight;
                // For example, item 2 of 5 with 100 px rows lets the offset range from -200, where
                // the last item is centred, to 200, where the first item is centred.
                float min = -(getItemsCount() - 1 - currentItem) * itemHeight;
                scrollOffset = Math.max(min, Math.min(max, scrollOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The offset is rounded to whole rows, and dragging down moves to lower indices.
                // For example, an offset of 250 with 100 px rows gives 3 steps, from item 4 to
                // item 1.
                int steps = Math.round(scrollOffset / itemHeight);
                // Cleared before setCurrentItem so that listeners and the redraw see the chosen
                // item settled in the centre.
                scrollOffset = 0;
                setCurrentItem(currentItem - steps);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
