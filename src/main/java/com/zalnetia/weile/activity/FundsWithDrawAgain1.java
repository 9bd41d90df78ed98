/*
 * Runs the withdrawal form: it shows the bound bank account and two balances, lets the user pick
 * which balance to draw from, and checks the amount before confirming. Network callbacks never
 * touch views directly. They post numbered messages to messageHandler, and its handleMessage does
 * the UI work on the main thread. Each onResume reloads the account through loadWithDrawInfo,
 * which replaces withDrawEntity and posts 0 so showAccountInfo redraws it. The confirmation dialog
 * is given the same handler. Message 5 starts requestRealAmount, and its success (3) opens
 * FundsWithDrawAgain2 with the amount the server says will arrive.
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
import android.widget.ImageView;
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
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FundsWithDrawAgain1 extends BaseActivity implements View.OnClickListener {
	private TextView bankNameText; // 开户行
	private TextView bankNumText; // 银行卡
	private TextView incomingMoneyText; // 待到账余额
	private TextView balanceMoneyText; // 微乐余额

	private EditText amountEdit; // 提取金额
	private EditText passwordEdit; // 交易密码

	private Button withdrawButton; // 提现

	private ImageButton backButton; // 返回

	/**
	 * Set in onCreate from the "type" extra before initViews runs. Value 0 shows the password
	 * field and copies the password into the entity on withdraw; any other value hides it and
	 * sends no password.
	 */
	private int accountType = 1; // 账户类型
	private WithDrawMoneyEntity withDrawEntity; // 钱财信息实体类
	private Handler messageHandler;

	private RelativeLayout bankSelectLayout; // 选择银行卡布局

	private ImageView incomingRadio; // 待到账选择
	private ImageView balanceRadio; // 微乐余额选择
	private RelativeLayout incomingLayout; // 待到账布局
	private RelativeLayout balanceLayout; // 微乐余额布局

	/**
	 * Written by the requestRealAmount callback just before it posts message 3, and read by the
	 * handler to pass as the "realaccount" extra.
	 */
	private double realDrawAmount;

	private void initViews() {
		bankSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_withdrawbank);
		bankNameText = (TextView) findViewById(R.id.tv_bankNameAndUserName);
		bankNumText = (TextView) findViewById(R.id.tv_bankNum);
		incomingMoneyText = (TextView) findViewById(R.id.account_incoming_money);
		balanceMoneyText = (TextView) findViewById(R.id.crash_balance_money);
		amountEdit = (EditText) findViewById(R.id.ed_withdrawNum);
		passwordEdit = (EditText) findViewById(R.id.ed_withdrawPSW);
		withdrawButton = (Button) findViewById(R.id.btn_withdraw);

		incomingRadio = (ImageView) findViewById(R.id.fund_incoming_radio);
		balanceRadio = (ImageView) findViewById(R.id.crash_balance_radio);

		// Balances come from the cached user info as strings and are shown with a 元 suffix.
		// showAccountInfo writes them again after each reload.
		String incomingmoney = UserInfoManager.getUserInfo().user_balance_afterTax;
		String balancemoney = UserInfoManager.getUserInfo().user_rechargeBalance;
		incomingMoneyText.setText(incomingmoney + "元");
		balanceMoneyText.setText(balancemoney + "元");

		incomingLayout = (RelativeLayout) findViewById(R.id.rl_incoming);
		balanceLayout = (RelativeLayout) findViewById(R.id.rl_balance);

		incomingLayout.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);

		withdrawButton.setOnClickListener(this);
		bankSelectLayout.setOnClickListener(this);
		// This only works because onCreate assigns accountType before calling initViews; reversing
		// that order would always use the field's initial value 1.
		if (accountType == 0) {
			passwordEdit.setVisibility(View.VISIBLE);
		} else {
			passwordEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on message 0, after loadWithDrawInfo has replaced withDrawEntity. Account numbers
	 * longer than 6 characters show only their last 4, so "1234567" becomes "尾号4567"; 6 or fewer
	 * are shown whole. The selection is reset to the incoming balance (type 1) so the radios match
	 * the new entity.
	 */
	private void showAccountInfo() {
		bankNameText.setText(withDrawEntity.getBrandName());

		String bankid = withDrawEntity.getAccountNo();

		if (!TextUtils.isEmpty(bankid)) {

			if (bankid.length() > 6) {
				String bankcardno = bankid.substring(bankid.length() - 4, bankid.length());
				bankNumText.setText("尾号" + bankcardno + "      储蓄卡");
			} else {
				bankNumText.setText(bankid + "      储蓄卡");
			}

		}
		incomingMoneyText.setText(UserInfoManager.getUserInfo().user_balance_afterTax + "元");
		balanceMoneyText.setText(UserInfoManager.getUserInfo().user_rechargeBalance + "元");
		withDrawEntity.setType(1);
		balanceRadio.setImageResource(R.drawable.checkbox_normal);
		incomingRadio.setImageResource(R.drawable.checkbox_pressing);
	}

	/**
	 * The dialog gets messageHandler and code 11. Nothing is sent from here; the withdraw request
	 * starts only when message 5 reaches the handler.
	 */
	private void showBankDialog() {
		new UIDailogTipUitl(
		    FundsWithDrawAgain1.this,
		    "您的开户行是:" + withDrawEntity.getBrandName() + "\n" + "账号：" + withDrawEntity.getAccountNo()
		        + "如果信息错误将无法提现，开户行信息可咨询银行客服（如果账户错误导致无法转账，金额将返还原账户）", 11, messageHandler, null);
	}

	/**
	 * 请求实际到账
	 */
	private void requestRealAmount() {
		// Sends the entity as prepared by onClick: amount, type 1 or 2, and the password when
		// accountType is 0. Status 9034 posts 4, which toasts a wrong trade password. Other
		// failures post 2, which only dismisses the loading dialog.
		try {
			HttpClient.request(ServiceUrl.getWithDrawMoneyUrl(), ApiRequestBuilder.buildWithdrawRequest(withDrawEntity),
			    new HttpCallbacks.ResponseCallback() {

				    @Override
				    public void onFailure(int statusCode, String msg) {
					    if (statusCode == 9034) { // 交易密码错误
						    messageHandler.sendEmptyMessage(4);
					    } else {
						    messageHandler.sendEmptyMessage(2);
					    }

				    }

				    @Override
				    public void onSuccess(String data) {
					    try {
						    JSONObject jsonObject = new JSONObject(data);
						    // Only a string "data" field is treated as a payload; it goes through
						    // JSONReadUtils.JsonEnncryptToString and is parsed again. Any other
						    // shape, or a JSON error, posts 1.
						    if (jsonObject.get("data") instanceof String) {
							    String dataJson = JSONReadUtils.JsonEnncryptToString(jsonObject);
							    JSONObject objec = new JSONObject(dataJson);

							    String real = objec.getString("realDrawAmount");
							    double realdouble = Double.parseDouble(real);
							    realDrawAmount = realdouble;
							    messageHandler.sendEmptyMessage(3);
						    } else {
							    messageHandler.sendEmptyMessage(1);
						    }
					    } catch (JSONException e) {
						    e.printStackTrace();
						    messageHandler.sendEmptyMessage(1);
					    }

				    }
			    });
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 加载已经绑定的提现银行账号
	 */
	private void loadWithDrawInfo() {
		// The loading dialog shown here is closed by whichever message the callback posts, because
		// handleMessage dismisses it for every code. On success the server's account replaces any
		// entity passed in the intent.
		try {
			showLoadDialog("加载账户信息...");
			HttpClient.request(ServiceUrl.getDrawAccountInfoUrl(), ApiRequestBuilder.buildSessionNullDataRequest(),
			    new HttpCallbacks.ResponseCallback() {

				    @Override
				    public void onFailure(int statusCode, String msg) {
					    messageHandler.sendEmptyMessage(2);

				    }

				    @Override
				    public void onSuccess(String data) {
					    try {
						    JSONObject jsonObject = new JSONObject(data);
						    if (jsonObject.get("data") instanceof String) {
							    String dataJson = JSONReadUtils.JsonEnncryptToString(jsonObject);
							    JSONObject objec = new JSONObject(dataJson);
							    withDrawEntity = new WithDrawMoneyEntity(objec);
							    messageHandler.sendEmptyMessage(0);
						    } else {
							    messageHandler.sendEmptyMessage(1);
						    }
					    } catch (JSONException e) {
						    e.printStackTrace();
						    messageHandler.sendEmptyMessage(1);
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
		case R.id.back_button:
			finish();
			break;
		case R.id.rl_select_withdrawbank: // 选择提款银行
			// 切换开户行
			startActivity(new Intent(this, MineBankCard.class));
			break;
		case R.id.rl_incoming: // 待到账
			balanceRadio.setImageResource(R.drawable.checkbox_normal);
			incomingRadio.setImageResource(R.drawable.checkbox_pressing);
			// Until the first load finishes the entity may be null; the radio image still changes,
			// but the choice is not stored.
			if (withDrawEntity != null) {
				withDrawEntity.setType(1);
			}
			break;
		case R.id.rl_balance: // 微乐余额
			balanceRadio.setImageResource(R.drawable.checkbox_pressing);
			incomingRadio.setImageResource(R.drawable.checkbox_normal);
			if (withDrawEntity != null) {
				withDrawEntity.setType(2);
			}
			break;
		case R.id.btn_withdraw:
			if (withDrawEntity != null) {

				boolean pass = false;

				// The whole withdraw branch is skipped while withDrawEntity is null, so tapping
				// before the account loads does nothing.
				if (!(TextUtils.isEmpty(withDrawEntity.getProvinceName()) || withDrawEntity.getCityName() == null)) {
					ActivityTracker tracker = new ActivityTracker(this);
					String provice = tracker.lookup(withDrawEntity.getProvinceName());
					// A municipality (直辖市) card is saved with an empty city name; its province stands for it.
					String city = TextUtils.isEmpty(withDrawEntity.getCityName()) ? provice : tracker.lookup(withDrawEntity.getCityName());

					// Both names must resolve through the tracker to non-empty values. An empty
					// province or a missing city never reaches the lookup and also fails.
					pass = (!TextUtils.isEmpty(provice)) && (!TextUtils.isEmpty(city));
				}

				if (!pass) {
					Toast.makeText(FundsWithDrawAgain1.this, "您的银行卡资料有问题,请修改后重试!", Toast.LENGTH_SHORT).show();
					return;
				}

				String amount = amountEdit.getText().toString().trim();
				// An empty amount field ends the click with no message.
				if (amount != null && amount.length() > 0) {
					Integer withdrawamount;
					try {
						// Only whole numbers are accepted; "50.5" or "abc" shows the
						// integer-amount toast.
						withdrawamount = Integer.parseInt(amount);
					} catch (NumberFormatException e) {
						Toast.makeText(FundsWithDrawAgain1.this, "请输入正确的整数金额", Toast.LENGTH_SHORT).show();
						return;
					}
					int amountType = withDrawEntity.getType();
					// The first parse is always replaced below. Type 1 compares against the
					// after-tax balance, and every other type against the recharge balance.
					double totalmount = Double.parseDouble(UserInfoManager.getUserInfo().user_balance_afterTax);
					if (amountType == 1) { // 待到账
						totalmount = Double.parseDouble(UserInfoManager.getUserInfo().user_balance_afterTax);
					} else { // 微乐账户
						totalmount = Double.parseDouble(UserInfoManager.getUserInfo().user_rechargeBalance);
					}
					// Example: type 1 with a balance of 120. Entering 100 passes and 100 % 50 is
					// 0, so the dialog opens. Entering 80 gets the multiple-of-50 toast, and 130
					// gets the insufficient-balance toast. A negative amount fails both checks and
					// also reaches the insufficient-balance toast.
					if (withdrawamount > 0 && withdrawamount <= totalmount) {
						if (amountType == 1) { // 待到账的金额必须是50的倍数
							if (withdrawamount % 50 == 0) {
								withDrawEntity.setWithDrawAmout(amount);
								if (accountType == 0) {
									String psw = passwordEdit.getText().toString().trim();
									withDrawEntity.setPassword(psw);
								}
								showBankDialog();
							} else {
								Toast.makeText(FundsWithDrawAgain1.this, "微乐账户提现金额必须是50的倍数", Toast.LENGTH_SHORT)
								    .show();
							}
						} else if (amountType == 2) { // 微乐余额
							withDrawEntity.setWithDrawAmout(amount);
							if (accountType == 0) {
								String psw = passwordEdit.getText().toString().trim();
								withDrawEntity.setPassword(psw);
							}
							showBankDialog();
						}
					} else if (withdrawamount == 0) {
						Toast.makeText(FundsWithDrawAgain1.this, "提交金额不能为 0", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FundsWithDrawAgain1.this, "提现余额不足", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funds_withdraw_again_1);
		// When the extra is missing this falls back to 0, so the password field is shown.
		accountType = getIntent().getIntExtra("type", 0);
		// This may be null, for example when FundsWithDrawFirst1 starts this screen without
		// extras. onResume's reload replaces it either way.
		withDrawEntity = (WithDrawMoneyEntity) getIntent().getSerializableExtra("withdrawEntity");
		initViews();
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		// The handler is created in onCreate, which runs before onResume calls loadWithDrawInfo,
		// so it exists before any callback posts to it.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissLoadDialog();
				switch (msg.what) {
				case 0: // 显示账户信息
					showAccountInfo();
					break;
				case 1: // 数据错误
					break;
				case 2: // 连接出错
					break;
				case 3: // 请求成功,实际到账金额
					Intent intent = new Intent(FundsWithDrawAgain1.this, FundsWithDrawAgain2.class);
					intent.putExtra("realaccount", realDrawAmount);
					startActivity(intent);
					// Finishing here means Back from the result screen does not return to a form
					// that has already been submitted.
					finish();
					break;
				case 4: // 交易密码错误
					Toast.makeText(FundsWithDrawAgain1.this, "交易密码错误", Toast.LENGTH_SHORT).show();
					break;
				case 5: // 发起请求实际到账金额
					requestRealAmount();
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		// Because the reload runs on every resume, returning from MineBankCard shows whichever
		// card is now bound.
		loadWithDrawInfo();
		super.onResume();
	}
}
