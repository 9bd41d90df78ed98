package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.entity.PayStoreCardEntity;

import java.util.List;

/**
 * 订单页的会员卡列表: the member cards that can pay an order, shown like the pay page's card list;
 * the row at selectedIndex is the chosen card (-1 for none).
 */
public class VCardAdapter extends CardPayAdapter {

	public int selectedIndex = -1;

	public VCardAdapter(Context context, List<PayStoreCardEntity> cards, double total, String merchantName) {
		super(context, cards, total, merchantName);
	}

	/** Position of the card shown with the given card number, or -1. */
	public int indexOfVcard(String showVcardsNo) {
		if (showVcardsNo == null) {
			return -1;
		}
		for (int i = 0; i < getCount(); i++) {
			PayStoreCardEntity card = getEntity(i);
			if (card != null && showVcardsNo.equals(card.getShowVcardsNo())) {
				return i;
			}
		}
		return -1;
	}

	/** The card at the position, or null outside the list. */
	public PayStoreCardEntity cardAt(int position) {
		return getEntity(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		selectedPosition = selectedIndex;
		return super.getView(position, convertView, parent);
	}
}
