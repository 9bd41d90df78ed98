/*
 * ViewGroup that splits its width into seven columns and makes each child a square as wide as its
 * column. Every child added gets this row as its click listener. onClick passes cells on to the
 * MonthView.Listener set with setListener, and taps are ignored while no listener is set.
 */
package com.zalnetia.weile.view.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One week row of a {@link CalendarGridView}: seven equally wide {@link CalendarCellView} columns.
 * A tap on a cell is passed to the month listener.
 */
public class CalendarRowView extends ViewGroup implements View.OnClickListener {

    private MonthView.Listener listener;

    public CalendarRowView(Context context) {
        super(context);
    }

    public CalendarRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // The addView overloads end in this one, so every cell, whether inflated or added in code,
        // reports its clicks here.
        child.setOnClickListener(this);
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int rowHeight = 0;
        for (int c = 0; c < count; c++) {
            View child = getChildAt(c);
            // Column edges use integer division, so the rounding spreads across the columns and
            // the widths always add up to the total. For example, width 100 gives edges 0, 14, 28,
            // 42, 57, 71, 85 and 100.
            int l = totalWidth * c / 7;
            int r = totalWidth * (c + 1) / 7;
            int cellWidthSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
            // Cells are square.
            child.measure(cellWidthSpec, cellWidthSpec);
            // The row is as tall as its tallest cell.
            if (child.getMeasuredHeight() > rowHeight) {
                rowHeight = child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(totalWidth + getPaddingLeft() + getPaddingRight(),
                rowHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cells fill the row's height and use the same column edges as onMeasure.
        int cellHeight = bottom - top;
        int width = right - left;
        for (int c = 0; c < getChildCount(); c++) {
            View child = getChildAt(c);
            child.layout(width * c / 7, 0, width * (c + 1) / 7, cellHeight);
        }
    }

    public void setListener(MonthView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps on children that are not CalendarCellView are dropped.
        if (listener != null && v instanceof CalendarCellView) {
            listener.handleClick((CalendarCellView) v);
        }
    }
}
