package com.zalnetia.weile.activity;

import android.os.Handler;
import android.os.Message;

import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.view.LoadDataView;

import java.util.List;

/**
 * Takes the pages of refund orders (SpecialUrlUtils.getGoodOrderStatusList, status "9") into
 * RefundmentOrder: page 1 replaces the orders, later pages add to them. obj is null when the page
 * is empty or could not be read; arg1 -1 means the network failed.
 */
class RefundHandler extends Handler {

	private final RefundmentOrder activity;

	RefundHandler(RefundmentOrder activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// RefundmentOrder's own "orderList" field is the list view; the orders are the base class's.
		List<OrderList> orders = ((SpecialFragmetActivity) activity).orderList;
		activity.isLoading = false;
		activity.refreshHelper.setHeaderUpdatingComplete();
		PendingPaymentEntity page = (PendingPaymentEntity) msg.obj;
		if (activity.pageIndex == 1) {
			orders.clear();
		}
		if (page != null) {
			orders.addAll(page.getOrderList());
			activity.pendingPayment = page;
			activity.pageIndex++;
		}
		activity.refundAdapter.notifyDataSetChanged();
		for (int i = 0; i < activity.refundAdapter.getGroupCount(); i++) {
			activity.orderList.expandGroup(i);
		}
		if (orders.isEmpty()) {
			activity.loadView.closed(page == null && msg.arg1 == -1 ? LoadDataView.LoadResponse.NoNetWork
					: LoadDataView.LoadResponse.NoData);
		} else {
			activity.loadView.closed(LoadDataView.LoadResponse.Success);
		}
	}
}
