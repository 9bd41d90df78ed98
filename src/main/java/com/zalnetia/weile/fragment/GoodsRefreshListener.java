/*
 * Plugs MineCollectGoodsFragment into PageRefreshListener: it resets page to 1, swaps the loading
 * flag and starts loadData.
 */
package com.zalnetia.weile.fragment;

import com.zalnetia.weile.activity.PageRefreshListener;

/** MineCollectGoodsFragment 的分页。 */
class GoodsRefreshListener extends PageRefreshListener<MineCollectGoodsFragment> {

	GoodsRefreshListener(MineCollectGoodsFragment fragment) {
		super(fragment);
	}

	@Override
	protected void firstPage() {
		owner.page = 1;
	}

	@Override
	protected boolean loading(boolean loading) {
		// Returns the old flag, so the caller can tell whether a load was already running.
		boolean was = owner.loading;
		owner.loading = loading;
		return was;
	}

	@Override
	protected void request() {
		owner.loadData();
	}
}
