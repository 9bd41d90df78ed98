package com.zalnetia.weile.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** FriendsActivity's search box: each change filters the list by name or pinyin. */
class SearchTextWatcher implements TextWatcher {

	private final FriendsActivity activity;

	SearchTextWatcher(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.filterContacts(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
