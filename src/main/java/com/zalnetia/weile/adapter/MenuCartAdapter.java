/*
 * Keeps its own copy of the cart items, refilled by setItems, and binds each row's name, line
 * total and count. The row tags wire the buttons back to that row: each button carries the holder,
 * and the holder's count view carries the current item, both rebound on every getView.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单购物车列表 (the bottom cart sheet of the menu page): one row per goods in the cart with its
 * name, price and count; "-" and "+" change the count through ShopCartAdapter.changeCount, which
 * writes cart_nums on the item and tells the change listener.
 */
public class MenuCartAdapter extends ShopCartAdapter {

	private final Context context;
	private final List<LeShopItemEntity> items = new ArrayList<LeShopItemEntity>();

	public MenuCartAdapter(Context context, List<LeShopItemEntity> items) {
		this.context = context;
		setItems(items);
	}

	/**
	 * The list passed in is copied, not kept, so later changes to the caller's list show only
	 * after another setItems; null empties the cart.
	 */
	public void setItems(List<LeShopItemEntity> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_leshop_menu_cart_item, parent, false);
			holder = new CartHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_menu_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_unit_price);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_buy_nums);
			holder.minView = convertView.findViewById(R.id.iv_min);
			holder.addView = convertView.findViewById(R.id.iv_add);
			convertView.setTag(holder);
		} else {
			holder = (CartHolder) convertView.getTag();
		}
		LeShopItemEntity item = items.get(position);
		holder.nameView.setText(item.getName());
		// The line total is the unit price times the count, rounded to two places; e.g. a price of
		// 12.5 with cart_nums 3 gives 37.5 after the ¥ sign.
		holder.priceView.setText("¥" + PriceUtil.round2(SafetyUitl.trydouble(item.getPrice()) * item.cart_nums, 2));
		holder.countView.setText(String.valueOf(item.cart_nums));
		// changeCount reads the item from the count view's tag.
		holder.countView.setTag(item);
		// Tags are reset on each bind, so the listeners reach the holder and item of the row's
		// present position, not of the row it was inflated for.
		holder.minView.setTag(holder);
		holder.addView.setTag(holder);
		// The minus button passes 0 and the plus button 1 to changeCount, with the count as
		// currently shown in the row.
		holder.minView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartHolder h = (CartHolder) v.getTag();
				changeCount(0, h.countView.getText().toString(), h.countView);
			}
		});
		holder.addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartHolder h = (CartHolder) v.getTag();
				changeCount(1, h.countView.getText().toString(), h.countView);
			}
		});
		return convertView;
	}

	static class CartHolder {
		TextView nameView;
		TextView priceView;
		TextView countView;
		View minView;
		View addView;
	}
}
