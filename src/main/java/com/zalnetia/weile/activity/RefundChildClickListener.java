package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.ExpandableListView;

/** A goods row of RefundmentOrder opens the order's detail (tag "RefundmentOrder"). */
class RefundChildClickListener implements ExpandableListView.OnChildClickListener {

	private final RefundmentOrder activity;

	RefundChildClickListener(RefundmentOrder activity) {
		this.activity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		activity.openOrderDetail(groupPosition, "RefundmentOrder", ((SpecialFragmetActivity) activity).orderList);
		return true;
	}
}
