package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.AdapterView;

/** A long press on a conversation of the message list opens its menu. */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final ChatMessageListActivity activity;

	ItemLongClickListener(ChatMessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.showItemMenu(position);
		return true;
	}
}
