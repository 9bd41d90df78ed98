package com.zalnetia.weile.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Drives a "get verification code" button: {@link #start()} disables it and counts 60 seconds
 * down on its label, then enables it again.
 */
public class CountDownButton {

    private static final long TOTAL_MILLIS = 60 * 1000;

    /** 1: at the end, also restore the background and text colour the button had at start(). */
    public int style = 0;

    private final Button button;
    private final String originalText;
    private boolean showText = true;
    private boolean oneTime = false;
    private CountDownTimer timer;
    private Drawable startBackground;
    private ColorStateList startTextColors;

    public CountDownButton(Context context, Button button) {
        this.button = button;
        this.originalText = button.getText().toString();
    }

    /** True: the countdown reads "label(59)"; false: only the seconds, "59秒后重新获取". */
    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * Marks that a code has been sent once; when the countdown ends the button then offers to
     * send again instead of showing its first label.
     */
    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        startBackground = button.getBackground();
        startTextColors = button.getTextColors();
        button.setClickable(false);
        button.setEnabled(false);
        showSeconds(TOTAL_MILLIS / 1000);
        timer = new CountDownTimer(TOTAL_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        timer.start();
    }

    private void showSeconds(long seconds) {
        if (showText) {
            button.setText(originalText + "(" + seconds + ")");
        } else {
            button.setText(seconds + "秒后重新获取");
        }
    }

    private void finish() {
        timer = null;
        button.setEnabled(true);
        button.setClickable(true);
        button.setText(oneTime ? "重新获取" : originalText);
        if (style == 1) {
            button.setBackgroundDrawable(startBackground);
            if (startTextColors != null) {
                button.setTextColor(startTextColors);
            }
        }
    }
}
