/*
 * Shows orders in an ExpandableListView with a single child under each group; the group and its
 * child both resolve to the same order object, the header showing its order number and the child
 * its goods id. Overriding notifyDataSetChanged re-expands every group, so new or reloaded orders
 * appear open without a tap.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalnetia.weile.entity.PendingPaymentEntity;

import java.util.List;

/**
 * 商品订单列表：每个订单一组（显示订单编号），组下一行是该订单的商品。
 * type 为列表的订单状态（4 为已完成）。数据变化后所有组都展开。
 */
public class OrderListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<PendingPaymentEntity> orders;
	private final int type;
	private final ExpandableListView listView;

	public OrderListAdapter(Context context, List<PendingPaymentEntity> orders, int type, ExpandableListView listView) {
		this.context = context;
		this.orders = orders;
		this.type = type;
		this.listView = listView;
	}

	@Override
	public int getGroupCount() {
		return orders.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every order has exactly one child row, so getChildId always returns 0 and getChild
		// ignores childPosition.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return orders.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return orders.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they are not stable when orders are added or removed.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		PendingPaymentEntity order = orders.get(groupPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText("订单编号：" + text(order.order_no));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		PendingPaymentEntity order = orders.get(groupPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText("商品：" + text(order.good_id));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Groups are expanded after the parent notification, so getGroupCount already reflects the
		// new list; with a null list view the data is refreshed but nothing is expanded.
		if (listView != null) {
			for (int i = 0; i < getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	/**
	 * Null fields show as an empty string instead of the text null after the label.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}
}
