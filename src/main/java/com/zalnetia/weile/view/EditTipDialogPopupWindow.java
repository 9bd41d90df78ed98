/*
 * Builds a popup covering the window: a full-size frame holding a centred white panel 280dp wide
 * with an optional title, an optional message and a row of cancel and confirm buttons. Tapping
 * cancel or the dimmed area outside the panel dismisses the popup. Confirm only calls the caller's
 * listener, so that listener has to close the popup itself.
 */
package com.zalnetia.weile.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * Full-screen dimmed confirmation popup. {@code titles} holds the title and the message; the
 * confirm button runs the caller's listener (which closes the popup), cancel just closes it.
 */
public class EditTipDialogPopupWindow extends PopupWindow {

    public EditTipDialogPopupWindow(Activity context, String[] titles, View.OnClickListener confirmListener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        FrameLayout dim = new FrameLayout(context);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        panel.setBackgroundDrawable(bg);

        // Null titles show no texts, one entry shows only the title, two show title and message,
        // and any further entries are ignored.
        if (titles != null && titles.length > 0) {
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            title.setText(titles[0]);
            panel.addView(title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (titles != null && titles.length > 1) {
            TextView message = new TextView(context);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            message.setTextColor(Color.DKGRAY);
            message.setGravity(Gravity.CENTER);
            // The 16dp vertical padding separates the message from the title and the buttons.
            message.setPadding(0, pad, 0, pad);
            message.setText(titles[1]);
            panel.addView(message, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        // Width 0 with weight 1 gives the two buttons equal halves of the row.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setText("确定");
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // At density 2 the panel is 560px wide, centred in the frame.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                (int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        dim.addView(panel, panelParams);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The caller's listener is set as it is, receiving the button as its view, and nothing
        // here closes the popup on confirm.
        confirm.setOnClickListener(confirmListener);
        dim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Makes the panel consume taps on its own area; otherwise a tap there would pass to the
        // frame and dismiss the popup.
        panel.setClickable(true);

        setContentView(dim);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus lets the popup receive key events, so the back key can close it.
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim_style);
        // The translucent black background fills the popup behind the frame, which gives the
        // dimming.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
