package com.zalnetia.weile.activity;

import android.text.TextUtils;

import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.SharePrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest trend of the friend circle (act=getLatestDynamic: createTime, avatar, memberId) for
 * FriendCircleFind. As on the find tab, the first time is only remembered ("lastTraceTime"); a
 * newer trend by another member shows the update tip (handler what 1, obj the trend's time),
 * the same time hides it (what 0).
 */
class FriendCircleDataCallback extends ResponseCallback {

	private final FriendCircleFind activity;

	FriendCircleDataCallback(FriendCircleFind activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) throws JSONException {
		String content = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
		if (content == null) {
			return;
		}
		JSONObject trend = new JSONObject(content);
		String createTime = trend.optString("createTime", null);
		String memberId = trend.optString("memberId", null);
		if (TextUtils.isEmpty(createTime)) {
			return;
		}
		String lastTraceTime = SharePrefs.get(activity.activityContext, "lastTraceTime", null);
		if (lastTraceTime == null) {
			SharePrefs.set(activity.activityContext, "lastTraceTime", createTime);
		} else if (lastTraceTime.equals(createTime)) {
			activity.handler.sendEmptyMessage(FriendCircleFindHandler.TIP_HIDE);
		} else if (Long.parseLong(createTime) > Long.parseLong(lastTraceTime) && !TextUtils.isEmpty(memberId)
				&& !memberId.equals(UserInfoManager.getUserInfo().memberId)) {
			activity.currentUserId = memberId;
			activity.handler.sendMessage(activity.handler.obtainMessage(FriendCircleFindHandler.TIP_SHOW, createTime));
		}
	}
}
