package com.zalnetia.weile.activity;

import android.content.DialogInterface;

/** The message list's menu closed: the window is shown opaque again. */
class DismissListener implements DialogInterface.OnDismissListener {

	private final ChatMessageListActivity activity;

	DismissListener(ChatMessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.setWindowAlpha(1);
	}
}
