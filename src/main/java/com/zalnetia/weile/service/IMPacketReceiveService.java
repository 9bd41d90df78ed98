/*
 * Service that routes incoming XMPP packets to notifications. onCreate builds a ChatNotifier and a
 * SystemNotifier on the system NotificationManager. Each start command registers a MessageListener
 * with a MessageFilter on the shared connection if it is connected. onDestroy removes the listener
 * and releases both notifiers.
 */
package com.zalnetia.weile.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;

import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.XmppConnectionManager;

public class IMPacketReceiveService extends Service {
	private NotificationManager notificationManager;
	ChatNotifier chatNotifier;
	SystemNotifier systemNotifier;

	private String lastMessage = "";

	/**
	 * The same listener instance is used for every registration, so removePacketListener in
	 * onDestroy can match it.
	 */
	private PacketListener listener = new MessageListener(
			IMPacketReceiveService.this);
	XMPPConnection connection;
	private PacketFilter filter;

	/** 开始监听 */
	private void startListening() {
		// When not connected, nothing is registered and connection keeps its previous value. Each
		// start while connected calls addPacketListener again with the same listener and a new
		// filter.
		if (XmppConnectionManager.getInstance().isConnect() == true) {
			connection = XmppConnectionManager.getInstance()
					.getConnection();
			filter = new MessageFilter(IMPacketReceiveService.this);
			connection.addPacketListener(listener, filter);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		chatNotifier = new ChatNotifier(IMPacketReceiveService.this,
				notificationManager);
		systemNotifier = new SystemNotifier(IMPacketReceiveService.this,
				notificationManager);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUitl.SystemOut("\u5173\u95ed\u5305\u76d1\u542c\u7ebf\u7a0b");
		if (connection != null) {
			connection.removePacketListener(listener);
		}
		chatNotifier.release();
		systemNotifier.release();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startListening();
		LogUitl.SystemOut("\u5f00\u542f\u5305\u76d1\u542c\u7ebf\u7a0b");
		return super.onStartCommand(intent, flags, startId);
	}

}
