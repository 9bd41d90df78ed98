/*
 * Drives an expandable shopping cart in which each group is a seller and each child is one of its
 * goods, all read live from the cartEntity of the ShopCart activity passed as context. Taps on
 * check icons and quantity buttons change that shared entity in place. refreshTotal then
 * recomputes the selected total, the delete button and the select-all icon, and refreshes the
 * list. Quantity changes go to the server when logged in, with success posted to updateHandler, or
 * are saved locally otherwise. Each refresh passes through notifyDataSetChanged, which tells the
 * caller's handler when no sellers remain.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ShopCart;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.MyListViewButton;
import com.zalnetia.weile.view.leshop.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 购物车适配器
 */
public class ShopCartAdapter2 extends BaseExpandableListAdapter {

	private LayoutInflater inflater;

	private ShopCart shopCart;

	private Context context;
	/**
	 * Supplied by the caller; this adapter only ever sends it message 2, when the seller list is
	 * empty.
	 */
	private Handler emptyHandler;
	/**
	 * Both holder fields are overwritten on every bind. For that reason the click listeners read
	 * their holder or position from the clicked view's tag instead of from these fields.
	 */
	private GroupViewHolder groupHolder;
	private GoodsViewHolder childHolder = null;

	private double totalPrice;
	private SellersList currentSeller;

	/**
	 * Message codes for updateHandler. modeNormal is a final field with a constant initializer,
	 * which lets it serve as a case label.
	 */
	private final int modeNormal = 0;
	private final int modeEdit = 1;

	/**
	 * Bound to the looper of the thread that constructs the adapter, so network callbacks can
	 * route their list refresh through it.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case modeNormal:
				// Only arg1 == 1 recomputes the total. That sum covers price times count for every
				// good, selected or not: 10.0 x 3 plus 5.0 x 1 gives 35.0 before rounding. The
				// success path in updateCartNumber leaves arg1 at 0, so it only refreshes the
				// list.
				if (msg.arg1 == 1) {
					totalPrice = 0.0;
					for (int i = 0; i < shopCart.cartEntity.getSellersList().size(); i++) {
						List<GoodEntity_S> goodsList = shopCart.cartEntity.getSellersList().get(i).getGoodsList();
						for (int j = 0; j < goodsList.size(); j++) {
							GoodEntity_S entity = goodsList.get(j);
							totalPrice = totalPrice + entity.getPrice() * entity.getNum();
						}
					}
					shopCart.totalPriceText.setText("¥" + StringUtils
							.customizeOp(Double.valueOf(PriceUtil.round(totalPrice, 2))));
				}
				notifyDataSetChanged();
				break;
			case 1:
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The context must be the ShopCart activity, because it is cast here and its cartEntity and
	 * views are used throughout.
	 */
	public ShopCartAdapter2(Context context, Handler handler) {
		this.context = context;
		this.shopCart = ((ShopCart) context);
		this.emptyHandler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	// 刷新购物车商品状态和总价
	private void refreshTotal() {
		// Reads index 0 of the seller list for logging, so this must only run while at least one
		// seller exists. Each selected good adds PriceUtil.mul of its special price and count to
		// the total and increments selectCount. Any unselected good clears the all-selected flag.
		totalPrice = 0.0;
		int end = 0;
		int selectCount = 0;
		boolean isAllSelect = true;
		LogUitl.SystemOut("isSelect 11= " + shopCart.cartEntity.getSellersList().get(0).isSelect);
		
		for (int i = 0; i < shopCart.cartEntity.getSellersList().size(); i++) {
			// Iterates over a copy of each seller's goods list rather than the list itself.
			List<GoodEntity_S> tempList = new ArrayList<GoodEntity_S>();
			List<GoodEntity_S> goodsList = shopCart.cartEntity.getSellersList().get(i).getGoodsList();
			for (int j = 0; j < goodsList.size(); j++) {
				tempList.add(goodsList.get(j));
			}
			end = tempList.size();
			for (int j = 0; j < end; j++) {
				if (!tempList.get(j).isBuy()) {
					shopCart.setSelectState(shopCart.selectAllImage, false, 0);
					isAllSelect = false;
				} else {
					GoodEntity_S entity = tempList.get(j);
					totalPrice = totalPrice
							+ PriceUtil.mul(entity.getSpecialPrice(), entity.getNum());
					selectCount++;
				}
			}
		}
		
		LogUitl.SystemOut("isSelect 3= " + shopCart.cartEntity.getSellersList().get(0).isSelect);

		// The delete button is shown only while at least one good is selected.
		if (selectCount >= 1) {
			shopCart.deleteButton.setVisibility(View.VISIBLE);
		} else {
			shopCart.deleteButton.setVisibility(View.GONE);
		}

		shopCart.totalPriceText.setText((new StringBuilder("¥")).append(PriceUtil.round2(totalPrice, 2)).toString());
		shopCart.payButton.setText("提交订单");
		// If there are no goods at all, isAllSelect stays true, so select-all shows as checked.
		if (isAllSelect) {
			shopCart.setSelectState(shopCart.selectAllImage, true, 1);
		} else {
			shopCart.setSelectState(shopCart.selectAllImage, false, 0);
		}


		// Goes through the overridden notifyDataSetChanged, which also reports an empty seller
		// list.
		notifyDataSetChanged();
	}

	// 修改商品购买数量，未登录时保存到本地
	private void updateCartNumber(final long id, final long specValueId, int number, final boolean isAdd) {
		// When not logged in, the whole cart entity is saved locally and number is unused; the
		// caller has already stored the new count in that entity. When logged in, the new count is
		// sent with the good id and spec id.
		if (!LoginUtil.hasLogin()) {
			SpecialUrlUtils.saveShopCartContent(shopCart.cartEntity);
		} else {
			try {
				HttpClient
						.request(ServiceUrl.getUpdateGoodsCountUrl(), ApiRequestBuilder
								.buildCartItemRequest(id, specValueId, number),
								new HttpCallbacks.ResponseCallback() {

									@Override
									public void onFailure(int code,
											String message) {
										Toast.makeText(context, "修改购买数量失败",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(String response) {
										// Posts code 0 with arg1 left at 0, so the handler
										// refreshes the list without recomputing the total.
										// saveCartNumber then records whether the change was an
										// increase.
										Message message = updateHandler
												.obtainMessage();
										message.what = 0;
										updateHandler
												.sendMessage(message);
										SpecialUrlUtils
												.saveCartNumber(context,
														isAdd);
									}
								});
			} catch (JSONException e1) {
				// If the request body cannot be built, no request is sent and no callback runs.
				e1.printStackTrace();
			}
		}
	}

	// 增加或减少购物车商品的数量
	private void changeQuantity(Object obj, boolean isAdd) {
		// obj is the tag array set in getChildView: element 0 is {groupPosition, childPosition}
		// and element 1 is the buyNumberText view to update.
		Object[] objs = (Object[]) obj;
		int[] position = (int[]) objs[0];
		TextView shopNumber = (TextView) objs[1];
		GoodEntity_S entity = shopCart.cartEntity.getSellersList().get(position[0]).getGoodsList()
				.get(position[1]);
		// Stock is parsed from the good's quantity through SafetyUitl.tryInt.
		int stock = SafetyUitl.tryInt(entity.getItemQuantity());
		int currentValue = entity.getNum();

		if (isAdd) {
			// Adding stops at stock: with stock 5 and count 5, a toast appears and nothing
			// changes. Subtracting stops at 1, so the count never reaches 0 here.
			if (currentValue >= stock) {
				MyToast.showToast(context, "库存不足");
				return;
			}
			currentValue = currentValue + 1;// 添加数量
			// The shared entity is updated before the request, so the shown count and total change
			// at once.
			shopCart.cartEntity.getSellersList().get(position[0]).getGoodsList()
					.get(position[1]).setNum(currentValue);
			updateCartNumber(SafetyUitl.trylong(entity.getGid()), SafetyUitl.trylong(entity.getItemId()), currentValue, true);
		} else {
			if (currentValue <= 1) {
				return;
			}
			currentValue = currentValue - 1;// 减少数量
			shopCart.cartEntity.getSellersList().get(position[0]).getGoodsList()
					.get(position[1]).setNum(currentValue);
			updateCartNumber(SafetyUitl.trylong(entity.getGid()), SafetyUitl.trylong(entity.getItemId()), currentValue, false);
		}

		shopNumber.setText(shopCart.cartEntity.getSellersList().get(position[0]).getGoodsList()
				.get(position[1]).getNum() + "");
		// Recomputes the selected total with the new count.
		refreshTotal();
	}

	public void setCheckIcon(ImageView view, boolean ischeck) {
		if (ischeck) {
			view.setImageResource(R.drawable.icon_list_ok_sub_ok_2x);
		} else {
			view.setImageResource(R.drawable.icon_list_ok_sub_gray_2x);
		}
	}

	/**
	 * The id is stored as the view's tag. getGroupView passes the group position, boxed to an
	 * Integer, and its click listener casts it back.
	 */
	public void setSelectIcon(ImageView view, boolean isSelect, Object id) {
		if (isSelect) {
			view.setImageResource(R.drawable.icon_list_ok_red);
		} else {
			view.setImageResource(R.drawable.icon_list_ok_red_nomal);
		}
		view.setTag(id);
	}

	/**
	 * 打开商品详情界面
	 * 
	 * @param gid 商品ID
	 */
	public void openSpecialty(String gid) {
		// A null gid opens nothing. Otherwise the id travels as the intent type, with a ShopCart
		// extra and request code 1 for the result, so the context must be an Activity.
		if (gid != null) {
			Intent intent = new Intent(context, SpecialtyInformationActivity.class);
			// Brings an existing details screen forward instead of stacking a new copy on top of
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setType(gid);
			intent.putExtra("ShopCart", "ShopCart");
			((Activity) context).startActivityForResult(intent, 1);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return shopCart.cartEntity.getSellersList().get(groupPosition).getGoodsList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View root, ViewGroup parent) {
		// Created on each bind and attached to both quantity buttons, so a recycled row's buttons
		// act on the position that row currently shows.
		final int[] position = { groupPosition, childPosition };
		if (root == null) {
			root = inflater.inflate(R.layout.adapter_shop_cart_goods, null);
			childHolder = new GoodsViewHolder(root);
			root.setTag(childHolder);
		} else {
			childHolder = (GoodsViewHolder) root.getTag();
		}
		Object[] objs = { position, childHolder.buyNumberText };
		childHolder.addButton.setTag(objs);
		childHolder.minusButton.setTag(objs);
		List<GoodEntity_S> goodList = shopCart.cartEntity.getSellersList().get(groupPosition).getGoodsList();
		// With an empty goods list the row is returned unbound, after the button tags are already
		// set.
		if (goodList.size() == 0) {
			return root;
		}
		GoodEntity_S entity = goodList.get(childPosition);

		int number = 0;
		setCheckIcon(childHolder.buyCheck, entity.isBuy());
		childHolder.goodName.setText(entity.getGoodsName());
		childHolder.priceText.setText((new StringBuilder("¥")).append(StringUtils.customizeOp(Double.valueOf(entity.getSpecialPrice()))).toString());
		// The footer with the seller's count and total shows only on the last child: with three
		// goods, child 2 passes because 3 == 2 + 1.
		childHolder.totalPriceLayout.setVisibility(goodList.size() == childPosition +1 ? View.VISIBLE : View.GONE);
		
		childHolder.infoLayout.setTag(childHolder);
		childHolder.buyCheck.setTag(childHolder);
		// The seller's totals are refreshed through setTotalNumber and setTotalPrice before the
		// footer reads the totalNumber and totalPrice fields.
		shopCart.cartEntity.getSellersList().get(groupPosition).setTotalNumber();
		shopCart.cartEntity.getSellersList().get(groupPosition).setTotalPrice();
		childHolder.childCountText.setText("共" + shopCart.cartEntity.getSellersList().get(groupPosition).totalNumber
				+ entity.getGoodsUnit() + "商品");
		childHolder.totalPriceText.setText(StringUtils.customizeOp(Double.valueOf(shopCart.cartEntity.getSellersList()
				.get(groupPosition).totalPrice)));

		// Listeners are replaced on every bind because rows are recycled; each one captures this
		// bind's group and child positions.
		childHolder.buyCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsViewHolder holder = (GoodsViewHolder) v.getTag();
				// Flips the good's isBuy flag and sets the seller's isSelect to the same new
				// value, so the group icon follows the last good toggled; refreshTotal then
				// updates the totals and the icons.
				if(shopCart.cartEntity.getSellersList().get(groupPosition).getGoodsList().get(childPosition).isBuy()) {
					holder.buyCheck.setImageResource(R.drawable.icon_list_ok_sub_gray_2x);
					shopCart.cartEntity.getSellersList().get(groupPosition).getGoodsList()
							.get(childPosition).setBuy(false);
					shopCart.cartEntity.getSellersList().get(groupPosition).isSelect = false;
				} else {
					holder.buyCheck.setImageResource(R.drawable.icon_list_ok_sub_ok_2x);
					shopCart.cartEntity.getSellersList().get(groupPosition).getGoodsList()
							.get(childPosition).setBuy(true);
					shopCart.cartEntity.getSellersList().get(groupPosition).isSelect = true;
				}
				refreshTotal();
			}
		});
		
		// 打开商品详情页
		childHolder.goodImage.setTag(entity);
		childHolder.goodImage.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View view) {
				GoodEntity_S entity = (GoodEntity_S) view.getTag();
				if (entity != null) {
					openSpecialty(entity.getGid());
				}
			}
		});
		
		ImageLoaderHelper.displayRoundedImage(entity.getIcon(),childHolder.goodImage, R.drawable.non_pic_defaults_title);
		
		childHolder.goodName.setTag(entity.getGid());
		childHolder.goodName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String gid = (String) view.getTag();
				if (gid != null) {
					openSpecialty(gid);
				}
			}
		});

		if (entity != null) {
			// The count goes into buyNumberText, shown while editing, and into shopNumberText,
			// shown otherwise.
			number = Integer.parseInt(entity.getNum()+"");
			childHolder.buyNumberText.setText(number+"");

			childHolder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeQuantity(v.getTag(), true);
				}
			});

			childHolder.minusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeQuantity(v.getTag(), false);
				}
			});
		}
		
		childHolder.shopNumberText.setText(entity.getNum()+"");
		// In edit mode the plus and minus layout replaces the plain count. Outside edit mode that
		// layout is INVISIBLE rather than GONE, so it still takes up its space in the row.
		if (shopCart.editing) {
			childHolder.editLayout.setVisibility(View.VISIBLE);
			childHolder.shopNumberText.setVisibility(View.GONE);
		} else {
			childHolder.editLayout.setVisibility(View.INVISIBLE);
			childHolder.shopNumberText.setVisibility(View.VISIBLE);
		}
		
		return root;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return shopCart.cartEntity.getSellersList().get(groupPosition).getGoodsList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shopCart.cartEntity.getSellersList().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Returns 0 while the cart entity or its seller list is null, for example before any data
		// is loaded.
		return (shopCart.cartEntity == null || shopCart.cartEntity
				.getSellersList() == null) ? 0 : shopCart.cartEntity.getSellersList().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View root, ViewGroup parent) {
		if (root == null) {
			root = inflater.inflate(R.layout.adapter_shop_cart, null);
			groupHolder = new GroupViewHolder();
			groupHolder.sellerName = (TextView) root.findViewById(R.id.tv_sellerName);
			groupHolder.selectImage = (ImageView) root.findViewById(R.id.iv_group);
			groupHolder.specialGroupLayout = (LinearLayout) root.findViewById(R.id.ll_special_group);
			root.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) root.getTag();
		}

		// currentSeller is also rebound on every call, so the click listener looks the seller up
		// again from the tag position.
		currentSeller = shopCart.cartEntity.getSellersList().get(groupPosition);
		setSelectIcon(groupHolder.selectImage, currentSeller.isSelect, groupPosition);
		groupHolder.sellerName.setText(currentSeller.getSellerName());
		// The separator layout is hidden only above the first seller.
		groupHolder.specialGroupLayout.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		
		groupHolder.selectImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips the seller's isSelect and copies the new value to every good's isBuy.
				// Selecting a seller therefore selects all its goods, and deselecting clears them
				// all.
				int p = (Integer) view.getTag();
				LogUitl.SystemOut("groupPosition = " + p);
				SellersList entity = shopCart.cartEntity.getSellersList().get(p);
				entity.isSelect = !entity.isSelect;
				LogUitl.SystemOut("isSelect 0= " + shopCart.cartEntity.getSellersList().get(p).isSelect);
				for (int i = 0; i < entity.getGoodsList().size(); i++) {
					shopCart.cartEntity.getSellersList().get(p).getGoodsList().get(i).setBuy(entity.isSelect);
				}
				LogUitl.SystemOut("isSelect 1= " + shopCart.cartEntity.getSellersList().get(p).isSelect);
				refreshTotal();
			}
		});
		
		return root;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, and these shift when goods or sellers are removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Looks up each row view once; this constructor runs only when a new child row is inflated.
	 */
	public class GoodsViewHolder {
		public RoundedImageView goodImage; // 产品图片
		public TextView goodName, priceText;
		public ImageView buyCheck; // 是否购买
		public LinearLayout infoLayout, editLayout; // 商品信息, 编辑商品数量
		public FrameLayout totalPriceLayout;
		public MyListViewButton addButton, minusButton; // 商品数量加减
		public TextView buyNumberText, childCountText, totalPriceText, shopNumberText;

		public GoodsViewHolder(View view) {
			goodImage = (RoundedImageView) view.findViewById(R.id.good_image);
			goodName = (TextView) view.findViewById(R.id.good_detail); // 商品名字
			priceText = (TextView) view.findViewById(R.id.price_text);
			buyCheck = (ImageView) view.findViewById(R.id.cb_isBuy);
			infoLayout = (LinearLayout) view.findViewById(R.id.lin_info);
			editLayout = (LinearLayout) view.findViewById(R.id.ll_edit_view);
			totalPriceLayout = (FrameLayout) view.findViewById(R.id.fl_totao_price);
			addButton = (MyListViewButton) view.findViewById(R.id.iv_add); // 加号
			minusButton = (MyListViewButton) view.findViewById(R.id.iv_min);// 减号
			buyNumberText = (TextView) view.findViewById(R.id.tv_buy_nums);
			childCountText = (TextView) view.findViewById(R.id.tv_child_count);
			totalPriceText = (TextView) view.findViewById(R.id.tv_total_price);
			shopNumberText = (TextView) view.findViewById(R.id.tv_shop_number);
		}

	}

	private class GroupViewHolder {
		public TextView sellerName;
		public ImageView selectImage;
		public LinearLayout specialGroupLayout;
	}

	@Override
	public void notifyDataSetChanged() {
		// refreshTotal and updateHandler both refresh through this method. Message 2 tells the
		// caller's handler the cart has no sellers, and the list is still notified afterwards.
		if (shopCart.cartEntity.getSellersList().size() == 0) {
			emptyHandler.sendEmptyMessage(2);
		}
		super.notifyDataSetChanged();
	}

}
