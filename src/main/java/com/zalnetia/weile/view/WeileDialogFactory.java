/*
 * Static helpers that build the app's dialogs. createActionSheet wraps the nested
 * WeileActionSheetDialog, which lays out an option list and a cancel button in code and docks its
 * window at the bottom of the screen. createOpenSpareModeDialog sets up a ConfirmationDialog whose
 * confirm callback writes the image-loading setting. Neither factory method calls show().
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ActionSheetAdapter2;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.util.Arrays;

/**
 * Builds the app's common dialogs.
 */
public class WeileDialogFactory {

    /**
     * The constructor is private, so the class is never instantiated and only its static members
     * are used.
     */
    private WeileDialogFactory() {
    }

    /** A bottom sheet listing {@code items} above a {@code cancelText} button. */
    public static WeileActionSheetDialog createActionSheet(Context context, String cancelText, String... items) {
        return new WeileActionSheetDialog(context, cancelText, items);
    }

    /**
     * Offers the data-saving mode on a mobile network; accepting turns image loading off (the
     * "IsLoadImg" setting the image loader reads).
     */
    public static Dialog createOpenSpareModeDialog(final Context context) {
        ConfirmationDialog dialog = new ConfirmationDialog(context);
        dialog.setTitle("提示");
        dialog.setContentText("您当前正在使用移动网络,是否开启省流量模式(不加载图片)?");
        dialog.setConfirmationText("开启");
        dialog.setCancelText("不用了");
        // Only the confirm callback is set here, and it is the only code that writes the setting;
        // this listener adds nothing for cancel.
        dialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
            @Override
            public void onConfirmationClick() {
                // Stores false under "IsLoadImg" in the preferences, through the context passed to
                // the factory.
                SharePrefs.set(context, "IsLoadImg", false);
            }
        });
        return dialog;
    }

    /** Bottom sheet of options; a tap closes it and reports the option's position. */
    public static class WeileActionSheetDialog extends Dialog {

        public interface onItemClickListener {
            void itemClick(int position);
        }

        /**
         * Null until setListener is called; until then a tap on an option only closes the sheet.
         */
        private onItemClickListener listener;

        public WeileActionSheetDialog(Context context, String cancelText, String... items) {
            super(context, R.style.ActionSheet);
            float density = context.getResources().getDisplayMetrics().density;
            // 8 dp, which is 16 px on a density-2.0 screen. It serves as the padding around the
            // sheet and as the gap above the cancel button.
            int pad = (int) (8 * density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(pad, pad, pad, pad);
            // Wider than any screen, so the sheet takes the full window width.
            layout.setMinimumWidth(10000);

            ListView listView = new ListView(context);
            listView.setCacheColorHint(0);
            listView.setDivider(null);
            listView.setSelector(new ColorDrawable(0));
            // Arrays.asList keeps the items in the order passed, so a reported position is the
            // index of that item in the varargs. If no items are given, the sheet shows only the
            // cancel button.
            listView.setAdapter(new ActionSheetAdapter2(context, Arrays.asList(items)));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sheet is dismissed before the position is reported.
                    dismiss();
                    if (listener != null) {
                        listener.itemClick(position);
                    }
                }
            });
            layout.addView(listView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button cancel = new Button(context);
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelParams.topMargin = pad;
            layout.addView(cancel, cancelParams);

            // Sets Gravity.BOTTOM on the window's attributes and passes them to
            // onWindowAttributesChanged to apply them, which docks the sheet at the bottom of the
            // screen.
            Window w = getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            onWindowAttributesChanged(lp);
            setCanceledOnTouchOutside(true);
            setContentView(layout);
        }

        public void setListener(onItemClickListener listener) {
            this.listener = listener;
        }
    }
}
