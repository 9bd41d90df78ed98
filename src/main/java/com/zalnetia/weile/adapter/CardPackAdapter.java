/*
 * Lists the user's card packs, each row holding a CardPackView whose inner rows come from a
 * MineCardPackAdapter built for that pack. The holder is created only for a freshly inflated row,
 * and it is read back from the tag in both cases.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.MineCardPack;
import com.zalnetia.weile.view.CardPackView;

import java.util.ArrayList;

public class CardPackAdapter extends NullSafeBaseAdapter {
	
	private Context context;
	private ArrayList<MineCardPack> cardPacks;
	private Handler handler;
	
	public CardPackAdapter(Context context,ArrayList<MineCardPack> cardPacks,Handler handler){
		this.context = context;
		this.cardPacks = cardPacks;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return cardPacks.size();
	}

	@Override
	public Object getItem(int position) {
		return cardPacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CardPackViewHolder viewHolder = null;
		final MineCardPack cardPack = cardPacks.get(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mine_cardpack, null);
			viewHolder = new CardPackViewHolder();
			viewHolder.cardPackView = (CardPackView) convertView.findViewById(R.id.cardpackView);
			convertView.setTag(viewHolder);
		}
		viewHolder = (CardPackViewHolder) convertView.getTag();
		
		// A new inner adapter is made on every bind, so a recycled row always shows the pack at
		// its current position; the shared Handler is passed down to it.
		MineCardPackAdapter mineCardPackAdapter = new MineCardPackAdapter(context, cardPack, handler);
		viewHolder.cardPackView.setAdapter(mineCardPackAdapter);
		
		return convertView;
	}
	
	class CardPackViewHolder {
		CardPackView cardPackView;
	}

}
