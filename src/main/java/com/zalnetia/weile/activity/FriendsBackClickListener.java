package com.zalnetia.weile.activity;

import android.view.View;

/** FriendsActivity's back button: hides the search bar and keyboard, then closes the screen. */
class FriendsBackClickListener implements View.OnClickListener {

	private final FriendsActivity activity;

	FriendsBackClickListener(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideSearchBar();
		activity.finish();
	}
}
