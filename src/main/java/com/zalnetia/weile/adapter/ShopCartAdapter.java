/*
 * Base adapter for cart lists that changes an item's cart count from a minus or plus control.
 * changeCount reads the shown count, steps it, writes it to the LeShopItemEntity held in the count
 * view's tag and to the view, then tells the registered AdapterBinder and refreshes the list. On
 * its own the adapter reports zero rows and no views.
 */
package com.zalnetia.weile.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.activity.AdapterBinder;
import com.zalnetia.weile.entity.LeShopItemEntity;

/**
 * 乐商购物车列表的适配器基类, 主要针对增加或是减少购物车内的货物数量
 *
 */
public abstract class ShopCartAdapter extends NullSafeBaseAdapter {

    AdapterBinder changeListener;

    /**
     * viewId 为 0 时数量减一, 为 1 时数量加一, 数量不小于 0
     */
    public void changeCount(int viewId, String countString, TextView countView) {
        // A null or empty string counts as 0. Any other text must be a decimal integer, or
        // parseInt throws NumberFormatException.
        int count = Integer.parseInt(TextUtils.isEmpty(countString) ? "0" : countString);

        switch (viewId) {

            case 0:
                count--;
                break;

            case 1:
                count++;
                break;

            default:
                break;
        }
        // The clamp runs after the step, so count "0" with viewId 0 becomes -1 and is stored as 0.
        // Any other viewId keeps the count but still writes it back and notifies.
        if (count < 0) {
            count = 0;
        }

        // The count view's tag must hold this row's LeShopItemEntity, or the cast or the write
        // throws.
        LeShopItemEntity item = (LeShopItemEntity) countView.getTag();
        item.cart_nums = count;
        countView.setText("" + count);
        if (changeListener != null)
            changeListener.bindAdapter(this);
        notifyDataSetChanged();
    }

    public void setChangeListener(AdapterBinder changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {

        return 0;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {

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
    public View getView(int position, View convertView, ViewGroup parent) {

        return null;
    }

}
