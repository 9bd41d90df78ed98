/*
 * Detects shakes from accelerometer readings through one static instance. create replaces any
 * earlier detector and registers the new one, stop and start pause and resume sensor updates, and
 * destroy unregisters the detector and drops it. Each reading's magnitude minus gravity is
 * compared with the threshold, and callbacks are spaced out by wall-clock time.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：加速度（去掉重力）超过阈值即算一次摇动，两次之间至少隔 SHAKE_INTERVAL 毫秒。
 * create 之后开始监听；stop / start 暂停与恢复，destroy 释放。
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void OnShake();
	}

	/** 触发的加速度阈值（m/s²，已扣除重力） */
	public static final float SHAKE_THRESHOLD = 12f;
	/**
	 * Minimum milliseconds between two reported shakes.
	 */
	public static final long SHAKE_INTERVAL = 300;

	private static ShakeDetector instance;

	private final SensorManager sensorManager;
	private final OnShakeListener listener;
	/**
	 * Time in ms of the last reported shake. It starts at 0, so the first reading above the
	 * threshold passes the interval check.
	 */
	private long lastShake;
	/**
	 * Records whether registerListener succeeded, so start does not register twice and stop
	 * unregisters only a live registration.
	 */
	private boolean listening;

	private ShakeDetector(Context context, OnShakeListener listener) {
		this.sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		this.listener = listener;
	}

	/** 建立（替换）检测器并开始监听 */
	public static void create(Context context, OnShakeListener listener) {
		// The old instance is unregistered before it is replaced, so it stops receiving sensor
		// events.
		destroy();
		instance = new ShakeDetector(context, listener);
		start();
	}

	public static void start() {
		// Does nothing when no detector exists, when it is already listening, or when the device
		// has no sensor service.
		if (instance == null || instance.listening || instance.sensorManager == null) {
			return;
		}
		Sensor sensor = instance.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			instance.listening = instance.sensorManager.registerListener(instance, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static void stop() {
		if (instance != null && instance.listening) {
			instance.sensorManager.unregisterListener(instance);
			instance.listening = false;
		}
	}

	public static void destroy() {
		stop();
		instance = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Example: a reading of (0, 0, 21.8) gives about 21.8 - 9.81 = 11.99, just under the
		// threshold of 12. A device lying still gives about 0.
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (force > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL) {
			lastShake = now;
			if (listener != null) {
				listener.OnShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
