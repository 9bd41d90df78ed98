/*
 * Binds top-level shop categories to rows with an icon, a name and a background that marks the
 * selected entry. Rows are reused through a holder kept in the view's tag. Each bind also puts the
 * category's sub-class list in the holder, so code holding a row can reach its LeShopSubTypeEntity
 * items, the type that LeShopListSubTypeAdapter shows. The highlight comes from each entity's
 * isSelect flag, so moving it means changing those flags and binding the rows again.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopSubTypeEntity;
import com.zalnetia.weile.entity.LeShopTypeEntity;
import com.zalnetia.weile.net.YdhImageView;

import java.util.ArrayList;
import java.util.List;

public class LeShopListTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LeShopTypeEntity> list_leShopTypeEntity;
    public LeShopListTypeAdapter(){

    }
    public LeShopListTypeAdapter(Context context, List<LeShopTypeEntity> list_leShopTypeEntity) {
        this.context = context;
        this.list_leShopTypeEntity = list_leShopTypeEntity;
        inflater = LayoutInflater.from(context);
    }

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
        LeShopTypeEntity leShopTypeEntity = list_leShopTypeEntity.get(position);
        LeShopListTypeViewHolder viewHolder;
        if (convertView == null) {
            // A layout is inflated only when no row is passed in for reuse; the holder is then
            // stored in the tag for later binds.
            convertView = inflater.inflate(R.layout.adapter_le_shop_list_type, null);
            viewHolder = new LeShopListTypeViewHolder();
            viewHolder.rl_type = (RelativeLayout) convertView.findViewById(R.id.rl_type);
            viewHolder.iv_icon = new YdhImageView((ImageView) convertView.findViewById(R.id.iv_icon_special), R.drawable.leshang_star2_empty);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LeShopListTypeViewHolder) convertView.getTag();
        }
        // Both branches set a background because a reused row keeps the one from its previous
        // position.
        if (leShopTypeEntity.isSelect()) {
            viewHolder.rl_type.setBackgroundResource(R.drawable.leshang_classification_bg_bar_pressing);
        } else {
            viewHolder.rl_type.setBackgroundResource(R.drawable.leshang_classification_bg_bar_normal);
        }
        viewHolder.iv_icon.setImage(leShopTypeEntity.getNormalImageUrl());
        viewHolder.tv_name.setText(leShopTypeEntity.getName());
        // The sub-class list is set on every bind, so a reused row always points at the current
        // category's sub-types.
        viewHolder.list_leShopSubType = leShopTypeEntity.getSubClass();
        return convertView;
    }

    public class LeShopListTypeViewHolder {
        public RelativeLayout rl_type;
        public YdhImageView iv_icon;
        public TextView tv_name;
        public ArrayList<LeShopSubTypeEntity> list_leShopSubType;
    }
}
