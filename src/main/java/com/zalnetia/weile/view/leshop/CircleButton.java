/*
 * ImageView that paints a filled circle behind its image. onDraw draws the circle centred in the
 * view, with a radius of half the shorter side, and then lets ImageView draw the drawable over it.
 */
package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round category button: its icon drawn on a filled circle of the colour given with
 * {@link #setColor(Integer)}.
 */
public class CircleButton extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        // Light grey until setColor is given a colour.
        circlePaint.setColor(0xffcccccc);
    }

    public void setColor(Integer color) {
        // Null keeps the current colour.
        if (color != null) {
            circlePaint.setColor(color);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // For example, a 120×80 view gets a circle of radius 40 centred at (60, 40); padding is
        // not subtracted. super.onDraw comes after this call so the icon is drawn on top of the
        // circle.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, circlePaint);
        super.onDraw(canvas);
    }
}
