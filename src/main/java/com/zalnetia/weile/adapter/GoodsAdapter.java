/*
 * Lists ordered goods, each row showing the name, the quantity joined to its unit, and a line
 * total of unit price times quantity. updateItems replaces the whole list and redraws it.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;

import java.util.List;

public class GoodsAdapter extends NullSafeBaseAdapter implements OnClickListener {
	private Context context;

	private LayoutInflater inflater;

	private List<LeShopItemEntity> items;

	public GoodsAdapter(Context context, List<LeShopItemEntity> items) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * 更新商品
	 * @param items
	 */
	public void updateItems(List<LeShopItemEntity> items){
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * getItem returns null and getItemId returns 0, so neither identifies a row. Rows are read
	 * straight from items by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class GoodsViewHolder {
		public TextView tvName;
		public TextView tvCount;
		public TextView tvTotalPrice;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LeShopItemEntity item = items.get(position);
		final GoodsViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_leshop_hmenu_item, null);
			holder = new GoodsViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_menu_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_menu_nums);
			holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}
		holder.tvName.setText(item.getName());
		// Quantity and unit are joined as strings; for example, "3" and "份" show "3份".
		holder.tvCount.setText(item.getAmount() + item.getUnit());
		// Price is parsed as a double and the amount as an int before multiplying. For example,
		// price "12.5" and amount "3" give 37.5, which is then passed to PriceUtil.round2 with 2
		// and prefixed with "¥".
		holder.tvTotalPrice.setText("¥" + PriceUtil.round2(SafetyUitl.trydouble(item.getPrice())
				* SafetyUitl.tryInt(item.getAmount()), 2));

		return convertView;
	}

	@Override
	public void onClick(View v) {

	}
}
