package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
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
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);
        root.setMinimumWidth((int) (280 * density));

        root.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentText.setTextColor(Color.DKGRAY);
        contentText.setGravity(Gravity.CENTER);
        contentText.setPadding(0, pad, 0, pad);
        root.addView(contentText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        conformButton = new Button(context);
        conformButton.setText("确定");
        buttons.addView(conformButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        conformButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conformListener != null) {
                    conformListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        setCanceledOnTouchOutside(false);
        setContentView(root);
    }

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
