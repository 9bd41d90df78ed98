package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * In-page loading indicator (a spinner and a line of text) shown in place of a content view:
 * {@link #showDialog()} hides the content set with {@link #setLocation(View)} and shows the
 * indicator; {@link #closeDialog(boolean)} hides it again and shows the content, or on failure
 * the fail view when one is set.
 */
public class LoadingDialog extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView loadText;
    private View locationView;
    private View failView;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadText = new TextView(context);
        loadText.setGravity(Gravity.CENTER);
        loadText.setTextColor(Color.GRAY);
        loadText.setText("正在加载…");
        addView(loadText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The content this indicator stands in for. */
    public void setLocation(View view) {
        this.locationView = view;
    }

    /** Shown instead of the content when loading fails. */
    public void setLoadFailView(View view) {
        this.failView = view;
    }

    public void setLoadText(String text) {
        loadText.setText(text);
    }

    /** @param colorResId colour resource for the text */
    public void setLoadText(String text, int colorResId) {
        loadText.setText(text);
        loadText.setTextColor(getResources().getColor(colorResId));
    }

    /** Text size in sp. */
    public void setLoadTextSize(int size) {
        loadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void showDialog() {
        if (locationView != null) {
            locationView.setVisibility(GONE);
        }
        if (failView != null) {
            failView.setVisibility(GONE);
        }
        progressBar.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    /** @param success true shows the content; false shows the fail view if there is one */
    public void closeDialog(boolean success) {
        setVisibility(GONE);
        boolean showFail = !success && failView != null;
        if (failView != null) {
            failView.setVisibility(showFail ? VISIBLE : GONE);
        }
        if (locationView != null) {
            locationView.setVisibility(showFail ? GONE : VISIBLE);
        }
    }
}
