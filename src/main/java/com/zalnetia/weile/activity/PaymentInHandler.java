/*
 * Applies one reply of the order request to PaymentInActivity. It clears the loading flag and the
 * pull header, merges the page into orderData, expands every group and tells the load view the
 * outcome.
 */
package com.zalnetia.weile.activity;

import android.os.Handler;
import android.os.Message;

import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.view.LoadDataView;

import java.util.List;

/**
 * 把付款中订单的一页（SpecialUrlUtils.getGoodOrderStatusList, status "7"）放进 PaymentInActivity：
 * 第 1 页替换列表，后续页追加。obj 为 null 时该页为空或无法解析；arg1 为 -1 时网络失败。
 */
class PaymentInHandler extends Handler {

	private final PaymentInActivity activity;

	PaymentInHandler(PaymentInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		List<OrderList> orders = activity.orderData;
		// The flag is cleared first, whatever the reply was, so that the next pull can request
		// again.
		activity.isLoading = false;
		activity.refreshHelper.setHeaderUpdatingComplete();
		PendingPaymentEntity page = (PendingPaymentEntity) msg.obj;
		if (activity.pageIndex == 1) {
			orders.clear();
		}
		if (page != null) {
			orders.addAll(page.getOrderList());
			activity.pendingPayment = page;
			// The page index advances only when a page arrived, so a failed load retries the same
			// page next time.
			activity.pageIndex++;
		}
		activity.orderAdapter.notifyDataSetChanged();
		for (int i = 0; i < activity.orderAdapter.getGroupCount(); i++) {
			activity.orderList.expandGroup(i);
		}
		if (orders.isEmpty()) {
			// An empty list reads as no network only when no page came and arg1 is -1; otherwise
			// it reads as no data.
			activity.loadView.closed(page == null && msg.arg1 == -1 ? LoadDataView.LoadResponse.NoNetWork
					: LoadDataView.LoadResponse.NoData);
		} else {
			activity.loadView.closed(LoadDataView.LoadResponse.Success);
		}
	}
}
