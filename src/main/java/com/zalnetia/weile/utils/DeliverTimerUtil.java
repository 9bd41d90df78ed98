/*
 * A singleton that drives a one-second tick on the Handler given to setCallBack. startTimer posts
 * a Runnable that sends message 18 and then reposts itself. stopTimer clears the running flag and
 * removes the pending post, which ends the chain.
 */
package com.zalnetia.weile.utils;

import android.os.Handler;

/** 订单倒计时：每秒给回调 Handler 发一次消息 18 */
public class DeliverTimerUtil {

	public static final int MSG_TICK = 18;
	private static final long INTERVAL = 1000;

	private static DeliverTimerUtil instance;

	private Handler callBack;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The running check means a tick already queued when stopTimer ran sends nothing and
			// schedules nothing more.
			if (running && callBack != null) {
				callBack.sendEmptyMessage(MSG_TICK);
				// Each tick schedules the next one a second later, so ticks continue only while
				// running stays true.
				callBack.postDelayed(this, INTERVAL);
			}
		}
	};

	private DeliverTimerUtil() {
	}

	public static synchronized DeliverTimerUtil getInstance() {
		if (instance == null) {
			instance = new DeliverTimerUtil();
		}
		return instance;
	}

	/** 换新的回调时先停掉旧的计时 */
	public void setCallBack(Handler handler) {
		// The old Handler's pending tick is removed before the field is replaced; otherwise it
		// could not be reached again to cancel.
		stopTimer();
		this.callBack = handler;
	}

	public void startTimer() {
		// Without a handler nothing is started. A second start while running is ignored so that
		// two tick chains never run at once.
		if (callBack == null || running) {
			return;
		}
		running = true;
		callBack.postDelayed(tick, INTERVAL);
	}

	public void stopTimer() {
		running = false;
		if (callBack != null) {
			callBack.removeCallbacks(tick);
		}
	}
}
