/*
 * Sends a goods page reply to the fragment's parseGoods. The fragment's handler is read here and
 * must already exist.
 */
package com.zalnetia.weile.fragment;

import org.json.JSONException;
import org.json.JSONObject;

/** 收藏商品一页的应答（goodsList）。 */
class GoodsLoadCallback extends CollectLoadCallback<MineCollectGoodsFragment> {

	GoodsLoadCallback(MineCollectGoodsFragment fragment) {
		super(fragment, fragment.handler);
	}

	@Override
	void parse(JSONObject data) throws JSONException {
		fragment.parseGoods(data);
	}
}
