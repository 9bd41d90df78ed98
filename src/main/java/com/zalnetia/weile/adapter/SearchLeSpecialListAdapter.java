/*
 * Binds a list of special-offer goods into reusable list rows, one row per entry in the supplied
 * list. getView inflates a row once, caches its child views in a holder stored as the view tag,
 * and then fills every field from the entry at that position on each call. Besides text fields,
 * each row shows up to six small label icons chosen by the bits of the entry's logo value, and one
 * mark image chosen by the entry's type string.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.net.YdhImageView;

import java.util.List;

public class SearchLeSpecialListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so count and items follow the caller's list; after the caller changes it,
	 * notifyDataSetChanged must run for rows to refresh.
	 */
	private List<SpecialEntity.GoogsList> list;

	public SearchLeSpecialListAdapter(Context context,
			List<SpecialEntity.GoogsList> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder hr = null;
		SpecialEntity.GoogsList entity = list.get(position);
		// Only a fresh view is inflated and scanned with findViewById; a recycled view brings its
		// holder back through the tag, so every field below must be set on every call or it keeps
		// the previous row's value.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_le_shop_special, null);
			hr = new holder();
			// The icon view is wrapped together with a default drawable resource before any image
			// is set.
			hr.iv_icon = new YdhImageView(
					(ImageView) convertView.findViewById(R.id.iv_icon_special),
					R.drawable.non_pic_defaults);
			hr.tv_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			hr.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			hr.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
			hr.tv_sales = (TextView) convertView.findViewById(R.id.tv_sales);
			hr.sold_count = (TextView) convertView.findViewById(R.id.sold_count);
			hr.tv_place_origin = (TextView) convertView
					.findViewById(R.id.tv_place_origin);
			// 商品标签图片
			hr.iv_icon_mark = (ImageView) convertView
					.findViewById(R.id.iv_icon_mark);

			// 用户标签小图标
			hr.mark_img_01 = (ImageView) convertView.findViewById(R.id.mark_img_01);
			hr.mark_img_02 = (ImageView) convertView.findViewById(R.id.mark_img_02);
			hr.mark_img_03 = (ImageView) convertView.findViewById(R.id.mark_img_03);
			hr.mark_img_04 = (ImageView) convertView.findViewById(R.id.mark_img_04);
			hr.mark_img_05 = (ImageView) convertView.findViewById(R.id.mark_img_05);
			hr.mark_img_06 = (ImageView) convertView.findViewById(R.id.mark_img_06);

			convertView.setTag(hr);
		} else {
			hr = (holder) convertView.getTag();
		}
		hr.iv_icon.setImage(entity.getIcon());
		hr.tv_name.setText(entity.getGoodsName());
		hr.tv_price.setText("\uffe5"
				+ entity.getSpecialPrice());
		// Sales and unit are concatenated before formatting, e.g. sales 12 and unit "kg" pass
		// "12kg" into the sold_count string resource.
		hr.sold_count.setText(context.getString(R.string.sold_count, 
				entity.getSales() + entity.getUnit()));
		// A null address is replaced on the entity itself, so the origin line formats an empty
		// string instead of null and later binds see "" as well.
		if (entity.getAddress() == null) {
			entity.setAddress("");
		}
		hr.tv_place_origin.setText(context.getString(R.string.place_of_origin, 
				entity.getAddress()));
		// The unit text is always blanked here, since the unit already appears inside the
		// sold-count text.
		hr.tv_unit.setText("");
		hr.iv_icon.setImage(entity.getIcon());
		hr.tv_name.setText(entity.getGoodsName());
		hr.tv_price.setText("\uffe5" + entity.getSpecialPrice());
		
		// 每一位对应一个标签小图标
		int ico_mark = entity.getLogo();
		// Only bits 0 to 5 of the logo are read, bit i driving icon i+1; e.g. logo 5 (binary 101)
		// shows icons 1 and 3 and hides 2, 4, 5 and 6. Higher bits are ignored. Every icon is set
		// either VISIBLE or GONE so that a recycled row never keeps icons from its earlier entry.
		for(int i=0; i<=5; i++){
			if (((ico_mark>>i)&1)==1) {
				switch (i) {
				case 0:
					hr.mark_img_01.setVisibility(View.VISIBLE);
					break;
				case 1:
					hr.mark_img_02.setVisibility(View.VISIBLE);
					break;
				case 2:
					hr.mark_img_03.setVisibility(View.VISIBLE);
					break;
				case 3:
					hr.mark_img_04.setVisibility(View.VISIBLE);
					break;
				case 4:
					hr.mark_img_05.setVisibility(View.VISIBLE);
					break;
				case 5:
					hr.mark_img_06.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}else {
				switch (i) {
				case 0:
					hr.mark_img_01.setVisibility(View.GONE);
					break;
				case 1:
					hr.mark_img_02.setVisibility(View.GONE);
					break;
				case 2:
					hr.mark_img_03.setVisibility(View.GONE);
					break;
				case 3:
					hr.mark_img_04.setVisibility(View.GONE);
					break;
				case 4:
					hr.mark_img_05.setVisibility(View.GONE);
					break;
				case 5:
					hr.mark_img_06.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}

		// The type is compared as a string. Only "2", "3", "14", "15" and "16" show the mark
		// image, and any other value hides it.
		if ("2".equals(entity.getType())) {
			hr.iv_icon_mark.setVisibility(View.VISIBLE);
			hr.iv_icon_mark.setBackgroundResource(R.drawable.mark_sign);
		} else if ("3".equals(entity.getType())) {
			hr.iv_icon_mark.setVisibility(View.VISIBLE);
			hr.iv_icon_mark.setBackgroundResource(R.drawable.mark_promotions);
		} else if ("14".equals(entity.getType())) {
			hr.iv_icon_mark.setVisibility(View.VISIBLE);
			hr.iv_icon_mark.setBackgroundResource(R.drawable.mark_new);
		} else if ("15".equals(entity.getType())) {
			hr.iv_icon_mark.setVisibility(View.VISIBLE);
			hr.iv_icon_mark.setBackgroundResource(R.drawable.mark_recommend);
		} else if ("16".equals(entity.getType())) {
			hr.iv_icon_mark.setVisibility(View.VISIBLE);
			hr.iv_icon_mark.setBackgroundResource(R.drawable.mark_hot);
		} else {
			hr.iv_icon_mark.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding a recycled row skips the view lookups; one
	 * instance lives in each inflated row's tag.
	 */
	public class holder {
		public YdhImageView iv_icon;
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_unit;
		public TextView tv_sales;
		public TextView sold_count;
		public TextView tv_place_origin;
		public ImageView iv_icon_mark;
		public ImageView mark_img_01;
		public ImageView mark_img_02;
		public ImageView mark_img_03;
		public ImageView mark_img_04;
		public ImageView mark_img_05;
		public ImageView mark_img_06;
	}
}
