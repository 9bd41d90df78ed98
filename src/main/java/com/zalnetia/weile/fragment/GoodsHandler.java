/*
 * Passes MineCollectGoodsFragment's page counter, goods list, pull header, adapter and load view
 * to CollectPageHandler.show.
 */
package com.zalnetia.weile.fragment;

import android.os.Message;

/** MineCollectGoodsFragment 的消息（收藏的商品）。 */
class GoodsHandler extends CollectPageHandler<MineCollectGoodsFragment> {

	GoodsHandler(MineCollectGoodsFragment fragment) {
		super(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		// Clears the loading flag first, so the next pull can start even if show returns early.
		fragment.loading = false;
		show(msg, fragment.page, fragment.goods, fragment.pullToRefresh, fragment.adapter, fragment.loadView);
	}

	@Override
	void next() {
		fragment.page++;
	}
}
