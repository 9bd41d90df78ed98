/*
 * Sets single line, marquee ellipsizing and an endless repeat limit (-1) at construction.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView whose too-long text keeps scrolling (marquee) without needing focus.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView only runs its marquee while focused, so always reporting focus keeps the text
     * scrolling without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
