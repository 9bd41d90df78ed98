/*
 * Passes an HTTP reply for one favourites page on to the page's handler. onSuccess runs the
 * subclass's parse. A JSONException and a failed request both become empty message 2, which
 * CollectPageHandler.show treats as a failure.
 */
package com.zalnetia.weile.fragment;

import android.os.Handler;

import com.zalnetia.weile.net.HttpListener;

import org.json.JSONException;
import org.json.JSONObject;

/** 收藏列表一页的应答：parse 把解析好的一页交给页面的 handler；解析或请求失败时发 what 2。 */
abstract class CollectLoadCallback<F> implements HttpListener {

	final F fragment;
	private final Handler handler;

	CollectLoadCallback(F fragment, Handler handler) {
		this.fragment = fragment;
		this.handler = handler;
	}

	@Override
	public void onSuccess(JSONObject data) {
		try {
			parse(data);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onFailure(int errorNo, String strMsg) {
		handler.sendEmptyMessage(2);
	}

	abstract void parse(JSONObject data) throws JSONException;
}
