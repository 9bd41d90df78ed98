/*
 * Shows the number, amount and location passed in the Intent, collects the trade password and, for
 * users without one bound, a repeated password and an SMS code, then submits the recharge.
 * initViews copies the extras into rechargeEntity and sets its type from passwordBind;
 * validateInput adds the password and code to the same entity just before submitRecharge sends it.
 * Both network calls report through resultHandler: messages 0 and 1 open MinePhoneRechargeResult
 * and close this screen, while 2 and 3 only show a toast about the SMS code request.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.MineRechargeEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机话费充值确认界面
 * 
 */
public class MinePhoneRechargeConfirm extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backButton;// 返回按钮
	private TextView phoneView;// 手机号码显示控件
	private TextView amountView;// 充值金额显示控件
	private TextView locationView;// 归属地显示控件
	private TextView payableView;// 应付总价显示控件
	private TextView balanceView;// 可用余额显示控件
	private TextView bindPhoneView;// 手机验证结果显示控件
	private TextView hintView;// 交易密码 提示码
	private EditText passwordEdit;// 交易密码输入框
	private EditText passwordConfirmEdit;// 确认交易密码输入框
	private EditText codeEdit;// 验证码输入框
	private Button confirmButton;// 确认按钮
	private Button codeButton;// 获取验证码按钮

	private RelativeLayout verifyLayout;

	/**
	 * 充值号码
	 */
	private String phoneNumber;
	/**
	 * 充值金额
	 */
	private String money;
	/**
	 * 归属地
	 */
	private String location;

	/**
	 * Filled in two steps, fixed fields in initViews and user input in validateInput; the same
	 * instance is sent on every confirm.
	 */
	private MineRechargeEntity rechargeEntity;

	/**
	 * Handler: 充值结果处理
	 */
	private Handler resultHandler = new Handler() {
		// The result Intent is built for every message, but only cases 0 and 1 start it.
		@Override
		public void handleMessage(Message msg) {
			// 跳转话费充值结果界面用的 Intent
			Intent intent = new Intent(MinePhoneRechargeConfirm.this,
					MinePhoneRechargeResult.class);
			switch (msg.what) {
			case 0:// 充值成功, 跳转充值结果界面
				// Clickability is restored here because submitRecharge switches it off before
				// sending.
				confirmButton.setClickable(true);
				intent.putExtra("result", 0);
				startActivity(intent);
				finish();
				break;
			case 1:// 充值失败, 跳转充值结果界面
				confirmButton.setClickable(true);
				intent.putExtra("result", 1);
				// arg1 holds the code that HttpClient hands to onFailure: the server's nonzero
				// resultCode, which the result screen reads, or a network error.
				intent.putExtra("resultCode", msg.arg1);
				startActivity(intent);
				finish();
				break;
			case 2:
				Toast.makeText(MinePhoneRechargeConfirm.this, "请求失败,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(MinePhoneRechargeConfirm.this, "验证码已发送,请注意查收",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initViews() {
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		money = getIntent().getStringExtra("money");
		location = getIntent().getStringExtra("location");

		rechargeEntity = new MineRechargeEntity();

		backButton = (ImageButton) findViewById(R.id.back_button);
		phoneView = (TextView) findViewById(R.id.tv_recharge_no);
		amountView = (TextView) findViewById(R.id.tv_recharge_money);
		locationView = (TextView) findViewById(R.id.tv_recharge_location);
		payableView = (TextView) findViewById(R.id.tv_recharge_lebi);
		balanceView = (TextView) findViewById(R.id.tv_recharge_haslebi);
		bindPhoneView = (TextView) findViewById(R.id.tv_recharge_bandphone);
		hintView = (TextView) findViewById(R.id.tv_first_hint);
		verifyLayout = (RelativeLayout) findViewById(R.id.rl_verificationcode_layout);
		passwordEdit = (EditText) findViewById(R.id.et_recharge_psw);
		passwordConfirmEdit = (EditText) findViewById(R.id.et_recharge_psw2);
		codeEdit = (EditText) findViewById(R.id.et_recharge_verificationcode);
		confirmButton = (Button) findViewById(R.id.btn_comfirm);
		codeButton = (Button) findViewById(R.id.btn_phonerecharge_verificationcode);

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);

		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneView.setText("手机号码 :  " + phoneNumber);
			rechargeEntity.setMobileNo(phoneNumber);
		}
		if (!TextUtils.isEmpty(money)) {
			amountView.setText("充值金额 :  " + money + "元");
			payableView.setText("应付总价 :  " + money + "元");
			// money arrives from the previous screen as digits only, so it parses straight into
			// the amount.
			rechargeEntity.setRechargeAmout(Integer.parseInt(money));
		}

		if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().user_balance_afterTax)) {
			balanceView.setText("可用余额 :  "
					+ UserInfoManager.getUserInfo().user_balance_afterTax + "元");
		}

		if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().uid)) {
			// The uid is masked by StringUtils.hideUid before it is shown.
			bindPhoneView.setText("已验证手机 :  "
					+ StringUtils.hideUid(UserInfoManager.getUserInfo().uid));
		}

		if (!TextUtils.isEmpty(location)) {
			locationView.setText("归属地 :  " + location);
			rechargeEntity.setServiceProvider(location);
		} else {
			locationView.setText("归属地 :  未知号码");
		}
		// Without a bound trade password the repeat field, hint, masked number and code row are
		// shown and the entity gets type 2; otherwise they are hidden and it gets type 1.
		if (UserInfoManager.getUserInfo().passwordBind == 0) {// 未绑定交易密码
			passwordConfirmEdit.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.VISIBLE);
			bindPhoneView.setVisibility(View.VISIBLE);
			verifyLayout.setVisibility(View.VISIBLE);
			rechargeEntity.setType(2);
		} else {
			passwordConfirmEdit.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			bindPhoneView.setVisibility(View.GONE);
			verifyLayout.setVisibility(View.GONE);
			rechargeEntity.setType(1);
		}
	}

	/**
	 * 提交话费充值
	 * 
	 * @param entity
	 */
	private void submitRecharge(MineRechargeEntity entity) {
		// Disabled before the request so repeated taps do not send a second recharge;
		// resultHandler enables it again on either outcome.
		confirmButton.setClickable(false);
		try {
			HttpClient.request(ServiceUrl.getReChargeMobileUrl(),
					ApiRequestBuilder.buildRechargeRequest(entity),
					new ResponseCallback() {

						/**
						 * Http 请求失败
						 */
						@Override
						public void onFailure(int code, String text) {
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = code;
							resultHandler.sendMessage(msg);
						}

						/**
						 * Http 请求成功 解析返回结果
						 */
						@Override
						public void onSuccess(String results) {
							try {
								JSONObject resultObj = new JSONObject(results);
								int resultCode = resultObj.getInt("resultCode");
								// Only resultCode 0 counts as success; any other value, or a reply
								// that cannot be parsed, goes to the failure screen through
								// message 1 with arg1 left at 0.
								if (resultCode == 0) {
									resultHandler.sendEmptyMessage(0);
								} else {
									resultHandler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								resultHandler.sendEmptyMessage(1);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 输入合法性验证
	 */
	private boolean validateInput() {
		// Checks the same passwordBind flag as initViews, so it reads only the fields that were
		// shown.
		if (UserInfoManager.getUserInfo().passwordBind == 0) {// 未绑定交易密码
			String identifyCode = codeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(identifyCode)) {
				return false;
			}
			rechargeEntity.setIdentifyCode(identifyCode);

			String password = passwordEdit.getText().toString().trim();
			String password2 = passwordConfirmEdit.getText().toString().trim();
			// Both entries are trimmed and must be non-empty and equal; only the first is kept in
			// the entity.
			if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)
					|| !password.equals(password2)) {
				return false;
			} else {
				rechargeEntity.setPassword(password);
			}

		} else {
			String password = passwordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				return false;
			} else {
				rechargeEntity.setPassword(password);
			}
		}
		return true;
	}

	/**
	 * 获取短信验证码
	 */
	private void requestVerifyCode() {
		try {
			// The request is built from the session alone, with no field taken from this screen.
			HttpClient.request(
					ServiceUrl.getSendIdentifyingCodeForMemberDrawUrl(),
					ApiRequestBuilder.buildSessionRequest(), new ResponseCallback() {

						@Override
						public void onFailure(int code, String text) {
							resultHandler.sendEmptyMessage(2);
						}

						@Override
						public void onSuccess(String results) {
							try {
								JSONObject resultObj = new JSONObject(results);
								int resultCode = resultObj.getInt("resultCode");
								// resultCode 0 sends message 3, the sent notice; a failure,
								// another code or an unreadable reply sends message 2.
								if (resultCode == 0) {
									resultHandler.sendEmptyMessage(3);
								} else {
									resultHandler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								resultHandler.sendEmptyMessage(2);
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:// 返回
			finish();
			break;
		case R.id.btn_phonerecharge_verificationcode:// 获取验证码
			requestVerifyCode();
			break;
		case R.id.btn_comfirm:// 确认充值
			// Validation runs first, so the entity holds the current password and code when it is
			// submitted.
			if (validateInput()) {
				submitRecharge(rechargeEntity);
			} else {
				Toast.makeText(MinePhoneRechargeConfirm.this, "请正确的填写资料",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_phone_recharge_confirm);
		initViews();
	}

}
