/*
 * Shows one order's details as a ListView whose adapter lists the goods, with address, logistics,
 * buyer message and order-info views stacked around them as headers and footers. onCreate sets the
 * layout, then loadData unpacks the order, address, order list and "Tag" extras and computes the
 * total, and setupViews picks the screen variant from the tag and builds the list. The tag decides
 * the title, which headers and footers appear and what the bottom button does. The button's server
 * replies arrive on messageHandler. For orders awaiting receipt, a CountDownTimer counts down to
 * automatic confirmation and is cancelled in onDestroy.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.OrderDetailAdapter;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.fragment.AddressFragment;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.TimerUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 待发货订单详情Activity
 */

public class ToBeShipOrderDetailActivity extends SpecialFragmetActivity
		implements AddressFragment.OnAddressSelectedListener {

	private TextView titleView; // 标题栏
	private TextView weileOrderIdView; // 微乐订单号
	private TextView logisticsOrderIdView; // 物流公司订单号
	private TextView alipayOrderIdView; // 支付宝订单号
	private TextView orderTimeView; // 订单日期
	public TextView totalPriceView; // 总价
	private TextView refundView; // 已退款
	private TextView confirmTimeView;

	private ListView orderListView; // 订单列表,该Activity所有View需初始化之后在添加到该listView
	private Button actionButton; // 底部提醒发货/确认收货按钮
	private Button logisticsButton; // 查看物流按钮
	private RelativeLayout statusLayout;
	private ImageButton backButton;

	/**
	 * Comes from the "Tag" extra and must be non-null, since loadData and setupViews call methods
	 * on it directly.
	 */
	public String tag; // 判断进入哪个Activity
	private int groupPosition; // 选择的页位置
	private String totalPrice; // 总价
	private OrderDetailAdapter goodsAdapter; // 商品项适配器
	private List<GoodsListEntity> goodsList; // 商品列表
	private DeliveryAddressEntity deliveryAddress; // 地址
	/**
	 * Created only when startCountDown gets a positive duration, otherwise it stays null, which
	 * onDestroy checks.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * A fee of exactly zero reads as free shipping. Coloring from index 4 skips "快递" and its two
	 * spaces, so for a fee of 8 only the "¥" and the amount are highlighted.
	 */
	private void addFreightFooter(double deliverFee) {
		View freightView = (LayoutInflater.from(this)).inflate(
				R.layout.order_freight_layout, null);
		TextView tvFreight = (TextView) freightView
				.findViewById(R.id.tv_freight);
		tvFreight.setText(deliverFee == 0D ? "快递  包邮" : "快递  ¥"
				+ StringUtils.customizeOp(deliverFee));

		StringUtils.setTextColor(tvFreight, 4, tvFreight.length(),
				getResources().getColor(R.color.oldtitle_bg));
		orderListView.addFooterView(freightView);
	}

	/**
	 * The buyer message header is added only when type is 0 and the message is non-empty. The 10dp
	 * spacer header is added in every case.
	 */
	private void addBuyerMessageHeader(String buyerMessage, int type) {
		if (type == 0) {
			View bmsgView = LayoutInflater.from(this).inflate(
					R.layout.order_buyer_message, null);
			bmsgView.setOnClickListener(null);
			if (!TextUtils.isEmpty(buyerMessage)) {
				((TextView) bmsgView.findViewById(R.id.order_tv_message))
						.setText("" + buyerMessage);
				orderListView.addHeaderView(bmsgView);
			}
		}
		TextView footer = new TextView(this);
		footer.setHeight(ScreenUtil.dip2px(10));
		footer.setOnClickListener(null);
		orderListView.addHeaderView(footer);
	}

	/**
	 * Does nothing for order type 4. With finishType 0 and a non-empty leave time it adds the
	 * logistics header and starts the auto-confirm countdown. Otherwise it always adds the
	 * order-info footer, the address header and the buyer-message header. It runs before
	 * setupViews sets the adapter.
	 */
	public void addOrderInfoViews(int finishType) {
		if (selectedOrder.getType() != 4) {
			// type 0 待收货订单，需要地址,物流,订单信息
			// type 1 已完成,已退款订单，需要地址,订单信息
			if (finishType == 0) {
				if (!TextUtils.isEmpty(selectedOrder.getLeaveTime())) {
					View logisticsOrderIdLayout = LayoutInflater.from(this)
							.inflate(R.layout.include_logistics_detail, null);
					logisticsOrderIdLayout.setOnClickListener(null);
					orderListView.addHeaderView(logisticsOrderIdLayout);

					logisticsOrderIdView = (TextView) logisticsOrderIdLayout
							.findViewById(R.id.tv_logistics_order_id);
					confirmTimeView = (TextView) logisticsOrderIdLayout
							.findViewById(R.id.tv_confirmGoods_time);
					if (TextUtils.isEmpty(selectedOrder.getCompanyName())
							|| TextUtils.isEmpty(selectedOrder
									.getDeliverOrder())) {
						logisticsOrderIdView.setVisibility(View.GONE);
					} else {
						logisticsOrderIdView.setText(selectedOrder
								.getCompanyName()
								+ " ( 编号："
								+ selectedOrder.getDeliverOrder() + " ) ");
					}

					// Works in seconds: elapsed is now minus the first order's time, and the
					// remaining time is leaveTime minus elapsed. For example, leaveTime 604800
					// with 4800 elapsed passes 600000. The leave time must parse as a long.
					long currentTime = DateUtil.getCurrentDate() / 1000;
					long currenttime = currentTime - orderList.get(0).getTime();
					startCountDown(Long.parseLong(selectedOrder.getLeaveTime()) - currenttime);
				}

			}
			// 订单信息
			View orderInfoLayout = LayoutInflater.from(this).inflate(
					R.layout.include_order_detail, null);
			orderInfoLayout.setOnClickListener(null);
			orderListView.addFooterView(orderInfoLayout); // 设置订单信息
			weileOrderIdView = (TextView) orderInfoLayout
					.findViewById(R.id.tv_weile_order_id);
			alipayOrderIdView = (TextView) orderInfoLayout
					.findViewById(R.id.tv_alipay_order_id);
			orderTimeView = (TextView) orderInfoLayout.findViewById(R.id.tv_time);
			if (TextUtils.isEmpty(selectedOrder.getOrderId())) {
				weileOrderIdView.setVisibility(View.GONE);
			} else {
				// append adds the id after the label text already in the layout rather than
				// replacing it.
				weileOrderIdView.append(selectedOrder.getOrderId());
				weileOrderIdView.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(selectedOrder.getOutpayId())) {
				alipayOrderIdView.setVisibility(View.GONE);
			} else {
				// The payment account type picks the label: 2 or 3 Alipay, 4 or 5 WeChat, 6 or 7
				// UnionPay. Any other value keeps the layout's own text before the trade number is
				// appended. The type must be numeric or parseInt throws.
				final int type = Integer.parseInt(selectedOrder
						.getPayAccountType());
				if (type == 2 || type == 3) {
					alipayOrderIdView.setText("支付宝交易号 : ");
				}
				if (type == 4 || type == 5) {
					alipayOrderIdView.setText("微信交易号 : ");
				}
				if (type == 6 || type == 7) {
					alipayOrderIdView.setText("银联交易号 : ");
				}

				alipayOrderIdView.append(selectedOrder.getOutpayId());
				alipayOrderIdView.setVisibility(View.VISIBLE);
			}
			// 日期
			if (!TextUtils.isEmpty(selectedOrder.getOperateTime())) {
				orderTimeView.append(selectedOrder.getOperateTime());
			} else {
				orderTimeView.setVisibility(View.GONE);
			}
			View addressViewLayout = LayoutInflater.from(this).inflate(
					R.layout.address_fragment, null);
			addressViewLayout.setOnClickListener(null);
			// A non-touchable address fragment without its button shows deliveryAddress in cached
			// mode, inside the container with id content.
			AddressFragment addressFragment = new AddressFragment();
			addressFragment.selectedAddress = deliveryAddress;
			addressFragment.cached = true;
			addressFragment.setTouchEnabled(false);
			addressFragment.setShowButton(false);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, addressFragment).commit();
			orderListView.addHeaderView(addressViewLayout);
			// Passing finishType means only the awaiting-receipt variant (0) can show the buyer
			// message.
			addBuyerMessageHeader(selectedOrder.getMessage(), finishType);
		}
	}

	/**
	 * Stores true under "RefreshDataMark" in the preferences file of the same name. commit writes
	 * synchronously.
	 */
	private void initData() {
		SharedPreferences pInfo = getSharedPreferences("RefreshDataMark", MODE_PRIVATE);
		SharedPreferences.Editor edit = pInfo.edit();
		edit.putBoolean("RefreshDataMark", true);
		edit.commit();
	}

	/**
	 * endTime is the number of seconds left. A positive value runs a timer of endTime*1000 ms that
	 * ticks each second, and zero or less goes straight to the auto-received state.
	 * confirmTimeView is assigned by addOrderInfoViews before this call.
	 */
	public void startCountDown(long endTime) {
		if (endTime > 0) {
			System.out.println("endTime = " + endTime);
			countDownTimer = new CountDownTimer(endTime * 1000, 1000) {
				@Override
				public void onFinish() {
					showAutoReceivedState();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					String timerString = TimerUtil
							.getTime(millisUntilFinished / 1000);
					confirmTimeView.setText("您可以在  " + timerString
							+ " 内确认收货,逾期将自动确认哦");
					// The prefix "您可以在" is four characters followed by two spaces, so the range 4
					// to length+6 covers the spaces and the timer text. For an 8-character timer
					// it colors 4 to 14.
					StringUtils.setTextColor(confirmTimeView, 4, timerString
							.length() + 6,
							getResources().getColor(R.color.oldtitle_bg));

				}
			};
			countDownTimer.start();
		}else{
			showAutoReceivedState();
		}
	}

	/**
	 * Runs when the countdown ends or had already run out. It sets the refresh preference and
	 * expanded, hides and disables the button, and replaces the countdown text with the
	 * auto-confirmed notice.
	 */
	private void showAutoReceivedState() {
		initData();
		expanded = true;
		actionButton.setVisibility(View.GONE);
		actionButton.setClickable(false);
		confirmTimeView.setTextColor(getResources().getColor(
				R.color.oldtitle_bg));
		confirmTimeView.setText("您购买的商品已经过了默认收货时间,该订单已默认收货");
		actionButton.setClickable(false);
		actionButton.setVisibility(View.GONE);
	}

	@Override
	protected void setupViews() {
		titleView = (TextView) findViewById(R.id.title_name);
		statusLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		actionButton = (Button) findViewById(R.id.btn_remind_delivery);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		totalPriceView = (TextView) findViewById(R.id.tv_totalPrice);
		orderListView = (ListView) findViewById(R.id.lv_order_detail);
		refundView = (TextView) findViewById(R.id.tv_refund_id);
		totalPriceView.setText("¥" + totalPrice);
		backButton.setOnClickListener(this);
		if (tag.equals("ToBeShipOrderActivity")) {
			// 待发货
			addFreightFooter(SafetyUitl
					.trydouble(selectedOrder.getDeliverFee()));
			selectedIndex = 1;
			titleView.setText("待发货订单");
			addOrderInfoViews(1);
			actionButton.setText("提醒卖家发货");
			actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The reminder reply comes back on messageHandler.
					requestCancel(
							selectedOrder.getOrderId(), messageHandler);

				}
			});
			findViewById(R.id.btn_check_logistics).setVisibility(View.GONE);
		}

		if (tag.contains("UponReceiptOrderActivity")) {
			// 待收货
			addFreightFooter(SafetyUitl
					.trydouble(selectedOrder.getDeliverFee()));

			addOrderInfoViews(0);

			titleView.setText("待收货订单");
			selectedIndex = 1;
			actionButton.setText("确认收货");
			actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Wraps the single order in a list for requestOrders. On success,
					// messageHandler opens the comment screen and closes this one.
					List<OrderList> orderLists = new ArrayList<OrderList>();
					orderLists.add(selectedOrder);
					requestOrders(orderLists, 0, selectedOrder.getType(),
							messageHandler);
				}
			});
		}

		if (tag.contains("CompletedOrderActivity")) {

			// 已完成订单，展示全部信息
			addOrderInfoViews(1);

			titleView.setText("已完成订单");
			selectedIndex = 2;
			// Sets pendingFlag if any goods item has isComment "0". The button is hidden whatever
			// the loop finds.
			for (int i = 0; i < selectedOrder.getGoodsList().size(); i++) {
				if ("0".equals(selectedOrder.getGoodsList().get(i)
						.getIsComment())) {
					pendingFlag = true;
					actionButton.setVisibility(View.GONE);
				}
			}
			actionButton.setVisibility(View.GONE);
		}
		if (tag.contains("RefundmentOrder")) {
			// 已退款订单,展示全部信息
			addOrderInfoViews(1);
			selectedIndex = 1;
			actionButton.setVisibility(View.GONE);
			actionButton.setClickable(false);
			statusLayout.setVisibility(View.GONE);
			refundView.setVisibility(View.VISIBLE);
			// An empty refund price is set to "0.00" on the order itself, so the label and color
			// range below always have text.
			if (TextUtils.isEmpty(selectedOrder.getRefundPrice())) {
				selectedOrder.setRefundPrice("0.00");
			}
			refundView.setText("退款金额：¥" + selectedOrder.getRefundPrice());
			// "退款金额：" is five characters, so 5 to 6+length covers "¥" and the amount. For "12.00"
			// it colors 5 to 11.
			StringUtils.setTextColor(refundView, 5, 6 + selectedOrder
					.getRefundPrice().length(), getResources().getColor(
					R.color.title_color));
		}
		TextView footer = new TextView(this);
		footer.setHeight(ScreenUtil.dip2px(60));
		footer.setOnClickListener(null);
		orderListView.addFooterView(footer);

		// The adapter is set only after every header and footer has been added, because older
		// platform versions reject addHeaderView after setAdapter. The adapter gets a delivery fee
		// only when it is positive.
		goodsAdapter = new OrderDetailAdapter(this, goodsList);
		if (SafetyUitl.trydouble(selectedOrder.getDeliverFee(), 0d) > 0) {
			goodsAdapter.setDeliveryFee(SafetyUitl.trydouble(
					selectedOrder.getDeliverFee(), 0d));
		}
		orderListView.setAdapter(goodsAdapter);
		totalPriceView.setText("¥" + totalPrice);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onAddressSelected(DeliveryAddressEntity address) {
	}

	@Override
	protected void loadData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		orderList = (ArrayList<OrderList>) extras.getSerializable("ArrayOrderList");
		deliveryAddress = (DeliveryAddressEntity) extras
				.getSerializable("DeliveryAddressEntity");
		selectedOrder = (OrderList) extras.getSerializable("OrderList");
		tag = extras.getString("Tag");
		groupPosition = extras.getInt("groupPosition");
		extras.putInt("groupPosition", groupPosition);

		if (tag.contains("CompletedOrderActivity")) {
			// 已完成订单，展示全部信息
			for (int i = 0; i < selectedOrder.getGoodsList().size(); i++) {
				if (!"2".equals(selectedOrder.getGoodsList().get(i)
						.getIsComment())) {
					pendingFlag = true;
					break;
				} else {
					pendingFlag = false;
				}
			}
		}
		selectedGroup = selectedOrder.getType();
		// The order total plus the delivery fee (0d default), at two decimals. For example, 12.5
		// and "3" give "15.50".
		totalPrice = String.format("%.2f", selectedOrder.getOrderTotlePrice()
				+ SafetyUitl.trydouble(selectedOrder.getDeliverFee(), 0d));
		goodsList = selectedOrder.getGoodsList();

		// Looked up here, which works only because onCreate sets the content view first. A null
		// order url makes the click do nothing; otherwise the url is passed to Logistics as the
		// Intent type.
		logisticsButton = (Button) findViewById(R.id.btn_check_logistics);
		logisticsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = selectedOrder.getUrl();
				if (url != null) {
					Intent intent = new Intent(ToBeShipOrderDetailActivity.this,
							Logistics.class);
					intent.setType(url);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 0 && requestCode == 1) {
			setResult(200);
			this.finish();
		}
		if (resultCode == 200) {
			setResult(200);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_be_ship_order_detail);
		// loadData must run before setupViews, because setupViews reads the tag, order and total
		// that loadData sets.
		loadData();
		setupViews();
	}
	/**
	 * Overrides dispatchMessage, so every message is handled here directly. Apart from network
	 * failure, obj is a YDHData. Replies with arg1 10 toast the reminder outcome. Other replies
	 * act only on success: resultCode 0 returns 200, opens the comment screen with 9999 and
	 * finishes, and any other code toasts the server message.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (RequestCode.getName("NetworkAnomaly") == msg.what) {
				MyToast.showToast(ToBeShipOrderDetailActivity.this, "连接网络失败");
			} else {
				YDHData ydhData = (YDHData) msg.obj;
				if (msg.arg1 == 10) {
					if (RequestCode.getName("RequestSuccess") == msg.what) {
						MyToast.showToast(ToBeShipOrderDetailActivity.this, "提醒卖家发货成功");
					} else {
						MyToast.showToast(ToBeShipOrderDetailActivity.this,
								ydhData.getMsg());
					}
				} else {
					if (RequestCode.getName("RequestSuccess") == msg.what) {
						if (ydhData.getResultCode() == 0) {
							setResult(200);
							openComment(selectedOrder, 9999);
							finish();

						} else {
							MyToast.showToast(ToBeShipOrderDetailActivity.this,
									ydhData.getMsg());
						}

					}
				}
			}

		}

	};

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
