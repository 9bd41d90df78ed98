/*
 * Starts IMChatActivity for the friend that FriendDetail has loaded. It passes the name, avatar,
 * id and sex as extras.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

/** FriendDetail's chat button: opens the chat with this friend, under the remark name if any. */
class ChatButtonClickListener implements View.OnClickListener {

	private final FriendDetail activity;

	ChatButtonClickListener(FriendDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Until the profile has loaded there is nothing to pass, so a tap before then does
		// nothing.
		if (activity.userInfo == null) {
			return;
		}
		Intent intent = new Intent(activity, IMChatActivity.class);
		intent.putExtra("user_name", TextUtils.isEmpty(activity.remarkName) ? activity.nickName : activity.remarkName);
		// The middle-size avatar is preferred. If it is empty, the plain icon is sent instead.
		intent.putExtra("user_headurl", TextUtils.isEmpty(activity.userInfo.getMiddleIconUrl())
				? activity.userInfo.getIcon() : activity.userInfo.getMiddleIconUrl());
		intent.putExtra("user_id", activity.userInfo.getMemberId());
		intent.putExtra("user_sex", activity.userInfo.getSex());
		activity.startActivity(intent);
	}
}
