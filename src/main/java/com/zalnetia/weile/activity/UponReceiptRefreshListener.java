/*
 * Gives PageRefreshListener the activity's paging hooks: reset pageNumber to 1, swap the
 * isRefreshing flag, and load through loadData.
 */
package com.zalnetia.weile.activity;

/** UponReceiptOrderActivity 的待收货订单分页。 */
class UponReceiptRefreshListener extends PageRefreshListener<UponReceiptOrderActivity> {

	UponReceiptRefreshListener(UponReceiptOrderActivity activity) {
		super(activity);
	}

	@Override
	protected void firstPage() {
		owner.pageNumber = 1;
	}

	@Override
	protected boolean loading(boolean loading) {
		boolean was = owner.isRefreshing;
		owner.isRefreshing = loading;
		// Returns the old value, so the caller can tell whether a load was already running before
		// this call.
		return was;
	}

	@Override
	protected void request() {
		owner.loadData();
	}
}
