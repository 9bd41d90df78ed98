/*
 * ViewGroup that stacks week rows at its full width. The constructors create six rows of seven
 * cells. An inflated layout's own rows are added after these, and onFinishInflate then removes the
 * first six. onMeasure gives every row that is not GONE the exact width and lets it choose its own
 * height; onLayout stacks those rows down from the top padding.
 */
package com.zalnetia.weile.view.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The day grid of a {@link MonthView}: six {@link CalendarRowView} rows of seven
 * {@link CalendarCellView} cells, built here when the layout gives none.
 */
public class CalendarGridView extends ViewGroup {

    private int numRows = 6;

    public CalendarGridView(Context context) {
        super(context);
        buildRows(context);
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildRows(context);
    }

    private void buildRows(Context context) {
        for (int i = 0; i < 6; i++) {
            CalendarRowView row = new CalendarRowView(context);
            for (int c = 0; c < 7; c++) {
                row.addView(new CalendarCellView(context));
            }
            addView(row);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rows given by an inflated layout replace the generated ones.
        if (getChildCount() > 6) {
            // The constructor rows are children 0-5. A layout that adds no rows of its own, and so
            // has six children or fewer, keeps them.
            removeViews(0, 6);
        }
    }

    public void setNumRows(int numRows) {
        if (this.numRows != numRows) {
            this.numRows = numRows;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // An UNSPECIFIED height lets each row take its own height, which CalendarRowView sets to
        // the size of its square cells.
        int rowHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // GONE rows take no space, so hiding the last row shortens the grid.
            if (row.getVisibility() == GONE) {
                continue;
            }
            row.measure(rowWidthSpec, rowHeightSpec);
            height += row.getMeasuredHeight();
        }
        // The width is the spec's size whatever the mode; the height is the sum of the rows plus
        // vertical padding.
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row.getVisibility() == GONE) {
                continue;
            }
            int h = row.getMeasuredHeight();
            row.layout(0, y, right - left, y + h);
            y += h;
        }
    }
}
