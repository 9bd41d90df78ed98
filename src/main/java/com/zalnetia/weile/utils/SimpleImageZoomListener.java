/*
 * Turns touch events into changes on the attached ImageZoomState and notifies its observers after
 * each move. One finger pans by its travel as a fraction of the view size, divided by the current
 * zoom. Two fingers scale the zoom by the ratio of the new finger distance to the previous one.
 * Without a state, touches are not consumed.
 */
package com.zalnetia.weile.utils;

import android.view.MotionEvent;
import android.view.View;

/** 触摸改变 ImageZoomState：单指拖动平移，双指张合缩放（1 到 8 倍） */
public class SimpleImageZoomListener implements View.OnTouchListener {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 8f;

	private ImageZoomState state;
	private float lastX;
	private float lastY;
	/**
	 * Finger distance at the previous two-finger event. A value of 0 means there is no baseline
	 * yet, and the next move only records one.
	 */
	private float lastSpan;

	public void setZoomState(ImageZoomState state) {
		this.state = state;
	}

	private static float span(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (state == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				lastSpan = span(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float s = span(event);
				if (lastSpan > 0) {
					// The zoom scales by the span ratio: at zoom 2, spans of 100 then 150 give 3,
					// which is then clamped to the range 1 to 8.
					float zoom = state.getZoom() * s / lastSpan;
					state.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
				}
				lastSpan = s;
			} else if (v.getWidth() > 0 && v.getHeight() > 0) {
				float dx = (event.getX() - lastX) / v.getWidth();
				float dy = (event.getY() - lastY) / v.getHeight();
				// Pan is measured in view fractions divided by zoom. A 50 px drag across a 500 px
				// view at zoom 2 shifts the pan by 0.05, opposite to the finger.
				state.setPanX(state.getPanX() - dx / state.getZoom());
				state.setPanY(state.getPanY() - dy / state.getZoom());
				lastX = event.getX();
				lastY = event.getY();
			}
			state.notifyObservers();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			lastSpan = 0;
			// When one of the fingers lifts, the other pointer becomes the pan origin, so the pan
			// carries on without a jump.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
			break;
		default:
			break;
		}
		return true;
	}
}
