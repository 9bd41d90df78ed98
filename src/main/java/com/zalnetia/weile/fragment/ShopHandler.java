/*
 * Passes MineCollectShopFragment's page counter, shop list, pull header, adapter and load view to
 * CollectPageHandler.show.
 */
package com.zalnetia.weile.fragment;

import android.os.Message;

/** MineCollectShopFragment 的消息（收藏的商家）。 */
class ShopHandler extends CollectPageHandler<MineCollectShopFragment> {

	ShopHandler(MineCollectShopFragment fragment) {
		super(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		// Clears the loading flag first, so the next pull can start even if show returns early.
		fragment.loading = false;
		show(msg, fragment.page, fragment.shops, fragment.pullToRefresh, fragment.adapter, fragment.loadView);
	}

	@Override
	void next() {
		fragment.page++;
	}
}
