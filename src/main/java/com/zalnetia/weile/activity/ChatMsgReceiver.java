package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnetia.weile.entity.ChatMsgEntity;

import java.util.List;

/**
 * 聊天界面更新 ("com.zalnetia.weile.UpdateChattingMsg"): a message for the open chat has been
 * stored; the screen reads the conversation from its chat database again and scrolls to the end.
 */
class ChatMsgReceiver extends BroadcastReceiver {

	private final ChatActivity activity;

	ChatMsgReceiver(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.chatDb == null || activity.userId == null || activity.chatAdapter == null) {
			return;
		}
		List<ChatMsgEntity> stored = activity.chatDb.getMessages(activity.userId);
		activity.chatMessages.clear();
		activity.chatMessages.addAll(stored);
		activity.chatAdapter.notifyDataSetChanged();
		activity.chatListView.setSelection(activity.chatListView.getCount() - 1);
	}
}
