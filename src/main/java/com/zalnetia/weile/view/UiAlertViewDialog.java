/*
 * Lays out the alert in code with the DialogViews helpers: the message, then the hint when one is
 * given, then a row with cancel and confirm buttons. The constructor ends by calling show(), so
 * the alert is on screen before a subclass constructor body runs. viewActionInit runs only later,
 * when confirm is clicked.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * Confirm/cancel alert that is shown as soon as it is created. The message is followed by an
 * optional smaller hint; the confirm button closes the alert and runs {@link #viewActionInit()}.
 */
public abstract class UiAlertViewDialog extends Dialog {

    public UiAlertViewDialog(Context context, String message, String hint) {
        super(context, R.style.CustomDialogStyle_dark);
        int pad = DialogViews.dp(context, 16);
        LinearLayout root = DialogViews.panel(context, pad);

        TextView messageText = DialogViews.addText(root, 16, Color.BLACK);
        messageText.setText(message);

        // A null or empty hint adds no view, so no gap is left below the message.
        if (!TextUtils.isEmpty(hint)) {
            TextView hintText = DialogViews.addText(root, 13, Color.GRAY);
            hintText.setPadding(0, pad / 2, 0, 0);
            hintText.setText(hint);
        }

        LinearLayout buttons = DialogViews.addButtonRow(root);
        buttons.setPadding(0, pad, 0, 0);
        Button cancel = DialogViews.addButton(buttons, "取消");
        Button confirm = DialogViews.addButton(buttons, "确认");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before viewActionInit runs.
                dismiss();
                viewActionInit();
            }
        });
        setContentView(root);
        show();
    }

    /** The confirmed action. */
    public abstract void viewActionInit();
}
