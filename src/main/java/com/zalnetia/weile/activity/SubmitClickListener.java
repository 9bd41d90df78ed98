package com.zalnetia.weile.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalnetia.weile.utils.UserInfoManager;

/**
 * AddFriend's submit button: sends a friend request to the account typed in the search box.
 * Nothing is sent for an empty box, for oneself or for someone already a friend.
 */
class SubmitClickListener implements View.OnClickListener {

	private final AddFriend activity;

	SubmitClickListener(AddFriend activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String account = activity.searchInput.getText().toString().trim();
		activity.hideKeyboard();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(activity, "请输入乐友账号", Toast.LENGTH_SHORT).show();
		} else if (account.equals(UserInfoManager.getUserInfo().memberId)
				|| account.equals(UserInfoManager.getUserInfo().uid)) {
			Toast.makeText(activity, "不能添加自己为好友", Toast.LENGTH_SHORT).show();
		} else if (UserInfoManager.judegeUserIsFriend(account)) {
			Toast.makeText(activity, "对方已经是您的好友", Toast.LENGTH_SHORT).show();
		} else {
			activity.pendingInput = account;
			activity.sendFriendRequest(account);
		}
	}
}
