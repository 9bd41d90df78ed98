package com.zalnetia.weile.view;

import android.content.Context;

/**
 * Title/message alert with confirm and cancel (a {@link ConfirmationDialog}), shown as soon as it
 * is created; the setters return the alert so they can be chained. A button closes the alert and
 * tells the {@link DialogListener}.
 */
public class CustomAlertViewDialog {

    public interface DialogListener {
        void onConform();

        void onCancel();
    }

    private final ConfirmationDialog dialog;

    public CustomAlertViewDialog(Context context, String title, String message) {
        dialog = new ConfirmationDialog(context);
        dialog.setTitle(title);
        dialog.setContentText(message);
        dialog.show();
    }

    public CustomAlertViewDialog setConfirmationText(String text) {
        dialog.setConfirmationText(text);
        return this;
    }

    public CustomAlertViewDialog setDialogListener(final DialogListener listener) {
        dialog.setOnButtonClickListener(listener == null ? null : new ConfirmationDialog.OnButtonClickListener() {
            @Override
            public void onConfirmationClick() {
                listener.onConform();
            }

            @Override
            public void onCanelClick() {
                listener.onCancel();
            }
        });
        return this;
    }
}
