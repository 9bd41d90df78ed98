/*
 * Shows a favourites list whose rows are ads, shops or specialty goods, chosen once by the type
 * given to the constructor. getView binds each row by that type and stores the row's position as
 * the root layout's tag. It also sets this adapter as the click listener and adds a long-press
 * listener. A tap opens the matching detail screen, started for a result when the host is
 * ShopCollect. A long press dims the window and opens a one-entry dialog; confirming it posts the
 * shop or goods entity to the supplied Handler. The context must be an Activity, because dimming
 * casts it.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.ShopCollect;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.activity.TestAdShowDetailActivity;
import com.zalnetia.weile.entity.ADEntity;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.entity.ShopListEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.SimpleListDialog;

import java.util.ArrayList;

public class CollectAdapter extends NullSafeBaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList items;
	/**
	 * Fixes the item kind for every row and every click: 1 for ADEntity, 2 for LeShopEntity, 3 for
	 * ShopListEntity; items must hold only that kind, since each branch casts without checking.
	 */
	private int type;
	/**
	 * Filled lazily by initMaxTitleWidth; zero means not yet computed.
	 */
	private int maxTitleWidth;
	/**
	 * Pixel width of the card icon, read once in the constructor and used to leave room for the
	 * title icons.
	 */
	private int cardIconWidth = 0;
	/**
	 * Receives the message posted when the user confirms the long-press dialog.
	 */
	private Handler handler;

	public CollectAdapter() {

	}

	public CollectAdapter(Context context, ArrayList items, int type,
			Handler handler) {
		this.context = context;
		this.items = items;
		this.type = type;
		this.handler = handler;
		// The bitmap is decoded only to read its width and is recycled at once, so the adapter
		// holds no image.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_leshang_card);
		cardIconWidth = bitmap.getWidth();
		bitmap.recycle();
	}

	/**
	 * Example: on a 1080 px wide screen, if dip2px(155) returns 465, the budget is (1080 - 465) *
	 * 2 = 1230 px. It is computed on the first shop row and then reused; the screen width is not
	 * read again.
	 */
	private void initMaxTitleWidth() {
		if (maxTitleWidth == 0) {
			maxTitleWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil
					.dip2px(155)) * 2;
		}
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CollectViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collect_list_item, null);
			holder = new CollectViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_collect_image);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_collect_title);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_collect_content);
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_collect_main);
			holder.markImg01 = (TextView) convertView
					.findViewById(R.id.mark_img_01);
			holder.markImg02 = (TextView) convertView
					.findViewById(R.id.mark_img_02);
			holder.markImg03 = (TextView) convertView
					.findViewById(R.id.mark_img_03);
			holder.markImg04 = (TextView) convertView
					.findViewById(R.id.mark_img_04);
			holder.markImg05 = (TextView) convertView
					.findViewById(R.id.mark_img_05);
			holder.markImg06 = (TextView) convertView
					.findViewById(R.id.mark_img_06);
			convertView.setTag(holder);

		} else {
			holder = (CollectViewHolder) convertView.getTag();
		}

		// Ad rows show image, title and address in small gray text and leave the six mark views as
		// they are.
		if (type == 1) {

			ADEntity adEntity = (ADEntity) items.get(position);
			ImageLoaderHelper.displayImage(adEntity.getAd_imageURL(),
					holder.image);
			holder.titleView.setText(adEntity.getAd_title());
			holder.contentView.setText(adEntity.getAd_address());
			holder.contentView.setTextSize(12);
			holder.contentView.setTextColor(context.getResources().getColor(
					R.color.gray));
			holder.adId = adEntity.getAd_id();

		} else if (type == 3) {
			// 精品特产
			if (items.size() > position) {
				ShopListEntity shopListEntity = (ShopListEntity) items
						.get(position);

				ImageLoaderHelper.displayImage(shopListEntity.getIcon(),
						holder.image);
				holder.titleView.setText(shopListEntity.getDesc());
				holder.contentView.setText("￥" + shopListEntity.getPrice());
				holder.contentView.setTextSize(14);
				holder.contentView.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.adId = shopListEntity.getGid();
				// Bits 0 to 5 of the logo value each control one mark view, bit 0 the first. For
				// logo 5 (binary 101) marks one and three are shown and the other four hidden.
				// Every mark is set either way, so a recycled row keeps no stale marks.
				int markFlag = shopListEntity.getLogo();
				for (int i = 0; i <= 5; i++) {
					if (((markFlag >> i) & 1) == 1) {
						switch (i) {
						case 0:
							holder.markImg01.setVisibility(View.VISIBLE);
							break;
						case 1:
							holder.markImg02.setVisibility(View.VISIBLE);
							break;
						case 2:
							holder.markImg03.setVisibility(View.VISIBLE);
							break;
						case 3:
							holder.markImg04.setVisibility(View.VISIBLE);
							break;
						case 4:
							holder.markImg05.setVisibility(View.VISIBLE);
							break;
						case 5:
							holder.markImg06.setVisibility(View.VISIBLE);
							break;
						}
					}else{
						switch (i) {
						case 0:
							holder.markImg01.setVisibility(View.GONE);
							break;
						case 1:
							holder.markImg02.setVisibility(View.GONE);
							break;
						case 2:
							holder.markImg03.setVisibility(View.GONE);
							break;
						case 3:
							holder.markImg04.setVisibility(View.GONE);
							break;
						case 4:
							holder.markImg05.setVisibility(View.GONE);
							break;
						case 5:
							holder.markImg06.setVisibility(View.GONE);
							break;
						}
					}
				}
			}
		} else if (type == 2) {

			LeShopEntity leShopEntity = (LeShopEntity) items.get(position);
			ImageLoaderHelper.displayImage(leShopEntity.getIcon(), holder.image);
			// Must run before bindShopTitle, which subtracts from maxTitleWidth.
			initMaxTitleWidth();
			bindShopTitle(leShopEntity.getName(), holder.titleView,
					leShopEntity);

			holder.contentView.setText(leShopEntity.getAddress());
			holder.contentView.setTextSize(12);
			holder.contentView.setTextColor(context.getResources().getColor(
					R.color.gray));
			holder.adId = leShopEntity.getMerchantId();
		}

		// A new long-press listener is built on every bind. It gets the root layout as v and reads
		// the list position from its tag when the dialog entry is chosen.
		View.OnLongClickListener listener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				final SimpleListDialog dialog = new SimpleListDialog(context);

				dialog.setTitle("我的收藏");
				ListDialogAdapter adapter = new ListDialogAdapter(context,
						new String[] { "取消收藏" });
				dialog.setAdapter(adapter);
				dialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

					@Override
					public void onItemClick(int pos) {
						// The dialog has a single entry, so pos is ignored. Shops and goods are
						// posted to the handler with what set to 4; ads send nothing. The item
						// stays in items here.
						if (type == 2) {
							LeShopEntity leShopEntity = (LeShopEntity) items
									.get((Integer) v.getTag());
							handler.sendMessage(handler.obtainMessage(
									4,
									leShopEntity));

						} else if (type == 3) {
							// 精品特产
							ShopListEntity shopListEntity = (ShopListEntity) items
									.get((Integer) v.getTag());
							handler.sendMessage(handler.obtainMessage(
									4,
									shopListEntity));
						}
					}
				});

				// 回复透明度
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						setWindowAlpha(1);
					}
				});
				dialog.show();

				// Dims the host window to half opacity while the dialog is up; the dismiss
				// listener restores it. Returning true consumes the long press, so no click is
				// delivered when the finger lifts.
				setWindowAlpha(0);
				return true;
			}
		};
		// This tag is how onClick and the long-press dialog find the item, so it is refreshed on
		// every bind of a recycled row.
		holder.rootLayout.setTag(position);
		holder.rootLayout.setOnClickListener(this);
		holder.rootLayout.setOnLongClickListener(listener);

		holder.viewType = type;
		holder.position = position;
		return convertView;
	}

	/**
	 * Only 0 dims the window to half opacity; any other value restores full opacity.
	 */
	private void setWindowAlpha(int type) {
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (type == 0) {
			params.alpha = 0.5f;
		} else {
			params.alpha = 1.0f;
		}
		window.setAttributes(params);
	}

	@Override
	public void onClick(View v) {

		// Position comes from the root layout's tag set in getView.
		int position = (Integer) v.getTag();
		Intent intent = new Intent();
		if (type == 1) {
			intent.setClass(context, TestAdShowDetailActivity.class);
			intent.putExtra("adId", ((ADEntity) items.get(position)).getAd_id());
			// The whole favourites list and the tapped index go with the intent, along with the ad
			// id and a reward type of 2.
			intent.putExtra("ad_id_list", items);
			intent.putExtra("index", position);
			intent.putExtra("rewardType", 2);
			context.startActivity(intent);

		} else if (type == 2) {

			// Under ShopCollect the detail screen is started for a result with request code 202,
			// so the host's onActivityResult can react; other hosts start it plainly.
			if (context instanceof ShopCollect) {
				intent.setClass(context, LeShopDetailActivity.class);
				intent.putExtra("merchantId",
						((LeShopEntity) items.get(position)).getMerchantId());
				((ShopCollect) context).startActivityForResult(intent,
						202);
			} else {
				intent.setClass(context, LeShopDetailActivity.class);
				intent.putExtra("merchantId",
						((LeShopEntity) items.get(position)).getMerchantId());
				context.startActivity(intent);
			}

		} else if (type == 3) {
			// 精品特产点击跳转
			if (context instanceof ShopCollect) {
				intent.setClass(context, SpecialtyInformationActivity.class);
				// The goods id travels as the intent's type string, not as an extra; under
				// ShopCollect request code 203 is used.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setType(((ShopListEntity) items.get(position)).getGid()
						+ "");
				 ((ShopCollect) context).startActivityForResult(intent,
						203);
			} else {
				intent.setClass(context, SpecialtyInformationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setType(((ShopListEntity) items.get(position)).getGid()
						+ "");
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Holds a row's views plus what was last bound to it; adId takes the ad id, merchant id or
	 * goods id depending on type.
	 */
	public class CollectViewHolder {

		public RelativeLayout rootLayout;
		public ImageView image;
		public TextView titleView;
		public TextView contentView;
		public String adId;
		public TextView markImg01;
		public TextView markImg02;
		public TextView markImg03;
		public TextView markImg04;
		public TextView markImg05;
		public TextView markImg06;
		public int viewType;
		public int position;
	}

	/**
	 * Writes the shop name cut to fit, then appends an icon, each after a space, for every service
	 * flag the shop has set.
	 */
	private void bindShopTitle(String shopName, TextView titleView,
			LeShopEntity leShopEntity) {

		// Cleared first, because every later step appends to the text.
		titleView.setText("");
		// The paint gets the view's current text size so the ellipsize measurement matches what is
		// drawn. The name's width is maxTitleWidth minus three card-icon widths and two text
		// sizes. With 1230, a 60 px icon and 42 px text that is 1230 - 180 - 84 = 966 px, cut with
		// an ellipsis at the end.
		TextPaint tp = titleView.getPaint();
		tp.setTextSize(titleView.getTextSize());

		// 预留图标位置后截断店名
		titleView.setText((String) TextUtils.ellipsize(shopName,
				tp, maxTitleWidth - cardIconWidth * 3
						- (titleView.getTextSize() * 2), TextUtils.TruncateAt.END));

		// Either card flag being non-zero adds the card icon. The ImageSpan covers the whole
		// placeholder tag, so only the drawable is drawn, aligned to the baseline.
		if (leShopEntity.getMcard() != 0 || leShopEntity.getVcard() != 0) {
			titleView.append(" ");
			final String TAG_LESHANG_CARD = "[le_card]";
			SpannableString ss = new SpannableString(TAG_LESHANG_CARD);

			ImageSpan is = new ImageSpan(context,
					R.drawable.icon_leshang_card, ImageSpan.ALIGN_BASELINE);
			ss.setSpan(is, 0, TAG_LESHANG_CARD.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			titleView.append(ss);
		}

		// 现金抵用代金券
		if (leShopEntity.getCoupon() != 0
				|| leShopEntity.getCashCoupon() != 0) {

			// Same placeholder-and-span pattern for the coupon icon, added when either coupon
			// field is non-zero.
			titleView.append(" ");
			final String TAG_LESHANG_TICKETS = "[le_ticket]";
			SpannableString ss = new SpannableString(TAG_LESHANG_TICKETS);

			ImageSpan is = new ImageSpan(context, R.drawable.icon_leshang_tickets,
					ImageSpan.ALIGN_BASELINE);
			ss.setSpan(is, 0, TAG_LESHANG_TICKETS.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			titleView.append(ss);
		}

		// 乐享保障
		if (leShopEntity.getSafeguard() != 0) {
			// The safeguard icon comes last, so when all three apply the order is card, coupon,
			// safeguard.
			titleView.append(" ");
			final String TAG_LESHANG_SAFEGUARD = "[le_safe]";
			SpannableString ss = new SpannableString(TAG_LESHANG_SAFEGUARD);

			ImageSpan is = new ImageSpan(context,
					R.drawable.icon_leshang_safeguard, ImageSpan.ALIGN_BASELINE);
			ss.setSpan(is, 0, TAG_LESHANG_SAFEGUARD.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			titleView.append(ss);
		}
	}
}
