/*
 * Adapts chain shop entries to LeShopChainItemView rows. With no list set, getCount reports one
 * row whose item is null, and getView hides it with GONE; an empty list gives no rows. The
 * layout's root must be a LeShopChainItemView, because both inflated and recycled views are cast
 * to it.
 */
package com.zalnetia.weile.adapter.leshop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.leshop.gson.LeShopChainItemGsonEntity;
import com.zalnetia.weile.view.leshop.LeShopChainItemView;

import java.util.List;

/**
 * 连锁店铺列表适配器
 *
 */
public class LeShopChainAdapter extends NullSafeBaseAdapter {
    private List<LeShopChainItemGsonEntity> items;

    public void setItems(List<LeShopChainItemGsonEntity> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return (items != null && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (LeShopChainItemView) LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.adapter_le_shop_list_chain_item, null);
        }

        LeShopChainItemView shopView = (LeShopChainItemView) convertView;

        LeShopChainItemGsonEntity item = (LeShopChainItemGsonEntity) getItem(position);
        if (item != null) {
            shopView.setVisibility(View.VISIBLE);
            // The row receives the whole items list, not only its own entry, on every bind before
            // bindShopView.
            shopView.calculateMaxSize(items);
            shopView.bindShopView(item);
        } else {
            shopView.setVisibility(View.GONE);
        }

        return shopView;
    }
}
