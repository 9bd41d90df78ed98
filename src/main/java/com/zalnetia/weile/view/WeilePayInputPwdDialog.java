package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;

/**
 * Asks for the trade password; shown as soon as it is created. OK passes the typed password to
 * {@link #okMethod(String)} (null when nothing was typed) and leaves the dialog open, so the
 * subclass checks it and calls {@link #dismissDialog()}; cancel or back closes the dialog and calls
 * {@link #cancelMethod()}.
 */
public abstract class WeilePayInputPwdDialog {

    protected Context context;
    private final Dialog dialog;
    private final EditText passwordEdit;

    public WeilePayInputPwdDialog(Context context) {
        this.context = context;
        int pad = DialogViews.dp(context, 16);

        dialog = new Dialog(context, R.style.CustomDialogStyle_dark);
        LinearLayout root = DialogViews.panel(context, pad);

        DialogViews.addText(root, 18, Color.BLACK).setText("请输入交易密码");

        passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setSingleLine(true);
        passwordEdit.setHint("交易密码");
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.topMargin = pad;
        editParams.bottomMargin = pad;
        root.addView(passwordEdit, editParams);

        LinearLayout buttons = DialogViews.addButtonRow(root);
        Button cancel = DialogViews.addButton(buttons, "取消");
        Button ok = DialogViews.addButton(buttons, "确定");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelMethod();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                okMethod(password.length() == 0 ? null : password);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(root);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public abstract void cancelMethod();

    /** @param password the typed password, or null when the field is empty */
    public abstract void okMethod(String password);
}
