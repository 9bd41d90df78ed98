package com.zalnetia.weile.activity.location;

/**
 * 定位参数 for LocationHelper.start.
 */
public class LocationOptions {
	/** 是否使用GPS; false asks only the network provider */
	private boolean enabled = true;
	/** 两次位置更新的最小距离，米 */
	private float distance;
	/** 0: 任何定位来源都可以; other values: 高精度，只用GPS（需 enabled） */
	private int mode;
	/** 两次位置更新的最小间隔，毫秒；0 表示只定位一次 */
	private long interval;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
