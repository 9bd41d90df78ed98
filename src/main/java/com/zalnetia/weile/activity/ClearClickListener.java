package com.zalnetia.weile.activity;

import android.view.View;

/** AddFriend's clear button: empties the search box (the watcher then hides the button). */
class ClearClickListener implements View.OnClickListener {

	private final AddFriend activity;

	ClearClickListener(AddFriend activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchInput.setText("");
	}
}
