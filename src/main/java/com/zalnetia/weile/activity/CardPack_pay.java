/*
 * Runs the checkout screen for one merchant card purchase or recharge. The buyer can pay from the
 * account balance (the switch), by WeChat Pay, Alipay or UnionPay, or by a mix of balance and one
 * external method, and can apply a voucher that lowers the amount still owed. onCreate builds the
 * views and reads the intent extras into buyEntity, then starts balance and voucher requests.
 * Their replies arrive as numbered messages on handler, which drives the flow: create the order,
 * request a payment, hand off to the payment SDK, then finishPaySuccess. The fields payMode,
 * payWay, orderId, hasOrder, accountBalance and the voucher strings are shared by all these steps,
 * so any path that pays must set them first.
 */
package com.zalnetia.weile.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.MineVouchersWheelAdapter;
import com.zalnetia.weile.entity.CardCombo;
import com.zalnetia.weile.entity.CardPackBuyEntity;
import com.zalnetia.weile.entity.CardPackOrderEntity;
import com.zalnetia.weile.entity.MineVouchersEntity;
import com.zalnetia.weile.entity.PayOrderEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.net.RequestClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LittleLimitUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PayUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.CardPackConsumeDialog;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.UISwitchButton;
import com.zalnetia.weile.view.UiAlertViewDialog;
import com.zalnetia.weile.view.WheelView;
import com.zalnetia.weile.weixingpay.PayOrder;
import com.zalnetia.weile.weixingpay.WxPay;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable row and button, and as the listener
 * for the balance switch, so onClick and onCheckedChanged handle every user action.
 */
public class CardPack_pay extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Within this class it is only read and reset, in goToSuccessPage; when true, a ticket-update
	 * broadcast is sent instead of opening the success screen.
	 */
	public static boolean needTicketRefresh = false;

	private TextView tvParValue, tvNormalPrice, tvSaveMoney, tvYouhuiPrice,
			tvTicketName, tvPerPrice, tvBuyCount, tvCount;
	private TextView tvAccountBalance, tvUseAccount, tvOtherPay, tvTotalPrice;
	private TextView tvName, tvShopName;
	private Button submitButton;
	private ImageButton backButton;
	private RelativeLayout rlPayWeixin, rlPayCardpack, rlPayAlipay,
			rlPayUnion, rlLayoutMain, rlNotEditableCount, rlEditableCount;
	private ImageView ivWeixinCheck, ivAlipayCheck, ivUnionCheck,
			ivBuyMinus, ivBuyPlus;
	/**
	 * Each flag matches the red check icon of its row; resetPayWayIcons clears all three, so at
	 * most one is true after any selection.
	 */
	private boolean weixinSelected, alipaySelected, unionSelected;
	
	
	private UISwitchButton accountSwitch;

	private int cartType = 0;
	private String typeTitle; // 默认为空
	private LinearLayout buyDetailLayout, rechargeLayout, otherPayLayout;
	private CardPackOrderEntity orderEntity;
	private CardPackBuyEntity buyEntity;
	private CardCombo combo;
	/**
	 * Once true, the count is fixed, the voucher list is not fetched and submitOrder pays the
	 * existing order instead of creating one.
	 */
	private boolean hasOrder;// 是否有订单号
	private String orderId;
	/**
	 * The titles set in initData link 1 to vouchers, 4 to amount cards and 5 to member card
	 * recharge; any other value leaves typeTitle unset.
	 */
	private int orderType = 0;
	private PopupWindow voucherPopup;
	private WheelView voucherWheel;
	private View popupView;
	private MineVouchersWheelAdapter voucherAdapter;
	private Button certainButton;
	private DecimalFormat decimalFormat;
	private Button cancelButton;

	/**
	 * The voucher picked by default in initVoucherPopup or by the confirm button in the picker.
	 */
	private MineVouchersEntity selectedVoucher;

	/**
	 * Subset of allVouchers whose use limit the current total meets; it backs the wheel, so the
	 * wheel index from btn_certain is an index into this list.
	 */
	private ArrayList<MineVouchersEntity> availableVouchers;
	/**
	 * Every voucher parsed for the shop; onVouchersLoaded sorts it by voucherRMB in descending
	 * order.
	 */
	private ArrayList<MineVouchersEntity> allVouchers;
	/**
	 * initData ends by setting this to 1, and onCheckedChanged then follows the switch, so wallet
	 * mode is assumed until the switch is turned off.
	 */
	private int payMode = 0;// 默认传0 1： 使用钱包支付
	private int payWay = 0;// 默认传0 2:支付宝支付 5:微信支付 6:银联支付
	/**
	 * Sum of the two user balance fields, set only in message 901; it stays 0 until that reply
	 * arrives, so remaining-amount math done earlier ignores the balance.
	 */
	float accountBalance = 0;
	private ProgressDialog progressDialog;
	private ScrollView scrollView;
	/**
	 * voucherMoney holds the voucher amount as text; every calculation passes it through
	 * StringUtils.getAmout first.
	 */
	private String voucherFlowId, voucherName, voucherMoney;
	/**
	 * Stays "0" unless the incoming order enables the system payment; it is then subtracted from
	 * the remaining amount in updateRemainPrice.
	 */
	private String sysPrice = "0";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_pay);
		initViews();
		initData();
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载账户信息....");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		// Returning true for the back key consumes it, so the loading dialog cannot be closed
		// while account data or an order submission is pending.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i,
					KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});

		ivWeixinCheck = (ImageView) findViewById(R.id.iv_pay_weixing);
		ivUnionCheck = (ImageView) findViewById(R.id.iv_pay_union);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvYouhuiPrice = (TextView) findViewById(R.id.tv_youhui_price);
		tvParValue = (TextView) findViewById(R.id.tv_par_value);
		tvNormalPrice = (TextView) findViewById(R.id.tv_normal_price);
		tvTotalPrice = (TextView) findViewById(R.id.tv_totleprice);
		tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
		tvSaveMoney = (TextView) findViewById(R.id.tv_save_money);
		tvTicketName = (TextView) findViewById(R.id.tv_ticket_name);
		tvOtherPay = (TextView) findViewById(R.id.tv_other_pay);
		tvPerPrice = (TextView) findViewById(R.id.tv_per_price);
		tvUseAccount = (TextView) findViewById(R.id.tv_use_account);

		backButton = (ImageButton) findViewById(R.id.back_button);
		submitButton = (Button) findViewById(R.id.btn_submit);
		rlPayUnion = (RelativeLayout) findViewById(R.id.rl_pay_union);
		rlPayAlipay = (RelativeLayout) findViewById(R.id.rl_pay_alipay);
		rlPayWeixin = (RelativeLayout) findViewById(R.id.rl_pay_weixing);
		rlPayCardpack = (RelativeLayout) findViewById(R.id.rl_pay_cardpack);
		rlNotEditableCount = (RelativeLayout) findViewById(R.id.rl_not_editable_count);
		rlEditableCount = (RelativeLayout) findViewById(R.id.rl_editable_count);
		ivAlipayCheck = (ImageView) findViewById(R.id.iv_leb_alipay);
		ivBuyMinus = (ImageView) findViewById(R.id.iv_buy_minus);
		ivBuyPlus = (ImageView) findViewById(R.id.iv_buy_plus);
		rlLayoutMain = (RelativeLayout) findViewById(R.id.rl_layout_main);
		buyDetailLayout = (LinearLayout) findViewById(R.id.ll_buydetail_layout);
		rechargeLayout = (LinearLayout) findViewById(R.id.ll_recharge_layout);
		tvShopName = (TextView) findViewById(R.id.tv_shop_name);
		tvBuyCount = (TextView) findViewById(R.id.tv_buy_count);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		otherPayLayout = (LinearLayout) findViewById(R.id.ll_pay_other);

		// initData may disable this switch later, when the order has the system payment enabled.
		accountSwitch = (UISwitchButton) this
				.findViewById(R.id.pay_checked);
		accountSwitch.setOnCheckedChangeListener(this);

		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rlPayAlipay.setOnClickListener(this);
		rlPayWeixin.setOnClickListener(this);
		rlPayUnion.setOnClickListener(this);
		rlPayCardpack.setOnClickListener(this);
		ivBuyMinus.setOnClickListener(this);
		ivBuyPlus.setOnClickListener(this);

	}

	private void initData() {
		decimalFormat = new DecimalFormat("##0.00");
		availableVouchers = new ArrayList<MineVouchersEntity>();
		allVouchers = new ArrayList<MineVouchersEntity>();

		// An empty orderId string counts as no order, so a blank extra still leads to a new order
		// being created.
		if (getIntent().hasExtra("orderId")
				&& !TextUtils.isEmpty(getIntent().getStringExtra("orderId"))) {
			orderId = getIntent().getStringExtra("orderId");
			hasOrder = true;
		}

		if (getIntent().hasExtra("order")) {
			orderEntity = (CardPackOrderEntity) getIntent()
					.getSerializableExtra("order");
			// A "1" flag plus a non-empty outer pay type locks the balance switch; the 901 case
			// then skips updateRemainPrice because the switch is disabled.
			if ("1".equals(orderEntity.getIsEnableSyspay())
					&& !TextUtils.isEmpty(orderEntity.getOuterpayType())) {
				accountSwitch.setEnabled(false);
				sysPrice = orderEntity.getSysPrice();
			}
		}

		// A voucher passed in by the caller makes the voucher row visible before the voucher list
		// is fetched.
		if (getIntent().hasExtra("vouchersId")
				&& !TextUtils.isEmpty(getIntent().getStringExtra("vouchersId"))) {
			voucherFlowId = getIntent().getStringExtra("vouchersId");
			rlPayCardpack.setVisibility(View.VISIBLE);
		}

		if (getIntent().hasExtra("vouchersMoney")
				&& !TextUtils.isEmpty(getIntent()
						.getStringExtra("vouchersMoney"))) {
			voucherMoney = getIntent().getStringExtra("vouchersMoney");
			tvSaveMoney.setText("省: ¥" + StringUtils.save2Declime(SafetyUitl
					.trydouble(StringUtils.getAmout(voucherMoney))));
			// "省: ¥" has length 4, so the green colour starts at index 3, the ¥ sign, and runs to
			// the end of the amount.
			StringUtils.setTextColor(tvSaveMoney, "省: ¥".length() - 1,
					tvSaveMoney.getText().toString().length(), getResources()
							.getColor(R.color.greentext));
		}

		if (getIntent().hasExtra("vouchersName")) {
			voucherName = getIntent().getStringExtra("vouchersName");
			tvTicketName.setText(" : " + voucherName);
		}

		// Missing extras default to 0, so typeTitle stays unset and the red card background is
		// used.
		orderType = getIntent().getIntExtra("orderType", 0);

		cartType = getIntent().getIntExtra("cartType", 0);

		if (orderType == 1) {
			typeTitle = "【代金券】";
			tvParValue.setBackgroundResource(R.drawable.card_bg_orange);
		} else {
			tvParValue.setBackgroundResource(R.drawable.card_bg_red);
			if (orderType == 4) {
				typeTitle = "【金额卡】";
			} else if (orderType == 5) {
				typeTitle = "【会员卡充值】";
			}
		}

		// Sets only the starting state; onResume later makes the button clickable again.
		if (!TextUtils.isEmpty(orderId)) {
			submitButton.setClickable(true);
		} else {
			submitButton.setClickable(false);
		}

		// A "combo" extra takes precedence over "data"; one of them must supply an entity, because
		// showOrderInfo and every price calculation dereference buyEntity.
		if (getIntent().hasExtra("combo")) {
			combo = (CardCombo) getIntent().getSerializableExtra("combo");
			if (combo != null) {
				buildComboEntity();
			}
		} else {
			buyEntity = (CardPackBuyEntity) getIntent().getSerializableExtra(
					"data");
		}
		// Pass hasOrder so an existing order shows a fixed count, while a new order shows the
		// plus/minus stepper.
		updateCountView(hasOrder);

		showOrderInfo();
		// The dialog is dismissed by the first message handled, because handleMessage calls
		// dismissProgress before anything else.
		progressDialog.show();
		// Takes handler, so its outcome is delivered as a message and dealt with in the switch
		// below.
		CardPackRequestUtil.getFundData(handler);
		// Runs with accountBalance still 0, so the remaining amount at first covers only the
		// voucher and the system price.
		updateRemainPrice(true);
		loadVoucherList();
		payMode = 1;

		// The password-free limit is fetched only for a logged-in user; isLittleLimitEnough later
		// reads it through UserInfoManager.
		if (LoginUtil.hasLogin()) {
			loadLittleLimit();
		}
	}

	/**
	 * Turns the combo into a one-item purchase: price and total both come from the combo price, so
	 * the total equals the price until changeCount runs.
	 */
	private void buildComboEntity() {
		buyEntity = new CardPackBuyEntity();
		if (!TextUtils.isEmpty(combo.getPrice())) {
			buyEntity.setPrice(StringUtils.getAmout(combo.getPrice()));
			buyEntity.setTotlePrice(StringUtils.getAmout(combo.getPrice()));
		}

		if (!TextUtils.isEmpty(combo.getComboId())) {
			buyEntity.setCardId(combo.getComboId());
		}

		if (!TextUtils.isEmpty(combo.getRechargeAmount())) {
			buyEntity.setNormalPrice(StringUtils.getAmout(combo
					.getRechargeAmount()));
		}
		buyEntity.setCount(1);

		if (!TextUtils.isEmpty(combo.getComboName())) {
			buyEntity.setCardName(combo.getComboName());
		}

		if (getIntent().hasExtra("shopname")
				&& !TextUtils.isEmpty(getIntent().getStringExtra("shopname"))) {
			buyEntity.setTitle(getIntent().getStringExtra("shopname"));
		}

	}

	/**
	 * Fills the product summary, then sets placeholder balance and total text; the real balance
	 * replaces it in message 901.
	 */
	private void showOrderInfo() {
		buyDetailLayout.setVisibility(View.VISIBLE);
		rechargeLayout.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(buyEntity.getCardName())) {
			tvName.setText(buyEntity.getCardName());
		}

		if (!TextUtils.isEmpty(buyEntity.getPrice())) {
			double cardPrice = SafetyUitl.trydouble(buyEntity.getPrice());
			tvYouhuiPrice.setText("¥" + StringUtils.save2Declime(cardPrice));
		}
		tvCount.setText("x" + buyEntity.getCount());

		// Computes a missing total as count times price, e.g. count 3 and price "12.50" give
		// "37.50" through StringUtils.multiply.
		if (TextUtils.isEmpty(buyEntity.getTotlePrice())) {
			buyEntity.setTotlePrice(StringUtils.multiply(
					"" + buyEntity.getCount(), buyEntity.getPrice()));
		}

		if (!TextUtils.isEmpty(buyEntity.getNormalPrice())) {
			tvParValue.setText("¥ " + buyEntity.getNormalPrice());
		}

		// A recharge shows a text label instead of a face value and hides both price labels.
		if (orderType == 5) {
			tvParValue.setText("充值");
			tvNormalPrice.setVisibility(View.INVISIBLE);
			tvPerPrice.setVisibility(View.INVISIBLE);
		} else if (orderType == 4) {
			rlNotEditableCount.setVisibility(View.VISIBLE);
			tvCount.setText("x" + buyEntity.getCount());
			rlEditableCount.setVisibility(View.GONE);
		}

		// getPrice() must not be null here; when the prices differ, the normal price is drawn with
		// a strike-through across the whole string.
		if (!buyEntity.getPrice().equals(buyEntity.getNormalPrice())) {
			SpannableString spannableString = new SpannableString("¥"
					+ buyEntity.getNormalPrice());
			StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
			spannableString.setSpan(strikethroughSpan, 0,
					spannableString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvNormalPrice.setText(spannableString);
		}

		tvNormalPrice.setVisibility(View.INVISIBLE);
		tvPerPrice.setVisibility(View.INVISIBLE);

		if (!TextUtils.isEmpty(buyEntity.getTitle())) {
			tvShopName.setText(buyEntity.getTitle());
			tvShopName.setVisibility(View.VISIBLE);
		}

		tvAccountBalance.setText("账户余额 : ¥ 0.00");
		// "账户余额 : ¥ " has length 9, so the red colour starts at index 7, the ¥ sign.
		StringUtils.setTextColor(tvAccountBalance,
				"账户余额 : ¥ ".length() - 2, tvAccountBalance.getText()
						.toString().length(), getResources().getColor(
						R.color.red_text));
		double total = SafetyUitl.trydouble(buyEntity.getTotlePrice());
		tvTotalPrice.setText("总计 : ¥ " + StringUtils.save2Declime(total));
		// "总计 : ¥ " has length 7, so colouring starts at index 5, the ¥ sign.
		StringUtils.setTextColor(tvTotalPrice,
				"总计 : ¥ ".length() - 2, tvTotalPrice
						.getText().toString().length(), getResources()
						.getColor(R.color.red_text));
	}

	/**
	 * Tapping a selected method clears it and sets payWay to 0; tapping another clears all icons,
	 * then selects it and sets its code from the field comment (5, 2 or 6).
	 */
	private void onPayWayClick(int id) {
		switch (id) {
		case R.id.rl_pay_weixing: // 微信支付
			if (weixinSelected) {
				weixinSelected = false;
				payWay = 0;
				ivWeixinCheck
						.setImageResource(R.drawable.icon_customize_circle_gray);
			} else {
				resetPayWayIcons();
				payWay = 5;
				weixinSelected = true;
				ivWeixinCheck
						.setImageResource(R.drawable.icon_customize_circle_red);
			}
			break;
		case R.id.rl_pay_alipay: // 支付宝支付
			if (alipaySelected) {
				alipaySelected = false;
				payWay = 0;
				ivAlipayCheck
						.setImageResource(R.drawable.icon_customize_circle_gray);
			} else {
				resetPayWayIcons();
				payWay = 2;
				alipaySelected = true;
				ivAlipayCheck
						.setImageResource(R.drawable.icon_customize_circle_red);
			}
			break;
		case R.id.rl_pay_union: // 银联支付
			if (unionSelected) {
				unionSelected = false;
				payWay = 0;
				ivUnionCheck
						.setImageResource(R.drawable.icon_customize_circle_gray);
			} else {
				resetPayWayIcons();
				payWay = 6;
				unionSelected = true;
				ivUnionCheck
						.setImageResource(R.drawable.icon_customize_circle_red);
			}
			break;
		}
	}

	/**
	 * Resets only the flags and icons; the caller must set payWay itself, as onPayWayClick and
	 * checkPayable do.
	 */
	private void resetPayWayIcons() {
		weixinSelected = false;
		ivWeixinCheck.setImageResource(R.drawable.icon_customize_circle_gray);
		alipaySelected = false;
		ivAlipayCheck.setImageResource(R.drawable.icon_customize_circle_gray);
		unionSelected = false;
		ivUnionCheck.setImageResource(R.drawable.icon_customize_circle_gray);
	}

	/**
	 * A fixed count hides the stepper and disables the voucher row; an editable count shows the
	 * stepper with the current count.
	 */
	public void updateCountView(boolean isFixed) {
		if (isFixed) {
			rlNotEditableCount.setVisibility(View.VISIBLE);
			tvCount.setText("x" + buyEntity.getCount());
			rlEditableCount.setVisibility(View.GONE);
			rlPayCardpack.setEnabled(false);
		} else {
			rlNotEditableCount.setVisibility(View.GONE);
			tvBuyCount.setText("" + buyEntity.getCount());
			rlEditableCount.setVisibility(View.VISIBLE);
			rlPayCardpack.setEnabled(true);
		}
	}

	/**
	 * Receives the outcome of every request started here; the progress dialog is closed first,
	 * whatever the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			super.handleMessage(msg);
			switch (msg.what) {
			// 899 only reports a text message and makes the submit button clickable again.
			case 899:
				submitButton.setClickable(true);
				MyToast.showToast(CardPack_pay.this, msg.obj.toString());
				break;
			// After the toast, 904 keeps going into the 900 logic with the same msg.obj, so that
			// text is also parsed as JSON.
			case 904:
				DialogUitl.dismissDialog();
				submitButton.setClickable(true);
				MyToast.showToast(CardPack_pay.this, msg.obj.toString());
				// falls through to 900
			case 900: // 获取订单号
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);

						// Once an orderId is received, the count stepper is locked, so the amount
						// cannot change between creating the order and paying it.
						if (obj.has("orderId")) {
							orderId = obj.getString("orderId");
							hasOrder = true;
							updateCountView(hasOrder);
						}

						if (payMode == 0) { // 不使用微乐钱包支付
							submitButton.setClickable(false);
							DialogUitl.showDialog("确认支付中,请稍等...", CardPack_pay.this);
							// A hidden voucher row means no voucher applies, so the flow id is
							// dropped before paying.
							if (!rlPayCardpack.isShown()) {
								voucherFlowId = null;
							}
							CardPackRequestUtil.payMerchantCardOrder(orderId,
									payMode, null, payWay, handler);
						} else { // 使用微乐钱包支付
							submitButton.setClickable(false);
							// Wallet payment skips the password dialog only when password-free
							// payment is open and the amount fits its limit; otherwise
							// ConsumeDialog collects the trading password and calls payOrder.
							if (UserInfoManager.getUserInfo().littleLimitEntity
											.isLittleLimitOpen()
									&& isLittleLimitEnough())
								payOrder(null);
							else
								new ConsumeDialog(CardPack_pay.this, 901);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 901: // 初始化账户信息
				// Both balance fields must parse as numbers, otherwise Double.parseDouble throws
				// here.
				accountBalance = new Float(
						Double.parseDouble(UserInfoManager.getUserInfo().user_balance_afterTax)
								+ Double.parseDouble(UserInfoManager.getUserInfo().user_rechargeBalance));

				String Balance = StringUtils
						.getAmoutForTwoZero("" + accountBalance);

				tvAccountBalance.setText(getString(
						R.string.weile_account_balance, Balance));
				String balancetext = getString(R.string.weile_account_balance_default);

				StringUtils.setTextColor(tvAccountBalance,
						balancetext.length() - 5, tvAccountBalance.getText()
								.toString().length(), getResources().getColor(
								R.color.red_text));
				// A locked switch means the system payment applies, so the remaining amount set in
				// initData is left unchanged.
				if (accountSwitch.isEnabled())
					updateRemainPrice(accountSwitch.isChecked());
				break;
			case 902:
				DialogUitl.dismissDialog();
				submitButton.setClickable(true);
				MyToast.showToast(CardPack_pay.this, "获取用户资料失败");
				break;

			case 903: // 获取支付单号

				// After a payment reply, the balance is fetched again and the switch is locked, so
				// the user cannot toggle the balance in the middle of a payment.
				if (accountSwitch.isChecked()) {
					accountSwitch.setEnabled(false);
					CardPackRequestUtil.getFundData(this);
				}

				// For WeChat the confirm dialog stays open; payResultReceiver or onResume closes
				// it.
				if(payWay != 5){
					DialogUitl.dismissDialog();
				}

				// Balance alone settled the order, so no SDK step follows and the success path
				// runs at once.
				if (payMode == 1 && payWay == 0) {

					finishPaySuccess();
					return;
				}

				// The reply map carries outerpayId plus amount (WeChat, Alipay) or unionPayTn
				// (UnionPay); a null map is reported as a failed payment.
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;

				if (map != null) {
					switch (payWay) {

					case 5: // 微信支付
						// The receiver is registered before WxPay launches, so the result
						// broadcast is caught; registerPayReceiver returns early on repeated
						// calls.
						registerPayReceiver();
						String outerPayId = map.get("outerpayId");
						String amount = map.get("amount");
						PayOrder payOrder = new PayOrder();
						payOrder.setBody(typeTitle + buyEntity.getTitle());
						payOrder.setOutTradeNo(outerPayId);
						int realFee = Integer.parseInt(amount);
						// Integer division drops the remainder, e.g. an amount of "12345" gives
						// 1234 and the fee string "1234".
						payOrder.setTotalFee("" + realFee / 10);

						LogUitl.LogI("pay_log", "===== = "
								+ new Gson().toJson(payOrder));

						new WxPay(CardPack_pay.this, payOrder);
						submitButton.setClickable(true);
						break;
					case 6: // 银联支付
						outerPayId = map.get("outerpayId");
						String unionPayTn = map.get("unionPayTn");
						if (!TextUtils.isEmpty(unionPayTn)) {

							PayUtil.payUnionPayOrder(CardPack_pay.this,
									unionPayTn);
						}
						submitButton.setClickable(true);
						break;

					case 2: // 支付宝支付
						outerPayId = map.get("outerpayId");
						String amountStr = map.get("amount");
						// Float division keeps decimals, e.g. "12345" becomes "12.345".
						String amountStr2 = "" + Float.parseFloat(amountStr)/1000;
						PayOrderEntity orderEntity = new PayOrderEntity(
								CardPack_pay.this);
						orderEntity.setSubject(typeTitle + buyEntity.getTitle());
						orderEntity.setBody(typeTitle + buyEntity.getTitle());
						orderEntity.setOut_trade_no(outerPayId);
						orderEntity.setTotal_fee(amountStr2);
						orderEntity.setNotify_url(AppConfig.ALIPAY_NOTIFY_URL);

						// The Alipay result returns on this inner handler; status 9000 is the only
						// one treated as success, which reports the order as paid and closes the
						// screen.
						PayUtil.payOrder(CardPack_pay.this, orderEntity,
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										int resultStatus = msg.what;
										submitButton.setClickable(true);
										if (resultStatus == 9000) {
											CardPackRequestUtil
													.payMerchantCardOrderSuccess(orderId);
											finishPaySuccess();
										} else {
											LogUitl.SystemOut((String) msg.obj);
											MyToast.showToast(
													CardPack_pay.this,
													(String) msg.obj);
										}
									}
								});
						break;
					default:
						submitButton.setClickable(true);
						break;
					}
				} else {
					submitButton.setClickable(true);
					MyToast.showToast(CardPack_pay.this, "支付失败");
				}
				break;
			// 905 comes from a failed or unparsable voucher request, 906 from a voucher list that
			// parsed.
			case 905:
				MyToast.showToast(CardPack_pay.this, "抵用券解析异常");
				break;
			case 906:
				onVouchersLoaded();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the ticket-state broadcast, opens the success flow for every type except recharge (5),
	 * marks the card detail screen for reload and closes this one.
	 */
	private void finishPaySuccess() {
		Intent sendIntent = new Intent("com.zalnetia.weile.Update_TicketState");
		sendIntent.putExtra("type", "com.zalnetia.weile.Update_Detail");
		sendBroadcast(sendIntent);
		if (orderType != 5) {
			goToSuccessPage();
		}
		CardPack_CardDetail.needReload = true;
		finish();
	}

	/**
	 * 0 adds one; any other value subtracts one, never going below 1, e.g. 1 stays 1 and 3 becomes
	 * 2. The total is recomputed as count times price and shown again.
	 */
	private void changeCount(int i) {
		if (i == 0) {
			buyEntity.setCount(buyEntity.getCount() + 1);
		} else {
			int count = buyEntity.getCount() - 1;
			if (count <= 1) {
				buyEntity.setCount(1);
			} else {
				buyEntity.setCount(count);
			}

		}
		buyEntity.setTotlePrice(StringUtils.multiply(
				"" + buyEntity.getCount(), buyEntity.getPrice()));
		tvBuyCount.setText("" + buyEntity.getCount());
		double total = SafetyUitl.trydouble(buyEntity.getTotlePrice());
		tvTotalPrice.setText("总计 : ¥ " + StringUtils.save2Declime(total));
		StringUtils.setTextColor(tvTotalPrice,
				"总计 : ¥ ".length() - 2, tvTotalPrice
						.getText().toString().length(), getResources()
						.getColor(R.color.red_text));
	}

	/**
	 * True when the part the account would pay, the lesser of usable money and the total, is
	 * within the password-free limit, e.g. usable 50, total 80, limit 100 gives 50 ≤ 100. The
	 * total must parse, or Double.valueOf throws.
	 */
	private boolean isLittleLimitEnough() {
		int littleValue = UserInfoManager.getUserInfo().littleLimitEntity
				.getLittleLimitValue();
		double useMoney = UserInfoManager.getUserInfo().getUsefulMoney()
				.getDoubleYuanPrice();
		double totle = Double.valueOf(buyEntity.getTotlePrice());

		double pays = Math.min(useMoney, totle);
		if (pays <= littleValue) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only logs when loading succeeds; this class reads the loaded limit later through
	 * UserInfoManager.
	 */
	private void loadLittleLimit() {
		LittleLimitUtil.LittleLimitHandler handler = new LittleLimitUtil.LittleLimitHandler(
				new LittleLimitUtil.LittleLimitLoadListener() {
					@Override
					public void onLoadSuccess() {
						LogUitl.SystemOut("小额免密获取成功");
					}
				});
		LittleLimitUtil.loadLittleLimitData(handler);
	}

	/**
	 * Returns false, after a toast or dialog, when the price is empty, a number fails to parse, or
	 * a wallet payment cannot go ahead. In wallet-only mode, balance plus voucher must cover the
	 * total and a trading password must be set. With wallet plus an external method, a password
	 * must also be set. If balance plus voucher already covers the total, the external method is
	 * cleared, e.g. balance 30 plus voucher 20 against 45 drops it. Non-wallet mode passes with no
	 * further check.
	 */
	private boolean checkPayable(String price) {
		if (TextUtils.isEmpty(price)) {
			MyToast.showToast(this, "数据异常");
			return false;
		}

		double totalPrice;
		try {
			totalPrice = SafetyUitl.trydouble(price);
			double aterTax = accountBalance;

			if (!TextUtils.isEmpty(voucherMoney)) {
				aterTax = aterTax
						+ SafetyUitl.trydouble(StringUtils
								.getAmout(voucherMoney));
			}

			LogUitl.SystemOut("aterTax = " + aterTax);
			LogUitl.SystemOut("weileInt 1 = " + payMode + "  pay_way = "
					+ payWay);

			if (payMode == 1) {

				if (payWay == 0) {
					if (aterTax >= totalPrice) {
						if (UserInfoManager.getUserInfo().passwordBind == 0) {
							new TradePasswordDialog(
									this,
									"您未设置交易密码，需要设置交易密码后才可以进行支付操作？",
									"继续进行支付，请点击确认");
							return false;
						}
					} else {
						MyToast.showToast(this, "您的微乐账户余额不足,请使用其他的支付方式进行支付");
						return false;
					}

				} else {
					if (UserInfoManager.getUserInfo().passwordBind == 0
							&& accountBalance >= 0) {
						new TradePasswordDialog(this,
								"您未设置交易密码，需要设置交易密码后才可以进行支付操作？",
								"继续进行支付，请点击确认");
						return false;
					}

					if (aterTax >= totalPrice) {
						resetPayWayIcons();
						payWay = 0;
					}
				}
			}

			LogUitl.SystemOut("weileInt 1 = " + payMode + "  pay_way = "
					+ payWay);

		} catch (NumberFormatException e) {
			e.printStackTrace();
			MyToast.showToast(CardPack_pay.this, "数据异常");
			return false;
		}

		return true;
	}

	/**
	 * A null password is passed on the password-free path; the server reply arrives on handler.
	 */
	private void payOrder(String password) {
		DialogUitl.showDialog("确认支付中,请稍等...", CardPack_pay.this);
		CardPackRequestUtil.payMerchantCardOrder(orderId, payMode, password,
				payWay, handler);
	}

	/**
	 * Only a recharge (type 5) sends the user's card id; the handler then reads orderId from the
	 * JSON reply and goes on to payment.
	 */
	private void makeOrder(String cardId, int count) {
		if (orderType == 5) {
			CardPackRequestUtil.makeMerchantCardOrder(orderType, cardId,
					buyEntity.getUsercardId(), count, buyEntity.getShopId(),
					voucherFlowId, handler);
		} else {
			CardPackRequestUtil.makeMerchantCardOrder(orderType, cardId, null,
					count, buyEntity.getShopId(), voucherFlowId, handler);
		}

	}

	/**
	 * Its action opens the password settings screen with request code 0; onActivityResult shows a
	 * toast when that screen returns result 1.
	 */
	private class TradePasswordDialog extends UiAlertViewDialog {

		public TradePasswordDialog(Context context, String alertText,
				String appendText) {
			super(context, alertText, appendText);
		}

		@Override
		public void viewActionInit() {
			Intent intent = new Intent(CardPack_pay.this,
					FundsPasswordSettingActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Collects the trading password for a wallet payment; okMethod accepts lengths from 6 to 16,
	 * e.g. "12345" is rejected and "123456" is accepted.
	 */
	class ConsumeDialog extends CardPackConsumeDialog {
		public ConsumeDialog(Context context, int type) {
			super(context, type);
		}

		@Override
		public boolean okMethod(String password, int payways) {
			progressDialog.setMessage("正在提交订单...");
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

			LogUitl.SystemOut("weileInt = " + payMode + "  pay_way = "
					+ payWay + "  password  = " + payWay);

			// Each rejection closes the progress dialog and makes submit clickable again, and the
			// false return keeps the dialog open for another try.
			if (TextUtils.isEmpty(password)) {
				MyToast.showToast(CardPack_pay.this, "请输入您的交易密码！");
				dismissProgress();
				submitButton.setClickable(true);
				return false;
			} else if (password.length() < 6) {
				MyToast.showToast(CardPack_pay.this, "输入的交易密码必须大于6位数！");
				dismissProgress();
				submitButton.setClickable(true);
				return false;
			} else if (password.length() > 16) {
				MyToast.showToast(CardPack_pay.this, "密码不能超过十六位");
				dismissProgress();
				submitButton.setClickable(true);
				return false;
			}
			if (!rlPayCardpack.isShown()) {
				voucherFlowId = null;
			}
			payOrder(password);
			return true;
		}

		@Override
		public void cancelMethod() {
			submitButton.setClickable(true);
		}
	}

	/**
	 * Tracks registration, so the receiver is registered at most once and onDestroy unregisters it
	 * only if it was registered; Android throws when unregistering a receiver that is not
	 * registered.
	 */
	private boolean payReceiverRegistered = false;

	public void registerPayReceiver() {
		if (payReceiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnetia.weile.WEI_XING_PAY");
		registerReceiver(payResultReceiver, filter);
		payReceiverRegistered = true;
	}

	/**
	 * Reads the pay_code extra: "0" reports the order as paid and finishes, "-2" shows the cancel
	 * message and "-1" asks the user to log in to WeChat again.
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DialogUitl.dismissDialog();
			submitButton.setClickable(true);
			String action = intent.getAction();
			String payCode = intent.getStringExtra("pay_code");
			// 微信支付成功通知
			if (action.equals("com.zalnetia.weile.WEI_XING_PAY")) {
				if ("0".equals(payCode)) { // 支付成功
					CardPackRequestUtil.payMerchantCardOrderSuccess(orderId);
					finishPaySuccess();
				} else if ("-2".equals(payCode)) {
					MyToast.showToast(CardPack_pay.this, "取消微信支付成功");
				}

				if ("-1".equals(payCode)) {
					MyToast.showToast(CardPack_pay.this,
							"请检查微信是否已经下线，请重新登录微信后在执行相关支付操作");
				}
			}
		}
	};

	/**
	 * Returns the first voucher, in list order, whose use limit the current total meets, or null
	 * if none does or the list is empty; on the sorted list this is the most valuable usable
	 * voucher.
	 */
	public MineVouchersEntity findAvailableVoucher(
			ArrayList<MineVouchersEntity> vouchers) {

		MineVouchersEntity vouchersEntity = null;
		for (int i = 0; i < vouchers.size(); i++) {
			vouchersEntity = vouchers.get(i);
			if (!isUseLimitNotMet(vouchersEntity.getUseLimit())) {
				break;
			} else {
				vouchersEntity = null;
			}
		}

		return vouchersEntity;
	}

	/**
	 * Only the array stored under the shop id is read, and a literal "[]" is skipped. Missing
	 * string fields stay unset; a voucherRMB or useLimit that fails to parse as an int becomes 0.
	 * Parsed entries are appended to allVouchers.
	 */
	public void parseVouchers(JSONObject responseJSON) throws JSONException {

		if (responseJSON.has(buyEntity.getShopId())
				&& !"[]".equals(responseJSON.getString(buyEntity.getShopId()))) {
			JSONArray allVouchersJsonArray = responseJSON
					.getJSONArray(buyEntity.getShopId());

			for (int i = 0; i < allVouchersJsonArray.length(); i++) {

				JSONObject json = allVouchersJsonArray.getJSONObject(i);
				MineVouchersEntity voucherEntity = new MineVouchersEntity();
				if (json.has("vouchersFlowId")
						&& !TextUtils.isEmpty(json.getString("vouchersFlowId")))
					voucherEntity.setVouchersFlowId(json
							.getString("vouchersFlowId"));

				if (json.has("vouchersId")
						&& !TextUtils.isEmpty(json.getString("vouchersId")))
					voucherEntity.setVouchersId(json.getString("vouchersId"));

				if (json.has("vouchersNo")
						&& !TextUtils.isEmpty(json.getString("vouchersNo")))
					voucherEntity.setVouchersNo(json.getString("vouchersNo"));

				if (json.has("vouchersName")
						&& !TextUtils.isEmpty(json.getString("vouchersName")))
					voucherEntity.setVouchersName(json
							.getString("vouchersName"));

				if (json.has("voucherRMB")) {
					try {

						voucherEntity.setVoucherRMB(json.getInt("voucherRMB"));
					} catch (Exception e) {
						voucherEntity.setVoucherRMB(0);
					}
				}

				if (json.has("useLimit")) {
					try {
						voucherEntity.setUseLimit(json.getInt("useLimit"));
					} catch (Exception e) {
						voucherEntity.setUseLimit(0);
					}
				}

				allVouchers.add(voucherEntity);
			}
		}
	}

	/**
	 * Orders vouchers by voucherRMB from largest to smallest, e.g. 5000, 2000, 10000 sort to
	 * 10000, 5000, 2000; equal values compare as 0.
	 */
	class VoucherComparator implements Comparator {

		public int compareByValue(MineVouchersEntity merchantBill1,
				MineVouchersEntity merchantBill2) {
			if (merchantBill1.getVoucherRMB() > merchantBill2.getVoucherRMB()) {
				return -1;
			} else {
				if (merchantBill1.getVoucherRMB() < merchantBill2
						.getVoucherRMB()) {
					return 1;
				} else {
					return 0;
				}
			}
		}

		@Override
		public int compare(Object o1, Object o2) {
			MineVouchersEntity p1 = (MineVouchersEntity) o1;
			MineVouchersEntity p2 = (MineVouchersEntity) o2;
			return compareByValue(p1, p2);
		}
	}

	/**
	 * Remaining amount = total − voucher − sysPrice, minus the balance as well when useAccount is
	 * true, e.g. total 100, balance 30, voucher 20, sysPrice 0 gives 50. A result at or below zero
	 * in the balance branch shows ¥0.00 and hides the other-payment section.
	 */
	public void updateRemainPrice(boolean useAccount) {
		String str;
		if (!useAccount) {
			if (!TextUtils.isEmpty(StringUtils.getAmout(voucherMoney))) {
				String remain = StringUtils.subtract(StringUtils.subtract(
						buyEntity.getTotlePrice(),
						StringUtils.getAmout(voucherMoney)),
						StringUtils.getAmout(sysPrice));
				if (Double.parseDouble(remain) < 0) {
					str = "还需支付 : ¥0.00";
					otherPayLayout.setVisibility(View.GONE);
				} else {
					str = "还需支付 : ¥" + StringUtils.save2Declime(Double.parseDouble(remain));
					otherPayLayout.setVisibility(View.VISIBLE);

				}
			} else {
				// With no voucher and no balance, the full total is shown and the section's
				// visibility is left unchanged.
				double total = Double.parseDouble(buyEntity.getTotlePrice());
				str = "还需支付 : ¥" + StringUtils.save2Declime(total);
			}

		} else {

			if (!TextUtils.isEmpty(voucherMoney)) {
				String temp = StringUtils.add(
						StringUtils.getAmoutForTwoZero("" + accountBalance),
						StringUtils.getAmout(voucherMoney));

				temp = StringUtils.subtract(buyEntity.getTotlePrice(), temp);

				double total = Double.parseDouble(StringUtils.subtract(temp,
						StringUtils.getAmout(sysPrice)));

				if (total <= 0) {
					str = "还需支付 : ¥0.00";
					otherPayLayout.setVisibility(View.GONE);
				} else {
					str = "还需支付 : ¥" + StringUtils.save2Declime(total);
					otherPayLayout.setVisibility(View.VISIBLE);

				}

			} else {
				String temp = StringUtils.subtract(
						buyEntity.getTotlePrice(),
						StringUtils.getAmoutForTwoZero("" + accountBalance));
				double total = Double.parseDouble(StringUtils.subtract(temp,
						StringUtils.getAmout(sysPrice)));

				if (total <= 0) {
					str = "还需支付 : ¥0.00";
					otherPayLayout.setVisibility(View.GONE);
				} else {
					str = "还需支付 : ¥" + StringUtils.save2Declime(total);
					otherPayLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		tvOtherPay.setText(str);
		// "还需支付 : ¥" has length 8, so the red colour starts at index 7, the ¥ sign.
		StringUtils.setTextColor(tvOtherPay, "还需支付 : ¥".length() - 1,
				tvOtherPay.getText().toString().length(), CardPack_pay.this
						.getResources().getColor(R.color.red_text));

	}

	/**
	 * True when the limit, passed through getAmout, is above the current total; a limit equal to
	 * the total counts as met, because only a positive difference returns true.
	 */
	public boolean isUseLimitNotMet(int limit) {
		String ticketLimit = StringUtils.subtract(
				StringUtils.getAmout("" + limit), buyEntity.getTotlePrice());

		float light = Float.parseFloat(ticketLimit);
		if (light > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Builds the voucher picker once the list has loaded. When no vouchers exist, the voucher row
	 * is hidden. Otherwise the best usable voucher is picked and replaces any voucher passed in by
	 * the intent. If none is usable, the row's visibility is left unchanged.
	 */
	public void initVoucherPopup() {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		// 加载布局文件
		popupView = LayoutInflater.from(this).inflate(R.layout.pop_pay_card,
				null);
		voucherWheel = (WheelView) popupView.findViewById(R.id.wv_pay_card);

		certainButton = (Button) popupView.findViewById(R.id.btn_certain);
		cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
		voucherAdapter = new MineVouchersWheelAdapter(availableVouchers);
		voucherWheel.setAdapter(voucherAdapter);

		// The last argument makes the popup focusable; a fully transparent drawable is set as its
		// background.
		voucherPopup = new PopupWindow(popupView, width, height, true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		voucherPopup.setBackgroundDrawable(dw);

		certainButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		if (allVouchers.size() == 0) {
			rlPayCardpack.setVisibility(View.GONE);
		} else {
			selectedVoucher = findAvailableVoucher(allVouchers);
			if (selectedVoucher != null) {
				rlPayCardpack.setVisibility(View.VISIBLE);
				voucherFlowId = selectedVoucher.getVouchersFlowId();
				voucherName = selectedVoucher.getVouchersName();
				voucherMoney = "" + selectedVoucher.getVoucherRMB();

				tvSaveMoney.setText("省: ¥"
						+ StringUtils.save2Declime(SafetyUitl
								.trydouble(StringUtils.getAmout(voucherMoney))));
				tvTicketName.setText(" : " + voucherName);
				StringUtils.setTextColor(tvSaveMoney, "省: ¥".length() - 1,
						tvSaveMoney.getText().toString().length(),
						getResources().getColor(R.color.greentext));
			}
		}
	}

	/**
	 * Skipped for an existing order, whose voucher is already fixed. The reply is turned into a
	 * message (906 on success, 905 on failure), so parsing happens in the callback while the UI
	 * updates on handler.
	 */
	public void loadVoucherList() {

		if (!hasOrder) {
			try {
				if (!TelephoneUtil.isNetworkAvailable(this)) {
					MyToast.showToast(this, "网络连接失败");
					return;
				}

				RequestClient.post(ServiceUrl.getMyVouchersByMerchantUrl(),
						ApiRequestBuilder.buildMerchantProductsRequest(null,
								buyEntity.getShopId(), "KQ"),
						new ResponseCallback() {

							@Override
							public void onFailure(int statusCode, String responseString) {
								handler.sendEmptyMessage(905);
							}

							@Override
							public void onSuccess(String content) {

								try {
									JSONObject responseJson = new JSONObject(
											content);
									// The response body goes through
									// JSONReadUtils.JsonEnncryptToString, and its result is parsed
									// again before the vouchers are read.
									String decrypted = JSONReadUtils
											.JsonEnncryptToString(responseJson);
									JSONObject responseJSON = new JSONObject(
											decrypted);
									parseVouchers(responseJSON);
									handler.sendEmptyMessage(906);
								} catch (JSONException e) {
									handler.sendEmptyMessage(905);
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sorting must come before initVoucherPopup, because findAvailableVoucher takes the first
	 * usable entry.
	 */
	public void onVouchersLoaded() {
		Collections.sort(allVouchers, new VoucherComparator());
		initVoucherPopup();
		updateRemainPrice(accountSwitch.isChecked());
	}

	/**
	 * Refilters against the current total before the picker is shown, since the count, and with it
	 * the total, may have changed.
	 */
	public void refreshVoucherList() {
		availableVouchers.clear();
		for (int i = 0; i < allVouchers.size(); i++) {
			if (!isUseLimitNotMet(allVouchers.get(i).getUseLimit())) {
				availableVouchers.add(allVouchers.get(i));
			}
		}
		voucherAdapter = new MineVouchersWheelAdapter(availableVouchers);
		voucherWheel.setAdapter(voucherAdapter);
	}

	/**
	 * Called after a count change; a voucher already chosen is kept, and one is filled in only
	 * when none is set. The row is shown only while some voucher is usable.
	 */
	public void updateSelectedVoucher() {
		MineVouchersEntity vouchersEntity = findAvailableVoucher(allVouchers);

		if (vouchersEntity != null) {
			if (TextUtils.isEmpty(voucherFlowId)) {
				voucherFlowId = vouchersEntity.getVouchersFlowId();
				voucherName = vouchersEntity.getVouchersName();
				voucherMoney = "" + vouchersEntity.getVoucherRMB();

				tvSaveMoney.setText("省: ¥"
						+ StringUtils.save2Declime(SafetyUitl
								.trydouble(StringUtils.getAmout(voucherMoney))));
				tvTicketName.setText(" : " + voucherName);
				StringUtils.setTextColor(tvSaveMoney, "省: ¥".length() - 1,
						tvSaveMoney.getText().toString().length(),
						getResources().getColor(R.color.greentext));
			}
			rlPayCardpack.setVisibility(View.VISIBLE);
		} else {
			rlPayCardpack.setVisibility(View.GONE);
		}

	}

	public void goToSuccessPage() {

		// The flag is cleared before the broadcast, so only one payment sees it.
		if (needTicketRefresh) {
			needTicketRefresh = false;
			sendTicketUpdateBroadcast();
		} else {

			Intent successIntent = new Intent(this,
					CardTicketTradingSuccessActivity.class);
			// NEW_TASK is set on the intent that opens the success screen, just before finish()
			// runs.
			successIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(successIntent);

		}
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public void sendTicketUpdateBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.zalnetia.weile.Update_TicketState");
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == 1) {
			MyToast.showToast(this, "交易密码设置成功");
		} else if (requestCode == 10 && resultCode == RESULT_OK) {
			submitButton.setClickable(true);
			if (intent != null) {
				// The returned intent must hold a pay_result extra, because equalsIgnoreCase is
				// called on it directly.
				String paycallback = intent.getExtras().getString("pay_result");
				if (paycallback.equalsIgnoreCase("success")) {
					MyToast.showToast(CardPack_pay.this, "支付成功！");
					CardPackRequestUtil.payMerchantCardOrderSuccess(orderId);
					finishPaySuccess();
				} else if (paycallback.equalsIgnoreCase("fail")) {
					MyToast.showToast(CardPack_pay.this, "支付失败！");
				} else if (paycallback.equalsIgnoreCase("cancel")) {
					MyToast.showToast(CardPack_pay.this, "用户取消了支付");
				}
			}
		} else if (requestCode == 2451) {
			submitButton.setClickable(true);
			if (UserInfoManager.getUserInfo().littleLimitEntity
					.isLittleLimitOpen()
					&& isLittleLimitEnough()) {
				final ConfirmationDialog confirmDialog = new ConfirmationDialog(
						this);
				confirmDialog.setContentText("您的小额免密设置已生效，是否立即付款？");
				confirmDialog.setConfirmationText("是");
				confirmDialog.setCancelText("否");
				confirmDialog
						.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
							@Override
							public void onConfirmationClick() {
								submitOrder();
								confirmDialog.dismiss();
							}

							@Override
							public void onCanelClick() {
								confirmDialog.dismiss();
							}
						});
				confirmDialog.show();

			} else {
				submitOrder();
			}
		}

	}

	/**
	 * Turning the balance off sets wallet mode to 0 and scrolls to the bottom, where the external
	 * methods are; either way the remaining amount is recomputed.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) { // 不使用钱包支付
			payMode = 0;
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		} else {
			payMode = 1;// 默认传0 1： 使用钱包支付
		}
		updateRemainPrice(isChecked);
	}

	/**
	 * Requires either the balance or an external method. After checkPayable passes, an existing
	 * order is paid at once; otherwise a new order is created and the handler's 900 case continues
	 * to payment.
	 */
	public void submitOrder() {

		if (payWay == 0 && payMode == 0) {
			MyToast.showToast(this, "请选择正确的支付方式");
			return;
		}

		if (checkPayable(buyEntity.getTotlePrice())) {

			// Blocking submit prevents a second order or payment request while one is in progress;
			// each result or cancel path makes it clickable again.
			submitButton.setClickable(false);
			if (hasOrder) {
				if (payMode == 0) {
					DialogUitl.showDialog("确认支付中,请稍等...", CardPack_pay.this);
					if (!rlPayCardpack.isShown()) {
						voucherFlowId = null;
					}
					CardPackRequestUtil.payMerchantCardOrder(orderId, payMode,
							null, payWay, handler);
				} else {
					if (UserInfoManager.getUserInfo().littleLimitEntity
									.isLittleLimitOpen()
							&& isLittleLimitEnough())
						payOrder(null);
					else
						new ConsumeDialog(CardPack_pay.this, 901);
				}
			} else {
				makeOrder(buyEntity.getCardId(), buyEntity.getCount());
				progressDialog.setMessage("订单提交中。。。");
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			hiddenKeyboard();
			finish();
			break;

		case R.id.btn_submit:
			submitOrder();
			break;
		case R.id.rl_pay_weixing:
		case R.id.rl_pay_alipay:
		case R.id.rl_pay_union:
			onPayWayClick(view.getId());
			break;

		case R.id.rl_pay_cardpack:
			// The popup exists only after vouchers load, so a tap before that does nothing.
			if (voucherPopup == null)
				break;
			refreshVoucherList();
			voucherPopup.showAtLocation(rlLayoutMain, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			break;
		case R.id.btn_cancel:
			voucherPopup.dismiss();
			break;
		case R.id.btn_certain:
			// The wheel index selects from availableVouchers; the use limit is checked again
			// before the voucher is applied and the remaining amount is recomputed.
			selectedVoucher = availableVouchers.get(voucherWheel.getCurrentItem());
			if (!isUseLimitNotMet(selectedVoucher.getUseLimit())) {
				voucherFlowId = selectedVoucher.getVouchersFlowId();
				voucherName = selectedVoucher.getVouchersName();
				voucherMoney = "" + selectedVoucher.getVoucherRMB();

				tvSaveMoney.setText("省: ¥"
						+ StringUtils.save2Declime(SafetyUitl
								.trydouble(StringUtils.getAmout(voucherMoney))));

				tvTicketName.setText(" : " + voucherName);
				StringUtils.setTextColor(tvSaveMoney, "省: ¥".length() - 1,
						tvSaveMoney.getText().toString().length(),
						getResources().getColor(R.color.greentext));
				voucherPopup.dismiss();
				updateRemainPrice(accountSwitch.isChecked());
			} else {
				MyToast.showToast(
						this,
						"对不起，该优惠券的最低使用消费为"
								+ selectedVoucher.getUseLimit() / 1000);
			}

			break;
		// A count change alters the total, so the remaining amount and the default voucher are
		// both recomputed.
		case R.id.iv_buy_minus:
			changeCount(1);
			updateRemainPrice(accountSwitch.isChecked());
			updateSelectedVoucher();
			break;
		case R.id.iv_buy_plus:
			changeCount(0);
			updateRemainPrice(accountSwitch.isChecked());
			updateSelectedVoucher();
			break;

		default:
			// Any other id goes to onPayWayClick, whose switch ignores ids it does not list.
			onPayWayClick(view.getId());
			break;
		}

	}

	@Override
	public void onResume() {

		// After leaving for WeChat and returning, the confirm dialog left open by message 903 is
		// closed here.
		if (payWay == 5) {
			DialogUitl.dismissDialog();
		}

		submitButton.setClickable(true);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Uses the flag so the receiver is unregistered only when registerPayReceiver ran.
		if (payReceiverRegistered) {
			unregisterReceiver(payResultReceiver);
			payReceiverRegistered = false;
		}
		super.onDestroy();
	}

}
