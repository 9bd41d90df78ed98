package com.zalnetia.weile.service;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 系统消息 (friend requests and other notices) 的状态栏通知 of IMPacketReceiveService (id 2).
 */
public class SystemNotifier extends StatusNotifier {

	public static final int NOTIFICATION_ID = 2;

	public SystemNotifier(Context context, NotificationManager notificationManager) {
		super(notificationManager, NOTIFICATION_ID);
	}
}
