package com.zalnetia.weile.utils;

import java.util.Observable;

/**
 * 图片缩放状态：zoom 为放大倍数（1 为适应屏幕），panX / panY 为可见区域中心在图片上的位置（0-1）。
 * 改动后调用 notifyObservers 让显示的控件重画。
 */
public class ImageZoomState extends Observable {

	private float zoom = 1f;
	private float panX = 0.5f;
	private float panY = 0.5f;

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}

	public float getPanX() {
		return panX;
	}

	public void setPanX(float panX) {
		if (panX != this.panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public float getPanY() {
		return panY;
	}

	public void setPanY(float panY) {
		if (panY != this.panY) {
			this.panY = panY;
			setChanged();
		}
	}
}
