/*
 * Draws its single-line text itself at a horizontal offset. A self-posting Runnable advances that
 * offset about every 16 ms while running, and wraps it back to the right edge once the text has
 * fully left on the left. startScrollShow and stopScorll switch the running flag, while attaching
 * reposts the pending frame and detaching drops it.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Notice line that scrolls its text from right to left over and over, {@link #setSpeed(int)}
 * pixels per frame, between {@link #startScrollShow()} and {@link #stopScorll()}.
 */
public class MarqueeText extends TextView implements Runnable {

    private int speed = 1;
    private int offset = 0;
    private boolean running = false;

    public MarqueeText(Context context) {
        super(context);
        setSingleLine(true);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setSpeed(int speed) {
        this.speed = Math.max(1, speed);
    }

    public void startScrollShow() {
        if (!running) {
            running = true;
            removeCallbacks(this);
            post(this);
        }
    }

    public void stopScorll() {
        running = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        float textWidth = getPaint().measureText(getText().toString());
        // Example: text 300 px wide in a 200 px view moves left by speed each frame. It wraps once
        // offset passes 500, when its right end has left the view.
        offset += speed;
        // Starts again from the right edge once the text has left on the left.
        if (offset > textWidth + getWidth()) {
            offset = 0;
        }
        invalidate();
        postDelayed(this, 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Normal TextView drawing is used only when stopped with offset 0. After stopScorll the
        // offset is kept, so the text stays frozen where it stopped and a restart continues from
        // there.
        if (!running && offset == 0) {
            super.onDraw(canvas);
            return;
        }
        getPaint().setColor(getCurrentTextColor());
        float baseline = getBaseline();
        canvas.drawText(getText().toString(), getWidth() - offset, baseline, getPaint());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(this);
            post(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }
}
