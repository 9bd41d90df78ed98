/*
 * Backs a category menu whose rows each show a category name; tapping a name passes its position
 * and the tapped view to LeShopMenuMainActivity.selectCategory. selectedIndex picks the
 * highlighted row and highlightSelected turns highlighting on or off. getView reads both only on
 * each bind, so changes show after the list redraws. setItems swaps the whole list and redraws at
 * once, while the lookup helpers map between positions and category ids.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopMenuMainActivity;
import com.zalnetia.weile.entity.LeShopItemEntity;

import java.util.List;

public class CategoryAdapter extends NullSafeBaseAdapter implements OnClickListener {

	private Context context;
	private LayoutInflater inflater;

	private List<LeShopItemEntity> items;

	/**
	 * Starts at 0, so the first category is highlighted until it is changed.
	 */
	public int selectedIndex = 0;

	public boolean highlightSelected = true;

	public CategoryAdapter(Context context, List<LeShopItemEntity> items) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Scans linearly and returns the first position whose category id equals id, or -1 when none
	 * match or the list is empty. id must not be null, because equals is called on it.
	 */
	public int getPositionByCategoryId(String id) {

		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			if(id.equals(items.get(i).getCategoryId())) {
				index = i; break;
			}
		}

		return index;
	}

	/**
	 * Reverse of getPositionByCategoryId; returns null for an index outside 0..size-1.
	 */
	public String getCategoryId(int index) {
		if(index >= 0 && index <= items.size() -1) {
			return items.get(index).getCategoryId();
		}
		return null;
	}

	/**
	 * 更新分类
	 * @param items
	 */
	public void setItems(List<LeShopItemEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the value; call notifyDataSetChanged afterwards for the highlight to move.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public class CategoryViewHolder {
		public TextView tvType;
		private RelativeLayout rlItem;
		private ImageView ivArrow;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LeShopItemEntity item = items.get(position);
		CategoryViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_leshop_lmenu_item, null);
			holder = new CategoryViewHolder();
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_menu_type);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_lmenu_item);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		// With highlighting off, every row gets the unselected colours and the gray arrow,
		// whatever selectedIndex holds.
		if(highlightSelected) {
			if(selectedIndex == position) {
				holder.tvType.setTextColor(context.getResources().getColor(R.color.title_color));
				holder.rlItem.setBackgroundColor(context.getResources().getColor(R.color.white));
				holder.ivArrow.setImageResource(R.drawable.icon_les_arrow_white);
			} else {
				holder.tvType.setTextColor(context.getResources().getColor(R.color.white));
				holder.rlItem.setBackgroundColor(context.getResources().getColor(R.color.menu_list_bg));
				holder.ivArrow.setImageResource(R.drawable.icon_les_arrow_gray);
			}
		} else {
			holder.rlItem.setBackgroundColor(context.getResources().getColor(R.color.menu_list_bg));
			holder.ivArrow.setImageResource(R.drawable.icon_les_arrow_gray);
			holder.tvType.setTextColor(context.getResources().getColor(R.color.white));
		}
		// The position is stored on the tag so the listener reads the row's current position after
		// the view is recycled.
		holder.tvType.setTag(position);
		holder.tvType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to LeShopMenuMainActivity, so a tap throws
				// ClassCastException if the adapter was built with any other context.
				Integer pos = (Integer) v.getTag();
				((LeShopMenuMainActivity)context).selectCategory(pos.intValue(), v);
			}
		});
		// Concatenating with "" turns a null name into the text "null" instead of throwing.
		holder.tvType.setText("" + item.getCategoryName());
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

}
