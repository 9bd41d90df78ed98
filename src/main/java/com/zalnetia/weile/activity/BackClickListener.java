package com.zalnetia.weile.activity;

import android.app.Activity;
import android.view.View;

/** A screen's back button: closes the screen. */
class BackClickListener implements View.OnClickListener {

	private final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
