/*
 * Shows a list of strings for a dialog and paints the item at selectIndex red, while every other
 * item gets the normal content color. Storage of the strings and the inflater come from
 * BaseArrayListAdapter, and getItem supplies each row's text.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;

import java.util.List;

public class SimpleListDialogAdapter extends BaseArrayListAdapter {

    /**
     * Position of the highlighted item; -1 matches no position, so by default nothing is
     * highlighted.
     */
    private int selectIndex;

    public SimpleListDialogAdapter(Context context, List<String> datas) {
        super(context, datas);
        selectIndex = -1;
    }

    public SimpleListDialogAdapter(Context context, String... datas) {
        super(context, datas);
        selectIndex = -1;
    }

    /**
     * Chains to the varargs constructor, which resets selectIndex to -1, then overwrites it with
     * the given index.
     */
    public SimpleListDialogAdapter(Context context, int selectIndex,String... datas) {
        this(context,datas);
        this.selectIndex = selectIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_dialog, null);

            viewHolder.listitem_dialog_text = (TextView) convertView.findViewById(R.id.listitem_dialog_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TextView listitem_dialog_text = (TextView) convertView.findViewById(R.id.listitem_dialog_text);

        String showString = (String) getItem(position);


        listitem_dialog_text.setText(showString);

        // The color is set on every bind, so a recycled row that was red loses the highlight when
        // it shows another item.
        if (selectIndex == position) {
            viewHolder.listitem_dialog_text.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            viewHolder.listitem_dialog_text.setTextColor(mContext.getResources().getColor(R.color.text_home_leshop_content));
        }

        return convertView;
    }
    class ViewHolder {
        public TextView listitem_dialog_text;
    }

}
