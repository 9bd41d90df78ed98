/*
 * Turns a ListAdapter into pager pages. Each page is a column of rows of equal-width cells filled
 * in reading order from the adapter's views, and blank views pad the last page. setAdapter
 * registers an observer, so any change reported by the list adapter reaches the internal pager
 * adapter, which then rebuilds every attached page. Row and column counts apply to pages built
 * after they are set.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Pager that lays a list adapter's items out as pages of rows x columns cells (2 x 4 unless set).
 */
public class GridViewPager extends ViewPager {

    private int rowNumber = 2;
    private int columnNumber = 4;
    private ListAdapter listAdapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        }
    };

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowNumber(int rowNumber) {
        // Clamped to at least 1, so the page size used as a divisor is never zero.
        this.rowNumber = Math.max(1, rowNumber);
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = Math.max(1, columnNumber);
    }

    private int getPageSize() {
        return rowNumber * columnNumber;
    }

    public int getPageCount() {
        if (listAdapter == null || listAdapter.getCount() == 0) {
            return 0;
        }
        // Ceiling division: 10 items at 2 x 4 give (10 + 7) / 8 = 2 pages.
        return (listAdapter.getCount() + getPageSize() - 1) / getPageSize();
    }

    /** Shows {@code adapter}'s items page by page. */
    public void setAdapter(ListAdapter adapter) {
        if (listAdapter != null) {
            // The old adapter stops reporting to this pager before the new one is registered.
            listAdapter.unregisterDataSetObserver(observer);
        }
        listAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Resolves to ViewPager's own setAdapter, as GridPagerAdapter is a PagerAdapter; a null
        // list adapter yields zero pages.
        setAdapter(new GridPagerAdapter());
    }

    private View buildPage(int page) {
        Context context = getContext();
        LinearLayout pageLayout = new LinearLayout(context);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        int start = page * getPageSize();
        for (int r = 0; r < rowNumber; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < columnNumber; c++) {
                // Page 1 at 2 x 4 starts at 8, with row 0 holding items 8 to 11 and row 1 items 12
                // to 15; with 10 items, cells 10 to 15 are empty views that still take their share
                // of the width.
                int position = start + r * columnNumber + c;
                View cell;
                if (position < listAdapter.getCount()) {
                    // No view is passed for reuse, so every page build asks the adapter for fresh
                    // cells.
                    cell = listAdapter.getView(position, null, row);
                } else {
                    cell = new View(context);
                }
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // Height 0 with weight 1 splits the page height equally among the rows.
            pageLayout.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return pageLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a wrapping height the pager is as tall as its tallest page.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only pages currently attached are measured, each with unlimited height to get
                // its natural size; if none measures above 0, the given spec is kept.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class GridPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = buildPage(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
            // attached pages.
            return POSITION_NONE;
        }
    }
}
