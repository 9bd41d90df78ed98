/*
 * Draws a faint full ring and, while spinning is set, a 90-degree white arc that starts at angle.
 * Each onDraw advances angle by 8 degrees and asks for another frame with
 * postInvalidateOnAnimation, so the loop feeds itself for as long as the view keeps drawing.
 * stopSpinning clears the flag, which ends the loop at the next draw, and resets angle to 0.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round busy indicator: an arc that runs around a faint ring while {@link #spin()} is on.
 */
public class ProgressWheel extends View {

    private static final int ARC_LENGTH = 90;
    /**
     * Step per drawn frame; at 60 frames a second the arc turns 480 degrees a second.
     */
    private static final int DEGREES_PER_FRAME = 8;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = false;
    private int angle = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(0x33ffffff);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setColor(Color.WHITE);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = rimPaint.getStrokeWidth() / 2f;
        // The ring is the largest square that fits inside the padding, centred, and inset by half
        // the stroke so the stroke is not clipped.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            // The -90 shift makes angle 0 start at twelve o'clock.
            canvas.drawArc(bounds, angle - 90, ARC_LENGTH, false, barPaint);
            // Wraps angle back into 0..352: 352 plus 8 gives 0.
            angle = (angle + DEGREES_PER_FRAME) % 360;
            // Another frame is requested only from inside this branch, so once spinning is false
            // the loop stops.
            postInvalidateOnAnimation();
        }
    }
}
