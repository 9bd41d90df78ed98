package com.zalnetia.weile.activity;

import android.content.Intent;
import android.view.View;

/** AddFriend's add button: finds friends in the phone's address book. */
class AddClickListener implements View.OnClickListener {

	private final AddFriend activity;

	AddClickListener(AddFriend activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, AddressBookActivity.class));
	}
}
