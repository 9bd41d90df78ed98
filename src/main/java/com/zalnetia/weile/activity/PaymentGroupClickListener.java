/*
 * Returning true consumes the group click, so the shop row stays expanded while its order detail
 * opens with the page name as the tag.
 */
package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.ExpandableListView;

/** PaymentInActivity：订单的店铺行点了不收起，打开该订单的详情（tag "PaymentInActivity"）。 */
class PaymentGroupClickListener implements ExpandableListView.OnGroupClickListener {

	private final PaymentInActivity activity;

	PaymentGroupClickListener(PaymentInActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		activity.openOrderDetail(groupPosition, activity.pageName, activity.orderData);
		return true;
	}
}
