/*
 * Lists stores with their name, distance and a check icon, for choosing one store. Row 0 is
 * checked and shows the distance label by default; once setSelectedIndex stores an index, only
 * that row's icon is checked, while the label stays on row 0. A type of "3" hides the distance
 * value.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.Store;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

public class StoreListAdapter extends BaseListAdapter {
    private Context context;
    private ArrayList<Store> stores;
    /**
     * -1 means no choice has been made yet, which leaves the default check on row 0.
     */
    private int selectedIndex = -1;
    private String type;

    public StoreListAdapter(Context context, ArrayList<Store> stores, String type) {
        this.context = context;
        this.stores = stores;
        this.type = type;
    }

    /**
     * Only stores the index; rows pick it up on their next getView call, so a redraw is needed for
     * the change to show.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Store store = stores.get(position);

        StoreViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.card_ordershoplist_item, null);
            holder = new StoreViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.distanceLabel = (TextView) convertView.findViewById(R.id.distance_tv);
            holder.distanceValue = (TextView) convertView.findViewById(R.id.distancevalue_tv);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);

            convertView.setTag(holder);
        } else {
            holder = (StoreViewHolder) convertView.getTag();
        }
        holder.name.setText(store.getName());
        // Distance is shown in km after StringUtils.getDistance. A null or empty distance clears
        // the text of the row.
        if (store.getDistance() != null && (!TextUtils.isEmpty(store.getDistance())))
            holder.distanceValue.setText(StringUtils.getDistance(store.getDistance()) + "km");
        else
            holder.distanceValue.setText("");

        // Sets both icon states explicitly so a recycled row never keeps the check from its
        // previous position.
        if (position == 0) {
            holder.distanceLabel.setVisibility(View.VISIBLE);
            holder.selectImg.setImageResource(R.drawable.icon_list_ok_sub_ok);
        } else {
            holder.distanceLabel.setVisibility(View.GONE);
            holder.selectImg.setImageResource(R.drawable.icon_list_ok_sub_gray);
        }

        // With index 2 selected, row 0 keeps its distance label but shows the gray icon and row 2
        // shows the check.
        if (selectedIndex != -1) {
            if (selectedIndex == position)
                holder.selectImg.setImageResource(R.drawable.icon_list_ok_sub_ok);
            else
                holder.selectImg.setImageResource(R.drawable.icon_list_ok_sub_gray);
        }

        // A null or empty type leaves the distance value's visibility as it was on the recycled
        // row.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("3")) {
                holder.distanceValue.setVisibility(View.GONE);
            } else {
                holder.distanceValue.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Caches one store row's child views.
     */
    private class StoreViewHolder {
        TextView name;
        TextView distanceLabel;
        TextView distanceValue;
        ImageView selectImg;
    }
}
