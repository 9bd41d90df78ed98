/*
 * An item row opens the order of its group, using the activity's page name as the tag; returning
 * true consumes the click.
 */
package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.ExpandableListView;

/** PaymentInActivity：商品行打开所在订单的详情（tag "PaymentInActivity"）。 */
class PaymentChildClickListener implements ExpandableListView.OnChildClickListener {

	private final PaymentInActivity activity;

	PaymentChildClickListener(PaymentInActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		activity.openOrderDetail(groupPosition, activity.pageName, activity.orderData);
		return true;
	}
}
