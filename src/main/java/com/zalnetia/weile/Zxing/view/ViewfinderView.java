/*
 * Paints the scan overlay each time the view is drawn, asking CameraManager for the framing square
 * on every pass. drawViewfinder is called for each requested frame and only schedules another
 * draw.
 */
package com.zalnetia.weile.Zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalnetia.weile.Zxing.camera.CameraManager;

/**
 * 扫码取景框: darkens the screen outside the framing square and outlines the square.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context) {
		super(context);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		// There is no manager before CameraManager.init, so nothing is drawn.
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Four bands cover everything but the square: above it, to its left, to its right and
		// below it. On a 1080x1920 screen the square is 810 wide, at left 135 and top 555.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		canvas.drawRect(frame, paint);
	}

	/** Draws the viewfinder again (a new frame is being read). */
	public void drawViewfinder() {
		invalidate();
	}
}
