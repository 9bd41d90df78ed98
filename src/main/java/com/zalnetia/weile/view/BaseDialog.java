/*
 * Full-screen themed dialog with a title strip and a content area into which callers inflate their
 * own layout; the back key and outside touches cancel it.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;

public class BaseDialog extends Dialog {

    private TextView tv_dialog_title;
    Context mContext;
    private LinearLayout ll_dialog_layout_content, ll_dialog_layout_top;


    public BaseDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        // The content must be set before initViews so that the view lookups find their views.
        setContentView(R.layout.common_dialog_basic);
        mContext = context;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        initViews();

    }

    private void initViews() {
        tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        ll_dialog_layout_content = (LinearLayout) findViewById(R.id.ll_dialog_layout_content);
        ll_dialog_layout_top = (LinearLayout) findViewById(R.id.ll_dialog_layout_top);
        tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
    }


    public void hiddleHeaderViewTip() {
        ll_dialog_layout_top.setVisibility(View.GONE);
    }

    public void setDialogContentView(int layoutResID) {
        View contentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
        // Replaces any earlier content, so only the last inflated layout is shown.
        if (ll_dialog_layout_content.getChildCount() > 0) {
            ll_dialog_layout_content.removeAllViews();
        }
        ll_dialog_layout_content.addView(contentView);
    }

    @Override
    public void setTitle(CharSequence title) {

        // A null title hides the strip; any other title, even an empty one, shows it.
        if (title != null) {
            ll_dialog_layout_top.setVisibility(View.VISIBLE);
            tv_dialog_title.setText(title);
        } else {
            ll_dialog_layout_top.setVisibility(View.GONE);
        }

    }
}
