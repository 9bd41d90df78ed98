/*
 * Foreground service that keeps an XMPP connection to the IM server going. Each start command
 * promotes the service to the foreground with a fixed notification and fetches the shared
 * connection from XmppConnectionManager. It launches a ConnectRunnable thread only when that
 * connection is down and no earlier connect thread is still alive. sendRequest, which posts phone
 * and coordinates to the IM connect URL, and sendBroadcastAction are package-private, so helper
 * classes in this package can reach them. onDestroy interrupts the threads and leaves the
 * foreground state.
 */
package com.zalnetia.weile.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jivesoftware.smack.XMPPConnection;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.JsonBuilder;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.XmppConnectionManager;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class IMConnectService extends Service {
	XMPPConnection connection;
	private Thread heartbeatThread;
	boolean connecting;
	boolean loggedIn;
	private boolean running = true;
	private Timer timer;
	private final int reconnectInterval = 30000;
	private Thread connectThread;

	/**
	 * Logs a fixed message and runs ConnectRunnable on a new thread kept in connectThread, which
	 * onStartCommand checks so that it does not start a second one.
	 */
	private void connectIm() {
		LogUitl.SystemOut("\u9996\u6b21\u5f00\u59cb\u8fde\u63a5IM");
		connectThread = new Thread(new ConnectRunnable(this));
		connectThread.start();
	}

	/**
	 * 发送广播
	 * 
	 * @param action
	 */
	final void sendBroadcastAction(String action) {
		// The broadcast carries only the action string, with no extras.
		Intent intent = new Intent(action);
		this.sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUitl.SystemOut("IM\u8fde\u63a5\u670d\u52a1\u5173\u95ed");
		// Only drops this service's reference; the connection object itself is not closed here.
		connection = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (connectThread != null) {
			connectThread.interrupt();
			connectThread = null;
		}

		if (heartbeatThread != null) {
			heartbeatThread.interrupt();
			heartbeatThread = null;
		}
		this.stopForeground(true);
		super.onDestroy();
	}

	final void sendRequest(String user_phone, String latitude,
			String longitude) {
		try {
			String url = ApiUrls.getImConnectUrl();
			JSONObject object = JsonBuilder.buildImConnectParams(user_phone, latitude, longitude);
			// ConnectListener, which holds this service, handles the response asynchronously. If
			// building the params throws a JSONException, no request is sent.
			ConnectListener listener = new ConnectListener(this);
			HttpClient.post(url, object, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUitl.SystemOut("IM\u8fde\u63a5\u670d\u52a1\u5f00\u542f");
		Notification notification = new Notification(R.drawable.pic_moren,
				"weileIM", System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
				0);
		notification.setLatestEventInfo(this, "weile", "weile service",
				pendingIntent);
		// Notification id 3 marks the foreground notice, and stopForeground(true) in onDestroy
		// removes it.
		this.startForeground(3, notification);

		if (connection == null) {
			connection = XmppConnectionManager.getInstance().getConnection();
		}
		// Needs a non-null connection. The thread check stops a duplicate connect when
		// onStartCommand runs again while a connect thread is still working.
		if (connection.isConnected() == false
				&& (connectThread == null || !connectThread.isAlive())) {
			connectIm();
		}
		return Service.START_REDELIVER_INTENT;
	}

}
