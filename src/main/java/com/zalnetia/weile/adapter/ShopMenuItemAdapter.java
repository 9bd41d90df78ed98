/*
 * Lists cart items as read-only rows showing name, unit price, unit with quantity, and line
 * subtotal. Rows come from the LeShopItemEntity list given at construction, and recycled views are
 * reused through a ViewHolder2 kept in each view's tag.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;

import java.util.List;

/**
 * 商品列表, 显示单价、数量及小计
 *
 */
public class ShopMenuItemAdapter extends NullSafeBaseAdapter implements View.OnClickListener {
    private List<LeShopItemEntity> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * 构造函数
     *
     * @param context
     * @param entities
     */
    public ShopMenuItemAdapter(Context context, List<LeShopItemEntity> entities) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = entities;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0 for every position, so callers
        // cannot fetch an entity through the adapter.
        return null;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder2 holder = null;

        final LeShopItemEntity entity = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_leshop_menu_item, null);
            holder = new ViewHolder2();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_menu_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_unit_price);
            holder.quantityView = (TextView) convertView.findViewById(R.id.tv_menu_nums);
            holder.totalView = (TextView) convertView.findViewById(R.id.tv_one_total_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Every field is set on each bind, so a recycled row never keeps text from the item it
        // showed before.
        holder.nameView.setText(entity.getName());
        // The price string is converted with SafetyUitl.trydouble and rounded to 2 places by
        // PriceUtil.round2 before the ¥ sign is added.
        holder.priceView.setText("¥" + PriceUtil.round2(SafetyUitl.trydouble(entity.getPrice()), 2));
        holder.quantityView.setText("/" + entity.getUnit() + "  数量:" + entity.cart_nums);
        // The subtotal is multiplied before rounding. A price that converts to 12.5 with cart_nums
        // 3 passes 37.5 to round2, and a cart_nums of 0 passes 0.
        holder.totalView.setText("¥" + PriceUtil.round2(SafetyUitl.trydouble(entity.getPrice()) * entity.cart_nums, 2));

        return convertView;
    }

    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Caches the row's views in its tag, so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder2 {
        public TextView nameView;
        public TextView quantityView;
        public TextView priceView;
        public TextView totalView;
    }
}
