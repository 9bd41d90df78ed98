/*
 * Lets the user set the terms for lending a card in answer to a borrow request passed in the
 * intent as "data": a recovery date or no limit, and an amount capped at the shown remaining
 * balance. initViews wires the views and fills defaults, onClick switches between dated and
 * unlimited recovery and opens the date wheel, and submitBorrow validates the input and sends the
 * response through CardPackRequestUtil. The reply comes back to the handler field. When an
 * optional "msgId" was passed, the handler first deletes that message and only finishes after the
 * deletion result arrives. borrowCard carries the chosen recovery time ("-1" when unlimited) and
 * the amount between these steps.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.BorrowCard;
import com.zalnetia.weile.entity.BorrowRequest_Get;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.MessageBoxRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.WheelPopCreatUtil;

import java.util.ArrayList;

public class CardPack_Borrow_Condition extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backButton;
	private RelativeLayout borrowLimitedLayout;
	private LinearLayout borrowUnlimitedLayout;
	private ImageView limitedIcon; 
	private ImageView unlimitedIcon; 
	private TextView limitedText; 

	private LinearLayout countCardLayout;
	private LinearLayout moneyCardLayout;
	private LinearLayout limitedContentLayout;
	private View popBackground;
	private TextView residueMoneyText;
	private EditText borrowMoneyEdit;
	private Button borrowButton;

	/**
	 * Request being answered, read from the intent; showBorrowLimit and submitBorrow both read it,
	 * so the intent must carry it.
	 */
	private BorrowRequest_Get requestData;
	/**
	 * Holds the chosen recovery time ("-1" when unlimited) and the amount string; submitBorrow
	 * reads these fields to build the request.
	 */
	private BorrowCard borrowCard;
	/**
	 * Created on the first showDayPicker call and reused after that.
	 */
	private PopupWindow dayPopup;
	/**
	 * Optional id of the message that led here; when present, a successful response also deletes
	 * that message.
	 */
	private String msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_borrow_condition);
		initViews();
	}

	private void initViews() {
		borrowCard = new BorrowCard();
		requestData = (BorrowRequest_Get) getIntent().getSerializableExtra(
				"data");
		msgId = getIntent().getStringExtra("msgId");

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("借用");

		borrowButton = (Button) findViewById(R.id.btn_borrow);
		backButton = (ImageButton) findViewById(R.id.back_button);
		borrowLimitedLayout = (RelativeLayout) findViewById(R.id.rl_borrow_limited);
		borrowUnlimitedLayout = (LinearLayout) findViewById(R.id.ll_borrow_unlimited);
		limitedIcon = (ImageView) findViewById(R.id.iv_limited);
		unlimitedIcon = (ImageView) findViewById(R.id.iv_unlimited);
		limitedText = (TextView) findViewById(R.id.tv_limited);
		// The yyyy-MM-dd date string for offset 1 is both shown and stored, so a submit without
		// touching the options uses this dated recovery.
		String beforeMonth = DateUtil.getOffsetDayForString("yyyy-MM-dd", 1);
		limitedText.setText(beforeMonth);
		borrowCard.setRecoverTime(beforeMonth);

		countCardLayout = (LinearLayout) findViewById(R.id.ll_count_card);
		moneyCardLayout = (LinearLayout) findViewById(R.id.ll_money_card);
		limitedContentLayout = (LinearLayout) findViewById(R.id.ll_borrow_limited_content);
		popBackground = findViewById(R.id.pop_bg);
		residueMoneyText = (TextView) findViewById(R.id.tv_residue_money);
		borrowMoneyEdit = (EditText) findViewById(R.id.et_borrow_money);
		borrowMoneyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Clamps the typed amount. The balance text ends in a one-character unit, which the
			// substring drops, so "50.00元" gives 50.0. Typing 80 rewrites the field to "50.0", and
			// a negative or unparsable entry such as a lone "-" becomes "1". Each setText fires
			// this watcher again, and that second pass stops because the new text is in range.
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					try {
						double giveValue = Double.parseDouble(s.toString());
						String residueValue = residueMoneyText.getText()
								.toString();
						double residueValuereal = Double.parseDouble(residueValue.substring(0, residueValue.length()-1));
						if (giveValue > residueValuereal) {
							borrowMoneyEdit.setText(residueValuereal + "");
						} else if (giveValue < 0) {
							borrowMoneyEdit.setText("1");
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
						borrowMoneyEdit.setText("1");
					}
				}
			}
		});

		// Fills the balance text that the amount watcher parses.
		showBorrowLimit();

		backButton.setOnClickListener(this);
		borrowLimitedLayout.setOnClickListener(this);
		borrowUnlimitedLayout.setOnClickListener(this);
		borrowButton.setOnClickListener(this);
	}

	/**
	 * Shows the request amount followed by the unit, colours every character except that final
	 * unit character, then shows the money-card section and hides the count-card one.
	 */
	private void showBorrowLimit() {
		residueMoneyText.setText(StringUtils.getAmout(requestData.getAmout())
				+ "元");
		StringUtils.setTextColor(
				residueMoneyText,
				0,
				residueMoneyText.getText().toString()
						.length() - 1, getResources().getColor(
						R.color.oldtitle_bg));
		limitedContentLayout.setVisibility(View.VISIBLE);
		countCardLayout.setVisibility(View.GONE);
		moneyCardLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 日期选择
	 */
	private void showDayPicker() {
		// Built once; the dismiss listener hides the dim background that is shown together with
		// the popup.
		if (dayPopup == null) {
			dayPopup = WheelPopCreatUtil.creatDayPop(this,
					new WheelPopCreatUtil.OnDaySelectedListener() {

						@Override
						public void OnDaySelected(int year, int month, int day,
								String date) {
							// A null date from the wheel leaves the current shown and stored date
							// unchanged.
							if (date != null) {
								limitedText.setText(date);
								borrowCard.setRecoverTime(date);
							}
						}
					});
			dayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					popBackground.setVisibility(View.GONE);
				}
			});
		}
		// Skips showing the popup again while it is open, so repeated taps only show it once.
		if (!dayPopup.isShowing()) {
			dayPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0,
					0);
			popBackground.setVisibility(View.VISIBLE);
		}
	}

	private void submitBorrow() {
		boolean isSubmit = true;
		// Only a dated recovery is checked; "-1" (unlimited) skips the date test and goes straight
		// to the amount.
		if (!borrowCard.getRecoverTime().equals("-1")) {
			if (DateUtil.getTimeDifference("yyyy-MM-dd", borrowCard.getRecoverTime())) {
				isSubmit = true;
			} else {
				isSubmit = false;
				MyToast.showToast(this, "收回时间必须要大于当前时间");
			}
		}
		if (isSubmit) {
			String strContent = borrowMoneyEdit.getText().toString();
			if (!TextUtils.isEmpty(strContent)) {
				int index = strContent.indexOf(".");
				 // More than two digits after the point is refused: "1.234" leaves ".234", whose
				 // length 4 is above 3, while "1.23" passes.
				 if (index != -1 && strContent.substring(strContent.indexOf("."), strContent.length()).length() > 3) {
	            	 Toast.makeText(this, "借用金额最小单位为分", Toast.LENGTH_SHORT).show();
	     		}else if(Double.valueOf(Double.parseDouble(strContent))!=null){
					borrowCard.setBorrowContent(strContent);
					Double lendBalance;
					try {
						// The amount is scaled by 1000 and truncated to a long for the request, so
						// "12.5" becomes 12500.
						lendBalance = Double.parseDouble(borrowCard.getBorrowContent()) * 1000;

						showLoadDialog("正在提交...");

						// The day argument is -1 for unlimited, otherwise the count DateUtil
						// computes for the chosen date; the reply arrives in handler.
						CardPackRequestUtil.responseBorrowCard_YES(5,
								requestData.getRequestLendId(), borrowCard.getRecoverTime().equals("-1") ? -1
										: DateUtil.calculateResidueDay("yyyy-MM-dd", borrowCard.getRecoverTime()),
								lendBalance.longValue()+"",0,
								handler);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Toast.makeText(this, "解析金额出错", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "借用金额不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		case R.id.rl_borrow_limited:
			limitedIcon.setImageResource(R.drawable.icon_customize_circle_red);
			unlimitedIcon
					.setImageResource(R.drawable.icon_customize_circle_gray);
			borrowCard.setRecoverTime(limitedText.getText().toString());
			// The wheel callback then overwrites both the shown and the stored date with the
			// user's pick.
			showDayPicker();
			break;

		case R.id.ll_borrow_unlimited:
			limitedIcon.setImageResource(R.drawable.icon_customize_circle_gray);
			unlimitedIcon
					.setImageResource(R.drawable.icon_customize_circle_red);
			// Picking the limited option later restores the shown date as the stored time.
			borrowCard.setRecoverTime("-1");
			break;
		case R.id.btn_borrow:
			submitBorrow();
			break;
		}

	}

	/**
	 * Every message first closes the loading dialog that submitBorrow opened.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissLoadDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case 607:
				Toast.makeText(CardPack_Borrow_Condition.this, "借卡成功", Toast.LENGTH_SHORT).show();
				// With a message id, the screen stays open until the deletion reply (601 or 602)
				// reaches this same handler, passed as this; without one, it closes at once.
				if (!TextUtils.isEmpty(msgId)) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(msgId);
					MessageBoxRequestUtil.delUserMessageList(list, 0, this);
				} else {
					finish();
				}
				break;
			case 608:
				// The error text is shown only when the reply carries one.
				if (msg.obj != null) {
					MyToast.showToast(CardPack_Borrow_Condition.this,
							(String) msg.obj);
				}
				break;
			case 601:// 删除消息完成后，发广播通知界面更新消息数据
				sendBroadcast(new Intent("com.zalnetia.weile.UpdateUserMessageBoxList"));
				finish();
				break;
			case 602:// 删除消息出错
				finish();
				break;
			}
		}
	};
}
