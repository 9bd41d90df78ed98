/*
 * Builds a translucent, rounded panel in code, holding a ProgressBar above a white message, using
 * the CustomDialogStyle theme. setText both sets the message and hides the text view when the
 * message is empty, so the constructor and later updates follow the same rule. obtainDialog simply
 * returns a new instance.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * Small modal progress dialog: a spinner with an optional message. Back cancels it, taps outside
 * do not.
 */
public class WeileLoadingDialog extends Dialog {

    private final TextView messageText;

    public WeileLoadingDialog(Context context) {
        this(context, null);
    }

    public WeileLoadingDialog(Context context, String message) {
        super(context, R.style.CustomDialogStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp, which is 40 px on a density-2.0 screen. Half of it, 20 px there, separates the
        // message from the spinner.
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xcc000000);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);

        // A ProgressBar created with only a context uses the default indeterminate spinner style.
        root.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, pad / 2, 0, 0);
        root.addView(messageText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The one-argument constructor passes a null message, so only the spinner shows.
        setText(message);

        setCanceledOnTouchOutside(false);
        setContentView(root);
    }

    /** A new dialog showing {@code message}; the caller shows it. */
    public static WeileLoadingDialog obtainDialog(Context context, String message) {
        return new WeileLoadingDialog(context, message);
    }

    public void setText(String message) {
        messageText.setText(message);
        // TextUtils.isEmpty treats null and "" alike, and either one hides the message view.
        messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
