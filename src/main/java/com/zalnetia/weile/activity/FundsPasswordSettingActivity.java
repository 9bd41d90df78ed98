/*
 * Sets a trade password for the first time. The user enters it twice, requests an SMS code, then
 * submits the code and the password. Both actions pass through validateInput, and each of the two
 * server calls reports back only through its own Handler, which picks a toast from msg.what. After
 * a successful set, the user info is marked with passwordBind = 1. The "type" intent extra then
 * decides what follows: return a result to the caller, continue a withdrawal with the passed
 * entity, or open the trade-password menu.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.WithDrawMoneyEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.EmojiParser;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.CountDownButton;

import org.json.JSONException;
import org.json.JSONObject;

public class FundsPasswordSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * obj is cast to String before the switch, so any Message sent here must carry a String or
	 * nothing. 9013 prefers the server's text and falls back to code_get_failure when obj is null.
	 */
	private Handler sendCodeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			String error = (String) msg.obj;
			switch (what) {
			case 0:
				Toast.makeText(FundsPasswordSettingActivity.this,
						R.string.send_code_success, Toast.LENGTH_SHORT).show();
				break;
			case 9013:
				if (error != null) {
					Toast.makeText(FundsPasswordSettingActivity.this, error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(FundsPasswordSettingActivity.this,
							R.string.code_get_failure, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Toast.makeText(FundsPasswordSettingActivity.this,
						R.string.code_get_failure, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * what is the raw error number from the failure callback, so only 0 and 9010 get specific
	 * toasts.
	 */
	private Handler setPasswordHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(FundsPasswordSettingActivity.this,
						R.string.bussiness_set_success, Toast.LENGTH_SHORT).show();
				break;
			case 9010:
				Toast.makeText(FundsPasswordSettingActivity.this,
						R.string.code_is_wrong, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(FundsPasswordSettingActivity.this,
						R.string.bussiness_set_failure, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private Button sureButton;
	private ImageButton backButton;
	private WithDrawMoneyEntity withDrawEntity;
	private int entryType;
	private CountDownButton countDownButton;
	private TextView phoneText;

	private void initViews() {
		passwordEdit = (EditText) findViewById(R.id.edit_setbusinesspsd);
		confirmPasswordEdit = (EditText) findViewById(R.id.edit_setbusinesspsd2);
		codeEdit = (EditText) findViewById(R.id.edit_setbusinesspsd_code);
		getCodeButton = (Button) findViewById(R.id.btn_getcode);
		sureButton = (Button) findViewById(R.id.btn_sure);
		backButton = (ImageButton) findViewById(R.id.back_button);
		getCodeButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Both extras are optional. withdrawEntity may be null, and a missing "type" gives 0,
		// which setPassword treats as "open the trade-password menu".
		withDrawEntity = (WithDrawMoneyEntity) getIntent()
				.getSerializableExtra("withdrawEntity");
		entryType = getIntent().getIntExtra("type", 0);
		phoneText = (TextView) findViewById(R.id.funds_userPhoneNum);
		String mPhoneNum = UserInfoManager.getUserInfo().user_phone;
		mPhoneNum = StringUtils.hideUid(mPhoneNum);
		phoneText.setText("短信接收手机：" + mPhoneNum);
	}

	private void setPassword(String smsCode, final String password) {
		try {
			HttpClient.send(ServiceUrl.getSetAccountPasswordUrl(),
					ApiRequestBuilder.buildLoginRequest(smsCode, password),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String response) {
							// The flag in UserInfoManager's user info is updated before any branch
							// runs.
							UserInfoManager.getUserInfo().passwordBind = 1;
							// Type 2 sets result code 1, then toasts and finishes.
							if (entryType == 2) {
								setResult(1);
								setPasswordHandler.sendEmptyMessage(0);
								FundsPasswordSettingActivity.this.finish();
							} else {
								// Type 1 continues a withdrawal. The new password is stored in the
								// passed entity, and FundsWithDrawAgain1 is started with that
								// entity and type 1. Without an entity nothing is started, but the
								// toast and finish still happen.
								if (entryType == 1) {
									if (withDrawEntity != null) {
										withDrawEntity.setPassword(password);
										Intent mIntent = new Intent(
												FundsPasswordSettingActivity.this,
												FundsWithDrawAgain1.class);
										mIntent.putExtra("withdrawEntity",
												withDrawEntity);
										mIntent.putExtra("type", 1);
										startActivity(mIntent);
									}
								} else {
									// Any other type, including the default 0, opens
									// FundsPasswordPageActivity.
									Intent mIntent = new Intent(
											FundsPasswordSettingActivity.this,
											FundsPasswordPageActivity.class);
									FundsPasswordSettingActivity.this
											.startActivity(mIntent);
								}
								// Every path other than type 2 also posts the success toast and
								// finishes, so this screen never stays open after a successful
								// set.
								setPasswordHandler.sendEmptyMessage(0);
								FundsPasswordSettingActivity.this.finish();
							}
						}

						@Override
						public void onFailure(int errorNo, String response) {
							setPasswordHandler.sendEmptyMessage(errorNo);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed check toasts and returns false. The checks run in order: blank password; invalid
	 * characters (StringUtils isContainEmpty or isContainChinese, or an emoji found by
	 * EmojiParser); length outside 6..16; mismatch with the confirmation. When i is 1 checking
	 * stops there, and when i is 2 a non-blank code is also required.
	 */
	private boolean validateInput(int i) {// i=1,请求发送短信 i=2,设置交易密码
		boolean flag = false;
		String code = codeEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		if ("".equals(password.trim())) {
			Toast.makeText(this, R.string.password_is_null,  Toast.LENGTH_SHORT).show();
		} else {
			boolean is_contain_emoji=EmojiParser.getInstance(ctx).inCludeEmoji(password);
			if (StringUtils.isContainEmpty(password)  || StringUtils.isContainChinese(password) || is_contain_emoji) {
				Toast.makeText(this, R.string.password_is_unvalid,  200).show();
			} else if (password.length() < 6
					|| password.length() > 16) {
				// 密码需在6到16个字符之间
				Toast.makeText(this, R.string.password_len_limit,  Toast.LENGTH_SHORT).show();
			} else if (!password
					.equals(confirmPassword)) {
				Toast.makeText(this, R.string.password_wrong_twice,
						Toast.LENGTH_SHORT).show();
			} else if (i == 1) {
				flag = true;
			} else if ("".equals(code.trim())) {
				Toast.makeText(this, R.string.code_is_null,  Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}
		return flag;

	}

	/**
	 * On failure, the callback tries to read a "msg" string from the response JSON and sends it as
	 * obj with the error number as what. If the body is not JSON or has no "msg", it sends an
	 * empty message with the same what instead.
	 */
	private void requestSmsCode() {
		try {
			HttpClient.send(ServiceUrl.getSendIdentifyingCodeForTradeCodeUrl(), ApiRequestBuilder.buildEncryptedSessionRequest(),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String response) {
							sendCodeHandler.sendEmptyMessage(0);
						}

						@Override
						public void onFailure(int errorNo, String response) {
							Message message = new Message();
							message.what = errorNo;
							try {
								JSONObject object = new JSONObject(response);
								String error = object
										.getString("msg");
								message.obj = error;
								sendCodeHandler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
								sendCodeHandler.sendEmptyMessage(errorNo);
							}

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		String code = codeEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.btn_sure:
			if (validateInput(2)) {
				setPassword(code, password);
			}
			break;
		case R.id.btn_getcode:
			if (validateInput(1)) {
				// The countdown is created and started only on the first valid tap. Every later
				// valid tap sends another code request without restarting it.
				if (countDownButton == null) {
					countDownButton = new CountDownButton(
							FundsPasswordSettingActivity.this, getCodeButton);
					countDownButton.setShowText(false);
					countDownButton.start();
				}
				requestSmsCode();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.funds_password_setting);
		initViews();
	}
}
