/*
 * Shows a paged list of card-pack orders and lets the user go on to pay for unfinished ones.
 * loadPage sets the state to 202 and asks CardPackRequestUtil for one page, filtered by orderType,
 * with this fragment's handler as the reply target. The handler from createHandler takes the
 * reply, sets loadState, passes any returned object to onDataLoaded, refreshes the adapter and
 * calls updateViews. bindItem fills each row from a CardPackOrderEntity, choosing labels and
 * images by the order's source, type and state. For orders in state 1 or 3 it builds an Intent to
 * CardPack_pay.
 */
package com.zalnetia.weile.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_pay;
import com.zalnetia.weile.entity.CardCombo;
import com.zalnetia.weile.entity.CardPackBuyEntity;
import com.zalnetia.weile.entity.CardPackOrderEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.ViewHolder;

/**
 * Android re-creates fragments through the public no-argument constructor; the order type is kept
 * in the arguments and read back in onCreate, so a restored instance keeps it.
 */
@SuppressLint("ValidFragment")
public class CardPackOrderListFragment extends BaseListFragment<CardPackOrderEntity> {

	/**查询订单列表时使用的订单类型*/
	private int orderType;

	public CardPackOrderListFragment() {

	}
	/**
	 * setArguments must run before getArguments here, because putInt writes into the Bundle that
	 * has just been attached.
	 */
	public CardPackOrderListFragment(int type) {
		this.orderType = type;
		setArguments(new Bundle());
		getArguments().putInt("orderType", type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// getInt returns 0 when the key is absent, so an instance made without arguments
			// queries with order type 0.
			orderType = getArguments().getInt("orderType");
		}
	}

	@Override
	public void loadPage(int index, int size) {
		setState(202);
		CardPackRequestUtil.searchMerchantCardOrderList(index, size, orderType, handler);
	}

	@Override
	public void bindItem(ViewHolder holder, final CardPackOrderEntity entity, int position) {
		holder.setText(R.id.tv_shopName, entity.getMerchantName());
		// Row total is unit price times quantity, with both passed to StringUtils.multiply as
		// strings; the quantity is turned into text by concatenation.
		holder.setText(R.id.tv_price,"¥ "+ StringUtils.multiply(entity.getPrice(),entity.getQuantity()+""));
		
		holder.setText(R.id.tv_name, entity.getCardName());
		//单价x数量
		holder.setText(R.id.tv_priceAndCount, "¥"+entity.getPrice()+"x"+entity.getQuantity());
		holder.setText(R.id.num_tv, "共"+entity.getQuantity()+"件商品");
		
		if (entity.getState() == 1) {
			holder.setText(R.id.tv_state, "交易中");
		}else if (entity.getState() == 2) {
			holder.setText(R.id.tv_state, "已取消交易");
		}else if (entity.getState() == 3) {
			holder.setText(R.id.tv_state, "交易中");
		}else if (entity.getState() == 4) {
			holder.setText(R.id.tv_state, "交易中");
		}else if (entity.getState() == 5) {
			holder.setText(R.id.tv_state, "交易完成");
		}

		// Source 3 rows show a top-up label and button. Source 2 rows label the amount as a count
		// when type is "1" and as a face value when type is "2". Other sources show the card value
		// with an empty hint.
		if (entity.getSource()==2||entity.getSource()==3) {
			if(entity.getSource()==3){
				holder.setVisibility(R.id.tv_hint, View.GONE);
				holder.setText(R.id.tv_price_normal, "充值");
				holder.setText(R.id.btn_pay, "去充值");
			}else{
				holder.setVisibility(R.id.tv_hint, View.VISIBLE);
				holder.setText(R.id.btn_pay, "去付款");
				if (entity.getType().equals("1")) {//计次
					holder.setText(R.id.tv_hint, "计次");
					holder.setText(R.id.tv_price_normal, entity.getAmount()+" 次");//计次值
				}else if(entity.getType().equals("2")){//面值
					holder.setText(R.id.tv_hint, "面值");
					holder.setText(R.id.tv_price_normal, "¥"+StringUtils.getAmout(entity.getAmount()));
				}
			}
		}else {
			holder.setText(R.id.tv_hint, "");
			holder.setText(R.id.btn_pay, "去付款");
			holder.setText(R.id.tv_price_normal, "¥"+entity.getCardValue());//卡值
		}

		holder.setTag(R.id.btn_canel, entity.getOrderId());
		holder.setText(R.id.tv_time, entity.getCreateTime());
		// State 5 hides both action buttons and attaches no listeners. Every other state shows
		// them and rebinds the click handlers.
		if(entity.getState()==5){
			holder.setVisibility(R.id.btn_canel, View.GONE);
			holder.setVisibility(R.id.btn_pay, View.GONE);
		}else{
			holder.setVisibility(R.id.btn_canel, View.VISIBLE);
			holder.setVisibility(R.id.btn_pay, View.VISIBLE);
			// 取消订单按钮
			holder.setOnClickListener(R.id.btn_canel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();
				}
			});
			// 付款
			holder.setTag(R.id.btn_pay, entity);
			// The handler reads the order back from the view tag, not from the captured entity, so
			// it acts on the entity the row was bound with most recently.
			holder.setOnClickListener(R.id.btn_pay, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CardPackOrderEntity order = (CardPackOrderEntity) v.getTag();
					CardPackBuyEntity packEntity = null;
					CardCombo combo = null;
					if (order!=null) {
						Intent intent = new Intent();
						// Source 3 orders are sent to payment as a CardCombo. All other sources
						// are sent as a CardPackBuyEntity.
						if (order.getSource()==3) {
							combo = new CardCombo();
							// The price is parsed as a double, multiplied by 1000 and stored as
							// text. For example, "1.5" becomes "1500.0". A price that does not
							// parse throws NumberFormatException.
							combo.setPrice(Double.parseDouble(order.getPrice())*1000+"");
							combo.setComboName(order.getComboName());
							combo.setComboId(order.getCardId());
						}else {
							packEntity = new CardPackBuyEntity();
							packEntity.setTitle(order.getMerchantName());
							packEntity.setCardName(order.getCardName());
							packEntity.setNormalPrice(order.getCardValue());
							packEntity.setPrice(order.getPrice());
							packEntity.setCount(order.getQuantity());
							String totlePrice = StringUtils.multiply(order.getPrice(),order.getQuantity()+"");
							// The discount is card value times quantity minus the paid total. For
							// example, card value 100, price 80 and quantity 2 give 200 − 160 =
							// 40.
							String subtract = StringUtils.subtract(StringUtils.multiply(order.getCardValue(), order.getQuantity()+""), totlePrice);
							packEntity.setTotlePrice(totlePrice+"");
							packEntity.setYouhuiPrice(subtract+"");
							packEntity.setCardUseNum(order.getAmount());
						}
						// Only states 3 and 1 set a target class. State 3 also passes "defult" = 3
						// and the already-paid amount from getSysPrice.
						if(order.getState()==3){
							intent.setClass(context, CardPack_pay.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("orderId", order.getOrderId());
							intent.putExtra("order", order);
							intent.putExtra("defult", 3);
							intent.putExtra("alreadyPayLebi", order.getSysPrice());//已支付的乐币
							intent.putExtra("vouchersId",order.getVouchersId());
							intent.putExtra("vouchersMoney",order.getVouchersMoney());
							intent.putExtra("vouchersName",order.getVouchersName());
							if (order.getSource()==3 && combo!=null) {
								intent.putExtra("combo", combo);
							}else {
								if(packEntity	!=null){
									intent.putExtra("data", packEntity);
								}
							} 
						}else if (order.getState() == 1) {
							intent.setClass(context, CardPack_pay.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("orderId", order.getOrderId());
							intent.putExtra("order", order);
							intent.putExtra("vouchersId",order.getVouchersId());
							intent.putExtra("vouchersMoney",order.getVouchersMoney());
							intent.putExtra("vouchersName",order.getVouchersName());
							if (order.getSource()==3 && combo!=null) {
								intent.putExtra("combo", combo);
							}else {
								if(packEntity	!=null){
									intent.putExtra("data", packEntity);
								}
							}
						}
						intent.putExtra("orderType", order.getSource());
						intent.putExtra("cartType", SafetyUitl.tryInt(order.getType()));
						intent.putExtra("shopname", order.getMerchantName());
						// For any other state the Intent has no component, so nothing is started,
						// even though the extras above have been added.
						if (intent.getComponent() != null) {
							context.startActivity(intent);
						}
					}
				}
			});
		}
		holder.setTag(R.id.rl_title, entity);
		holder.setOnClickListener(R.id.rl_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getTag()!=null){
					CardPackOrderEntity order = (CardPackOrderEntity) v.getTag();
				}
			}
		});
		// Sources 2 and 3 use the stored-value card background. Source 1 uses the voucher
		// background, in the same iv_card_image view. In both branches iv_ticket_image is hidden.
		if(entity.getSource()==2||entity.getSource()==3){
			holder.setVisibility(R.id.iv_card_image, View.VISIBLE);
			holder.setVisibility(R.id.iv_ticket_image, View.GONE);
			holder.setImageResource(R.id.iv_card_image, R.drawable.chuzhicard_bg);
		}else if (entity.getSource()==1) {
			holder.setVisibility(R.id.iv_card_image, View.VISIBLE);
			holder.setVisibility(R.id.iv_ticket_image, View.GONE);
			holder.setImageResource(R.id.iv_card_image, R.drawable.daijinticket_bg);
		}
	}

	@Override
	public Handler createHandler() {
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Pull-to-refresh is completed for every message before its code is examined.
				if (refreshListView!=null) {
					refreshListView.onRefreshComplete();
				}
				switch (msg.what) {
				case 901:
					loadState=201;
					// A 901 message with a null obj still sets loadState to 201 but leaves the
					// list data unchanged.
					if (msg.obj!=null) {
						onDataLoaded(msg.obj);
						adapter.notifyDataSetChanged();
					}
					break;
				case 902:
					loadState=205;
					break;
				case 903:
					loadState=204;
					break;
				default:
					break;
				}
				// updateViews runs for every message, including codes the switch does not handle,
				// which keep the previous loadState.
				updateViews();
			}
		};
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.cardpack_order_list_item;
	}
}
