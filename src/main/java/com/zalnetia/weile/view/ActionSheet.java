/*
 * Builds a bottom-anchored dialog entirely in code: a vertical column of three full-width buttons,
 * with the third set apart by a top margin. Subclasses supply the three callbacks. Each button
 * dismisses the dialog before calling its method, so the callback is free to open another page or
 * dialog. If titles has fewer than three entries, the missing choice labels become blank buttons
 * and cancel falls back to "取消". The dialog is returned so the caller can close it later.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;

/**
 * Bottom sheet with two choices and a cancel button. The labels are given in that order, e.g.
 * {"拍照", "相册", "取消"}; a tap closes the sheet and calls the matching method.
 */
public abstract class ActionSheet {

    /**
     * Called for titles[0]; the name is kept as declared.
     */
    public abstract void fristMethod();

    public abstract void lastMethod();

    public abstract void cancelMethod();

    /** @param titles first choice, last choice and cancel labels */
    public Dialog showSheet(Context context, String[] titles) {
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        float density = context.getResources().getDisplayMetrics().density;
        // 8dp converted to pixels (density 2.0 gives 16px), used for the padding and for the gap
        // above cancel.
        int pad = (int) (8 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        // Wider than any screen, so the sheet takes the full window width.
        layout.setMinimumWidth(10000);

        Button first = addButton(context, layout, titles.length > 0 ? titles[0] : "");
        Button last = addButton(context, layout, titles.length > 1 ? titles[1] : "");
        Button cancel = addButton(context, layout, titles.length > 2 ? titles[2] : "取消");
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = pad;

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fristMethod();
            }
        });
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lastMethod();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelMethod();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.gravity = Gravity.BOTTOM;
        // Pushes the edited attributes (bottom gravity, no x offset) to the window before the
        // content is set.
        dialog.onWindowAttributesChanged(lp);
        // Closing by an outside tap calls none of the three methods, including cancelMethod.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    private static Button addButton(Context context, LinearLayout parent, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.BLACK);
        parent.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
