package com.zalnetia.weile.activity;

import android.os.Message;

import com.zalnetia.weile.entity.PendingPaymentEntity;

/** Takes the pages of refund orders (status "9") into RefundmentOrder. */
class RefundHandler extends OrderPageHandler<RefundmentOrder> {

	RefundHandler(RefundmentOrder activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		activity.isLoading = false;
		activity.refreshHelper.setHeaderUpdatingComplete();
		// RefundmentOrder's own "orderList" field is the list view; the orders are the base class's.
		show(msg, activity.pageIndex, ((SpecialFragmetActivity) activity).orderList, activity.refundAdapter,
				activity.orderList, activity.loadView);
	}

	@Override
	void next(PendingPaymentEntity page) {
		activity.pendingPayment = page;
		activity.pageIndex++;
	}
}
