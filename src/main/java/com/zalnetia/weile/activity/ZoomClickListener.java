/*
 * Hides the chat screen's zoom layout when tapped, which closes the full-size picture.
 */
package com.zalnetia.weile.activity;

import android.view.View;

/** 点击大图: closes the chat screen's full-size picture. */
class ZoomClickListener implements View.OnClickListener {

	private final ChatActivity activity;

	ZoomClickListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.zoomLayout.setVisibility(View.GONE);
	}
}
