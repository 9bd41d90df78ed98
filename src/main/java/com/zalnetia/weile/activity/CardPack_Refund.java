/*
 * Collects a refund reason and submits a refund request for a member card or voucher. The card
 * summary comes from a RefundMoney passed as the "data" extra; if there is none, it is fetched
 * with the "cardType" and "memberCardId" extras. The commit button stays disabled until
 * showRefundInfo has shown that summary. The user picks one of four fixed reasons or an "other"
 * item with free text of up to 200 characters. The handler shows the fetched amounts, disables
 * submission on a 704 error, or on success broadcasts a ticket-state update, opens the success
 * screen and closes this one.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.RefundMoney;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

/**
 * 确认取消（退款）申请
 */
public class CardPack_Refund extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private TextView cardNoText;
	private TextView backMoneyWeileText;
	private TextView backMoneyCashText;
	private TextView backMoneyCashHintText;

	private LinearLayout reasonLayout0;
	private LinearLayout reasonLayout1;
	private LinearLayout reasonLayout2;
	private LinearLayout reasonLayout3;
	private ImageView reasonIcon0;
	private ImageView reasonIcon1;
	private ImageView reasonIcon2;
	private ImageView reasonIcon3;
	private RelativeLayout reasonOtherLayout;
	private EditText reasonOtherEdit;
	private ImageView reasonOtherIcon;
	private Button commitButton;
	/**
	 * Holds the five selection icons in reason-index order, 0 to 3 for the fixed reasons and 4 for
	 * the "other" item, so selectReason can index it directly.
	 */
	private ArrayList<ImageView> reasonIcons;

	/**
	 * Indexed by selectedReason for reasons 0 to 3; index 4 has no entry here.
	 */
	private String[] reasonTexts = new String[] { "买多了/买错了", "商家态度不好/服务质量不好",
			"计划有变,没时间消费", "不想要了" };
	private RefundMoney refundMoney;
	// 选中退款原因索引，4为"其他原因"项
	private int selectedReason = 0;
	// 退款原因字符串
	private String reasonText = null;
	// 卡类型:2代表代金卷,5代表会员卡
	private int cardType;
	// 会员卡id
	private String memberCardId;
	/**
	 * 703 delivers a fetched RefundMoney, 704 an error message string, 705 a successful submission
	 * and 706 a failed one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 703:
				if (msg.obj != null) {
					refundMoney = (RefundMoney) msg.obj;
					// The fetched object is given the card type from this activity's intent; the
					// refund request later reads the type from refundMoney.
					refundMoney.setCardType(cardType);
					if (refundMoney != null) {
						showRefundInfo();
					}
				}
				break;
			case 704:
				MyToast.showToast(CardPack_Refund.this, (String) msg.obj);
				// After this error the commit button is greyed and disabled, and it is enabled
				// again only by showRefundInfo.
				commitButton.setBackgroundColor(Color.parseColor("#b2b2b2"));
				commitButton.setEnabled(false);
				break;
			case 705:
				// Types 5 and 2 send the same "Update_TicketState" broadcast with type
				// "Closed_Detail"; any other type sends no broadcast but still opens the success
				// screen.
				if (cardType == 5) {
					Intent intent = new Intent("com.zalnetia.weile.Update_TicketState");
					intent.putExtra("type",
							"com.zalnetia.weile.Closed_Detail");
					sendBroadcast(intent);
				} else if (cardType == 2) {
					Intent intent = new Intent("com.zalnetia.weile.Update_TicketState");
					intent.putExtra("type",
							"com.zalnetia.weile.Closed_Detail");
					sendBroadcast(intent);
				}
				Intent intent
						= new Intent(CardPack_Refund.this,CardPack_Refund_Request_Success.class);
				// The success screen receives refundMoney's card type, not the intent's.
				intent.putExtra("type", refundMoney.getCardType());
				startActivity(intent);
				finish();
				break;
				case 706:
					MyToast.showToast(CardPack_Refund.this,"提交申请失败");
					break;
			}
		}
	};

	private void initViews() {
		cardType = getIntent().getIntExtra("cardType", 0);
		memberCardId = getIntent().getStringExtra("memberCardId");
		reasonIcons = new ArrayList<ImageView>();
		((TextView) findViewById(R.id.title_text)).setText("申请退款");
		backButton = (ImageButton) findViewById(R.id.back_button);
		cardNoText = (TextView) findViewById(R.id.tv_cardNo);
		backMoneyWeileText = (TextView) findViewById(R.id.tv_backmoney_weile);
		backMoneyCashText = (TextView) findViewById(R.id.tv_backmoney_cash);
		backMoneyCashHintText = (TextView) findViewById(R.id.tv_backmoney_cash_hint);
		reasonLayout0 = (LinearLayout) findViewById(R.id.ll_reason_0);
		reasonLayout1 = (LinearLayout) findViewById(R.id.ll_reason_1);
		reasonLayout2 = (LinearLayout) findViewById(R.id.ll_reason_2);
		reasonLayout3 = (LinearLayout) findViewById(R.id.ll_reason_3);
		reasonIcon0 = (ImageView) findViewById(R.id.iv_reason_0);
		reasonIcon1 = (ImageView) findViewById(R.id.iv_reason_1);
		reasonIcon2 = (ImageView) findViewById(R.id.iv_reason_2);
		reasonIcon3 = (ImageView) findViewById(R.id.iv_reason_3);
		reasonOtherLayout = (RelativeLayout) findViewById(R.id.rl_reason_other);
		reasonOtherEdit = (EditText) findViewById(R.id.et_reson_other);
		reasonOtherIcon = (ImageView) findViewById(R.id.iv_reason_other);
		commitButton = (Button) findViewById(R.id.btn_commit);

		reasonIcons.add(reasonIcon0);
		reasonIcons.add(reasonIcon1);
		reasonIcons.add(reasonIcon2);
		reasonIcons.add(reasonIcon3);
		reasonIcons.add(reasonOtherIcon);

		// The free-text field and the commit button start disabled; selectReason(4) enables the
		// field and showRefundInfo enables the button.
		reasonOtherEdit.setEnabled(false);
		commitButton.setEnabled(false);
		reasonLayout0.setOnClickListener(this);
		reasonLayout1.setOnClickListener(this);
		reasonLayout2.setOnClickListener(this);
		reasonLayout3.setOnClickListener(this);
		reasonOtherLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		reasonOtherEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Cuts text longer than 200 characters down to the first 200. setText calls this
				// watcher again, but by then the length is 200 and no further change is made.
				if (s != null && !TextUtils.isEmpty(s.toString())) {
					if (s.toString().length() > 200) {
						reasonOtherEdit.setText(s.toString().substring(0, 200));
					}
				}
			}
		});
	}

	/**
	 * 选择退款原因，索引4为"其他项"
	 */
	private void selectReason(int reason) {
		// Choosing any fixed reason disables and empties the free-text field, so text typed under
		// "other" is discarded.
		if (reason == 4) {
			reasonOtherEdit.setEnabled(true);
		} else {
			reasonOtherEdit.setEnabled(false);
			reasonOtherEdit.setText("");
			reasonOtherEdit.clearFocus();
		}

		selectedReason = reason;

		// Exactly one icon, the one at the chosen index, turns red and all the others turn grey.
		for (int i = 0; i < reasonIcons.size(); i++) {
			if (reason == i) {
				reasonIcons.get(i).setImageResource(
						R.drawable.icon_customize_circle_red);
			} else {
				reasonIcons.get(i).setImageResource(
						R.drawable.icon_customize_circle_gray);
			}
		}
	}

	/**
	 * 申请退款
	 * 
	 * @param memberCardId
	 *            会员卡id(团购卷id)
	 * @param cardType
	 *            卡类型:2代表代金卷,5代表会员卡
	 * @param reason
	 *            备注（退款原因）
	 */
	private void requestRefund(String memberCardId, int cardType, String reason,
			Handler handler) {
		CardPackRequestUtil.appMerchantCardRefund(cardType, memberCardId,
				reason, handler);
	}

	private String getReasonText(int reason) {
		// Indexes outside 0 to 3, including 4, fall back to the generic "other" label; on submit,
		// index 4 is then replaced by the typed text.
		if (reason < reasonTexts.length && reason >= 0) {
			return reasonTexts[reason];
		} else {
			return "其他原因";
		}
	}

	/**
	 * 请求退款金额
	 */
	private void requestRefundMoney() {
		// With a card type of 0 or an empty member card id, nothing is requested, and the commit
		// button stays disabled.
		if (cardType != 0 && !TextUtils.isEmpty(memberCardId))
			CardPackRequestUtil.getMerchantCardRefundMoney(cardType, memberCardId, handler);
	}

	private void showRefundInfo() {
		// 卡类型:2代表代金券,5代表会员卡
		String cardTypeName = refundMoney.getCardType() == 2 ? "代金券" : "会员卡";
		cardNoText.setText(cardTypeName + "号码 : " + refundMoney.getCardNo());
		backMoneyWeileText.setText("微乐账户 :  ¥ "
				+ StringUtils.getAmout(refundMoney.getLebi()));
		// Colours from the end of the label to the end of the text. "微乐账户 : " is 7 characters
		// long, so the colour covers the extra space, the ¥ sign and the amount.
		StringUtils.setTextColor(backMoneyWeileText, "微乐账户 : ".length(),
				backMoneyWeileText.getText().toString().length(), getResources()
						.getColor(R.color.oldtitle_bg));

		// An empty cash amount hides both the cash line and its hint rather than showing a zero.
		if (!TextUtils.isEmpty(refundMoney.getCash())) {
			backMoneyCashText.setText("  现    金   :  ¥ "
					+ StringUtils.getAmout(refundMoney.getCash()));
			StringUtils.setTextColor(backMoneyCashText,
					"  现    金   : ".length(), backMoneyCashText.getText()
							.toString().length(), getResources().getColor(
							R.color.oldtitle_bg));
		} else {
			backMoneyCashText.setVisibility(View.GONE);
			backMoneyCashHintText.setVisibility(View.GONE);
		}

		// Resets the choice to the first fixed reason and then allows submission.
		selectReason(0);
		commitButton.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.ll_reason_0:
			selectReason(0);
			break;
		case R.id.ll_reason_1:
			selectReason(1);
			break;
		case R.id.ll_reason_2:
			selectReason(2);
			break;
		case R.id.ll_reason_3:
			selectReason(3);
			break;
		case R.id.rl_reason_other:
			selectReason(4);
			break;
		// 申请退款
		case R.id.btn_commit:
			reasonText = getReasonText(selectedReason);
			// "其他原因"项提交用户填写的内容
			if (selectedReason == 4) {
				reasonText = reasonOtherEdit.getText().toString();
			}
			// Checked before the empty test; for the fixed reasons both tests always pass, so they
			// matter only for the "other" text.
			if (reasonText.length() > 200) {
				MyToast.showToast(this, "原因不能多于200个字");
				return;
			}
			if (TextUtils.isEmpty(reasonText)) {
				MyToast.showToast(CardPack_Refund.this, "退货原因不能为空");
				return;
			}
			// Sends refundMoney's id and card type, not the intent's, together with the chosen
			// reason text.
			requestRefund(refundMoney.getMemberCardId(), refundMoney.getCardType(), reasonText, handler);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_refund_request);
		// initViews must run first: it reads cardType and memberCardId and finds the views that
		// showRefundInfo and requestRefundMoney rely on.
		initViews();
		refundMoney = (RefundMoney) getIntent().getSerializableExtra("data");
		// 若没有接收到退款金额相关数据，则请求此数据
		if (refundMoney != null) {
			showRefundInfo();
		} else {
			requestRefundMoney();
		}
	}
}
