/*
 * Lists sub-categories and marks the one whose class id matches selectedClassId with red text and
 * a check image. Each row's ViewHolder2 also holds the sub-type's class id, parent name and name,
 * so code holding the row view can read them from its tag.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopSubTypeEntity;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;

import java.util.List;

/**
 * 乐商列表的弹出子分类列表
 *
 */
public class ShopSubTypeAdapter extends NullSafeBaseAdapter {

    private LayoutInflater inflater;

    private List<LeShopSubTypeEntity> subTypes;

    private Context context;

    private String selectedClassId;

    /**
     * Leaves the list, inflater and context null, so getCount and getView throw
     * NullPointerException on an instance built this way.
     */
    public ShopSubTypeAdapter() {
    }

    public ShopSubTypeAdapter(Context context, List<LeShopSubTypeEntity> subTypes) {
        super();
        this.context = context;
        this.subTypes = subTypes;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes effect on the next redraw. A null or blank id leaves every row unselected.
     */
    public void setSelectedClassId(String selectedClassId) {
        this.selectedClassId = selectedClassId;
    }

    @Override
    public int getCount() {

        return this.subTypes.size();
    }

    @Override
    public Object getItem(int position) {

        return this.subTypes.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LeShopSubTypeEntity subType = this.subTypes.get(position);

        ViewHolder2 holder = null;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_le_shop_list_sub_type, null);
            holder = new ViewHolder2();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        CommonTool.setTextViewContent(holder.nameView, subType.getName());

        // Copied on each bind, so a recycled row reports the item it now shows.
        holder.classId = subType.getClassId();
        holder.parentName = subType.parentName;
        holder.name = subType.getName();
        // Each branch sets both the text color and the check visibility, so a recycled row loses
        // any earlier highlight. Ids are compared with equals, so only an exact string match is
        // selected.
        if (!CommonStringUtils.isBlank(this.selectedClassId)) {
            if (this.selectedClassId.equals(subType.getClassId())) {
                holder.nameView.setTextColor(this.context.getResources().getColor(R.color.red));
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTextColor(this.context.getResources().getColor(R.color.gray));
                holder.selectedView.setVisibility(View.GONE);
            }
        } else {
            holder.nameView.setTextColor(this.context.getResources().getColor(R.color.gray));
            holder.selectedView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder2 {

        public TextView nameView;

        public ImageView selectedView;

        public String classId;

        public String parentName;

        public String name;
    }
}
