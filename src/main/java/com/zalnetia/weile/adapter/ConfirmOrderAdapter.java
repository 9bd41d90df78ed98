/*
 * Shows a confirm-order screen as an expandable list with one group per shop-cart entry (seller
 * name, total count, total price) and one child row per group, which holds a nested ListView of
 * that seller's goods. The constructor computes each entry's totals first so the group rows can
 * read them. The child row's footer lets the user enter a leave message through a centred popup,
 * which dims the host window while shown. The message is written back into the matching
 * ShopCartEntity, and the dim is undone in onDismiss.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.GoodEntity;
import com.zalnetia.weile.entity.ShopCartEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.system.PopupWindowUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Also acts as the dismiss listener for every leave-message popup it opens, so one onDismiss
 * restores the window alpha for all of them.
 */
public class ConfirmOrderAdapter extends BaseExpandableListAdapter implements PopupWindow.OnDismissListener{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ShopCartEntity> list_shopCart;
	/**
	 * Holder fields are reassigned on each getGroupView/getChildView call and only hold the row
	 * being bound at that moment.
	 */
	private GroupViewHolder groupViewHolder;
	private ChildViewHolder childViewHolder;
	private ExpandableListView elv_orders;
	private ShopCartEntity shopCartEntity;
	
	/**
	 * The context is later cast to Activity to dim its window, so it must be an Activity.
	 */
	public ConfirmOrderAdapter(Context context, ArrayList<ShopCartEntity> list_shopCart, ExpandableListView elv_orders){
		this.context = context;
		this.list_shopCart = list_shopCart;
		// Totals are computed once here, on the caller's entities, before any row is drawn. Later
		// changes to a goods list are not reflected in the group row unless these calculate
		// methods run again.
		for (int i = 0; i < list_shopCart.size(); i++) {
			list_shopCart.get(i).calculateTotalNum();
			list_shopCart.get(i).calculateTotalPrice();
		}
		this.elv_orders = elv_orders;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only childPosition 0 is ever requested because getChildrenCount is 1, so this returns
		// the first good of the group.
		return list_shopCart.get(groupPosition).getGoodsList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child row; that row shows all of the group's goods in its own
		// ListView.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list_shopCart.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list_shopCart.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_confirm_order, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.rl_order = (RelativeLayout) convertView.findViewById(R.id.rl_order);
			groupViewHolder.tv_sellerName = (TextView) convertView.findViewById(R.id.tv_sellerName);
			groupViewHolder.tv_orderTotleNum = (TextView) convertView.findViewById(R.id.tv_orderTotleNum);
			groupViewHolder.tv_orderTotlePrice = (TextView) convertView.findViewById(R.id.tv_orderTotlePrice);
			groupViewHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// Totals are read here, so they must already have been calculated by the constructor.
		shopCartEntity = list_shopCart.get(groupPosition);
		groupViewHolder.tv_sellerName.setText(shopCartEntity.getSellerName());
		groupViewHolder.tv_orderTotleNum.setText("共" + shopCartEntity.getTotalNum() + "件");
		groupViewHolder.tv_orderTotlePrice.setText("￥" + shopCartEntity.getTotalPrice());
        // The expanded state picks a matching pair of background and arrow drawables; both
        // branches set both views, so recycled rows never keep the other state's look.
        if (isExpanded) {  
            groupViewHolder.rl_order.setBackgroundResource(R.drawable.elv_group_bg_expansion);
            groupViewHolder.iv_arrow.setBackgroundResource(R.drawable.arrow_down_1);
        } else {  
        	groupViewHolder.rl_order.setBackgroundResource(R.drawable.elv_group_bg_unexpansion);
        	groupViewHolder.iv_arrow.setBackgroundResource(R.drawable.arrow_right);
        }
        
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The footer and the delivery-mode listener are only set up when a new view is inflated.
		// The leave-message listener and the goods adapter are bound to this group on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_confirm_order_listview, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.lv_goods = (ListView) convertView.findViewById(R.id.lv_goods);
			View footerView = inflater.inflate(R.layout.foot_confirm_order_goods_list, null);
			// The footer is added only when the view is first inflated, so a recycled child row
			// keeps a single footer instead of gaining another each time it is bound.
			childViewHolder.lv_goods.addFooterView(footerView);
			RelativeLayout rl_delivery_mode = (RelativeLayout) footerView.findViewById(R.id.rl_delivery_mode);
			rl_delivery_mode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			childViewHolder.tv_leave_message = (TextView) footerView.findViewById(R.id.tv_leave_message);
			childViewHolder.rl_leave_message = (RelativeLayout) footerView.findViewById(R.id.rl_leave_message);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// A local copy is captured because the childViewHolder field is overwritten on later
		// calls. The listener must keep pointing at this row's TextView.
		final TextView tv_leave_message = childViewHolder.tv_leave_message;
		childViewHolder.rl_leave_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createLeaveMessagePopupWindow(tv_leave_message, groupPosition);
			}
		});
		// A new goods adapter is created on every bind, so a recycled row always shows the goods
		// of the group now at groupPosition.
		GoodsListViewAdapter adapter = new GoodsListViewAdapter(list_shopCart.get(groupPosition).getGoodsList());
		childViewHolder.lv_goods.setAdapter(adapter);
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public class ChildViewHolder {
		public ListView lv_goods;
		public TextView tv_leave_message;
		public RelativeLayout rl_leave_message;
	}
	
	private class GroupViewHolder {
		public RelativeLayout rl_order;
		public TextView tv_sellerName;
		public TextView tv_orderTotleNum;
		public TextView tv_orderTotlePrice;
		public ImageView iv_arrow;
		/**
		 * orderId is not read anywhere in this adapter.
		 */
		public String orderId;
	}
	
	/**
	 * Lists one seller's goods inside a child row and uses the outer adapter's inflater.
	 */
	private class GoodsListViewAdapter extends BaseAdapter{
		
		private ArrayList<GoodEntity> list_goods;
		private ViewHolder viewHolder;
		private GoodEntity goodEntiy;
		
		public GoodsListViewAdapter(ArrayList<GoodEntity> list_goods){
			this.list_goods = list_goods;
		}
		@Override
		public int getCount() {
			return list_goods.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up once per inflated row and cached in the tag, then reused for
			// recycled rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_confirm_order_goods_list, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_icon = new YdhImageView((ImageView) convertView.findViewById(R.id.iv_icon_special),
						R.drawable.non_pic_defaults);
				viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				viewHolder.tv_itemdesc = (TextView) convertView.findViewById(R.id.tv_itemdesc);
				viewHolder.tv_totlePrice = (TextView) convertView.findViewById(R.id.tv_totlePrice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			goodEntiy = list_goods.get(position);
			viewHolder.iv_icon.setImage(goodEntiy.getIcon());
			viewHolder.tv_desc.setText(goodEntiy.getDesc());
			viewHolder.tv_price.setText("价格: ￥" + goodEntiy.getPrice());
			viewHolder.tv_num.setText("数量" + ":" + goodEntiy.getGoodsCount());
			viewHolder.tv_itemdesc.setText(goodEntiy.getItemDesc());
			// The line total uses BigDecimal from the price's string form to avoid binary
			// rounding. For example, price 19.9 and count 3 give "19.9" × 3 = 59.7, shown as
			// "￥59.7"; toPlainString keeps it out of exponent notation.
			BigDecimal totalPrice = new BigDecimal(String.valueOf(goodEntiy.getPrice()))
					.multiply(BigDecimal.valueOf(Integer.valueOf(goodEntiy.getGoodsCount())));
			viewHolder.tv_totlePrice.setText("￥" + totalPrice.toPlainString());
			return convertView;
		}
		
		private class ViewHolder {
			public TextView tv_desc;
			public TextView tv_price;
			public TextView tv_totlePrice;
			public TextView tv_num;
			public TextView tv_itemdesc;
			public YdhImageView iv_icon;
			
		}
		
	}
	
	/**
	 * Dims the activity window to half opacity, then shows a focusable popup centred over the
	 * expandable list. OK copies the typed text into the footer TextView and into the group's
	 * ShopCartEntity. Cancel only closes the popup. Both paths dismiss the popup, which triggers
	 * onDismiss.
	 */
	private void createLeaveMessagePopupWindow(final TextView tv_leave_message, final int groupPosition){
		Window mWindow = ((Activity)context).getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Alpha 0.5 dims the whole activity behind the popup until onDismiss sets it back to 1.0.
		lp.alpha = 0.5f;
		mWindow.setAttributes(lp);
	    View view = inflater.inflate(R.layout.pop_leave_message, null);
	    final PopupWindow mPopupWindow = new PopupWindow(view,
	        		PopupWindowUtil.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
	    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	    // Focus is required so the EditText in the popup can receive keyboard input.
	    mPopupWindow.setFocusable(true);
	    mPopupWindow.setOnDismissListener(this);
	    mPopupWindow.setAnimationStyle(R.style.shop_cart_popwindow);
	    mPopupWindow.setOutsideTouchable(false);
	    mPopupWindow.showAtLocation(elv_orders, Gravity.CENTER, 0, 0);
	    // The layout is inflated fresh per call, so the EditText starts empty each time and does
	    // not show the previously saved message.
	    mPopupWindow.update();
	    final EditText et_leave_message = (EditText) view.findViewById(R.id.et_leave_message);
	    Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
	    btn_ok.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String leave_msg = et_leave_message.getText().toString();
			tv_leave_message.setText(leave_msg);
			// groupPosition was captured when the row was bound, so the message goes to the entity
			// at that index in list_shopCart.
			list_shopCart.get(groupPosition).setLeaveMessage(leave_msg);
			mPopupWindow.dismiss();
		}
	});
	    Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
	    btn_cancle.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
		}
	});
	}

	@Override
	public void onDismiss() {
		// Runs for both OK and cancel, because each calls dismiss, and restores full window
		// opacity.
		Window mWindow = ((Activity)context).getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.alpha = 1.0f;
		mWindow.setAttributes(lp);
		
	}
}
