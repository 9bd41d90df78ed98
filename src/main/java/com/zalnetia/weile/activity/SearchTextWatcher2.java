package com.zalnetia.weile.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** AddFriend's search box: keeps the typed account and shows the clear button while there is text. */
class SearchTextWatcher2 implements TextWatcher {

	private final AddFriend activity;

	SearchTextWatcher2(AddFriend activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.pendingInput = s.toString().trim();
		activity.clearButton.setVisibility(activity.pendingInput.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
