/*
 * Binds a list of sub-type entities to rows that show their names. getView reuses the row it is
 * given and keeps a holder in that row's tag. On every bind it also stores the entity's class id
 * and parent name in the holder, so code that has the row view can read them from its tag.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopSubTypeEntity;

import java.util.List;

public class LeShopListSubTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LeShopSubTypeEntity> list_leShopSubTypeEntity;
    public LeShopListSubTypeAdapter(){

    }
    public LeShopListSubTypeAdapter(Context context, List<LeShopSubTypeEntity> list_leShopSubTypeEntity) {
        this.context = context;
        this.list_leShopSubTypeEntity = list_leShopSubTypeEntity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list_leShopSubTypeEntity.size();
    }

    @Override
    public Object getItem(int position) {
        return list_leShopSubTypeEntity.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeShopSubTypeEntity leShopSubTypeEntity = list_leShopSubTypeEntity.get(position);
        LeShopListSubTypeViewHolder viewHolder;
        // A new row is inflated only when none is passed in for reuse; otherwise the holder comes
        // back from the tag set here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_le_shop_list_sub_type, null);
            viewHolder = new LeShopListSubTypeViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LeShopListSubTypeViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(leShopSubTypeEntity.getName());
        // type and parentName are rewritten on every bind, so a reused row never keeps the
        // previous item's values.
        viewHolder.type = leShopSubTypeEntity.getClassId();
        viewHolder.parentName = leShopSubTypeEntity.parentName;
        return convertView;
    }

    public class LeShopListSubTypeViewHolder {
        public TextView tv_name;
        public String type;
        public String parentName;
    }
}
