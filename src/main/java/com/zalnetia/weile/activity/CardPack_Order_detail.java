/*
 * Displays one card-pack order passed in the Intent as "order", together with a list-state flag
 * "state", and wires the actions available for it. onCreate finds the views; loadOrder then reads
 * both extras and, when the order exists, renderOrder fills the text, chooses visible rows and
 * images by the order's source, and attaches click handlers. Two values drive the screen.
 * orderState, from the Intent, decides between a pay button and a complaint icon.
 * order.getState(), from the entity, decides what the pay button passes to CardPack_pay. Complaint
 * screens are started for a result, and a result code of 200 is passed back to this screen's
 * caller before it finishes.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CardCombo;
import com.zalnetia.weile.entity.CardPackBuyEntity;
import com.zalnetia.weile.entity.CardPackOrderEntity;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.CardView;

public class CardPack_Order_detail extends BaseActivity {

	private Button btn_pay;
	private TextView tv_shopName;
	private TextView tv_price;
	private TextView tv_hint;
	private TextView tv_price_normal;
	private ImageView iv_cardComplaint;
	private TextView tv_name;
	private TextView tv_priceAndCount;
	private TextView tv_time;
	private TextView tv_youhui;
	private TextView tv_order;
	private TextView tv_price_totle;
	private TextView tv_num;
	private TextView tv_title;
	private TextView tv_youhui_hint;
	private CardView iv_card_image;
	private RelativeLayout rl_useTime;
	private RelativeLayout rl_shopName;
	private RelativeLayout rl_recharge, rl_introduce;
	private TextView tv_recharge_cardDeatil;
	/**
	 * Null until loadOrder runs. Every click listener reads it again at click time.
	 */
	private CardPackOrderEntity order;
	/**
	 * State of the list this screen was opened from, defaulting to 0. Only the value 5 is treated
	 * as the completed-order view.
	 */
	private int orderState;
	private boolean isInit = false;

	private void loadOrder() {

		order = (CardPackOrderEntity) getIntent().getSerializableExtra("order");
		orderState = getIntent().getIntExtra("state", 0);
		// Without an order nothing is rendered, so the views keep their layout defaults and no
		// listeners are attached.
		if (order == null)
			return;
		renderOrder();
	}

	private void renderOrder() {
		// The quantity is turned into a string by concatenation, so 3 becomes "3". The same
		// product string is shown both as the price and as the total.
		String price = StringUtils.multiply(order.getPrice(), order.getQuantity() + "");
		tv_shopName.setText(order.getMerchantName());
		tv_price_normal.setText("¥" + order.getCardValue());
		tv_price.setText("¥" + price);
		tv_priceAndCount.setText("¥" + order.getPrice() +"* "+order.getQuantity());
		tv_num.setText("共" + order.getQuantity() + "件商品");
		tv_youhui.setText(order.getDescription());
		tv_order.setText("微乐订单号 : " + order.getOrderId());
		tv_price_totle.setText("¥ " + price);
		// Source 4 and every source other than 4 and 5 show the card name under the
		// package-introduction label. Only source 5 shows the combo name and fills the recharge
		// detail with the card name and member number on two lines.
		if (order.getSource() != 4 && order.getSource() != 5) {
			tv_name.setText(order.getCardName());
			tv_youhui_hint.setText("套餐介绍");
		} else {
			if (order.getSource() == 4) {
				tv_name.setText(order.getCardName());
				tv_youhui_hint.setText("套餐介绍");
			} else {
				tv_name.setText(order.getComboName());
				tv_recharge_cardDeatil.setText(order.getCardName() + "\nNO . " + order.getMemberCardNo());
				tv_youhui_hint.setText("充入会员卡");
			}
		}
		// Any list state except 5 treats the order as awaiting payment: the pay button stays
		// visible and gets this click handler.
		if (orderState != 5) {
			tv_title.setText("待付款订单");
			btn_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CardCombo combo = null;
					CardPackBuyEntity entity = null;
					Intent intent = new Intent();
					// Source 5 builds a CardCombo and every other source builds a
					// CardPackBuyEntity, so exactly one of the two is non-null. The extras below
					// are chosen by that.
					if (order.getSource() == 5) {
						combo = new CardCombo();
						// The price string is parsed and scaled by 1000, so "12.5" becomes 12500.0
						// and is stored as "12500.0". parseDouble rejects a non-numeric price with
						// a NumberFormatException.
						combo.setPrice((Double.parseDouble(order.getPrice()) * 1000) + "");
						combo.setComboId(order.getCardId());
						combo.setComboName(order.getComboName());
					} else {
						entity = new CardPackBuyEntity();
						entity.setTitle(order.getMerchantName());
						entity.setCardName(order.getCardName());
						entity.setNormalPrice(order.getCardValue());
						entity.setPrice(order.getPrice());
						entity.setCount(order.getQuantity());
						entity.setCardUseNum(order.getAmount());
						String totlePrice = "0";
						String youhuiPrice = "0";
						// Both totals come from StringUtils arithmetic on price, face value and
						// quantity. If either call throws, both fall back to "0", so the pay
						// screen still receives values.
						try
						{
							totlePrice = StringUtils.multiply(order.getPrice(), order.getQuantity() + "");
							youhuiPrice = StringUtils.subtract(StringUtils.multiply(order.getCardValue(), order.getQuantity() + ""), totlePrice);

						}
						catch (Exception e)
						{
							totlePrice = "0";
							youhuiPrice = "0";
							e.printStackTrace();
						}
						entity.setTotlePrice(totlePrice);
						entity.setYouhuiPrice(youhuiPrice);
					}
					// Entity states 3 and 1 both open CardPack_pay with the same order, voucher
					// and "ispay" extras. Only state 3 also sets "defult": 3 plus the order's sys
					// price when syspay is enabled as "1", otherwise 2. REORDER_TO_FRONT brings an
					// existing CardPack_pay instance forward instead of stacking a new one.
					if (order.getState() == 3) {
						intent.setClass(CardPack_Order_detail.this, CardPack_pay.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("orderId", order.getOrderId());
						intent.putExtra("order", order);
						intent.putExtra("vouchersId", order.getVouchersId());
						intent.putExtra("vouchersMoney", order.getVouchersMoney());
						intent.putExtra("vouchersName", order.getVouchersName());
						intent.putExtra("ispay", true);

						if (order.getIsEnableSyspay().equals("1")) {
							intent.putExtra("defult", 3);
							intent.putExtra("alreadyPayLebi", order.getSysPrice());
						} else {
							intent.putExtra("defult", 2);
						}
						if (order.getSource() == 5 && combo != null) {
							intent.putExtra("combo", combo);
						} else if (entity != null) {
							intent.putExtra("data", entity);
						}
					} else if (order.getState() == 1) {
						intent.setClass(CardPack_Order_detail.this, CardPack_pay.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("orderId", order.getOrderId());
						intent.putExtra("order", order);
						intent.putExtra("vouchersId", order.getVouchersId());
						intent.putExtra("vouchersMoney", order.getVouchersMoney());
						intent.putExtra("vouchersName", order.getVouchersName());
						intent.putExtra("ispay", true);

						if (order.getSource() == 5 && combo != null) {
							intent.putExtra("combo", combo);
						} else if (entity != null) {
							intent.putExtra("data", entity);
						}
					}

					// These three extras are added whatever the entity state. The type string goes
					// through SafetyUitl.tryInt, with 0 as its default argument.
					intent.putExtra("orderType", order.getSource());
					intent.putExtra("cartType", SafetyUitl.tryInt(order.getType(), 0));
					intent.putExtra("shopname", order.getMerchantName());
					startActivity(intent);
				}
			});
		} else {
			btn_pay.setVisibility(View.GONE);
			tv_title.setText("已完成订单");
		}
		// Only source 1 shows the validity-date row. Sources 4 and 5 hide it and swap between the
		// introduction and recharge rows, and source 5 also relabels the pay button as recharge.
		// Other sources hide the date row and leave the two other rows as inflated.
		if (order.getSource() == 1) {
			tv_time.setText(order.getEffectiveDate());
			rl_useTime.setVisibility(View.VISIBLE);

			rl_recharge.setVisibility(View.GONE);
			rl_introduce.setVisibility(View.VISIBLE);

		} else {
			rl_useTime.setVisibility(View.GONE);
			if (order.getSource() == 4) {
				rl_recharge.setVisibility(View.GONE);
				rl_introduce.setVisibility(View.VISIBLE);
			} else if (order.getSource() == 5) {
				rl_recharge.setVisibility(View.VISIBLE);
				rl_introduce.setVisibility(View.GONE);
				btn_pay.setText("去充值");
			}
		}
		// A payment transaction number is appended below the order number only when its id is
		// non-empty. Type 2 labels it as Alipay, 5 as WeChat and 6 as UnionPay; any other type
		// appends nothing.
		if (!TextUtils.isEmpty(order.getOuterpayId())) {
			int paiType = Integer.parseInt(order.getOuterpayType());
			if (paiType == 2) {
				tv_order.append("\n");
				tv_order.append("支付宝交易号 : " + order.getOuterpayId());
			} else if (paiType == 5) {
				tv_order.append("\n");
				tv_order.append("微信交易号 : " + order.getOuterpayId());
			} else if (paiType == 6) {
				tv_order.append("\n");
				tv_order.append("银联交易号 : " + order.getOuterpayId());
			}
		}
		// The completion time is appended only when the entity state is 5, independent of the list
		// state in orderState.
		if (order.getState() == 5) {
			tv_order.append("\n");
			tv_order.append("成交时间 : " + order.getFinishTime());
		}
		// Sources 4 and 5 share the member-card background. Source 5 hides the hint and shows a
		// recharge label, while source 4 shows the face value taken from getAmount. Source 1 uses
		// the voucher background with an empty hint, and any other source leaves the card image as
		// inflated.
		if (order.getSource() == 4 || order.getSource() == 5) {
			iv_card_image.setVisibility(View.VISIBLE);
			if (order.getSource() == 5) {
				tv_hint.setVisibility(View.GONE);
				iv_card_image.setImageResource(R.drawable.huiyuancard_bg);
				tv_price_normal.setText("充值");
			} else {

				iv_card_image.setImageResource(R.drawable.huiyuancard_bg);
				tv_hint.setText("面值");
				tv_price_normal.setText("¥" + StringUtils.getAmout(order.getAmount()));
			}
		} else {
			if (order.getSource() == 1) {
				tv_hint.setText("");
				iv_card_image.setVisibility(View.VISIBLE);
				iv_card_image.setImageResource(R.drawable.daijinticket_bg);
			}
		}
		// The complaint icon appears only in the completed view. Complaint state 0 or 1 opens a
		// new complaint for this order id; any other state opens the cancel screen with the
		// existing complaint id. Both paths pass complaint type 2.
		if (orderState == 5) {
			iv_cardComplaint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (order.getComplaintState() == 1 || order.getComplaintState() == 0) {
						startComplaint(2, order.getOrderId());
					} else {
						startCancelComplaint(order.getComplaintId(), order.getComplaintState(), 2);

					}
				}
			});
			iv_cardComplaint.setVisibility(View.VISIBLE);
		} else {
			iv_cardComplaint.setVisibility(View.GONE);
		}
		// The isEmpty check comes first so that equals is never called on a null type. The shop
		// row is clickable only for merchant type "1", and a click does nothing when the merchant
		// id is empty.
		if (!TextUtils.isEmpty(order.getMerchantType()) && order.getMerchantType().equals("1")) {
			rl_shopName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(order.getMerchantId())) {
						Intent intent = new Intent(CardPack_Order_detail.this, LeShopDetailActivity.class);
						intent.putExtra("merchantId", order.getMerchantId());
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Must run before loadOrder, since renderOrder writes to every view field assigned here.
	 */
	private void initViews() {
		tv_youhui_hint = (TextView) findViewById(R.id.tv_youhui_hint);
		tv_shopName = (TextView) findViewById(R.id.tv_shopName);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		tv_price_normal = (TextView) findViewById(R.id.tv_price_normal);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_priceAndCount = (TextView) findViewById(R.id.tv_priceAndCount);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_youhui = (TextView) findViewById(R.id.tv_youhui);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_recharge_cardDeatil = (TextView) findViewById(R.id.tv_recharge_cardDeatil);
		tv_price_totle = (TextView) findViewById(R.id.tv_price_totle);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_title = (TextView) findViewById(R.id.title_text);
		iv_card_image = (CardView) findViewById(R.id.iv_card_image);
		iv_cardComplaint = (ImageView) findViewById(R.id.complaints_cart);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		rl_useTime = (RelativeLayout) findViewById(R.id.rl_useTime);
		rl_shopName = (RelativeLayout) findViewById(R.id.rl_shopName);
		rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
		rl_introduce = (RelativeLayout) findViewById(R.id.rl_introduce);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * 跳入申请投诉页面
	 */
	public void startComplaint(int complaintType, String complaintSource) {
		Intent intent = new Intent(CardPack_Order_detail.this, ComplaintsActivity.class);
		intent.putExtra("complaintSource", complaintSource);
		intent.putExtra("complaintType", complaintType);
		// Request code 0 is shared by both complaint screens. onActivityResult looks only at the
		// result code.
		startActivityForResult(intent, 0);

	}

	/*
	 * 跳入取消投诉页面
	 */
	public void startCancelComplaint(String complaintId, int complaintState, int complaintType) {
		Intent intent = new Intent(this, CancelComplaints.class);
		intent.putExtra("complaintState", complaintState);
		intent.putExtra("complaintId", complaintId);
		intent.putExtra("complaintType", complaintType);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 200 result from either complaint screen is forwarded as this activity's own result,
		// and the screen then closes so its caller can react.
		if (resultCode == 200) {
			this.setResult(200);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_order_detail);
		initViews();
		loadOrder();
	}

}
