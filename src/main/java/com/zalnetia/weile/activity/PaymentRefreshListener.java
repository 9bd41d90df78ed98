/*
 * A pull-down resets pageIndex to 1 before loading, and both pulls go through load. load sets
 * isLoading before calling loadData, so a pull during a running request is ignored until
 * PaymentInHandler clears the flag.
 */
package com.zalnetia.weile.activity;

import com.zalnetia.weile.utils.PullToRefresh;

/** PaymentInActivity：下拉从第 1 页重新加载付款中订单，上拉加载下一页；正在加载时不再请求。 */
class PaymentRefreshListener implements PullToRefresh.OnHeaderUpdatingListener {

	private final PaymentInActivity activity;

	PaymentRefreshListener(PaymentInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onHeaderUpdating(int actionTag) {
		activity.pageIndex = 1;
		load();
	}

	@Override
	public void onUpdatingForget(int actionTag) {
		load();
	}

	private void load() {
		if (activity.isLoading) {
			return;
		}
		activity.isLoading = true;
		activity.loadData();
	}
}
