/*
 * Clips the image's drawing to a rounded rectangle the size of the view, with a 5 dp corner radius
 * converted to pixels.
 */
package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2, for example, the radius is 10 pixels.
        cornerRadius = 5 * context.getResources().getDisplayMetrics().density;
    }

    /** Corner radius in pixels. */
    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // Rebuilt on every draw so the clip follows the current size, and reset drops the previous
        // rectangle.
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring removes the clip, so it does not apply to anything drawn after onDraw.
        canvas.restoreToCount(save);
    }
}
