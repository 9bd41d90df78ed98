/*
 * Binds PageRefreshListener to PendingPayOrderActivity's pageIndex, isLoading and loadData.
 * loading returns the old flag so that the base class can skip a second request.
 */
package com.zalnetia.weile.activity;

/** PendingPayOrderActivity 的待付款订单分页。 */
class PendingPayRefreshListener extends PageRefreshListener<PendingPayOrderActivity> {

	PendingPayRefreshListener(PendingPayOrderActivity activity) {
		super(activity);
	}

	@Override
	protected void firstPage() {
		owner.pageIndex = 1;
	}

	@Override
	protected boolean loading(boolean loading) {
		boolean was = owner.isLoading;
		owner.isLoading = loading;
		return was;
	}

	@Override
	protected void request() {
		owner.loadData();
	}
}
