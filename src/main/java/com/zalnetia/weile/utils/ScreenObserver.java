/*
 * Forwards screen-on and screen-off broadcasts to a single listener. requestScreenStateUpdate sets
 * the listener and registers the receiver once. stopScreenStateUpdate unregisters the receiver and
 * clears the listener, so each start needs a matching stop on the same context.
 */
package com.zalnetia.weile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** 监听亮屏与锁屏 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context context;
	private ScreenStateListener listener;
	/**
	 * Keeps the receiver from being registered twice, and from being unregistered while not
	 * registered, which throws IllegalArgumentException.
	 */
	private boolean registered;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// A broadcast that arrives after stop has cleared the listener is dropped.
			if (listener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				listener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		this.context = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// A repeated call only swaps the listener and keeps the existing registration.
		this.listener = listener;
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(receiver, filter);
			registered = true;
		}
	}

	public void stopScreenStateUpdate() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
		listener = null;
	}
}
