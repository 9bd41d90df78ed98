/*
 * Page dot indicator built on PageIndicatorView that takes its page count and current page from a
 * GridViewPager. setViewPager moves the page listener from any old pager to the new one, copies
 * its current item and asks for layout and redraw. onPageSelected then keeps the inherited
 * currentPage in step. Drawing is delegated to the superclass only when there are two or more
 * pages.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Circle indicator for a {@link GridViewPager}: one dot per page, following the pager; a single
 * page shows no dot.
 */
public class CirPageIndicator extends PageIndicatorView implements ViewPager.OnPageChangeListener {

    private GridViewPager viewPager;

    public CirPageIndicator(Context context) {
        this(context, null);
    }

    public CirPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = Color.DKGRAY;
    }

    public void setViewPager(GridViewPager pager) {
        // Detaching first stops an earlier pager from still moving this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = pager;
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        // The new pager may have a different page count than the old one.
        requestLayout();
        invalidate();
    }

    @Override
    int getPageCount() {
        // Without a pager the count is 0, so nothing is drawn.
        return viewPager == null ? 0 : viewPager.getPageCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or one page draws nothing at all.
        if (getPageCount() > 1) {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
