/*
 * Maps a flat list position back to its order group and opens that order's detail.
 */
package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

/**
 * PaymentInActivity：列表里不经分组/商品监听的行（按平铺位置）也打开所在订单的详情；
 * 不属于任何订单的行（表头、表尾）不处理。
 */
class PaymentItemClickListener implements AdapterView.OnItemClickListener {

	private final PaymentInActivity activity;

	PaymentItemClickListener(PaymentInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long packed = activity.orderList.getExpandableListPosition(position);
		int group = ExpandableListView.getPackedPositionGroup(packed);
		// Header, footer and out-of-range positions give a group outside the order list, such as
		// -1, so nothing opens for them.
		if (group >= 0 && group < activity.orderData.size()) {
			activity.openOrderDetail(group, activity.pageName, activity.orderData);
		}
	}
}
