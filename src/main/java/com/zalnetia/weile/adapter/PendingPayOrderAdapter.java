/*
 * Renders a user's orders as an expandable list: each group row shows one order's seller, its
 * total with the delivery fee, and a freight line, and each child row shows one item of that
 * order. The constructor's `type` picks which action buttons appear under the last item of each
 * order, while completed orders can give every item its own comment button. Buttons carry a group
 * position, an order id, a url or a {group, child} pair in their view tags, and onClick reads that
 * tag to call the hosting SpecialFragmetActivity together with the shared `handler`. That handler
 * re-enables clicked buttons, shows request results as toasts, and drops a finished order from
 * list_order before refreshing the list.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.Logistics;
import com.zalnetia.weile.activity.OrderActionHelper;
import com.zalnetia.weile.activity.SpecialFragmetActivity;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.SafetyUitl;

import java.util.List;

/**待支付订单*/
public class PendingPayOrderAdapter extends BaseExpandableListAdapter implements View.OnClickListener
{

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Kept by reference, not copied, so when the handler removes an order the caller's list
	 * changes too; the same list is also handed to the activity calls and to OrderActionHelper.
	 */
	private List<OrderList> list_order;

	/**
	 * The same object as `context`, cast in the constructor; every button action except logistics
	 * goes through it.
	 */
	private SpecialFragmetActivity completedOrder;

	/**
	 * orderEntity and goodsListEntity are scratch fields overwritten on each bind call, so they
	 * only hold the row most recently bound.
	 */
	private OrderList orderEntity;

	private GoodsListEntity goodsListEntity;

	/**
	 * The holders are likewise rebound on every getGroupView/getChildView call and mean nothing
	 * outside those methods.
	 */
	private GroupViewHolder groupViewHolder;

	private ChildViewHolder childViewHolder;

	/**
	 * Possible values of `type`; the default 0 matches none of them, so no action row is shown.
	 */
	public static final int PendingPay = 1;

	public static final int ToBeShip = 2;

	public static final int UponReceipt = 3;

	public static final int Completed = 4;

	private int type = 0;

	/**
	 * True only when the context's class simple name contains "UponReceiptOrderActivity"; then a
	 * successful order removal first opens the comment screen for that order.
	 */
	private boolean commentFalg = false;
	
	private ExpandableListView elv_pending_pay_order;

	public PendingPayOrderAdapter(Context context, List<OrderList> list_order,int type,ExpandableListView elv_pending_pay_order)
	{
		this.context = context;
		this.list_order = list_order;
		this.type = type;
		// The cast makes a SpecialFragmetActivity context a precondition; any other Context throws
		// ClassCastException here.
		this.completedOrder = (SpecialFragmetActivity)context;
		this.elv_pending_pay_order = elv_pending_pay_order;
		inflater = LayoutInflater.from(context);
		if(context.getClass().getSimpleName().contains("UponReceiptOrderActivity"))
		{
			commentFalg = true;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return list_order.get(groupPosition).getGoodsList().get(childPosition);
	}

	/**
	 * Ids are plain positions, so they shift when an order is removed; this is why hasStableIds
	 * returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return list_order.get(groupPosition).getGoodsList().size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return list_order.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return list_order.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// Views are inflated and looked up only for a fresh row; a recycled row already carries
		// its holder in its tag.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_pending_pay_order_group, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.tv_sellerName = (TextView)convertView.findViewById(R.id.tv_sellerName);
			groupViewHolder.tv_orderTotlePrice = (TextView)convertView.findViewById(R.id.tv_orderTotlePrice);
			groupViewHolder.tv_freight = (TextView)convertView.findViewById(R.id.tv_freight);
			groupViewHolder.view_title = convertView.findViewById(R.id.view_title);
			convertView.setTag(groupViewHolder);
		} else
		{
			groupViewHolder = (GroupViewHolder)convertView.getTag();
		}
		orderEntity = list_order.get(groupPosition);
		groupViewHolder.tv_sellerName.setText(orderEntity.getSellerName());
		// Example: an order price of 12.5 and a delivery fee string that converts to 6.0 display
		// as "¥18.50". The fee goes through SafetyUitl.trydouble with 0D as its fallback argument.
		groupViewHolder.tv_orderTotlePrice.setText("\u00a5" + String.format("%.2f", (orderEntity.getOrderTotlePrice() + SafetyUitl.trydouble(orderEntity.getDeliverFee(), 0D))));
		// The separator above the seller name appears on every group except the first.
		if(groupPosition != 0)
		{
			groupViewHolder.view_title.setVisibility(View.VISIBLE);
		} else
		{
			groupViewHolder.view_title.setVisibility(View.GONE);
		}
		// A fee that converts to exactly 0 shows the TheNationalPost text; any other fee is
		// inserted as its raw string into the pay_freight format.
		if(SafetyUitl.trydouble(orderEntity.getDeliverFee(), 0D) == 0D)
		{
			groupViewHolder.tv_freight.setText(R.string.TheNationalPost);
		} else
		{
			groupViewHolder.tv_freight.setText(context.getString(R.string.pay_freight, orderEntity.getDeliverFee()));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_pending_pay_order_child, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.iv_icon = new YdhImageView((ImageView)convertView.findViewById(R.id.iv_icon_special), R.drawable.non_pic_defaults2);
			childViewHolder.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
			childViewHolder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
			childViewHolder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
			childViewHolder.tv_itemdesc = (TextView)convertView.findViewById(R.id.tv_itemdesc);
			childViewHolder.btn_cancel_order = (Button)convertView.findViewById(R.id.btn_cancel_order);
			childViewHolder.ll_btn_layout = (LinearLayout)convertView.findViewById(R.id.ll_btn_layout);
			childViewHolder.btn_logistics = (Button)convertView.findViewById(R.id.btn_logistics);
			childViewHolder.btn_confirm = (Button)convertView.findViewById(R.id.btn_confirm);
			childViewHolder.btn_notify = (Button)convertView.findViewById(R.id.btn_notify);
			childViewHolder.btn_paynow = (Button)convertView.findViewById(R.id.btn_paynow);
			childViewHolder.btn_comment = (Button)convertView.findViewById(R.id.btn_comment);
			childViewHolder.btn_show = (Button)convertView.findViewById(R.id.btn_show);
			childViewHolder.line_id = convertView.findViewById(R.id.line_id);
			childViewHolder.tv_ordertime = (TextView)convertView.findViewById(R.id.tv_ordertime);
			childViewHolder.btn_additional_comment = (Button)convertView.findViewById(R.id.btn_additional_comment);
			convertView.setTag(childViewHolder);
		} else
		{
			childViewHolder = (ChildViewHolder)convertView.getTag();
		}
		goodsListEntity = list_order.get(groupPosition).getGoodsList().get(childPosition);
		childViewHolder.iv_icon.setImage(goodsListEntity.getIcon());
		childViewHolder.tv_desc.setText(goodsListEntity.getDesc());
		childViewHolder.tv_price.setText("价格: \u00a5" + String.format("%.2f", goodsListEntity.getPrice()));
		childViewHolder.tv_num.setText("数量:" + goodsListEntity.getNum());
		childViewHolder.tv_itemdesc.setText(goodsListEntity.getItemdesc());
		// The divider is reset first so a recycled row never keeps another row's divider; the
		// branches below turn it back on where it is needed.
		childViewHolder.line_id.setVisibility(View.GONE);
		// The action row is bound only on the last item of each order. Example: an order with 3
		// items gets buttons only on childPosition 2, and items 0 and 1 take the else branch.
		if((type != 0) && (childPosition == (list_order.get(groupPosition).getGoodsList().size() - 1)))
		{
			if(type == PendingPay)
			{ // 待支付订单
				childViewHolder.line_id.setVisibility(View.VISIBLE);
				childViewHolder.btn_paynow.setVisibility(View.VISIBLE);
				childViewHolder.btn_logistics.setVisibility(View.GONE);
				childViewHolder.btn_confirm.setVisibility(View.GONE);
				childViewHolder.btn_notify.setVisibility(View.GONE);
				childViewHolder.btn_comment.setVisibility(View.GONE);
				childViewHolder.btn_additional_comment.setVisibility(View.GONE);
				childViewHolder.btn_cancel_order.setVisibility(View.VISIBLE);
				childViewHolder.btn_cancel_order.setTag(groupPosition);
				childViewHolder.btn_paynow.setTag(groupPosition);
				childViewHolder.btn_paynow.setOnClickListener(this);
				childViewHolder.btn_cancel_order.setOnClickListener(this);
			} else if(type == ToBeShip)
			{ // 待发货订单
				// INVISIBLE keeps btn_show's space in the layout, whereas GONE would collapse it.
				childViewHolder.btn_show.setVisibility(View.INVISIBLE);
				childViewHolder.line_id.setVisibility(View.VISIBLE);
				childViewHolder.btn_paynow.setVisibility(View.GONE);
				childViewHolder.btn_logistics.setVisibility(View.GONE);
				childViewHolder.btn_confirm.setVisibility(View.GONE);
				// Orders whose getType() is 4 get no notify button; for other orders the button's
				// tag is the order id that onClick passes to requestCancel.
				if(list_order.get(groupPosition).getType() == 4)
				{
					childViewHolder.btn_notify.setVisibility(View.GONE);
				} else
				{
					childViewHolder.btn_notify.setVisibility(View.VISIBLE);
					childViewHolder.btn_notify.setTag(list_order.get(groupPosition).getOrderId());
				}
				childViewHolder.btn_comment.setVisibility(View.GONE);
				childViewHolder.btn_additional_comment.setVisibility(View.GONE);
				childViewHolder.btn_notify.setOnClickListener(this);
			} else if(type == UponReceipt)
			{ // 待收货订单
				childViewHolder.line_id.setVisibility(View.VISIBLE);
				childViewHolder.btn_paynow.setVisibility(View.GONE);
				childViewHolder.btn_additional_comment.setVisibility(View.GONE);
				if(list_order.get(groupPosition).getType() == 4)
				{
					childViewHolder.btn_show.setVisibility(View.INVISIBLE);
					childViewHolder.btn_logistics.setVisibility(View.GONE);
				} else
				{
					childViewHolder.btn_show.setVisibility(View.GONE);
					childViewHolder.btn_logistics.setVisibility(View.VISIBLE);
				}
				childViewHolder.btn_confirm.setVisibility(View.VISIBLE);
				childViewHolder.btn_notify.setVisibility(View.GONE);
				childViewHolder.btn_comment.setVisibility(View.GONE);
				// always reset the tag so a recycled view does not keep another order's url
				childViewHolder.btn_logistics.setTag(list_order.get(groupPosition).getUrl());
				childViewHolder.btn_logistics.setOnClickListener(this);
				childViewHolder.btn_confirm.setOnClickListener(this);
				// The group position in this tag is how onClick finds the order to confirm.
				childViewHolder.btn_confirm.setTag(groupPosition);
			}
			childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
			// The operate time appears only when it is non-empty; otherwise its view is hidden so
			// a recycled row shows no stale time.
			if(!TextUtils.isEmpty(list_order.get(groupPosition).getOperateTime()))
			{
				childViewHolder.tv_ordertime.setText(list_order.get(groupPosition).getOperateTime());
				childViewHolder.tv_ordertime.setVisibility(View.VISIBLE);
			} else
			{
				childViewHolder.tv_ordertime.setVisibility(View.GONE);
			}
		} else
		{
			// Every non-last item, and every item when type is 0, hides the whole action area.
			childViewHolder.ll_btn_layout.setVisibility(View.GONE);
			childViewHolder.tv_ordertime.setVisibility(View.GONE);
			childViewHolder.btn_show.setVisibility(View.GONE);
		}

		// This block runs after the one above and overrides it, so for completed orders any item,
		// not just the last, may show a comment button.
		if(type == Completed)
		{ // 已完成订单
			childViewHolder.btn_paynow.setVisibility(View.GONE);
			childViewHolder.btn_logistics.setVisibility(View.GONE);
			childViewHolder.btn_confirm.setVisibility(View.GONE);
			childViewHolder.btn_notify.setVisibility(View.GONE);
			childViewHolder.btn_comment.setVisibility(View.GONE);
			childViewHolder.btn_additional_comment.setVisibility(View.GONE);
			// For orders of type 4 the action area is hidden unless the item is still uncommented
			// ("0"), and then only the first-comment button is offered.
			if(list_order.get(groupPosition).getType() == 4)
			{
				childViewHolder.line_id.setVisibility(View.GONE);
				childViewHolder.ll_btn_layout.setVisibility(View.GONE);
				childViewHolder.tv_ordertime.setVisibility(View.GONE);
				if("0".equals(list_order.get(groupPosition).getGoodsList().get(childPosition).getIsComment()))
				{
					childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
					childViewHolder.line_id.setVisibility(View.VISIBLE);
					childViewHolder.btn_comment.setVisibility(View.VISIBLE);
					int[] groupPositionanChild = {groupPosition, childPosition};
					childViewHolder.btn_comment.setTag(groupPositionanChild);
					childViewHolder.btn_comment.setOnClickListener(this);
					childViewHolder.btn_show.setVisibility(View.INVISIBLE);
				}
			} else
			{
				// isComment drives the buttons: "0" shows comment, "1" shows additional comment,
				// and "2" shows neither.
				String isComment = list_order.get(groupPosition).getGoodsList().get(childPosition).getIsComment();
				if("0".equals(isComment))
				{// 从未追加
					childViewHolder.btn_additional_comment.setVisibility(View.GONE);
					childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
					childViewHolder.line_id.setVisibility(View.VISIBLE);
					childViewHolder.btn_comment.setVisibility(View.VISIBLE);
					int[] groupPositionanChild = {groupPosition, childPosition};
					childViewHolder.btn_comment.setTag(groupPositionanChild);
					childViewHolder.btn_comment.setOnClickListener(this);
					childViewHolder.btn_show.setVisibility(View.INVISIBLE);
				} else if("1".equals(isComment))
				{// 评论过，但没有追加
					childViewHolder.ll_btn_layout.setVisibility(View.VISIBLE);
					childViewHolder.line_id.setVisibility(View.VISIBLE);
					childViewHolder.btn_comment.setVisibility(View.GONE);
					childViewHolder.btn_additional_comment.setVisibility(View.VISIBLE);
					int[] groupPositionanChild = {groupPosition, childPosition};
					childViewHolder.btn_additional_comment.setTag(groupPositionanChild);
					childViewHolder.btn_additional_comment.setOnClickListener(this);
					childViewHolder.btn_show.setVisibility(View.INVISIBLE);
				} else if("2".equals(isComment))
				{// 已追加
					childViewHolder.btn_show.setVisibility(View.INVISIBLE);
					// For fully commented items the divider appears only under the order's last
					// item.
					if(childPosition != list_order.get(groupPosition).getGoodsList().size() - 1)
					{
						childViewHolder.line_id.setVisibility(View.GONE);
					} else
					{
						childViewHolder.line_id.setVisibility(View.VISIBLE);
					}
					childViewHolder.btn_comment.setVisibility(View.GONE);
					childViewHolder.btn_additional_comment.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		// The view is disabled at once and re-enabled 300 ms later by the handler, so a quick
		// second tap cannot start the same action twice.
		v.setClickable(false);
		switch(v.getId())
		{
			case R.id.btn_comment:
				int[] gc = (int[])v.getTag();
				// gc[0] is the group position and gc[1] the item index, both taken from the tag
				// set in getChildView.
				completedOrder.openComment(list_order.get(gc[0]), gc[1]);
				break;
			case R.id.btn_additional_comment:
				int[] add_com = (int[])v.getTag();
				completedOrder.openAdditionalComments(list_order.get(add_com[0]).getGoodsList().get(add_com[1]));
				break;
			case R.id.btn_logistics:
				String url = (String)v.getTag();
				// A null tag, meaning no url for this order, opens nothing.
				if(url != null)
				{
					Intent intent = new Intent(context, Logistics.class);
					// The url travels in the intent's type field, not as data or an extra.
					intent.setType(url);
					context.startActivity(intent);
				}
				break;
			case R.id.btn_confirm:
				int gPosition = (Integer)v.getTag();
				int orderType = list_order.get(gPosition).getType();
				// The order's own getType() is passed along, and the reply comes back through
				// `handler`.
				completedOrder.requestOrders(list_order, gPosition, orderType, handler);
				break;
			case R.id.btn_notify:
				String orderId = (String)v.getTag();
				LogUitl.SystemOut("orderId = " + orderId);
				completedOrder.requestCancel(orderId,handler);
				break;
			case R.id.btn_cancel_order:
				int gc_cancel = (Integer)v.getTag();
				// A new helper is built on every click, given the activity and the shared list;
				// the cancel dialog receives the group position.
				new OrderActionHelper(completedOrder, list_order).showCancelDialog(gc_cancel,handler);
				break;
			case R.id.btn_paynow:
				int groupPosition = (Integer)v.getTag();
				completedOrder.openOrderPayment(groupPosition, list_order);
				break;
			default:
				break;
		}
		// re-enable the clicked view after a short delay
		Message msg = new Message();
		// arg1 = Integer.MAX_VALUE marks this as the re-enable message, apart from request
		// replies; it is sent after every click, including ids that match no case.
		msg.arg1 = Integer.MAX_VALUE;
		msg.obj = v;
		handler.sendMessageDelayed(msg, 300);
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the adapter.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// The re-enable and network-failure checks come first, because those messages carry no
			// YDHData in obj.
			if(msg.arg1 == Integer.MAX_VALUE)
			{
				((View)msg.obj).setClickable(true);
				return;
			} else if(RequestCode.getName("NetworkAnomaly") == msg.what)
			{
				MyToast.showToast(context, "连接网络失败");
				return;
			}
			YDHData result = (YDHData)msg.obj;
			// arg1 10 marks the reply to the notify request; success shows a fixed toast and
			// anything else shows the server's message.
			if(msg.arg1 == 10)
			{
				if(RequestCode.getName("RequestSuccess") == msg.what)
				{
					MyToast.showToast(context, "提醒卖家发货成功");
				} else
				{
					MyToast.showToast(context, result.getMsg());
				}
			} else if(RequestCode.getName("RequestSuccess") == msg.what)
			{
				// On result code 0, objString is the id of the order to drop. Example: orders [A,
				// B, C] with objString "B" give mark 1, so B is removed and the list redraws with
				// A and C.
				if(result.getResultCode() == 0)
				{
					String orderId = result.getObjString();
					int mark = -1;
					for(int i=0;i<list_order.size();i++)
					{
						if(orderId.equals(list_order.get(i).getOrderId()))
						{
							mark = i;
							break;
						}
					}
					// An id not in the list leaves everything unchanged.
					if(mark < 0)
					{
						return;
					}
					if(commentFalg)
					{// 完成评论
						// Must run before the remove below, because it reads list_order.get(mark);
						// 9999 is passed as the item index.
						completedOrder.openComment(list_order.get(mark), 9999);
					}
					list_order.remove(mark);
					notifyDataSetChanged();
					return;
				} else
				{
					MyToast.showToast(context, result.getMsg());
				}
			}
		}
	};

	/**
	 * Caches the child row's views; it is stored in the row's tag and reused when the row is
	 * recycled.
	 */
	public class ChildViewHolder
	{
		public YdhImageView iv_icon;
		public TextView tv_desc;
		public TextView tv_price;
		public TextView tv_num;
		public TextView tv_itemdesc;
		public Button btn_cancel_order;
		public LinearLayout ll_btn_layout;
		public Button btn_logistics;
		public Button btn_confirm;
		public Button btn_item_comment;
		public Button btn_notify;
		public Button btn_paynow;
		public Button btn_comment;
		public Button btn_show;
		public View line_id;
		public TextView tv_ordertime;
		public Button btn_additional_comment;// 追加评论按钮
	}

	/**
	 * Caches the group row's views in the same way.
	 */
	private class GroupViewHolder
	{
		public TextView tv_sellerName;
		public TextView tv_orderTotlePrice;
		public TextView tv_freight;
		public View view_title;
	}
}
