/*
 * Takes one page of awaiting-receipt orders from a message: it clears isRefreshing, ends the
 * pull-to-refresh header, then lets OrderPageHandler.show fill the activity's list, adapter and
 * views.
 */
package com.zalnetia.weile.activity;

import android.os.Message;

import com.zalnetia.weile.entity.PendingPaymentEntity;

/** 把待收货订单的一页放进 UponReceiptOrderActivity。 */
class UponReceiptOrderHandler extends OrderPageHandler<UponReceiptOrderActivity> {

	UponReceiptOrderHandler(UponReceiptOrderActivity activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		activity.isRefreshing = false;
		activity.pullToRefresh.setHeaderUpdatingComplete();
		show(msg, activity.pageNumber, activity.orderList, activity.orderAdapter, activity.orderListView,
				activity.loadDataView);
	}

	@Override
	void next(PendingPaymentEntity page) {
		activity.pendingOrder = page;
		// The page number only moves on when a page is accepted, so the next request asks for the
		// following page (1 becomes 2).
		activity.pageNumber++;
	}
}
