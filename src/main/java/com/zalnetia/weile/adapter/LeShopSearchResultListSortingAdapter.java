/*
 * Subclasses the generic shop-entity list adapter with an empty holder type. Each hook it
 * overrides either returns null or has an empty body, so rows, requests and binding come from none
 * of its own code.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zalnetia.weile.entity.LeShopEntity;

/** 
* @Description: 乐商-搜索(排序)
*/

public class LeShopSearchResultListSortingAdapter extends AbsListViewAdapter<LeShopEntity, LeShopSearchResultListSortingAdapter.ViewHolder> {

	public LeShopSearchResultListSortingAdapter(Context context,
			ListView listView) {
		super(context, listView);
 
	}


	
	@Override
	protected View createItem() {
		return null;
	}

	@Override
	protected ViewHolder initHolder(View convertView) {
		return null;
	}

	@Override
	protected void doRequest() {


	}

	@Override
	protected void setViewContent(ViewHolder holder, LeShopEntity bean,
			int position) {
		
	} 
	
	protected class ViewHolder {
	 
	}
}
