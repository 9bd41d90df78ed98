/*
 * Turns the profile response into a UserInformationEntity and posts it to FriendDetail's handler
 * as PROFILE_LOADED. A response that yields no profile goes through onFailure, which posts
 * PROFILE_FAILED with the result code as arg1.
 */
package com.zalnetia.weile.activity;

import com.zalnetia.weile.entity.UserInformationEntity;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;

import org.json.JSONException;
import org.json.JSONObject;

/** The profile FriendDetail asked for (act=requestUserInfo), handed to its handler. */
class UserInfoCallback extends com.zalnetia.weile.net.ResponseCallback {

	private final FriendDetail activity;

	UserInfoCallback(FriendDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) throws JSONException {
		String content = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
		// A null content skips Gson, so a missing body ends with user null.
		UserInformationEntity user = content == null ? null
				: MyGsonUitl.fromJson(content, UserInformationEntity.class);
		if (user == null) {
			// -1 marks a reply that arrived but held no profile.
			onFailure(-1, response);
		} else {
			activity.handler.sendMessage(activity.handler.obtainMessage(FriendDetailHandler.PROFILE_LOADED, user));
		}
	}

	@Override
	public void onFailure(int resultCode, String response) {
		// arg2 is always 0, and the response text is not forwarded.
		activity.handler.sendMessage(activity.handler.obtainMessage(FriendDetailHandler.PROFILE_FAILED,
				resultCode, 0));
	}
}
