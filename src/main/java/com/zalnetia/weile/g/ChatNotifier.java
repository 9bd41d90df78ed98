package com.zalnetia.weile.g;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 聊天消息的状态栏通知 of IMPacketReceiveService: lives from the service's onCreate to its
 * onDestroy; release takes the chat notice (id 1) off the status bar.
 */
public class ChatNotifier {

	/** The id the chat notices are shown under (IMChatManager uses the same). */
	public static final int NOTIFICATION_ID = 1;

	private final Context context;
	private NotificationManager notificationManager;

	public ChatNotifier(Context context, NotificationManager notificationManager) {
		this.context = context;
		this.notificationManager = notificationManager;
	}

	public void release() {
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
			notificationManager = null;
		}
	}
}
