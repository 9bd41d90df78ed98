/*
 * Binds a list of CardEntity objects to rows inflated from cardpack_card_listitem, recycling rows
 * through a ViewHolder stored as each row's tag. Each row shows the shop image, card name, card
 * number and a background. The background comes from a template bitmap on disk or from a remote
 * image, depending on getIsCustomTemp. Tapping a row opens CardPack_CardDetail with that row's
 * card passed as an extra.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.view.CardView;

import java.util.ArrayList;

public class CardAdapter extends BaseAdapter implements ListAdapter {

	private Context context;
	private ArrayList<CardEntity> cards;
	private int tag;

	public CardAdapter(Context context, ArrayList<CardEntity> cards, int tag) {
		this.context = context;
		this.cards = cards;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the card, so callers must index cards themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CardEntity card = cards.get(position);

		ViewHolder holder = null;

		// On first use the layout is inflated and its child views are looked up once and cached in
		// the holder. Recycled rows get the holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cardpack_card_listitem, null);
			holder = new ViewHolder();
			holder.rl_background = (RelativeLayout) convertView
					.findViewById(R.id.rl_background);
			holder.shop_image = (ImageView) convertView
					.findViewById(R.id.shop_image);
			holder.shop_name = (TextView) convertView
					.findViewById(R.id.shop_name);
			holder.card_id = (TextView) convertView.findViewById(R.id.card_id);
			holder.card_bg = (CardView) convertView.findViewById(R.id.card_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Empty text fields are skipped, so the matching widget is not updated for that row.
		if (!TextUtils.isEmpty(card.getImage())) {
			YdhImageView image = new YdhImageView(holder.shop_image,
					R.drawable.icon_shop_default2);
			image.setImage(card.getImage());
		}

		if (!TextUtils.isEmpty(card.getCardName())) {
			holder.shop_name.setText(card.getCardName());
		}

		if (!TextUtils.isEmpty(card.getCardId())) {
			// For example, a card id of 123 is shown as "NO. 123".
			holder.card_id.setText("NO. " + card.getCardId());
		}

		// A value of 0 uses a built-in template, read from disk by background type, with the red
		// default when no bitmap is found. A value of 1 loads type_image from its URL. Any other
		// value leaves the background as it was.
		if (card.getIsCustomTemp() == 0) {
			Bitmap bitmap = CardPackRequestUtil.getTempImageForDisk(card
					.getBackgroundType());
			if (bitmap != null) {
				holder.card_bg.setImageBitmap(bitmap);
			} else {
				holder.card_bg.setImageResource(R.drawable.card_red_default_bg);
			}
		} else if(card.getIsCustomTemp() == 1){
			if (!TextUtils.isEmpty(card.getType_image())) {
				YdhImageView image = new YdhImageView(holder.card_bg,
						R.drawable.card_red_default_bg);
				image.setImage(card.getType_image());
			}
		}

		// The card is stored on the view and read back in onClick, so a recycled row opens the
		// card it currently shows. The listener is replaced on every bind.
		holder.rl_background.setTag(card);
		holder.rl_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CardEntity card = (CardEntity) v.getTag();
				if (card != null) {
					Intent intent = new Intent(context,
							CardPack_CardDetail.class);
					// isBuy is false here, data carries the whole card (so CardEntity must be a
					// type putExtra accepts), and type repeats the card's type.
					intent.putExtra("isBuy", false);
					intent.putExtra("data", card);
					intent.putExtra("type", card.getType());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rl_background;
		ImageView shop_image;
		TextView shop_name;
		TextView card_id;
		CardView card_bg;
	}

}
