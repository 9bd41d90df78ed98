package com.zalnetia.weile.view.centermarginviewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager that can keep its current page in the middle with the neighbouring pages peeking in
 * at both sides ({@link #enableCenterLockOfChilds()}).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    private boolean centerLock = false;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Insets the pages at both sides by twice the page margin and draws into the inset, so the
     * current page sits centred between slices of its neighbours.
     */
    public void enableCenterLockOfChilds() {
        centerLock = true;
        applyCenterLock();
    }

    @Override
    public void setPageMargin(int marginPixels) {
        super.setPageMargin(marginPixels);
        applyCenterLock();
    }

    private void applyCenterLock() {
        if (!centerLock) {
            return;
        }
        int side = getPageMargin() * 2;
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        setClipToPadding(false);
    }

    /** Shows page {@code item} centred, without animation. */
    public void setCurrentItemInCenter(int item) {
        setCurrentItem(item, false);
    }
}
