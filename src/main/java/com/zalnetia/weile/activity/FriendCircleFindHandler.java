package com.zalnetia.weile.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalnetia.weile.utils.system.SharePrefs;

/**
 * FriendCircleFind's update tip: what 0 hides it, 1 shows it for the trend time in obj, 2 (the
 * trends row was opened) hides it and marks that trend as seen.
 */
class FriendCircleFindHandler extends Handler {

	static final int TIP_HIDE = 0;
	static final int TIP_SHOW = 1;
	static final int TIP_SEEN = 2;

	private final FriendCircleFind activity;

	/** The newest trend time the tip was shown for. */
	private String shownTime;

	FriendCircleFindHandler(FriendCircleFind activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TIP_HIDE:
			activity.friendUpdateTipMsgText.setVisibility(View.GONE);
			break;
		case TIP_SHOW:
			shownTime = (String) msg.obj;
			activity.friendUpdateTipMsgText.setVisibility(View.VISIBLE);
			break;
		case TIP_SEEN:
			activity.friendUpdateTipMsgText.setVisibility(View.GONE);
			if (shownTime != null) {
				SharePrefs.set(activity.activityContext, "lastTraceTime", shownTime);
			}
			activity.currentUserId = null;
			break;
		}
	}
}
