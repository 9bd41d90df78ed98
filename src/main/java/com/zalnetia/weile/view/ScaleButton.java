/*
 * A vertical, centred layout holding three white text lines, top, middle and bottom, created
 * hidden. setData fills each one and shows only those with non-empty text. Changes of the pressed
 * state animate the whole view's scale to 0.92 and back over 100 ms.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Coloured tile button with a main text in the middle and optional lines above and below; it
 * shrinks slightly while pressed.
 */
public class ScaleButton extends LinearLayout {

    /**
     * setData takes the type but does not read it.
     */
    public enum ButtonType {
        /** A preference tag: white main text. */
        Preference
    }

    /**
     * Pressed size, 8% smaller than normal.
     */
    private static final float PRESSED_SCALE = 0.92f;

    private final TextView topText;
    private final TextView midText;
    private final TextView bottomText;

    public ScaleButton(Context context) {
        this(context, null);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable so the view receives touches and its pressed state changes.
        setClickable(true);
        // The order of these calls fixes the vertical order of the lines.
        topText = addLine(context, 12);
        midText = addLine(context, 16);
        bottomText = addLine(context, 12);
    }

    private TextView addLine(Context context, int sizeSp) {
        TextView line = new TextView(context);
        line.setGravity(Gravity.CENTER);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        line.setTextColor(Color.WHITE);
        // Hidden until setData gives text, so empty lines take no space.
        line.setVisibility(GONE);
        addView(line, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return line;
    }

    /** @param type kind of button; a preference tag is the only kind */
    public void setData(ButtonType type, String mid, String top, String bottom) {
        setLine(midText, mid);
        setLine(topText, top);
        setLine(bottomText, bottom);
    }

    private static void setLine(TextView line, String text) {
        line.setText(text);
        // isEmpty is true for both null and "": setData(type, "Music", null, "") shows only the
        // middle line.
        line.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public String getMidText() {
        return midText.getText().toString();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? PRESSED_SCALE : 1f;
        // animate() returns the view's own property animator, so releasing mid-shrink turns the
        // running animation back towards 1 from the current scale.
        animate().scaleX(scale).scaleY(scale).setDuration(100).start();
    }
}
