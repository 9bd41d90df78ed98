package com.zalnetia.weile.service;

import android.app.NotificationManager;

/**
 * A status-bar notice of IMPacketReceiveService under one id: lives from the service's onCreate
 * to its onDestroy; release takes the notice off the status bar.
 */
public class StatusNotifier {

	private final int notificationId;
	private NotificationManager notificationManager;

	StatusNotifier(NotificationManager notificationManager, int notificationId) {
		this.notificationManager = notificationManager;
		this.notificationId = notificationId;
	}

	public void release() {
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
			notificationManager = null;
		}
	}
}
