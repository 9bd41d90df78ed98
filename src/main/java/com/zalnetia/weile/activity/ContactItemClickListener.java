package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.AdapterView;

/** A row of FriendsActivity's list is the choice: the search bar and the keyboard close. */
class ContactItemClickListener implements AdapterView.OnItemClickListener {

	private final FriendsActivity activity;

	ContactItemClickListener(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.hideSearchBar();
	}
}
