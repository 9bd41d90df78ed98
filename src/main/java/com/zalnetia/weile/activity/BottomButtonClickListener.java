package com.zalnetia.weile.activity;

import android.content.Intent;

import com.zalnetia.weile.view.BottomButtonView;

/**
 * FriendDetail's bottom buttons for a stranger: the left one greets (GreetActivity), the right
 * one asks to be friends (AddFriendHint, with the user's chat account).
 */
class BottomButtonClickListener implements BottomButtonView.onButtonClickListener {

	private final FriendDetail activity;

	BottomButtonClickListener(FriendDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftButtonCilck(BottomButtonView.BottomButtonType type) {
		if (type == BottomButtonView.BottomButtonType.Stranger && activity.userInfo != null) {
			Intent intent = new Intent(activity, GreetActivity.class);
			intent.putExtra("user_entity", activity.userInfo);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onRightButtonCilck(BottomButtonView.BottomButtonType type) {
		if (type == BottomButtonView.BottomButtonType.Stranger && activity.userDomainId != null) {
			Intent intent = new Intent(activity, AddFriendHint.class);
			intent.putExtra("userDomain_id", activity.userDomainId);
			activity.startActivity(intent);
		}
	}
}
