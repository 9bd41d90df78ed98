/*
 * Binds each BorrowCard in the supplied list to a row inflated from cardpack_borrow_request_item.
 * The row's child views are cached in a ViewHolder2 kept as the view tag, so a recycled row skips
 * the findViewById lookups. The card's type string picks which background view is shown and how it
 * is filled, and the lend flag toggles a badge icon.
 */
package com.zalnetia.weile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.BorrowCard;
import com.zalnetia.weile.view.CardView;

import java.util.List;

public class BorrowCardAdapter extends BaseListAdapter {
	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear once the list
	 * view rebinds.
	 */
	private List<BorrowCard> cards;
	private Context context;
	public BorrowCardAdapter(Context context, List<BorrowCard> cards) {
		this.cards = cards;
		this.context = context;
	}
	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the BorrowCard, so getItem callers receive an
		// Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder = null;
		final BorrowCard card = cards.get(position);	
		// With no view to recycle, inflate a new row, look up its children once and store them in
		// the tag; otherwise reuse the holder already in the tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_borrow_request_item, null);
			viewHolder = new ViewHolder2();
			viewHolder.cardBackground = (CardView) convertView.findViewById(R.id.iv_background);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.borrowIcon = (ImageView) convertView.findViewById(R.id.iv_isBorrow);
			viewHolder.discountBackground = (ImageView) convertView.findViewById(R.id.iv_youhui_bg);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		viewHolder.nameView.setText(card.getCardName());
		// Types "1" and "2" show the discount image with a different drawable and hide the card
		// view, while "5" and "4" do the reverse and fill the card view with a color resource.
		// getCardType() is dereferenced directly, so it must be non-null.
		if(card.getCardType().equals("1")){
			viewHolder.discountBackground.setVisibility(View.VISIBLE);
			viewHolder.cardBackground.setVisibility(View.GONE);
			viewHolder.discountBackground.setImageResource(R.drawable.shopping_coupon_ticket);
		}else if(card.getCardType().equals("2")){
			viewHolder.discountBackground.setVisibility(View.VISIBLE);
			viewHolder.cardBackground.setVisibility(View.GONE);
			viewHolder.discountBackground.setImageResource(R.drawable.shopping_voucher_ticket);
		}else if(card.getCardType().equals("5")){
			viewHolder.discountBackground.setVisibility(View.GONE);
			viewHolder.cardBackground.setVisibility(View.VISIBLE);
			viewHolder.cardBackground.setImageResource(R.color.huiyuancard_bg);
		}else if(card.getCardType().equals("4")){
			viewHolder.discountBackground.setVisibility(View.GONE);
			viewHolder.cardBackground.setVisibility(View.VISIBLE);
			viewHolder.cardBackground.setImageResource(R.color.chuzhicard_bg);
		}
		// The badge is shown only for a lend flag of exactly "1"; an empty or null flag leaves the
		// badge's visibility as it was.
		if(!TextUtils.isEmpty(card.getIsLend())){
			if(card.getIsLend().equals("1")){
				viewHolder.borrowIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.borrowIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	private class ViewHolder2{
		CardView cardBackground;
		TextView nameView;
		TextView typeView;
		ImageView borrowIcon;
		ImageView discountBackground;
	}
	
}
