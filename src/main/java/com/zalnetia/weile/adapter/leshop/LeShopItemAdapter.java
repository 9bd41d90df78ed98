/*
 * Adapts shop items to LeShopItemView rows, with an optional empty-state view. getCount reports
 * one row when the list is null, or when it is empty and showEmptyView is set. Otherwise it
 * reports the list size, so an empty list without the flag gives no rows. For that single row,
 * getView returns the caller's emptyView when one is set. Otherwise it shows a LeShopItemView with
 * no item, INVISIBLE when showEmptyView is set and GONE when not.
 */
package com.zalnetia.weile.adapter.leshop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.view.leshop.LeShopItemView;

import java.util.List;

/**
 * 商店数据SHOP ITEM适配器
 *
 */
public class LeShopItemAdapter extends NullSafeBaseAdapter {
    private List<LeShopItemGsonEntity> items;
    private View emptyView;
    private boolean showEmptyView;

    public List<LeShopItemGsonEntity> getItems() {
        return items;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setItems(List<LeShopItemGsonEntity> items) {
        this.items = items;
    }

    public void setShowEmptyView(boolean showEmptyView) {
        this.showEmptyView = showEmptyView;
    }

    @Override
    public int getCount() {
        if(items == null || (items.size() == 0 && showEmptyView)) return 1;
        return items.size();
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
        if (position == 0 && emptyView != null && (items == null || items.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
            return emptyView;
        }

        LeShopItemView shopView;

        // A recycled view can be the emptyView, so any convertView that is not a LeShopItemView is
        // replaced by a fresh inflation.
        if (convertView == null || !(convertView instanceof LeShopItemView)) {
            shopView = (LeShopItemView)LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.adapter_le_shop_list_item, null);
        } else {
            shopView = (LeShopItemView) convertView;
        }

        LeShopItemGsonEntity item = (LeShopItemGsonEntity) getItem(position);
        if (item != null) {
            shopView.setVisibility(View.VISIBLE);
            // The full list is passed on each bind, before the row's own item is bound.
            shopView.calculateMaxSize(items);
            shopView.bindShopView(item);
        } else {
            if(showEmptyView){
                shopView.setVisibility(View.INVISIBLE);
            }else {
                shopView.setVisibility(View.GONE);
            }
        }

        return shopView;
    }
}
