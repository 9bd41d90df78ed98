/*
 * Folds the text to three lines ending in an ellipsis, and each tap flips a single expanded flag
 * that applyState turns into a line limit and ellipsize setting.
 */
package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Summary text shown folded to a few lines; a tap unfolds it to full length and folds it again.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded = false;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Applied before the listener is set, so a new view starts folded before any tap.
        applyState();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        applyState();
    }

    private void applyState() {
        if (expanded) {
            // Integer.MAX_VALUE lines lifts the limit, and ellipsize is cleared so the unfolded
            // text is not cut short.
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        } else {
            setMaxLines(COLLAPSED_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
