/*
 * Shared handling of one page of orders for order-list screens. Subclasses reset their own flags
 * and call show. show merges the page into the list and calls back next so that the subclass can
 * store the page and advance its page number.
 */
package com.zalnetia.weile.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.view.LoadDataView;

import java.util.List;

/**
 * 订单列表页收到的一页订单（SpecialUrlUtils.getGoodOrderStatusList）：第 1 页替换列表，后续页追加。
 * obj 为 null 时该页为空或无法解析；arg1 为 -1 时网络失败。子类清除页面的加载标记、收起下拉头后交给 show，
 * 由 next 记下收到的一页。
 */
abstract class OrderPageHandler<A extends SpecialFragmetActivity> extends Handler {

	final A activity;

	OrderPageHandler(A activity) {
		this.activity = activity;
	}

	/** 把 msg 带来的一页放进 orders（pageNo 为 1 时先清空），刷新并展开列表，按结果关闭加载视图 */
	void show(Message msg, int pageNo, List<OrderList> orders, BaseExpandableListAdapter adapter,
			ExpandableListView listView, LoadDataView loadView) {
		PendingPaymentEntity page = (PendingPaymentEntity) msg.obj;
		// The list is cleared on page 1 even when that page failed, so a failed refresh leaves an
		// empty list rather than stale rows.
		if (pageNo == 1) {
			orders.clear();
		}
		if (page != null) {
			orders.addAll(page.getOrderList());
			next(page);
		}
		adapter.notifyDataSetChanged();
		// Every group is expanded after each update so that item rows are visible without tapping
		// the shop row.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		if (orders.isEmpty()) {
			loadView.closed(page == null && msg.arg1 == -1 ? LoadDataView.LoadResponse.NoNetWork
					: LoadDataView.LoadResponse.NoData);
		} else {
			loadView.closed(LoadDataView.LoadResponse.Success);
		}
	}

	/** 记下收到的一页，页码前进一页 */
	abstract void next(PendingPaymentEntity page);
}
