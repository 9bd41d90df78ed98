package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Group rows of RefundmentOrder (the seller and the refund state) are not collapsed by a tap; the
 * tap opens the order's detail like a goods row.
 */
class RefundGroupClickListener implements ExpandableListView.OnGroupClickListener {

	private final RefundmentOrder activity;

	RefundGroupClickListener(RefundmentOrder activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		activity.openOrderDetail(groupPosition, "RefundmentOrder", ((SpecialFragmetActivity) activity).orderList);
		return true;
	}
}
