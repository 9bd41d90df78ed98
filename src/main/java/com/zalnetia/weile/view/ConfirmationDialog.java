/*
 * Builds its content in code with DialogViews: a panel holding a hidden title, a padded message
 * and a button row where cancel is added before confirm. The setters only change these views, so
 * they work before or after show(). Each button dismisses the dialog first and then calls the
 * listener if one is set; with no listener the buttons just close it. setType only toggles the
 * cancel button's visibility.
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
 * Confirmation dialog with an optional title, a message and a confirm button, plus a cancel button
 * for {@link ConfirmationType#TwoButton} (the default). A button closes the dialog and then reports
 * the click to the {@link OnButtonClickListener}.
 */
public class ConfirmationDialog extends Dialog {

    /**
     * TwoButton is the default only because cancel starts visible; nothing stores a type.
     */
    public enum ConfirmationType {
        /** Only the confirm button. */
        Simple,
        /** Confirm and cancel buttons. */
        TwoButton
    }

    /** Button callbacks; cancel is optional. */
    public static abstract class OnButtonClickListener {
        public abstract void onConfirmationClick();

        /**
         * Empty by default, so listeners need only handle confirm; the name is kept as declared.
         */
        public void onCanelClick() {
        }
    }

    private final TextView titleText;
    private final TextView contentText;
    private final Button confirmButton;
    private final Button cancelButton;
    /**
     * May be null; the buttons then only dismiss.
     */
    private OnButtonClickListener listener;

    public ConfirmationDialog(Context context) {
        super(context, R.style.CustomDialogStyle_dark);
        int pad = DialogViews.dp(context, 16);
        LinearLayout root = DialogViews.panel(context, pad);

        titleText = DialogViews.addText(root, 18, Color.BLACK);
        // Stays hidden until setTitle gets non-empty text.
        titleText.setVisibility(View.GONE);

        contentText = DialogViews.addText(root, 16, Color.DKGRAY);
        contentText.setPadding(0, pad, 0, pad);

        LinearLayout buttons = DialogViews.addButtonRow(root);
        cancelButton = DialogViews.addButton(buttons, "取消");
        confirmButton = DialogViews.addButton(buttons, "确定");

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback lets the callback show another dialog straight
                // away.
                dismiss();
                if (listener != null) {
                    listener.onConfirmationClick();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCanelClick();
                }
            }
        });
        setContentView(root);
    }

    public void setType(ConfirmationType type) {
        // Visibility is the only change, so calling TwoButton after Simple brings cancel back.
        cancelButton.setVisibility(type == ConfirmationType.Simple ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        // Null or empty text hides the title row again.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    public void setConfirmationText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
