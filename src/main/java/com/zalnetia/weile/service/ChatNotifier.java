package com.zalnetia.weile.service;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 聊天消息的状态栏通知 of IMPacketReceiveService (id 1).
 */
public class ChatNotifier extends StatusNotifier {

	/** The id the chat notices are shown under (IMChatManager uses the same). */
	public static final int NOTIFICATION_ID = 1;

	public ChatNotifier(Context context, NotificationManager notificationManager) {
		super(notificationManager, NOTIFICATION_ID);
	}
}
