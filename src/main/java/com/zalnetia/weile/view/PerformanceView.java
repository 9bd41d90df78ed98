/*
 * Draws a grey full ring, a coloured arc starting at the top whose sweep is value/100 of a full
 * turn, and the rounded percentage centred in the view. setTargetValue clamps its input and
 * animates the shared value field from where it currently stands to the target over 600 ms. Each
 * animation frame stores the new value and invalidates, so onDraw repaints with it. A second call
 * while an animation runs cancels it and continues from the current value.
 */
package com.zalnetia.weile.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring gauge showing a percentage (e.g. how complete the user's profile is); the ring fills up to
 * the value given to {@link #setTargetValue(int)} with a short animation.
 */
public class PerformanceView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Percentage currently drawn, a float between 0 and 100; only the animator's update listener
     * changes it.
     */
    private float value = 0;
    /**
     * Kept so that a new target can cancel the animation still running.
     */
    private ValueAnimator animator;

    public PerformanceView(Context context) {
        this(context, null);
    }

    public PerformanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled here; a 4 dp stroke is 8 px on a density-2 screen.
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(0xffe5e5e5);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(4 * density);
        valuePaint.setStrokeCap(Paint.Cap.ROUND);
        valuePaint.setColor(0xffff5a5f);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** @param percent 0 to 100 */
    public void setTargetValue(int percent) {
        // Clamps the input to 0..100: -5 becomes 0 and 150 becomes 100.
        float target = Math.max(0, Math.min(100, percent));
        if (animator != null) {
            // Without the cancel, two animators would both write value and the ring would jump
            // between them.
            animator.cancel();
        }
        // Starts from the drawn value so a retarget is smooth: at 40 on the way to 80, a new
        // target of 20 animates 40 to 20.
        animator = ValueAnimator.ofFloat(value, target);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square ring is centred and inset by half the stroke so the stroke is not clipped; a
        // 200x100 view with an 8 px stroke gives bounds 54,4,146,96.
        float half = trackPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // -90 starts at twelve o'clock and the sweep runs clockwise; a value of 25 sweeps 90
        // degrees.
        canvas.drawArc(bounds, -90, 360 * value / 100f, false, valuePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically; 37.6 is shown as "38%".
        canvas.drawText(Math.round(value) + "%", getWidth() / 2f,
                getHeight() / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
