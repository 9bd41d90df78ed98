/*
 * Drives an expandable list where each group is a seller and each group's children are that
 * seller's goods followed by one summary row. The adapter works directly on the shared sellers
 * list. Quantity buttons write new counts into the goods entities, and binding the summary row
 * recomputes that seller's totals and voucher money from the same entities. On construction it
 * asks SpecialtyApi for a voucher for the first seller. A successful reply adds the voucher to
 * that seller, selects it, asks the hosting GenerationPaymentDetail to redraw its total and
 * refreshes the list. Position tags on buttons and layouts let click listeners look up current
 * data when the click happens.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.GenerationPaymentDetail;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.activity.specialty.SpecialtyApi;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.MineVouchersEntity;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.MyListViewButton;

import java.util.List;

/**
 * 代客买单 Adapter
 *
 */
public class GenerationPaymentAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Shared with the caller and changed in place: quantities, totals, the voucher list, the
	 * selected voucher index and the voucher money are all written into these entries.
	 */
	public List<SellersList> sellers;
	private LayoutInflater inflater;
	/**
	 * Holds the last voucher parsed in loadVouchers. The same object is also appended to the first
	 * seller's voucher list.
	 */
	private MineVouchersEntity voucherEntity;// 代金券

	/**
	 * The list must hold at least one seller, because loadVouchers reads index 0 here. The context
	 * must be a GenerationPaymentDetail once a voucher reply arrives, because the handler casts
	 * it.
	 */
	public GenerationPaymentAdapter(Context context, List<SellersList> sellers) {
		this.context = context;
		this.sellers = sellers;
		inflater = LayoutInflater.from(context);
		loadVouchers();
	}

	/**
	 * One child per good plus the trailing summary row. For example, 3 goods give 4 children:
	 * positions 0–2 are goods and position 3 is the summary.
	 */
	private int countChildren(int groupPosition) {
		return sellers.get(groupPosition).getGoodsList().size() + 1;

	}

	/**
	 * 加载代金券
	 */
	private void loadVouchers() {

		// Only the first seller's voucher flag and flow id are consulted. Other sellers never
		// trigger a voucher request here.
		if (sellers.get(0).isVouchers) {
			SpecialtyApi.getInstance().loadSpecialList(
					sellers.get(0).vouchersFlowId, new Handler() {
						public void handleMessage(android.os.Message msg) {
							// Messages with any other what code are ignored.
							if (msg.what != 607) {
								return;
							}
							YDHData ydhData = (YDHData) msg.obj;
							// A result code of 0 is handled as success. Any other code shows the
							// reply's message as a toast and leaves the seller unchanged.
							if (ydhData.getResultCode() == 0) {
								voucherEntity = JSON.parseObject(
										ydhData.getData(),
										MineVouchersEntity.class);
								// The voucher is appended to the seller's list and selected.
								sellers.get(0).vouchersEntity
										.add(voucherEntity);
								sellers.get(0).vochersSelectIndex = sellers.get(0).vouchersEntity.size() - 1;
								// The voucher's rmbValue is divided by 1000 through string
								// arithmetic. For example, 5000 becomes 5.0. The summary row
								// subtracts this amount from the total.
								sellers.get(0).vochersMoney = SafetyUitl
										.trydouble(StringUtils.divide(voucherEntity.getRmbValue() + "", "1000"));
								((GenerationPaymentDetail) context)
										.showTotalPrice(sellers.get(0));
								// Rebinds the rows so the summary row picks up the newly selected
								// voucher.
								notifyDataSetChanged();
							} else {
								MyToast.showToast(context, ydhData.getMsg());
							}
						};
					});

		}

	}

	// 商品数量减少或增加
	private void changeQuantity(Object obj, boolean isAdd) {
		// obj is the Object[] tag set in getChildView: an int[] of {group, child} and the quantity
		// TextView. The count is kept between 1 and the good's itemQuantity. For example, with
		// itemQuantity 3 and count 3, adding returns without a change. With count 1, subtracting
		// also returns. Any exception in here is printed and swallowed.
		try {
			Object[] objArr = (Object[]) obj;
			int[] index = (int[]) objArr[0];
			TextView tv = (TextView) objArr[1];
			int itemQuantity = SafetyUitl.tryInt(sellers.get(index[0])
					.getGoodsList().get(index[1]).getItemQuantity());
			int count = sellers.get(index[0]).getGoodsList().get(index[1])
					.getNum();
			if (isAdd) {
				if (count >= itemQuantity) {
					return;
				}
				count++;

			} else {
				if (count <= 1) {
					return;
				}
				count--;
			}
			// The new count is stored on the entity, and the refresh makes getChildView recompute
			// the row subtotal and the summary row's totals.
			sellers.get(index[0]).getGoodsList().get(index[1]).setNum(count);
			tv.setText(sellers.get(index[0]).getGoodsList().get(index[1])
					.getNum() + "");
			notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Returns the position itself, not the entity. Callers needing data must use sellers.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {

		// The position equal to the goods count is the summary row (type 1). Every other position
		// is a good (type 0). The two types match getChildTypeCount, so the list only hands back a
		// recycled view of the same kind.
		if (sellers.get(groupPosition).getGoodsList().size() == childPosition) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getChildTypeCount() {

		return 2;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		GoodItemHolder goodItemHolder = null;
		OrderTotalHolder orderHolder = null;
		// This {group, child} array is shared by the button, layout and message tags for this
		// bind.
		int[] index = new int[] { groupPosition, childPosition };
		int type = getChildType(groupPosition, childPosition);
		// Goods rows use order_total_item and the summary row uses order_type_item. Inflation and
		// holder creation happen only for new views, so topLine is set visible once per view.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.order_total_item,
						parent, false);
				goodItemHolder = new GoodItemHolder(convertView);
				goodItemHolder.topLine.setVisibility(View.VISIBLE);
				convertView.setTag(goodItemHolder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.order_type_item,
						parent, false);
				orderHolder = new OrderTotalHolder(convertView);
				convertView.setTag(orderHolder);
				break;
			}
		}
		// Tags are reset on every bind, fresh or recycled, so listeners always see this row's
		// positions and quantity view.
		switch (type) {
		case 0:
			goodItemHolder = (GoodItemHolder) convertView.getTag();
			Object[] objs = new Object[] { index, goodItemHolder.buyNums };
			goodItemHolder.addButton.setTag(objs);
			goodItemHolder.minButton.setTag(objs);
			break;
		case 1:
			orderHolder = (OrderTotalHolder) convertView.getTag();
			orderHolder.messageEdit.setTag(index);
			break;

		}

		SellersList seller = sellers.get(groupPosition);
		int goodIndex = childPosition;
		// For the summary row, the position is one past the last good, so the index steps back to
		// the last good. That entity is used only by goods rows. Each seller therefore needs at
		// least one good for any child to bind.
		if (childPosition == sellers.get(groupPosition).getGoodsList().size()) {
			goodIndex = goodIndex - 1;
		}
		GoodEntity_S goodEntity = seller.getGoodsList().get(goodIndex);
		switch (type) {
		case 0:
			// Edit mode shows the quantity controls and the unit price. Otherwise the row shows
			// "price x count" and a subtotal.
			if (seller.isEdit) {
				goodItemHolder.priceText.setText("¥"
						+ StringUtils
								.customizeOp(goodEntity.getSpecialPrice()));
				goodItemHolder.editView.setVisibility(View.VISIBLE);
				goodItemHolder.totalPriceText.setVisibility(View.GONE);
				goodItemHolder.xText.setVisibility(View.VISIBLE);
			} else {
				goodItemHolder.xText.setVisibility(View.GONE);
				goodItemHolder.editView.setVisibility(View.GONE);
				goodItemHolder.totalPriceText.setVisibility(View.VISIBLE);
				goodItemHolder.priceText.setText("¥"
						+ StringUtils
								.customizeOp(goodEntity.getSpecialPrice())
						+ " x " + goodEntity.getNum());
				// The subtotal is specialPrice × num computed via string multiplication and stored
				// on the entity. For example, 12.5 × 2 gives 25.0.
				goodEntity.tTotal = SafetyUitl.trydouble(StringUtils.multiply(
						goodEntity.getSpecialPrice() + "", goodEntity.getNum()
								+ ""));
				goodItemHolder.totalPriceText.setText("小计："
						+ "¥"
						+ StringUtils.customizeOp(goodEntity.tTotal));
			}
			goodItemHolder.buyNums.setText(goodEntity.getNum() + "");
			goodItemHolder.goodDetail.setText(goodEntity.getDesc());
			// The image tag holds the entity last bound to this view. The load is skipped only
			// when that entity's icon URL matches the new one and the view still has a drawable.
			Object oldImageTag = goodItemHolder.goodImage.getTag();
			String goodUrl = oldImageTag instanceof GoodEntity_S ? ((GoodEntity_S) oldImageTag)
					.getIcon() : null;
			goodItemHolder.goodImage.setTag(goodEntity);
			if (goodUrl == null
					|| !goodUrl.equals(goodEntity.getIcon())
					|| goodItemHolder.goodImage.getDrawable() == null) {
				ImageLoaderHelper.displayImageWithPlaceholder(
						goodEntity.getIcon(), goodItemHolder.goodImage,
						R.drawable.non_pic_defaults_title);
			}
			// Listeners are reattached on every bind. They read the row from the button tag, which
			// is set on fresh and recycled views.
			goodItemHolder.addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeQuantity(v.getTag(), true);
				}
			});
			goodItemHolder.minButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeQuantity(v.getTag(), false);
				}
			});
			// Clicking the detail area opens SpecialtyInformationActivity, passing the good's gid
			// as the intent type string. SINGLE_TOP and REORDER_TO_FRONT bring an existing
			// instance forward rather than stacking a new one.
			goodItemHolder.detailLayout.setTag(index);
			goodItemHolder.detailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int[] tag = (int[]) v.getTag();
					Intent intent = new Intent(context,
							SpecialtyInformationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setType("" + sellers.get(tag[0]).getGoodsList()
							.get(tag[1]).getGid());
					context.startActivity(intent);
				}
			});
			break;
		case 1:
			// Totals are recomputed whenever the summary row binds, so quantity changes appear
			// after notifyDataSetChanged.
			seller.setTotalPrice();
			seller.setTotalNumber();
			orderHolder.shopCount.setText("共" + seller.totalNumber + "件商品");
			// A delivery fee of 0 shows the free-shipping text. Otherwise the fee is formatted
			// after the yuan sign.
			orderHolder.freight
					.setText(seller.getDeliverFee() == 0 ? "快递  包邮" : "快递  ¥"
							+ StringUtils.customizeOp(seller.getDeliverFee()));
			// Colors from index 4 to the end, the part after the four-character "快递  " prefix.
			StringUtils.setTextColor(orderHolder.freight, 4,
					orderHolder.freight.length(), context.getResources()
							.getColor(R.color.oldtitle_bg));
			// 代金券
			if (null == seller.vouchersEntity
					|| seller.vochersSelectIndex == -1) {
				orderHolder.couponsLayout.setVisibility(View.GONE);
			} else {
				orderHolder.couponsLayout.setVisibility(View.VISIBLE);
				orderHolder.couponsLayout.setTag(index);
				seller.vochersMoney = SafetyUitl.trydouble(StringUtils.divide(seller
						.vouchersEntity.get(seller.vochersSelectIndex)
						.getRmbValue() + "", "1000"));
				orderHolder.couponsPrice.setText("¥"
						+ StringUtils.customizeOp(seller.vochersMoney));
				orderHolder.couponsContent.setText(":"
						+ seller.vouchersEntity.get(0).getVouchersName());
			}
			// The total is the goods and the freight (totalPriceFreight) minus voucher money. For
			// example, 50.0 + 12.0 − 5.0 gives 57.0.
			orderHolder.totalPrice
					.setText("总计："
							+ "¥"
							+ StringUtils.customizeOp(StringUtils.subtract_1(seller.totalPriceFreight + "",
									seller.vochersMoney + "")));
			// Colors from index 3 to the end, the amount after the three-character "总计：" prefix.
			StringUtils.setTextColor(orderHolder.totalPrice, 3,
					orderHolder.totalPrice.length(), context.getResources()
							.getColor(R.color.oldtitle_bg));
			break;

		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return countChildren(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {

		return groupPosition;
	}

	@Override
	public int getGroupCount() {

		// A null list yields no groups.
		return sellers == null ? 0 : sellers.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Builds one header per seller with its name and a contact icon. The holder is created
		// only for new views.
		SellerTitleHolder titleHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.generation_item_title, parent, false);
			titleHolder = new SellerTitleHolder(convertView);
			convertView.setTag(titleHolder);
		} else {
			titleHolder = (SellerTitleHolder) convertView.getTag();
		}
		SellersList seller = sellers.get(groupPosition);
		Drawable drawable = null;
		// The icon depends on whether the first good has a uuid: an empty uuid gives the gray icon
		// and gray text, a present one gives the online icon and red text. A seller with no goods
		// leaves the drawable null, which clears the icon.
		if (seller.getGoodsList().size() >= 1) {
			if (TextUtils.isEmpty(seller.getGoodsList().get(0).getUuid())) {
				drawable = context.getResources().getDrawable(
						R.drawable.icon_tec_contact_gray2x);
				titleHolder.businessText.setTextColor(context.getResources().getColor(R.color.gray));
			} else {
				drawable = context
						.getResources()
						.getDrawable(R.drawable.icon_tec_contact_online2x);
				titleHolder.businessText.setTextColor(context.getResources().getColor(R.color.red));
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
		}
		titleHolder.businessIcon.setImageDrawable(drawable);
		titleHolder.businessName.setText(seller.getSellerName());
		// The click handler reads the group from the tag and opens a chat using the seller name
		// and the first good's uuid.
		titleHolder.businessLayout.setTag(groupPosition);
		titleHolder.businessLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				String uuid = sellers.get(index).getGoodsList().get(0).getUuid();
				SpecialtyApi.getInstance().openChat(context, sellers.get(index).getSellerName(), uuid);				
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Looks up a goods row's views once per inflated view. The constructor starts the row in
	 * non-edit state: subtotal shown, edit controls and the "x" text hidden.
	 */
	class GoodItemHolder {
		/**
		 * 购买数量-
		 */
		public MyListViewButton minButton;
		/**
		 * 购买数量+
		 */
		public MyListViewButton addButton;
		/**
		 * 商品数量
		 */
		public TextView buyNums;
		/**
		 * 商品的描述
		 */
		public TextView goodDetail;
		/**
		 * 商品图片
		 */
		public ImageView goodImage;
		/**
		 * 商品价格
		 */
		public TextView priceText;
		/**
		 * 商品总价
		 */
		public TextView totalPriceText;
		/**
		 * 商品编辑状态
		 */
		public LinearLayout editView;
		public TextView xText;
		public View topLine;
		/**
		 * 商品详情
		 */
		public RelativeLayout detailLayout;

		public GoodItemHolder(View convertView) {

			minButton = (MyListViewButton) convertView
					.findViewById(R.id.iv_min);
			detailLayout = (RelativeLayout) convertView
					.findViewById(R.id.order_rl_detail);
			buyNums = (TextView) convertView.findViewById(R.id.tv_buy_nums);
			addButton = (MyListViewButton) convertView.findViewById(R.id.iv_add);
			goodImage = (ImageView) convertView.findViewById(R.id.good_image);
			goodDetail = (TextView) convertView.findViewById(R.id.good_detail);
			totalPriceText = (TextView) convertView
					.findViewById(R.id.tv_total_price);
			editView = (LinearLayout) convertView
					.findViewById(R.id.ll_edit_view);
			priceText = (TextView) convertView.findViewById(R.id.price_text);
			xText = (TextView) convertView.findViewById(R.id.tv_x);
			topLine = convertView.findViewById(R.id.top_line);
			totalPriceText.setVisibility(View.VISIBLE);
			editView.setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_x).setVisibility(View.GONE);
		}
	}

	/**
	 * 底部统计行数据处理
	 * 
	 * 
	 */
	class OrderTotalHolder {
		public FrameLayout buyersLayout;
		public TextView totalPrice;
		public TextView shopCount;
		public TextView freight;
		/**
		 * 配送方式
		 */
		public FrameLayout distributionLayout;
		/**
		 * 买家留言
		 */
		public EditText messageEdit;
		/**
		 * 代金券
		 */
		public TextView couponsPrice;
		public TextView couponsContent;
		public LinearLayout couponsLayout;

		public OrderTotalHolder(View convertView) {

			buyersLayout = (FrameLayout) convertView
					.findViewById(R.id.fl_buyers);
			buyersLayout.setVisibility(View.GONE);
			convertView.findViewById(R.id.ab_view).setVisibility(View.GONE);
			couponsPrice = (TextView) convertView
					.findViewById(R.id.tv_coupons_price);
			couponsContent = (TextView) convertView
					.findViewById(R.id.tv_coupons_content);
			couponsLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_coupons);
			messageEdit = (EditText) convertView
					.findViewById(R.id.tv_buyers_message);
			shopCount = (TextView) convertView.findViewById(R.id.tv_shop_count);
			totalPrice = (TextView) convertView
					.findViewById(R.id.tv_total_price);
			freight = (TextView) convertView.findViewById(R.id.tv_freight);
			distributionLayout = (FrameLayout) convertView
					.findViewById(R.id.fl_In_distribution);
		}
	}

	/**
	 * The constructor hides the special group section; this adapter never shows it.
	 */
	class SellerTitleHolder {

		public ImageView businessIcon;
		public TextView businessName;
		public LinearLayout businessLayout;
		public TextView businessText;
		public LinearLayout specialGroup;

		public SellerTitleHolder(View convertView) {
			businessLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_bussiness);
			businessIcon = (ImageView) convertView
					.findViewById(R.id.iv_business);
			businessText = (TextView) convertView
					.findViewById(R.id.tv_businesstv);
			businessName = (TextView) convertView.findViewById(R.id.tv_business);
			specialGroup = (LinearLayout) convertView
					.findViewById(R.id.ll_special_group);
			specialGroup.setVisibility(View.GONE);
		}
	}
}
