/*
 * Shows shop type tiles, each an image and a name, from a list set through setData. Every tile's
 * image and root view share one click listener. It reads the Integer position stored in the view's
 * tag and forwards it to the listener given to setItemClickListener. Entries flagged as the more
 * type show a fixed icon, and the others load their image from a URL with a default drawable.
 */
package com.zalnetia.weile.adapter.leshop;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐商大类显示条目
 *
 */
public class LeShopTypeAdapter extends NullSafeBaseAdapter {
    private List<LeShopTypeGsonEntity> categories;
    /**
     * Refilled by loadColors on each setData; it is cleared first, so it holds exactly eight
     * colours after each call.
     */
    private List<Integer> colors = new ArrayList<Integer>();
    private AdapterView.OnItemClickListener itemClickListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null && view != null) {
                // Unboxing assumes the tag is an Integer; getView sets the position as the tag on
                // both views that use this listener.
                int index = (Integer) view.getTag();
                // Receivers get a null AdapterView and the view's id as the id, so they must not
                // rely on the parent argument.
                itemClickListener.onItemClick(null, view, index, view.getId());
            }
        }
    };

    private void loadColors(Context context) {
        Resources resource = context.getResources();
        colors.clear();
        colors.add(resource.getColor(R.color.app_leshop_home_type_01));
        colors.add(resource.getColor(R.color.app_leshop_home_type_02));
        colors.add(resource.getColor(R.color.app_leshop_home_type_03));
        colors.add(resource.getColor(R.color.app_leshop_home_type_04));
        colors.add(resource.getColor(R.color.app_leshop_home_type_05));
        colors.add(resource.getColor(R.color.app_leshop_home_type_06));
        colors.add(resource.getColor(R.color.app_leshop_home_type_07));
        colors.add(resource.getColor(R.color.app_leshop_home_type_08));
    }

    /**
     * Stores the list as given, without copying, and reloads the colours from the context's
     * resources.
     */
    public void setData(Context context, List<LeShopTypeGsonEntity> categories) {
        this.categories = categories;
        loadColors(context);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories != null && position < categories.size()
                ? categories.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_home_type_item, null);
        }

        LeShopTypeGsonEntity entity = (LeShopTypeGsonEntity) getItem(position);
        if (entity != null) {
            ImageView pic = (ImageView) convertView.findViewById(R.id.item_pic);
            pic.setOnClickListener(clickListener);
            pic.setTag(position);

            TextView titleView = (TextView) convertView.findViewById(R.id.item_text);

            if (entity.isMoreType()) {
                pic.setImageResource(R.drawable.icon_home_class_more);
            } else {
                ImageLoaderHelper.displayImageWithFlag(entity.getNormalImageUrl(),
                        pic, R.drawable.icon_type_default, true);
            }

            CommonTool.setTextViewContent(titleView, entity.getName());
        } else{
            // A position with no entity keeps its view but hides it with INVISIBLE, so its space
            // stays taken.
            convertView.setVisibility(View.INVISIBLE);
        }

        // Set outside the null check, so even a hidden slot carries its position and the listener.
        convertView.setTag(position);
        convertView.setOnClickListener(clickListener);
        return convertView;
    }
}
