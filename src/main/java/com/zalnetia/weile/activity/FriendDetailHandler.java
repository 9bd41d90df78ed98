/*
 * Applies the results of FriendDetail's profile load and remark edit by writing the screen's
 * fields and calling its methods.
 */
package com.zalnetia.weile.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zalnetia.weile.entity.UserInformationEntity;
import com.zalnetia.weile.view.LoadDataView;

/**
 * FriendDetail's handler: what 0 shows the loaded profile (obj), 1 the load failed (arg1 the
 * error, 8000 no network), 2 the remark name was changed.
 */
class FriendDetailHandler extends Handler {

	static final int PROFILE_LOADED = 0;
	static final int PROFILE_FAILED = 1;
	static final int REMARK_CHANGED = 2;

	private final FriendDetail activity;

	FriendDetailHandler(FriendDetail activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_LOADED:
			// userInfo is stored before showUserInfo runs, and only then is the loading view
			// closed as a success. The chat button ignores taps until this field is set.
			activity.userInfo = (UserInformationEntity) msg.obj;
			activity.showUserInfo();
			activity.loadView.closed(LoadDataView.LoadResponse.Success);
			break;
		case PROFILE_FAILED:
			// Only arg1 8000 maps to NoNetWork; any other value, such as 500, counts as a plain
			// failure. The more button is hidden in both cases.
			activity.loadView.closed(msg.arg1 == 8000 ? LoadDataView.LoadResponse.NoNetWork
					: LoadDataView.LoadResponse.Fail);
			activity.moreButton.setVisibility(View.GONE);
			break;
		case REMARK_CHANGED:
			// Same fallback as the chat button: an empty remark name shows the nickname.
			activity.remarkText.setText(TextUtils.isEmpty(activity.remarkName) ? activity.nickName
					: activity.remarkName);
			break;
		}
	}
}
