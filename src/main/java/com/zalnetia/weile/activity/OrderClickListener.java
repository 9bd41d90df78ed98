/*
 * Sends both group and child clicks of an order list to open with the group index, so tapping a
 * shop row or any of its item rows opens the same order. Returning true consumes the click, which
 * keeps the group from collapsing.
 */
package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 订单列表：订单的店铺行点了不收起，和商品行一样用 open 打开该订单（默认为详情页，tag 为页面名）。
 */
class OrderClickListener<A extends SpecialFragmetActivity> implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	final A activity;
	final String tag;

	OrderClickListener(A activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		open(groupPosition);
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		open(groupPosition);
		return true;
	}

	/** 打开第 group 个订单 */
	void open(int group) {
		activity.openOrderDetail(group, tag, activity.orderList);
	}
}
