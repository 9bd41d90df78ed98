/*
 * Shows a bottom-anchored dialog holding a list from a caller-supplied adapter and a cancel
 * button, and passes the tapped row to the subclass. Each call to showSheet builds and shows a new
 * dialog and returns it. A row tap dismisses the dialog before calling listOnItemClick with the
 * row position, while cancel only dismisses.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * @ClassName: ActionListSheet
 * @Description: ListView选择器
 */
public abstract class ActionListSheet {

    public Dialog showSheet(Context ctx, String str, BaseAdapter adapter) {
        final Dialog dialog = new Dialog(ctx, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService("layout_inflater");
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionlistsheet, null);
        // A minimum width far beyond any screen makes the sheet stretch to the full width the
        // dialog window allows.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        MyDialogArcListView dg = (MyDialogArcListView) layout
                .findViewById(R.id.al_list_item);
        dg.setSelector(new ColorDrawable(0));
        dg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listOnItemClick(position);
            }
        });
        // With a null adapter the list is left without one and shows no rows.
        if (adapter != null) dg.setAdapter(adapter);

        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        cancel.setText(str);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        // Touches outside the sheet do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /**
     * Receives the adapter position of the tapped row and runs after the dialog has already been
     * dismissed.
     */
    public abstract void listOnItemClick(int which);
}
