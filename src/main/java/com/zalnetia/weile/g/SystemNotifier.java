package com.zalnetia.weile.g;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 系统消息 (friend requests and other notices) 的状态栏通知 of IMPacketReceiveService: lives
 * from the service's onCreate to its onDestroy; release takes its notice (id 2) off the status
 * bar.
 */
public class SystemNotifier {

	public static final int NOTIFICATION_ID = 2;

	private final Context context;
	private NotificationManager notificationManager;

	public SystemNotifier(Context context, NotificationManager notificationManager) {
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
