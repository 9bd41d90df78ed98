package com.zalnetia.weile.activity;

import com.zalnetia.weile.view.SearchBarWidgetStyle2;

/** The message list's search bar: each change filters the list; cancel shows every conversation. */
class SearchChangeListener implements SearchBarWidgetStyle2.OnSearchListener {

	private final ChatMessageListActivity activity;

	SearchChangeListener(ChatMessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSearchChange(String text) {
		activity.filterMessages(text);
	}

	@Override
	public void onSearchCancel() {
		activity.searchBar.hideInputStatus();
		activity.refreshList(activity.userMsgs, false);
	}
}
