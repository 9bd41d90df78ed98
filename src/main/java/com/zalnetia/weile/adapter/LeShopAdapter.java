/*
 * Builds the rows of a shop search result list, one row per shop entity. Each row shows an icon,
 * the name followed by inline badge images, a star rating, the shop's categories and an optional
 * distance. Inflated rows keep their child views in a holder stored as the view tag, so a recycled
 * row is found without new lookups. Because rows are reused, every field is written again on each
 * bind so that nothing from a previously shown shop remains.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.ImageUtility;
import com.zalnetia.weile.utils.SafetyUitl;

import java.util.ArrayList;
import java.util.List;

public class LeShopAdapter extends NullSafeBaseAdapter {
	
	private Context context;
	/**
	 * Kept as the caller's list reference, so count and rows follow whatever the caller later does
	 * to this list.
	 */
	private ArrayList<LeShopEntity> leShops;
	
	public LeShopAdapter(Context context,ArrayList<LeShopEntity> leShops){
		this.context = context;
		this.leShops = leShops;
	}
	
	@Override
	public int getCount() {
		return leShops.size();
	}

	@Override
	public Object getItem(int position) {
		return leShops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the list, not a particular
		// shop.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeShopViewHolder viewHolder;
		LeShopEntity leShop = leShops.get(position);
		if(convertView == null){
			// Inflated without a parent, so the layout's root element does not get layout
			// parameters from this list.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_leshop, null);
			viewHolder = new LeShopViewHolder();
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_special);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.linStar = (LinearLayout) convertView.findViewById(R.id.lin_star);
			viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (LeShopViewHolder) convertView.getTag();
		}
		
		// 加载图片
		ImageLoaderHelper.displayImageWithPlaceholder(leShop.getIcon(),
				viewHolder.ivIcon, R.drawable.non_pic_defaults_title);
		// 名称
		applyBadges(leShop.getName(), viewHolder.tvName, leShop);
		// 显示星星个数
		// A null, blank or non-numeric star value shows as zero stars.
		float starCount = (float) SafetyUitl.trydouble(leShop.getStar());
		// The three drawables are handed to the helper in full, empty, half order; a star value of
		// "3.5" arrives here as 3.5f.
		ImageUtility.composeStarViewHalf(context, viewHolder.linStar, starCount,
				R.drawable.leshang_star_full,
				R.drawable.leshang_star_empty,
				R.drawable.leshang_star_half);
		// 地址对应品类
		StringBuffer sb = new StringBuffer();
		// The category list must not be null. Each name gets one trailing space, so ["Food",
		// "Bar"] becomes "Food Bar " in the address field.
		List<String> categoryList = leShop.getCategoryList();
		int len = categoryList.size();
		for(int i = 0; i < len; i++){
			sb.append(categoryList.get(i) + " ");
		}
		viewHolder.tvAddress.setText(sb);
		// 距离
		if(leShop.getDistance() != null){
			viewHolder.tvDistance.setVisibility(View.VISIBLE);
			viewHolder.tvDistance.setText(leShop.getDistance());
		}else {
			viewHolder.tvDistance.setVisibility(View.GONE);
		} 
		return convertView;
	}

	public class LeShopViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		public LinearLayout linStar;
		public TextView tvAddress;
		public TextView tvDistance;
	}
	
	/**
	 * Writes the name, then appends up to three badges in fixed order: a card badge when mcard or
	 * vcard is 1, a ticket badge when coupon or cashCoupon is 1, and a safeguard badge when
	 * safeguard is 1. Each badge is a bracketed placeholder word fully covered by an ImageSpan, so
	 * the drawable, aligned on the baseline, is drawn in place of the word. Each badge is preceded
	 * by one space.
	 */
	private void applyBadges(String name, TextView storeNameTextView,
			LeShopEntity leShop) {
		// Adds 2 pixels of extra spacing between wrapped lines and keeps the multiplier at 1,
		// which leaves room for the badge images.
		storeNameTextView.setLineSpacing(2, 1f);
		storeNameTextView.setText("");
		storeNameTextView.setText(name);
		if (leShop.getMcard()==1 || leShop.getVcard()==1) {
			storeNameTextView.append(" ");

			final String flag = "[le_card]";
			SpannableString mcardSS = new SpannableString(flag);
			ImageSpan imgSpan = new ImageSpan(context, R.drawable.icon_leshang_card, ImageSpan.ALIGN_BASELINE);
			mcardSS.setSpan(imgSpan, 0, flag.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			storeNameTextView.append(mcardSS);
		}
		if (leShop.getCoupon()==1 || leShop.getCashCoupon()==1) {
			storeNameTextView.append(" ");

			final String flag = "[le_ticket]";
			SpannableString mcardSS = new SpannableString(flag);
			ImageSpan imgSpan = new ImageSpan(context, R.drawable.icon_leshang_tickets, ImageSpan.ALIGN_BASELINE);
			mcardSS.setSpan(imgSpan, 0, flag.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			storeNameTextView.append(mcardSS);
		}
		if (leShop.getSafeguard()==1) {
			storeNameTextView.append(" ");

			final String flag = "[le_safe]";
			SpannableString mcardSS = new SpannableString(flag);
			ImageSpan imgSpan = new ImageSpan(context, R.drawable.icon_leshang_safeguard, ImageSpan.ALIGN_BASELINE);
			mcardSS.setSpan(imgSpan, 0, flag.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			storeNameTextView.append(mcardSS);
		}
	}
}
