/*
 * Lets the user enter a bank card (number, holder name, sub-branch, a bank picked from a list
 * dialog and a province and city picked from a wheel popup) and posts it to the
 * save-or-update-account endpoint. onCreate sets the layout, wires the clicks and then creates the
 * Handler. Click handling, validation and the network callbacks all report back by sending a code
 * to that Handler, which shows a toast or, on success, moves on and finishes this screen. Province
 * and city codes come from ActivityTracker.getRegionCode, looked up from the ids the popup
 * submits.
 */
package com.zalnetia.weile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.WithDrawMoneyEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.AddressSelectView;

import org.json.JSONException;
import org.json.JSONObject;

public class FundsWithDrawFirst2 extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private Button addButton;

	private RelativeLayout provinceLayout;
	private TextView provinceText;
	private EditText cardNumEdit, cardNameEdit, subbranchEdit;

	private RelativeLayout bankLayout;
	private TextView bankText;

	private PopupWindow popupWindow;
	private Handler handler;

	/**
	 * Filled from R.array.banks on the first bank click and kept for later opens; the dialog's
	 * item index points into this same array.
	 */
	private String[] bankNames;
	/**
	 * Read from the edit fields only when the add button is pressed, and kept here so Handler case
	 * 0 can pass them on in the WithDrawMoneyEntity after the request completes.
	 */
	private String cardNumber, cardName, bankName, subbranch;
	/**
	 * Stays null until the address popup submits a province id, and a null code fails the
	 * add-button check, so the user must open the popup at least once.
	 */
	private String provinceCode;
	private String cityCode;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		addButton = (Button) findViewById(R.id.btn_add_bankcard);

		bankText = (TextView) findViewById(R.id.tv_mine_bankcard_bank);
		provinceText = (TextView) findViewById(R.id.tv_mine_bankcard_cardprovince);
		cardNumEdit = (EditText) findViewById(R.id.ed_mine_bankcard_cardnum);
		cardNameEdit = (EditText) findViewById(R.id.ed_mine_bankcard_cardname);
		provinceLayout = (RelativeLayout) findViewById(R.id.rl_mine_bankcard_cardprovince);
		subbranchEdit = (EditText) findViewById(R.id.ed_mine_bankcard_cardsubbranch);
		bankLayout = (RelativeLayout) findViewById(R.id.rl_mine_bankcard_bank);

		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		provinceLayout.setOnClickListener(this);
	}

	/**
	 * Builds the request from the fields as they are at call time. A JSONException while building
	 * is only printed, so no request is made and the user gets no toast.
	 */
	private void submitBankCard() {
		try {
			HttpClient.request(ServiceUrl.getSaveOrUpdateAccountUrl(),
					ApiRequestBuilder.buildBankAccountRequest(cardNumber, cardName, bankName, provinceCode, cityCode, subbranch),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onFailure(int errorCode, String message) {
							// A failed request shows the same toast as incomplete input (code 2).
							handler.sendEmptyMessage(2);
						}

						@Override
						public void onSuccess(String response) {
							try {
								// only succeeds if the response is valid JSON
								new JSONObject(response);
								// Code 0 is sent only after the body parses as a JSON object. A
								// body that doesn't parse is only logged, and the user stays on
								// this screen with no message.
								handler.sendEmptyMessage(0);

								UserInfoManager.getUserInfo().bankBind = 1;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard only when a focused view with a window token exists; otherwise it does
	 * nothing.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mine_bankcard_bank:
			if (bankNames == null) {
				bankNames = getResources().getStringArray(R.array.banks);
			}
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setItems(bankNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row's index in bankNames. bankName is set together with
					// the label, so bankName is empty until the user picks a bank.
					bankName = bankNames[which];
					bankText.setText(bankNames[which]);
				}
			});
			build.setTitle("请选择你的开户银行");
			build.create();
			build.show();
			break;
		case R.id.rl_mine_bankcard_cardprovince:
			// The popup and its AddressSelectView are built on the first tap and reused after
			// that, so earlier wheel positions are kept between opens.
			if (popupWindow == null) {
				AddressSelectView addressView = new AddressSelectView(this);
				addressView.setShowWheelMode(AddressSelectView.ShowWheelMode.TwoWheelMode);
				addressView.init();
				addressView.setOnSubmitListener(new AddressSelectView.onSubmitListener() {

					@Override
					public void onChanged(AddressSelectView.SubmitType type, String provinceName, String provinceId, String city, String district) {
						// Cancel leaves the earlier codes and label as they were.
						if (type == AddressSelectView.SubmitType.cancel) {
							popupWindow.dismiss();
						} else {
							ActivityTracker acctivityTracker = new ActivityTracker(FundsWithDrawFirst2.this);
							// Each value is updated only when non-null, so a submit with a null
							// city keeps the cityCode from an earlier pick.
							if (provinceId != null) {
								provinceCode = acctivityTracker.getRegionCode(provinceId);
							}
							if (city != null) {
								cityCode = acctivityTracker.getRegionCode(city);
							}
							if (provinceName != null) {
								provinceText.setText(provinceName);
							}
							popupWindow.dismiss();
						}
					}
				});
				popupWindow = new PopupWindow(addressView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Gives the popup a non-null background together with outside-touchable and
				// focusable, so a touch outside the popup or the back key can close it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				// Anchored to the screen's scroll-view root at the bottom, with no offset.
				popupWindow.showAtLocation((View) this.findViewById(R.id.sv_mine_bankcard_add_main), Gravity.BOTTOM, 0, 0);
				popupWindow.update();
			} else {
				popupWindow.showAtLocation((View) this.findViewById(R.id.sv_mine_bankcard_add_main), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.btn_add_bankcard:
			hideKeyboard();
			// Trimming means input made only of spaces counts as empty in the check below.
			cardNumber = cardNumEdit.getText().toString().trim();
			cardName = cardNameEdit.getText().toString().trim();
			subbranch = subbranchEdit.getText().toString().trim();
			// An empty card number, holder name, city code or sub-branch shows the same toast as a
			// server failure and sends no request. An empty province code does the same, and a
			// missing bank shows the bank-choice prompt.
			if (cardNumber == null || cardName == null || TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cardName)
					|| TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(subbranch)
					|| TextUtils.isEmpty(subbranch)) {
				handler.sendEmptyMessage(2);
				break;
			}
			// The bank is checked only after every other field passes, so with fields and bank
			// both missing the user sees the incomplete-data toast first.
			if (TextUtils.isEmpty(bankName)) {
				handler.sendEmptyMessage(4);
				break;
			}
			submitBankCard();
			break;
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funds_withdraw_frist_2);
		initViews();

		// Created with no arguments in onCreate, so messages are handled on the main thread. This
		// lets the network callback safely trigger toasts and screen changes through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Marked bound again here; onSuccess has already set it in the callback.
					UserInfoManager.getUserInfo().bankBind = 1;

					// With no payment password yet (passwordBind 0), goes to password setup with
					// type 1 and the card details. Otherwise goes to FundsWithDrawAgain1 with type
					// 0. Both paths finish this screen, so Back does not return to the form.
					if (UserInfoManager.getUserInfo().passwordBind == 0) {
						Intent intent = new Intent(FundsWithDrawFirst2.this, FundsPasswordSettingActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("withdrawEntity", new WithDrawMoneyEntity(null, null, cardNumber, cardName, bankName, null));
						startActivity(intent);
					} else {
						Intent intent = new Intent(FundsWithDrawFirst2.this, FundsWithDrawAgain1.class);
						intent.putExtra("type", 0);
						startActivity(intent);
					}
					finish();
					break;
				case 1:
					Toast.makeText(FundsWithDrawFirst2.this, "连接出错", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(FundsWithDrawFirst2.this, "请先完善您的提现资料", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(FundsWithDrawFirst2.this, "请输入正确提现卡号", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(FundsWithDrawFirst2.this, "请选择开户银行类型", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}
}
