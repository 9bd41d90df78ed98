/*
 * The constructor builds a rounded, translucent black vertical layout as the popup content; a tap
 * on it dismisses the popup. setData replaces its lines with one "key +value" text per map entry.
 * show centres the popup over the parent's window and posts a dismiss on the parent after
 * SHOW_MILLIS.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnetia.weile.R;

import java.util.Map;

/**
 * Short popup announcing rewards, one "name +value" line per entry (e.g. 经验 +5); it closes by
 * itself after a moment or when tapped.
 */
public class RewardDialog extends PopupWindow {

    /**
     * How long the popup stays up, in milliseconds.
     */
    private static final long SHOW_MILLIS = 2000;

    /**
     * Kept so setData can create its text lines.
     */
    private final Context context;
    private final LinearLayout content;

    public RewardDialog(Context context) {
        super(context);
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xcc000000);
        bg.setCornerRadius(8 * density);
        content.setBackgroundDrawable(bg);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets touches outside dismiss the popup; colour 0 keeps it
        // transparent so only the rounded content shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.reward_dialog_anim);
    }

    /** One line per entry: reward name and the amount gained. */
    public void setData(Map<String, String> rewards) {
        // Cleared first so repeated calls do not pile up lines; a null map leaves the popup empty.
        content.removeAllViews();
        if (rewards == null) {
            return;
        }
        // Lines follow the map's iteration order; a LinkedHashMap keeps the order the entries were
        // put in.
        for (Map.Entry<String, String> entry : rewards.entrySet()) {
            TextView line = new TextView(context);
            line.setTextColor(Color.WHITE);
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            line.setGravity(Gravity.CENTER);
            line.setText(entry.getKey() + " +" + entry.getValue());
            content.addView(line, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Shows the popup centred over {@code parent}'s window. */
    public void show(View parent) {
        // A view not attached to a window has no token to show the popup against; the call then
        // does nothing.
        if (parent == null || parent.getWindowToken() == null) {
            return;
        }
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check covers a popup that was already closed by a tap before the delay ran
                // out.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
