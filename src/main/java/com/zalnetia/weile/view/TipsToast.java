/*
 * Builds its own toast view in code: a rounded, translucent dark box holding a hidden icon above
 * white, centred text, placed in the middle of the screen. The static makeText factories create a
 * new toast on each call and fill in its text and duration. setIcon makes the icon visible.
 * setText is overridden so that it writes into this layout's text view.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast in the middle of the screen with an icon above its text.
 */
public class TipsToast extends Toast {

    private ImageView iconView;
    private TextView textView;

    public TipsToast(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xcc is 204 out of 255, so the box is about 80% opaque black.
        bg.setColor(0xcc000000);
        // For example, the corners have a 16 px radius on a density-2.0 screen.
        bg.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(bg);
        iconView = new ImageView(context);
        // GONE rather than INVISIBLE, so a text-only toast keeps no space for the icon until
        // setIcon is called.
        iconView.setVisibility(View.GONE);
        layout.addView(iconView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setView(layout);
        // Zero x and y offsets keep the toast exactly at the screen centre.
        setGravity(Gravity.CENTER, 0, 0);
    }

    public static TipsToast makeText(Context context, CharSequence text, int duration) {
        TipsToast toast = new TipsToast(context);
        // The static factory can set the private textView field directly because it belongs to the
        // same class.
        toast.textView.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public static TipsToast makeText(Context context, int resId, int duration) {
        // Resolves the resource to its text first, then reuses the CharSequence factory, so both
        // factories build the toast the same way.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public void setIcon(int iconResId) {
        iconView.setImageResource(iconResId);
        iconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setText(CharSequence s) {
        textView.setText(s);
    }
}
