/*
 * Adapts a list of delivery shops to DeliveryShopItemView rows. When no list has been set,
 * getCount reports one row, getItem returns null for it and getView hides that row with GONE. An
 * empty list gives zero rows. The layout's root is cast to DeliveryShopItemView, which binds
 * itself from the entity through bindShopView.
 */
package com.zalnetia.weile.adapter.leshop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.leshop.gson.DeliveryShopItemGsonEntity;
import com.zalnetia.weile.view.leshop.DeliveryShopItemView;

import java.util.List;

/**
 * 商家list view适配器
 *
 */
public class DeliveryShopAdapter extends NullSafeBaseAdapter {
    private List<DeliveryShopItemGsonEntity> items;

    public void setItems(List<DeliveryShopItemGsonEntity> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Bounds-checked so that the placeholder row, shown when items is null, and any stale
        // position yield null instead of throwing.
        return (items != null && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (DeliveryShopItemView) LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.adapter_delivery_shop_list_item, null);
        }

        DeliveryShopItemView shopView = (DeliveryShopItemView) convertView;

        DeliveryShopItemGsonEntity item = (DeliveryShopItemGsonEntity) getItem(position);
        if (item != null) {
            shopView.setVisibility(View.VISIBLE);
            shopView.bindShopView(item);
        } else {
            shopView.setVisibility(View.GONE);
        }

        return shopView;
    }
}
