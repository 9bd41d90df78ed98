/*
 * Resets the trade password: the user types a new password twice, asks for an SMS code, then
 * submits the code together with the new password. Input is checked locally before either request,
 * and the code button also starts a countdown on itself. Server results reach two handlers, one
 * for the code request and one for the submit, and both map status codes to toasts. A successful
 * submit closes this screen and opens the password page.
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
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.NetClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.CountDownButton;

import org.json.JSONException;
import org.json.JSONObject;

public class FundsPasswordFind1Activity extends BaseActivity implements
		View.OnClickListener {

	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText codeInput;
	private Button getCodeButton;
	private Button sureButton;
	private ImageButton backButton;
	private TextView titleView;

	private TextView phoneNumView;

	private CountDownButton countDownButton;

	private boolean smsSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.funds_password_setting);
		initViews();
	}

	private void initViews() {
		passwordInput = (EditText) findViewById(R.id.edit_setbusinesspsd);
		confirmPasswordInput = (EditText) findViewById(R.id.edit_setbusinesspsd2);
		codeInput = (EditText) findViewById(R.id.edit_setbusinesspsd_code);
		getCodeButton = (Button) findViewById(R.id.btn_getcode);
		sureButton = (Button) findViewById(R.id.btn_sure);
		backButton = (ImageButton) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.funds_password_title);
		titleView.setText("重置交易密码");
		
		getCodeButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		

		phoneNumView = (TextView) findViewById(R.id.funds_userPhoneNum);
		// Masks the phone number taken from uid: it keeps characters 0 to 2 and 7 to 10 with four
		// stars between, so an 11-digit number shows its first three and last four digits. uid
		// needs at least 11 characters, or subSequence throws.
		phoneNumView.setText("短信接收手机:  " + UserInfoManager.getUserInfo().uid.subSequence(0, 3) + "****"+ UserInfoManager.getUserInfo().uid.subSequence(7, 11));

	}

	/**
	 * @title:提交重置密码
	 */
	private void submitPasswordReset(String identifyingCode,
                                     String password) {
		try {
			// The code and the new password go into the request from buildLoginRequest; on success
			// the toast is posted, this screen finishes and the password page opens.
			NetClient.request(ServiceUrl.getSetAccountPasswordUrl(),  ApiRequestBuilder.buildLoginRequest(identifyingCode, password),
					new ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							submitHandler.sendEmptyMessage(0);
							finish();
							Intent intent = new Intent(FundsPasswordFind1Activity.this, FundsPasswordPageActivity.class);
							startActivity(intent);
						}
						
						@Override
						public void onFailure(int statusCode,
								String content) {
							// The failure status code is used directly as the message code, so a
							// code such as 9010 selects its own toast.
							submitHandler.sendEmptyMessage(statusCode);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			// Type 1 checks only the two password fields, so a code can be requested before one is
			// typed.
			if (checkInput(1)) {
				if (!smsSent) {
					// A new countdown starts only the first time or when the button is clickable
					// again, that is, not while an earlier countdown is running; the code request
					// is sent in either case.
					if (countDownButton == null || getCodeButton.isClickable()) {
						countDownButton = new CountDownButton(
								FundsPasswordFind1Activity.this,
								getCodeButton);
						countDownButton.setShowText(false);
						countDownButton.setOneTime(true);
						countDownButton.start();
					}
					requestSmsCode();
				} else {
					Toast.makeText(FundsPasswordFind1Activity.this,
							"短信已经发送....", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case R.id.btn_sure:
			String idCode = codeInput.getText().toString();
			String newPassword = passwordInput.getText().toString();
			if (checkInput(2)) {
				submitPasswordReset( idCode, newPassword);
			}

			break;
		case R.id.back_button:
			finish();
			break;
		}
	}

	/**
	 * Checks run in order and the first problem gets a toast: an empty password after trimming, a
	 * length outside 6 to 16, a mismatch with the confirmation, then, for type 2, an empty code.
	 * For example, a 5-character password fails the length check, while a matching 6-character one
	 * passes type 1.
	 */
	private boolean checkInput(int checkType) {
		boolean isCorrect = false;
		String idCode = codeInput.getText().toString();
		String password = passwordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		if (password.trim().equals("")) {
			Toast.makeText(FundsPasswordFind1Activity.this,
					R.string.password_is_null, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 16) {
			Toast.makeText(FundsPasswordFind1Activity.this,
					R.string.password_len_limit, Toast.LENGTH_SHORT).show();
		} else if (!password.equals(confirmPassword)) {
			Toast.makeText(FundsPasswordFind1Activity.this,
					R.string.password_wrong_twice, Toast.LENGTH_SHORT).show();
		} else if (checkType == 1) {
			isCorrect = true;
		} else if (idCode.trim().equals("")) {
			Toast.makeText(FundsPasswordFind1Activity.this,
					R.string.code_is_null, Toast.LENGTH_SHORT).show();
		} else {
			isCorrect = true;
		}
		return isCorrect;
	}

	/**
	 * @title: 获取短信验证码
	 */
	private void requestSmsCode() {
		try {
			NetClient.request(ServiceUrl.getSendIdentifyingCodeForTradeCodeUrl(), ApiRequestBuilder.buildSessionRequest(),
					new ResponseCallback() {
						
						@Override
						public void onFailure(int statusCode,
								String content) {
							// As on the submit path, the status code becomes the message code. The
							// server's "msg" text is attached when the body parses as JSON;
							// otherwise an empty message is sent and the handler falls back to a
							// string resource.
							int what = statusCode;
							Message codeMessage = new Message();
							codeMessage.what = what;
							try {
								JSONObject json = new JSONObject(content);
								codeMessage.obj = json.getString("msg");
								codeHandler.sendMessage(codeMessage);
							} catch (JSONException e) {
								e.printStackTrace();
								codeHandler.sendEmptyMessage(what);
							}
						}
						
						@Override
						public void onSuccess(String response) {
							
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler codeHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Null when the failure body was not JSON, in which case 9013 shows the default
			// failure text.
			String serverMessage = (String) msg.obj;
			switch (what) {
			// 请求验证码成功
			case 0:
				Toast.makeText(FundsPasswordFind1Activity.this,
						R.string.send_code_success, Toast.LENGTH_SHORT).show();
				break;
			case 9013:
				if (serverMessage != null) {
					Toast.makeText(FundsPasswordFind1Activity.this, serverMessage,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FundsPasswordFind1Activity.this,
							R.string.code_get_failure, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// 老密码错误
			case 9018:
				Toast.makeText(FundsPasswordFind1Activity.this,"旧密码错误", Toast.LENGTH_SHORT)
					.show();
				break;
			default:
				Toast.makeText(FundsPasswordFind1Activity.this,
						R.string.code_get_failure, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Gets 0 from a successful submit or the failure status code otherwise; 9010 means a wrong
	 * verification code, and every other code shows the generic failure.
	 */
	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// 密码设置成功
			case 0:
				Toast.makeText(FundsPasswordFind1Activity.this,
						R.string.bussiness_set_success, Toast.LENGTH_SHORT)
						.show();

				break;
			case 9010:
				Toast.makeText(FundsPasswordFind1Activity.this,
						R.string.code_is_wrong, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(FundsPasswordFind1Activity.this,
						R.string.bussiness_set_failure, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

}
