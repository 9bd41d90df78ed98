/*
 * Sends a seller page reply to the fragment's parseShops. The fragment's handler is read here and
 * must already exist.
 */
package com.zalnetia.weile.fragment;

import org.json.JSONException;
import org.json.JSONObject;

/** 收藏商家一页的应答（sellerList）。 */
class ShopLoadCallback extends CollectLoadCallback<MineCollectShopFragment> {

	ShopLoadCallback(MineCollectShopFragment fragment) {
		super(fragment, fragment.handler);
	}

	@Override
	void parse(JSONObject data) throws JSONException {
		fragment.parseShops(data);
	}
}
