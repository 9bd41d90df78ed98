package com.zalnetia.weile.activity;

import android.view.View;

/** The button in FriendsActivity's search bar: closes the search bar and the keyboard. */
class SearchButtonClickListener implements View.OnClickListener {

	private final FriendsActivity activity;

	SearchButtonClickListener(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideSearchBar();
	}
}
