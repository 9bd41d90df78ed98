/*
 * Pages through a fixed list of views, mapping each pager position to a view by position modulo
 * count. instantiateItem returns the position itself as the page key, and isViewFromObject maps
 * that key back through the same modulo.
 */
package com.zalnetia.weile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public class LeShopMapPagerAdapter extends PagerAdapter{

	private List<View> views;
	private int count;
	
	public LeShopMapPagerAdapter(List<View> views, int count) {
		this.views = views;
		this.count = count;
	}
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int p = position % count;
		View v = views.get(p);
		ViewParent vp = v.getParent();
		// A view that already has a parent is not added again, because adding a view that has a
		// parent throws.
		if (vp == null) {
			container.addView(v);
		}
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int p = position % count;
		View v = views.get(p);
		container.removeView(v);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		int p = (Integer)object % count;
		return view == views.get(p);
	}
	
}
