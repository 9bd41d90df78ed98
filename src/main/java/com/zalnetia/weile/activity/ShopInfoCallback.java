/*
 * Builds a SpecialOrderCountEntity from the reply and posts it to ShopMyShop's handler, where
 * ShopHandler shows each count on its order entry; only plain values cross to the handler, so all
 * view work stays there.
 */
package com.zalnetia.weile.activity;

import android.os.Message;

import com.zalnetia.weile.entity.SpecialOrderCountEntity;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺: the answer to the order counts (act=requestGoodsOrderCount). The counts go to
 * ShopMyShop's handler as what 1 with a SpecialOrderCountEntity; a failed or unreadable answer
 * as what 2.
 */
class ShopInfoCallback extends ResponseCallback {

	private final ShopMyShop activity;

	ShopInfoCallback(ShopMyShop activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		// Only a string data field is passed to JSONReadUtils; an object, a number or a missing
		// data field goes to what 2 instead.
		String data = json.opt("data") instanceof String ? JSONReadUtils.JsonEnncryptToString(json) : null;
		if (data == null) {
			activity.handler.sendEmptyMessage(2);
			return;
		}
		// If the decoded text is not valid JSON, the JSONException leaves onSuccess before any
		// message is posted.
		JSONObject object = new JSONObject(data);
		SpecialOrderCountEntity counts = new SpecialOrderCountEntity();
		// optInt gives 0 for a missing or non-numeric key, and ShopHandler hides a count of 0.
		counts.createOrderStatus = object.optInt("createOrderStatus");
		counts.payedingOrderStatus = object.optInt("payedingOrderStatus");
		counts.payedOrderStatus = object.optInt("payedOrderStatus");
		counts.sendOrderStatus = object.optInt("sendOrderStatus");
		counts.commentOrderStatus = object.optInt("commentOrderStatus");
		counts.drawbackStatus = object.optInt("drawbackStatus");
		Message msg = activity.handler.obtainMessage(1, counts);
		activity.handler.sendMessage(msg);
	}

	@Override
	public void onFailure(int resultCode, String response) {
		activity.handler.sendEmptyMessage(2);
	}
}
