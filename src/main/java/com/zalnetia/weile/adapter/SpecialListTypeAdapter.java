/*
 * Binds top-level ProductClass categories to rows and draws the selected category with a pressed
 * background and the rest with a normal one. Each row's view holder also carries that category's
 * subclass list, so code reading the row tag gets the subcategories without looking up the entry.
 * Selection comes from each entry's isSelect flag, so callers move the highlight by changing the
 * flags and calling notifyDataSetChanged.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ProductClass;
import com.zalnetia.weile.entity.SubProductClass;

import java.util.ArrayList;
import java.util.List;

public class SpecialListTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Leaves the inflater and list unset, so the adapter works only after the two-argument
     * constructor.
     */
    public SpecialListTypeAdapter() {
        super();
    }

    public SpecialListTypeAdapter(Context context, List<ProductClass> list_leShopTypeEntity) {
        this.context = context;
        this.list_leShopTypeEntity = list_leShopTypeEntity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Held by reference, not copied, so the caller's changes to entries or flags show on the next
     * refresh.
     */
    private List<ProductClass> list_leShopTypeEntity;


    @Override
    public int getCount() {
        return list_leShopTypeEntity.size();
    }

    @Override
    public Object getItem(int position) {
        return list_leShopTypeEntity.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialListTypeViewHolder viewHolder;
        ProductClass leShopTypeEntity = list_leShopTypeEntity.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_special_list_type, null);
            viewHolder = new SpecialListTypeViewHolder();
            viewHolder.rl_type = (RelativeLayout) convertView.findViewById(R.id.rl_type);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpecialListTypeViewHolder) convertView.getTag();
        }
        // Both branches set a background so that a recycled row does not keep the highlight of the
        // entry it showed before.
        if (leShopTypeEntity.isSelect()) {
            viewHolder.rl_type.setBackgroundResource(R.drawable.leshang_classification_bg_bar_pressing);
        } else {
            viewHolder.rl_type.setBackgroundResource(R.drawable.leshang_classification_bg_bar_normal);
        }
        viewHolder.tv_name.setText(leShopTypeEntity.getName());
        // Replaced on every bind, so the holder always points at the subclasses of the entry now
        // shown.
        viewHolder.list_leShopSubType = leShopTypeEntity.getSubClass();
        return convertView;
    }

    public class SpecialListTypeViewHolder {
        public RelativeLayout rl_type;
        public TextView tv_name;
        public ArrayList<SubProductClass> list_leShopSubType;
    }

}
