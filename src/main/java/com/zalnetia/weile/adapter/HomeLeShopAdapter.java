/*
 * Binds home-page merchant entries to list rows: icon, name, distance, activity label, game badge
 * and, when the merchant sells a card, its description, prices, holder count and one marketing
 * mark. Data arrives only through setItems, and a null list is handled as empty. Each bind hides
 * all four marks and sets the other views explicitly, so recycled rows do not show a previous
 * merchant's marks.
 */
package com.zalnetia.weile.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.entity.gson.HomeLeShopGsonEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.StringUtils;

import java.util.List;

/**
 * 首页乐购商家 Adapter
 *
 */
public class HomeLeShopAdapter extends NullSafeBaseAdapter {

	/**
	 * Null until setItems is called.
	 */
	private List<HomeLeShopGsonEntity> items;
	
	/**
	 * 设置数据源
	 */
	public void setItems(List<HomeLeShopGsonEntity> items) {
		// Only swaps the reference. Rows change after the caller calls notifyDataSetChanged.
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set, and getView then leaves the row's views as they were.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ShopItemHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the layout's root layout params are not applied.
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.adapter_home_le_shop_list_item, null);
			holder = new ShopItemHolder();
			holder.shopIcon = (ImageView) convertView.findViewById(R.id.iv_icon_shop);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.activityText = (TextView) convertView.findViewById(R.id.tv_avtivity);
			holder.cardDescText = (TextView) convertView.findViewById(R.id.tv_card_des);
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
			holder.gameText = (TextView) convertView.findViewById(R.id.tv_game);
			holder.rightPriceText = (TextView) convertView.findViewById(R.id.tb_price_right);
			holder.zeroPriceText = (TextView) convertView.findViewById(R.id.tv_price_zero);
			holder.oldPriceText = (TextView) convertView.findViewById(R.id.tv_old_price);
			holder.peopleText = (TextView) convertView.findViewById(R.id.tv_has_people);
			holder.bottomLayout = convertView.findViewById(R.id.layout_bottom);
			
			holder.markText1 = (TextView) convertView.findViewById(R.id.mark_img_01);
			holder.markText2 = (TextView) convertView.findViewById(R.id.mark_img_02);
			holder.markText3 = (TextView) convertView.findViewById(R.id.mark_img_03);
			holder.markText4 = (TextView) convertView.findViewById(R.id.mark_img_04);
			
			convertView.setTag(holder);
		} else {
			holder = (ShopItemHolder) convertView.getTag();
		}
		HomeLeShopGsonEntity item = (HomeLeShopGsonEntity) getItem(position);
		if (item != null) {
			String distance = item.getDistance();
			// Distance is shown only when both stored coordinates are positive and the entry has a
			// distance string. Otherwise it is hidden.
			if(LocationHelper.getLatitude() > 0 && LocationHelper.getLongitude() > 0 && !TextUtils.isEmpty(distance)) {
				holder.distanceText.setVisibility(View.VISIBLE);
				holder.distanceText.setText(CommonTool.getDistanceString(distance));
			} else {
				holder.distanceText.setVisibility(View.GONE);
			}
			String icon = item.getIcon();
			if(!TextUtils.isEmpty(icon)) {
				ImageLoaderHelper.displayRoundedImage(icon, holder.shopIcon, R.drawable.pic_default_home_shop);
			} else {
				holder.shopIcon.setImageResource(R.drawable.pic_default_home_shop);
			}
			CommonTool.setTextViewContent(holder.nameText, item.getMerchantName());
			if (CommonStringUtils.isBlank(item.getActivityName())) {
				holder.activityText.setVisibility(View.GONE);
			} else {
				holder.activityText.setVisibility(View.VISIBLE);
				CommonTool.setTextViewContent(holder.activityText, item.getActivityName());
			}
			// The game badge shows only when marketGame is exactly "1". Empty or other values hide
			// it.
			if (StringUtils.isNoEmpty(item.getMarketGame())) {
				if(item.getMarketGame().equals("1")){
					holder.gameText.setVisibility(View.VISIBLE);
				}else {
					holder.gameText.setVisibility(View.GONE);
				}
			} else {
				holder.gameText.setVisibility(View.GONE);
			}
			holder.markText1.setVisibility(View.GONE);
			holder.markText2.setVisibility(View.GONE);
			holder.markText3.setVisibility(View.GONE);
			holder.markText4.setVisibility(View.GONE);
			// With no card id, a "no cards for sale" text is shown and the bottom block turns
			// INVISIBLE, keeping its space.
			if (CommonStringUtils.isBlank(item.getCardId())) {
				holder.cardDescText.setText("本店暂无卡券销售");
				holder.bottomLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.bottomLayout.setVisibility(View.VISIBLE);
				int merchantCount = item.getMerchantCountAsInt();
				// More than one merchant prefixes the count. For example, 3 gives "【3店通用】"
				// followed by the card name.
				if (merchantCount > 1) {
					CommonTool.setTextViewContent(holder.cardDescText, "【"+ merchantCount + "店通用】"+ item.getCardName());
				} else {
					CommonTool.setTextViewContent(holder.cardDescText, item.getCardName());
				}
				// A zero price shows only the zero-price label. The price texts below are still
				// set on the hidden views.
				if(CommonStringUtils.isPriceZero(item.getPrice())){
					holder.priceText.setVisibility(View.GONE);
					holder.oldPriceText.setVisibility(View.GONE);
					holder.rightPriceText.setVisibility(View.GONE);
					holder.zeroPriceText.setVisibility(View.VISIBLE);
				}else{
					holder.priceText.setVisibility(View.VISIBLE);
					holder.oldPriceText.setVisibility(View.VISIBLE);
					holder.rightPriceText.setVisibility(View.VISIBLE);
					holder.zeroPriceText.setVisibility(View.GONE);
				}
				holder.priceText.setText(StringUtils.getAmout(item.getPrice()));
				// Strikes through the card's face value, shown next to the selling price.
				holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.oldPriceText.setText(StringUtils.getAmout(item.getCardValue()) + "元");
				holder.peopleText.setText(item.getSaleCount() + "人持有");
				if(!TextUtils.isEmpty(item.getType())){
					// Marketing marks apply only to type "1". Preferential type 0 or 1 uses mark
					// 2, type 2 uses mark 3, and type 3 or 4 uses mark 4. Other types leave all
					// four marks hidden.
					if(item.getType().equals("1") ){
						if(!TextUtils.isEmpty(item.getPreferentialType())){
							if(item.getPreferentialType().equals("0")||item.getPreferentialType().equals("1")){
								holder.markText1.setVisibility(View.GONE);
								holder.markText2.setVisibility(View.VISIBLE);
								holder.markText3.setVisibility(View.GONE);
								holder.markText4.setVisibility(View.GONE);
								holder.markText2.setText(item.getPreferentialFlage());
							}else if (item.getPreferentialType().equals("2")){
								holder.markText1.setVisibility(View.GONE);
								holder.markText2.setVisibility(View.GONE);
								holder.markText3.setVisibility(View.VISIBLE);
								holder.markText4.setVisibility(View.GONE);
								holder.markText3.setText(item.getPreferentialFlage());
							}else if (item.getPreferentialType().equals("3") ||item.getPreferentialType().equals("4")){
								holder.markText1.setVisibility(View.GONE);
								holder.markText2.setVisibility(View.GONE);
								holder.markText3.setVisibility(View.GONE);
								holder.markText4.setVisibility(View.VISIBLE);
								holder.markText4.setText(item.getPreferentialFlage());
							}
						}
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's views, found once when the row is inflated.
	 */
	public class ShopItemHolder {

		/**
		 * 商家头像
		 */
		public ImageView shopIcon;
		/**
		 * 距离
		 */
		public TextView distanceText;
		/**
		 * 商家名称
		 */
		public TextView nameText;
		/**
		 * 标签
		 */
		public TextView activityText;
		/**
		 * 卡券描述 商家数量
		 */
		public TextView cardDescText;
		/**
		 * 卡券购买价格
		 */
		public TextView priceText;
		/**
		 * 卡券面值
		 */
		public TextView oldPriceText;
		/**
		 * 购买该卡券人数
		 */
		public TextView peopleText;

		/** 营销 **/
		public TextView markText1;
		public TextView markText2;
		public TextView markText3;
		public TextView markText4;
		public TextView rightPriceText;
		public View bottomLayout;
		public TextView zeroPriceText;
		private TextView gameText;
	}
}
