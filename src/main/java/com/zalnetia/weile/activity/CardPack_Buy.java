/*
 * Shows a purchase form for either a membership card (type 1) or a coupon (type 2) passed in the
 * launching Intent, and turns it into an order. initViews reads the type and the item and binds
 * the views. initByType then fills in the prices and a CardPackBuyEntity summary, which
 * changeCount keeps in step with the chosen count. Submitting calls makeMerchantCardOrder with the
 * handler; on success the handler opens CardPack_pay with the summary, any vouchers and the order
 * id, then closes this screen. The statement checkbox toggles whether submit is clickable.
 */
package com.zalnetia.weile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.entity.CardPackBuyEntity;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡包购买Activity
 * 
 */
public class CardPack_Buy extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView nameView;
	private TextView priceView;

	private TextView normalPriceView;
	private TextView discountPriceView;
	private TextView totalPriceView;

	private ImageView minusButton;
	private ImageView plusButton;

	private EditText countEdit;
	private Button submitButton;

	private int type; // 购买内容的类型 0:未知 1:会员卡 2:优惠券
	// 会员卡
	private CardEntity card;
	// 优惠券
	private TicketEntity ticket;
	private CardPackBuyEntity buyEntity; // 购买实体，用户创建订单

	private ProgressDialog progressDialog;

	/**
	 * Starts true, so submit is usable until the statement checkbox is first tapped;
	 * toggleStatement flips it each time.
	 */
	private boolean agreed = true;
	private RelativeLayout statementLayout;
	private Button statementCheckButton;
	private TextView statementText;
	/**
	 * Reply handler for order creation. The progress dialog is closed first for every message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// Success: submit is re-enabled and a non-empty result is parsed as JSON for the pay
			// screen. With an empty result nothing more happens and this screen stays open.
			case 901:
				submitButton.setClickable(true);
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					Intent intent = new Intent(CardPack_Buy.this, CardPack_pay.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("data", buyEntity);

					try {
						JSONObject jobj = new JSONObject(result);

						// Vouchers are forwarded only when present and not the empty-array text
						// "[]", and the order id only when present. A JSON parse error is logged
						// and the pay screen still opens without these extras.
						if (jobj.has("vouchers") && !"[]".equals(jobj.getString("vouchers"))) {
							intent.putExtra("vouchers", jobj.getString("vouchers"));
						}

						if (jobj.has("orderId")) {
							intent.putExtra("orderId", jobj.getString("orderId"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The pay screen gets order type 2 for a card purchase (type 1) and 1 for
					// anything else. This is the same pairing createOrder uses for
					// makeMerchantCardOrder's first argument.
					if (type == 1) {
						intent.putExtra("orderType", 2);
					} else {
						intent.putExtra("orderType", 1);
					}

					startActivity(intent);

					CardPack_Buy.this.finish();
				}
				break;
			// Failure only re-enables submit so the user can retry.
			case 902:
				submitButton.setClickable(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在生成订单...");

		// A missing type defaults to 0, for which nothing is filled in and submit gets no
		// listener. Each item is read only when its extra exists, so card or ticket stays null
		// otherwise.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			if (getIntent().hasExtra("card"))
				card = (CardEntity) getIntent().getSerializableExtra("card");
		} else if (type == 2) {
			if (getIntent().hasExtra("ticket"))
				ticket = (TicketEntity) getIntent().getSerializableExtra("ticket");
		}
		statementLayout = (RelativeLayout) findViewById(R.id.rl_statement);
		nameView = (TextView) findViewById(R.id.tv_name);
		priceView = (TextView) findViewById(R.id.tv_price);
		normalPriceView = (TextView) findViewById(R.id.tv_normalprice);
		discountPriceView = (TextView) findViewById(R.id.tv_youhuiprice);
		totalPriceView = (TextView) findViewById(R.id.tv_totlePrice);
		statementCheckButton = (Button) findViewById(R.id.btn_statement);
		statementText = (TextView) findViewById(R.id.tv_statement);
		submitButton = (Button) findViewById(R.id.btn_submit);
		minusButton = (ImageView) findViewById(R.id.buy_minus);
		plusButton = (ImageView) findViewById(R.id.buy_plus);
		countEdit = (EditText) findViewById(R.id.buy_count);
		// Not focusable, so the count changes only through the plus and minus buttons.
		countEdit.setFocusable(false);
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		statementLayout.setOnClickListener(this);
		statementCheckButton.setOnClickListener(this);
		statementText.setOnClickListener(this);
	}

	/**
	 * 改变购买数量
	 * 
	 * @param type
	 *            0增加 1减少
	 */
	private void changeCount(int type) {
		// Parses the current count and adds or subtracts one, with a floor of 1. The total is then
		// recomputed as buy price times count through StringUtils.multiply. For example, count 3
		// with minus gives 2, and count 1 with minus stays 1. The parameter here (0 add, 1
		// subtract) is separate from this.type, the item type.
		int count = Integer.parseInt(countEdit.getText().toString().trim());
		if (type == 0) {
			count++;
		} else {
			count--;
			if (count <= 0) {
				count = 1;
			}
		}

		countEdit.setText(count + "");

		String totlePrice = null;

		// With no buy price the total shows as unknown, and the summary's total is set to null.
		if (this.type == 1) {

			if (!TextUtils.isEmpty(card.getBuyPrice())) {
				totlePrice = StringUtils.multiply(card.getBuyPrice(), count + "");
				totalPriceView.setText("¥" + totlePrice);
			} else {
				totalPriceView.setText("金额未知");
			}
		} else if (this.type == 2) {
			if (!TextUtils.isEmpty(ticket.getBuyPrice())) {
				totlePrice = StringUtils.multiply(ticket.getBuyPrice(), count + "");
				totalPriceView.setText("¥" + totlePrice);
			} else {
				totalPriceView.setText("金额未知");
			}

		}

		// Count and total are stored in buyEntity, so the pay screen gets the values last shown.
		buyEntity.setCount(count);
		buyEntity.setTotlePrice(totlePrice);

	}

	/**
	 * 生成订单
	 * 
	 * @param goodsId
	 *            商品Id
	 * @param count
	 *            购买个数
	 */
	private void createOrder(String goodsId, int count) {
		// Card orders pass 2 and coupon orders pass 1 as the first argument, each with the item's
		// shop id; the null arguments are passed as they stand.
		if (type == 1) {
			CardPackRequestUtil.makeMerchantCardOrder(2, goodsId, null, count, card.getShopId(), null, handler);
		} else if (type == 2) {
			CardPackRequestUtil.makeMerchantCardOrder(1, goodsId, null, count, ticket.getShopId(), null, handler);
		}
	}

	private void initByType() {
		if (type == 0) {

		} else if (type == 1) {
			initCardView();
		} else if (type == 2) {
			initTicketView();
		}
	}

	/**
	 * 初始化会员卡购买界面
	 */
	private void initCardView() {
		// buyEntity is built only when a card was passed. Without one, the buttons get no
		// listeners and submit does nothing.
		if (card != null) {

			buyEntity = new CardPackBuyEntity();
			buyEntity.setCount(1);

			if (!TextUtils.isEmpty(card.getCardName())) {
				nameView.setText(card.getCardName());
				buyEntity.setTitle(card.getCardName());
			}
			if (!TextUtils.isEmpty(card.getBuyPrice())) {
				priceView.setText("¥" + card.getBuyPrice());
				buyEntity.setPrice(card.getBuyPrice());
				buyEntity.setTotlePrice(card.getBuyPrice());
			}
			if (!TextUtils.isEmpty(card.getPrice())) {
				normalPriceView.setText("¥" + card.getPrice());
				buyEntity.setNormalPrice(card.getPrice());
			}
			// The discount is list price minus buy price, clamped at 0. For example, price "50"
			// and buy price "40" give "10", while price "30" and buy price "40" give a negative
			// value that is shown as "0".
			if (!TextUtils.isEmpty(card.getPrice()) && !TextUtils.isEmpty(card.getBuyPrice())) {
				String youhuiPrice = StringUtils.subtract(card.getPrice(), card.getBuyPrice());
				if (Double.parseDouble(youhuiPrice) < 0) {
					youhuiPrice = "0";
				}
				discountPriceView.setText("¥" + youhuiPrice);
				buyEntity.setYouhuiPrice(youhuiPrice);
			}
			if (!TextUtils.isEmpty(card.getBuyPrice())) {
				totalPriceView.setText("¥" + card.getBuyPrice());
			}
			if (!TextUtils.isEmpty(card.getName())) {
				buyEntity.setShopName(card.getName());
			}

			countEdit.setText("1");
			// Card purchases hide the count buttons, so the count stays at 1.
			minusButton.setVisibility(View.GONE);
			plusButton.setVisibility(View.GONE);
			minusButton.setOnClickListener(this);
			plusButton.setOnClickListener(this);

			submitButton.setOnClickListener(this);
		}
	}

	/**
	 * 初始化优惠券购买界面
	 */
	private void initTicketView() {
		if (ticket != null) {

			buyEntity = new CardPackBuyEntity();
			buyEntity.setCount(1);

			if (!TextUtils.isEmpty(ticket.getTicketName())) {
				nameView.setText(ticket.getTicketName());
				buyEntity.setTitle(ticket.getTicketName());
			}
			if (!TextUtils.isEmpty(ticket.getBuyPrice())) {
				priceView.setText("¥" + ticket.getBuyPrice());
				buyEntity.setPrice(ticket.getBuyPrice());
				buyEntity.setTotlePrice(ticket.getBuyPrice());
			}
			if (!TextUtils.isEmpty(ticket.getPrice())) {
				normalPriceView.setText("¥" + ticket.getPrice());
				buyEntity.setNormalPrice(ticket.getPrice());
			}
			if (!TextUtils.isEmpty(ticket.getPrice()) && !TextUtils.isEmpty(ticket.getBuyPrice())) {
				String youhuiPrice = StringUtils.subtract(ticket.getPrice(), ticket.getBuyPrice());
				if (Double.parseDouble(youhuiPrice) < 0) {
					youhuiPrice = "0";
				}
				discountPriceView.setText("¥" + youhuiPrice);
				buyEntity.setYouhuiPrice(youhuiPrice);
			}
			if (!TextUtils.isEmpty(ticket.getBuyPrice())) {
				totalPriceView.setText("¥" + ticket.getBuyPrice());
			}
			if (!TextUtils.isEmpty(ticket.getName())) {
				buyEntity.setShopName(ticket.getName());
			}

			// Coupons keep the count buttons visible, so the quantity can change.
			countEdit.setText("1");

			minusButton.setOnClickListener(this);
			plusButton.setOnClickListener(this);

			submitButton.setOnClickListener(this);
		}
	}

	private void toggleStatement() {
		// Unticking greys the submit button and makes it unclickable. Ticking restores the red
		// background and makes it clickable again.
		if (agreed) {
			statementCheckButton.setBackgroundResource(R.drawable.icon_check_box_default);
			submitButton.setBackgroundColor(Color.parseColor("#b2b2b2"));
			submitButton.setClickable(false);
			agreed = false;
		} else {
			statementCheckButton.setBackgroundResource(R.drawable.icon_check_box_ok);
			submitButton.setBackgroundResource(R.drawable.btn_red);
			submitButton.setClickable(true);
			agreed = true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.buy_minus:
			changeCount(1);
			break;
		case R.id.buy_plus:
			changeCount(0);
			break;
		case R.id.btn_submit:
			try {
				// The count is read from the field. A non-number, or a value of 0 or less, shows a
				// toast and sends nothing. Submit is disabled while the order is pending and
				// re-enabled by the handler.
				int count = Integer.parseInt(countEdit.getText().toString());
				if (count > 0) {
					if (progressDialog != null) {
						progressDialog.show();
						submitButton.setClickable(false);
					}
					if (type == 1) {
						// The card id is turned into a string to serve as the goods id; the coupon
						// id is passed as it is.
						createOrder(card.getVcardId() + "", count);
					} else if (type == 2) {
						createOrder(ticket.getCouponId(), count);
					}
				} else {
					Toast.makeText(this, "请选择正确的购买个数", Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(this, "请选择正确的购买个数", Toast.LENGTH_SHORT).show();
			}

			break;
		// Tapping the statement row or its text opens the statement page; only the check button
		// toggles agreement.
		case R.id.rl_statement:
		case R.id.tv_statement:
			Intent statementIntent=new Intent(ctx, CardPack_Statement.class);
			startActivity(statementIntent);
			break;
		case R.id.btn_statement:
			toggleStatement();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_buy);

		// initViews must run first, since initByType uses the type, the item and the views it
		// sets.
		initViews();
		initByType();
	}

}
