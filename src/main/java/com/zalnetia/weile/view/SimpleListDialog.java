package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * Dialog listing choices under an optional title. Tapping a row closes the dialog and passes the
 * row position to the {@link onSimpleListItemClickListener}.
 */
public class SimpleListDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface onSimpleListItemClickListener {
        void onItemClick(int position);
    }

    private final LinearLayout root;
    private final TextView titleText;
    private final ListView listView;
    private final int padding;
    private onSimpleListItemClickListener listener;

    public SimpleListDialog(Context context) {
        this(context, null);
    }

    public SimpleListDialog(Context context, String title) {
        super(context, R.style.CustomDialogStyle_dark);
        padding = DialogViews.dp(context, 12);

        root = DialogViews.panel(context, padding);
        root.setPadding(0, padding, 0, padding);

        titleText = DialogViews.addText(root, 18, Color.BLACK);
        titleText.setPadding(padding, 0, padding, padding);

        listView = new ListView(context);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setOnItemClickListener(this);
        DialogViews.addRow(root, listView);

        setTitle(title);
        setCanceledOnTouchOutside(true);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** Hides the title area. */
    public void hiddleHeaderViewTip() {
        titleText.setVisibility(View.GONE);
    }

    /**
     * True when the first row draws the dialog's top edge itself (its own rounded background), so
     * the list starts right at the top without padding above it.
     */
    public void setFristItemFlag(boolean flag) {
        root.setPadding(0, flag ? 0 : padding, 0, flag ? 0 : padding);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnSimpleListItemClickListener(onSimpleListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(position);
        }
    }
}
