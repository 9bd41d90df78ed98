package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the parts the app's plain dialogs are made of: a white rounded column at least 280dp
 * wide, centred texts and rows of buttons of equal width.
 */
final class DialogViews {

    private DialogViews() {
    }

    /** dp in pixels. */
    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /** A white vertical panel with rounded corners, padded by pad on every side. */
    static LinearLayout panel(Context context, int pad) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);
        root.setMinimumWidth((int) (280 * density));
        return root;
    }

    /** Adds a full-width centred text of size sp and the given colour. */
    static TextView addText(LinearLayout parent, int sp, int color) {
        TextView text = new TextView(parent.getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        addRow(parent, text);
        return text;
    }

    /** Adds view at full width and its own height. */
    static void addRow(LinearLayout parent, View view) {
        parent.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Adds a full-width horizontal row for {@link #addButton}. */
    static LinearLayout addButtonRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        addRow(parent, row);
        return row;
    }

    /** Adds a button sharing the row's width equally with the others. */
    static Button addButton(LinearLayout row, String text) {
        Button button = new Button(row.getContext());
        button.setText(text);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
