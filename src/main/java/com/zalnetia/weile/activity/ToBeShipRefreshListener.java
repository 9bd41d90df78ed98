/*
 * Gives PageRefreshListener the activity's paging state: firstPage resets pageNumber to 1, loading
 * swaps isRefreshing and returns its old value, and request calls loadData.
 */
package com.zalnetia.weile.activity;

/** ToBeShipOrderActivity 的待发货订单分页。 */
class ToBeShipRefreshListener extends PageRefreshListener<ToBeShipOrderActivity> {

	ToBeShipRefreshListener(ToBeShipOrderActivity activity) {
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
		return was;
	}

	@Override
	protected void request() {
		owner.loadData();
	}
}
