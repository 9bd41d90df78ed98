package com.zalnetia.weile.view.centermarginviewpager;

/**
 * Adapter of the pages of a centre-locking {@link ViewPager}; the same contract as the support
 * library's PagerAdapter.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
