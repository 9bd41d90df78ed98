package com.zalnetia.weile.activity;

import android.os.Message;

import com.zalnetia.weile.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to AddFriend's friend request (act=addFriendRequest), handed to the screen's
 * handler: what 1 sent, what 2 refused or failed with the server's message in obj.
 */
class SendRequestCallback extends ResponseCallback {

	private final AddFriend activity;

	SendRequestCallback(AddFriend activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) throws JSONException {
		activity.handler.sendEmptyMessage(ActivityHandler.REQUEST_SENT);
	}

	@Override
	public void onFailure(int resultCode, String response) {
		String msg = null;
		try {
			msg = new JSONObject(response).optString("msg", null);
		} catch (JSONException e) {
			// a network error carries a plain description, not a reply
		}
		Message message = activity.handler.obtainMessage(ActivityHandler.REQUEST_FAILED,
				msg == null || msg.length() == 0 ? "添加失败" : msg);
		activity.handler.sendMessage(message);
	}
}
