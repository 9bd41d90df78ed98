/*
 * Opens ChatActivity for the tapped row, reading the entry from the activity's msgManager by
 * position.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalnetia.weile.entity.UserMsgListEntity;

/** A tap on a conversation of the message list opens the chat with that user. */
class ItemClickListener implements AdapterView.OnItemClickListener {

	private final ChatMessageListActivity activity;

	ItemClickListener(ChatMessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards msgManager.get: a position outside 0 to size-1 is ignored rather than read.
		if (position < 0 || position >= activity.msgManager.getStackSize()) {
			return;
		}
		UserMsgListEntity entity = activity.msgManager.get(position);
		Intent intent = new Intent(activity, ChatActivity.class);
		// The chat is started with just the user's id and name.
		intent.putExtra("user_id", entity.getUser_id());
		intent.putExtra("user_name", entity.getUser_name());
		activity.startActivity(intent);
	}
}
