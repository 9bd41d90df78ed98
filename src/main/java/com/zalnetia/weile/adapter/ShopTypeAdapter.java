/*
 * Lists top-level shop categories. A row's background follows the entity's own isSelect flag, but
 * its red name color comes from matching selectedClassId. While clickPending is set, drawing the
 * matching row also fires the ListView's item click listener once. Each row's holder keeps that
 * category's sub-types for any code that reads the tag.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopSubTypeEntity;
import com.zalnetia.weile.entity.LeShopTypeEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐商列表的弹出首级分类列表
 *
 */
public class ShopTypeAdapter extends NullSafeBaseAdapter {

    private List<LeShopTypeEntity> types;

    private LayoutInflater inflater;

    private Context context;

    private String selectedClassId;

    /**
     * Set by setClickPending and cleared in getView after the one simulated click.
     */
    private boolean clickPending;

    public ShopTypeAdapter() {
    }

    public ShopTypeAdapter(Context context, List<LeShopTypeEntity> types) {
        super();
        this.context = context;
        this.types = types;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the name of the first non-null entity whose isSelect is true. A null list, or a list
     * with no selected entity, gives null.
     */
    public String getSelectedName() {
        String name = null;

        if (this.types != null) {
            for (LeShopTypeEntity temp : this.types) {
                if (temp != null && temp.isSelect()) {
                    name = temp.getName();
                    break;
                }
            }
        }

        return name;
    }

    public void setSelectedClassId(String selectedClassId) {
        this.selectedClassId = selectedClassId;
    }

    public void setClickPending(boolean clickPending) {
        this.clickPending = clickPending;
    }

    @Override
    public int getCount() {

        return this.types.size();
    }

    @Override
    public Object getItem(int position) {

        return this.types.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * When clickPending is set and the matching row is drawn, parent must be a ListView with a
     * non-null OnItemClickListener; otherwise the cast or the call throws.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LeShopTypeEntity type = this.types.get(position);

        ViewHolder2 holder = null;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_le_shop_list_type, null);
            holder = new ViewHolder2();
            holder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_type);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon_special);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Both branches set the background, so a recycled row does not keep the previous item's
        // color.
        if (type.isSelect()) {
            holder.typeLayout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        } else {
            holder.typeLayout.setBackgroundColor(this.context.getResources().getColor(R.color.shop_list_pop_type_first));
        }

        ImageLoaderHelper.displayRoundedImage(type.getNormalImageUrl(), holder.iconView, R.drawable.leshang_star2_empty);

        CommonTool.setTextViewContent(holder.nameView, type.getName());

        // Refreshed on every bind, so the holder's sub-types belong to the category the row now
        // shows.
        holder.subTypes = type.getSubClass();

        if (!CommonStringUtils.isBlank(this.selectedClassId)) {
            if (this.selectedClassId.equals(type.getClassId())) {
                holder.nameView.setTextColor(this.context.getResources().getColor(R.color.red));
                // 选中项显示时模拟一次列表点击, 只触发一次
                if (this.clickPending) {
                    ((ListView) parent).getOnItemClickListener().onItemClick(null, convertView, position + 1, convertView.getId());
                    // Clearing the flag stops later redraws of the matching row, for example while
                    // scrolling, from repeating the click until setClickPending(true) is called
                    // again. The listener gets a null AdapterView and position + 1, so the first
                    // row is reported as 1.
                    this.clickPending = false;
                }
            } else {
                holder.nameView.setTextColor(this.context.getResources().getColor(R.color.shop_list_pop_type_first_name));
            }
        } else {
            holder.nameView.setTextColor(this.context.getResources().getColor(R.color.shop_list_pop_type_first_name));
        }

        return convertView;
    }

    public class ViewHolder2 {

        public RelativeLayout typeLayout;

        public ImageView iconView;

        public TextView nameView;

        public ArrayList<LeShopSubTypeEntity> subTypes;
    }
}
