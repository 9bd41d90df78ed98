/*
 * Overrides open so that pending-pay rows go to openPaymentDetail instead of the order detail,
 * with this class name as the tag.
 */
package com.zalnetia.weile.activity;

/** PendingPayOrderActivity 的店铺行：打开该订单的付款详情。 */
class PendingPayGroupClickListener extends OrderClickListener<PendingPayOrderActivity> {

	PendingPayGroupClickListener(PendingPayOrderActivity activity) {
		super(activity, "PendingPayOrderActivity");
	}

	@Override
	void open(int group) {
		activity.openPaymentDetail(group, tag, activity.orderData);
	}
}
