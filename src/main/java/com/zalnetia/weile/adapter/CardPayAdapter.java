/*
 * Lists the stored-value cards that can pay an order, one row each, with the card name, its amount
 * divided by 1000, a radio icon and a recharge button. Each row compares the card's amount against
 * the constructor's balance value times 1000 to decide whether that card is short. The public
 * selectedPosition field, set from outside, decides which row shows the selected radio and the
 * extra panel. Pressing recharge sets the static CardPack_pay flag and opens Cardpack_Recharge for
 * that card.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_pay;
import com.zalnetia.weile.activity.Cardpack_Recharge;
import com.zalnetia.weile.entity.PayStoreCardEntity;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;

import java.util.List;

public class CardPayAdapter extends NullSafeBaseAdapter implements OnClickListener{

	private Context context;

	private LayoutInflater inflater;
	/**
	 * Compared in getView after multiplying by 1000, the same scale as each card's amount.
	 */
	private double balance;
	/**
	 * Passed on unchanged as the "shopname" extra when a recharge screen is opened.
	 */
	private String  shopName;

	private List<PayStoreCardEntity> entities;

	public CardPayAdapter(Context context, List<PayStoreCardEntity> entities,double balance,String shopname) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.entities=entities;
		this.balance=balance;
		shopName = shopname;
	}

	/**
	 * Bounds-checked lookup that returns null for any position below 0 or at or past the list
	 * size; getItem, by contrast, returns the position itself.
	 */
	public PayStoreCardEntity getEntity(int position) {
		if(position > -1 && position < entities.size() ) {
			return entities.get(position);
		}
		return null;
	}

	/**
	 * -1 means no row is selected. getView reads this on each bind, so a change shows only after
	 * notifyDataSetChanged redraws the rows.
	 */
	public int selectedPosition = -1;

	private String formatBalance(PayStoreCardEntity entityStoreCard ,String stringBalance) {
		double balance = SafetyUitl.trydouble(entityStoreCard.getAmount()) % 1000;
		String balanceSuffix = "";
		if (balance > 9) {
			if (balance > 99) {
				balanceSuffix = "." + (balance / 10);
			} else {
				balanceSuffix = ".0" + (balance / 10);
			}
		}
		if (!TextUtils.isEmpty(balanceSuffix)) {
			stringBalance = stringBalance;
		} else {
			stringBalance = stringBalance ;
		}

		return stringBalance;
	}

	public class CardPayViewHolder {
		public TextView tvCardName;
		public TextView tvBalance;
		public TextView btnRecharge;
		public LinearLayout llLackBalance;
		public ImageView ivRadio;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PayStoreCardEntity entity = entities.get(position);
		final CardPayViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.outside_card_pay_list, null);
			holder = new CardPayViewHolder();
			holder.ivRadio = (ImageView) convertView.findViewById(R.id.iv_lab);
			holder.tvCardName = (TextView) convertView.findViewById(R.id.tv_card_name);
			holder.tvBalance = (TextView) convertView.findViewById(R.id.tv_balance);
			holder.btnRecharge = (TextView) convertView.findViewById(R.id.btn_recharge);
			holder.llLackBalance = (LinearLayout) convertView.findViewById(R.id.ll_lack_balance);
			convertView.setTag(holder);
		} else {
			holder = (CardPayViewHolder) convertView.getTag();
		}

		holder.tvCardName.setText(entity.getName() + "支付");
		// A card is short when its amount is below balance*1000. For example, balance 12.5 gives
		// 12500, so an amount of 8000 shows the recharge button and the value 8 (8000/1000,
		// formatted by PriceUtil.round2) with the short note. An amount of exactly 12500 counts as
		// enough.
		if(SafetyUitl.trydouble(entity.getAmount()) < balance * 1000) {
			holder.btnRecharge.setVisibility(View.VISIBLE);
			holder.tvBalance.setText("余额:¥" + formatBalance(entity, PriceUtil.round2(SafetyUitl.trydouble(entity.getAmount()) / 1000, 2)) + " (余额不足)");
			// The appended " (余额不足)" is exactly 7 characters, so starting at length - 7 colours
			// just that note with title_color.
			StringUtils.setTextColor(holder.tvBalance,
					holder.tvBalance.getText().length() - 7,
					holder.tvBalance.getText().toString().length(),context.getResources().getColor(R.color.title_color));
		} else {
			// The button is hidden here as well as shown above because a recycled row keeps the
			// visibility left by its previous card.
			holder.btnRecharge.setVisibility(View.GONE);
			holder.tvBalance.setText("余额:¥" + formatBalance(entity,PriceUtil.round2(SafetyUitl.trydouble(entity.getAmount()) / 1000, 2)));
		}
		// The ll_lack_balance panel and the filled radio go only with the selected row. Both
		// branches set them, so a reused row drops an old selection.
		if(selectedPosition == position) {
			holder.llLackBalance.setVisibility(View.VISIBLE);
			holder.ivRadio.setImageResource(R.drawable.forms_list_radio_select);
		} else {
			holder.llLackBalance.setVisibility(View.GONE);
			holder.ivRadio.setImageResource(R.drawable.forms_list_radio_normal);
		}

		// The card rides on the button tag, and the listener reads it back from the clicked view.
		holder.btnRecharge.setTag(entity);
		holder.btnRecharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				PayStoreCardEntity payStoreCardEntity = (PayStoreCardEntity) v.getTag();
				// This is a static field of CardPack_pay, shared across its instances, and it is
				// set to true before the recharge screen is launched.
				CardPack_pay.needTicketRefresh = true;
				Intent i = new Intent();
				i.setClass(context, Cardpack_Recharge.class);
				i.putExtra("card_id", payStoreCardEntity.getVcardId());
				i.putExtra("userCard_id", payStoreCardEntity.getMemeberCardId());
				i.putExtra("shopname", shopName);
				context.startActivity(i);
			}
		});
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}
}
