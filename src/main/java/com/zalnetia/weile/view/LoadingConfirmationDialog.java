/*
 * Builds a dark-styled dialog in code with a spinner, a message line, and a row holding the cancel
 * button and then the confirm button. One shared click handler routes each tap to the listener
 * stored for that button and falls back to dismiss when none is stored. A stored listener must
 * dismiss the dialog itself if the dialog should close. The setters change text, visibility and
 * listeners, and can be called before or while the dialog is shown.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * Progress dialog with a message and two buttons that can be shown while the work runs (e.g.
 * "enter anyway" and "retry"). A button with a listener leaves closing to the listener; without
 * one it closes the dialog.
 */
public class LoadingConfirmationDialog extends Dialog {

    /**
     * setType only toggles the cancel button; the confirm button's visibility is left to
     * setConformButtonShow.
     */
    public enum ConfirmationType {
        /** Only the confirm button. */
        Simple,
        /** Confirm and cancel buttons. */
        TwoButton
    }

    private final TextView contentText;
    private final Button conformButton;
    private final Button cancelButton;
    private View.OnClickListener conformListener;
    private View.OnClickListener cancelListener;

    public LoadingConfirmationDialog(Context context) {
        super(context, R.style.CustomDialogStyle_dark);
        int pad = DialogViews.dp(context, 16);
        LinearLayout root = DialogViews.panel(context, pad);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        root.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentText = DialogViews.addText(root, 16, Color.DKGRAY);
        contentText.setPadding(0, pad, 0, pad);

        LinearLayout buttons = DialogViews.addButtonRow(root);
        cancelButton = DialogViews.addButton(buttons, "取消");
        conformButton = DialogViews.addButton(buttons, "确定");

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are told apart by identity. Listeners are read at click time, so one
                // set after show takes effect at once.
                View.OnClickListener then = v == conformButton ? conformListener : cancelListener;
                if (then != null) {
                    // The listener gets the tapped button as its view, and the dialog stays open.
                    then.onClick(v);
                } else {
                    dismiss();
                }
            }
        };
        conformButton.setOnClickListener(click);
        cancelButton.setOnClickListener(click);
        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        setContentView(root);
    }

    /**
     * Simple hides the cancel button and TwoButton shows it; a later setCancelButtonShow call
     * overrides either.
     */
    public void setType(ConfirmationType type) {
        cancelButton.setVisibility(type == ConfirmationType.Simple ? View.GONE : View.VISIBLE);
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    public void setConformButtonText(String text) {
        conformButton.setText(text);
    }

    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }

    public void setConformButtonShow(boolean show) {
        conformButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCancelButtonShow(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setConformListener(View.OnClickListener listener) {
        this.conformListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
