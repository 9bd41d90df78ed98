/*
 * Clears the activity's loading flag and pull header, then lets OrderPageHandler.show merge the
 * page; next stores the page and advances pageIndex.
 */
package com.zalnetia.weile.activity;

import android.os.Message;

import com.zalnetia.weile.entity.PendingPaymentEntity;

/** 把待付款订单的一页放进 PendingPayOrderActivity。 */
class PendingPayHandler extends OrderPageHandler<PendingPayOrderActivity> {

	PendingPayHandler(PendingPayOrderActivity activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		activity.isLoading = false;
		activity.refreshHelper.setHeaderUpdatingComplete();
		show(msg, activity.pageIndex, activity.orderData, activity.orderAdapter, activity.orderList, activity.loadView);
	}

	@Override
	void next(PendingPaymentEntity page) {
		activity.pendingPayment = page;
		// next is only called for a non-null page, so a failed load keeps the page number.
		activity.pageIndex++;
	}
}
