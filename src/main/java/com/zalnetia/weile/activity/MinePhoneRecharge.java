/*
 * Lets the user pick a top-up amount and a phone number, checks the pair against the cached
 * account balance, and hands both to MinePhoneRechargeConfirm. onCreate opens the local number
 * database before initViews, because the text watcher set up there looks up the carrier and city
 * of each 11-digit number and stores them in location. onCheckedChanged keeps money in step with
 * the checked radio button, and onClick reads money, balance and location together when confirm is
 * pressed. A bulletin is fetched on every onResume and shown through noticeHandler.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.db.PhoneNumberDao;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机话费充值界面
 * 
 */
public class MinePhoneRecharge extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private ImageButton backButton;// 返回按钮
	private ImageButton addContactButton;// 添加联系人按钮
	private Button confirmButton;// 确认按钮
	private EditText phoneEdit;// 手机号码编辑框
	private TextView unitPriceView;// 单价显示控件
	private TextView locationView;// 归属地显示控件
	private TextView noticeView;
	private TextView accountView;// 当前账户余额控件

	private RelativeLayout detailLayout;// 详细配置布局

	/**
	 * Entries come from R.array.money_array; each is shown on a radio button and, with its last
	 * character removed, becomes money.
	 */
	private String moneyOptions[];// 充值金额选项
	private RadioGroup moneyGroup;// 充值金额选项组

	/**
	 * Holds the three option buttons in order, so index i of moneyOptions belongs to button i;
	 * money_array must not have more than three entries for the setup loop.
	 */
	private ArrayList<RadioButton> moneyButtons;// 充值金额选项按钮数组
	private RadioButton option1Button;// 金额选项按钮1
	private RadioButton option2Button;// 金额选项按钮2
	private RadioButton option3Button;// 金额选项按钮3

	private String phoneNumber;// 手机号码
	/**
	 * Null until a radio button is checked; onClick treats null as no amount chosen.
	 */
	private String money;// 充值金额
	/**
	 * Carrier and city joined by a space, or whichever of them the database found; passed on only
	 * when not empty.
	 */
	private String location;// 归属地
	/**
	 * Stays 0 when the cached balance string is empty or not a number.
	 */
	private double balance;// 当前账户余额

	private PhoneNumberDao phoneLocationDb;
	/**
	 * Handler 解析公告内容
	 */
	private Handler noticeHandler = new Handler() {
		// Message 0 carries the bulletin text in obj; a null text leaves the current notice
		// unchanged.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String notice = (String) msg.obj;
				if (notice != null) {
					noticeView.setText(notice);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void initViews() {
		moneyOptions = getResources().getStringArray(R.array.money_array);
		moneyButtons = new ArrayList<RadioButton>();

		backButton = (ImageButton) findViewById(R.id.back_button);
		addContactButton = (ImageButton) findViewById(R.id.btn_addbycontact);
		confirmButton = (Button) findViewById(R.id.btn_phonerecharge_confirm);
		phoneEdit = (EditText) findViewById(R.id.et_recharge_phone);
		unitPriceView = (TextView) findViewById(R.id.tv_unitprice);
		locationView = (TextView) findViewById(R.id.tv_location);
		noticeView = (TextView) findViewById(R.id.tv_recharge_notice);
		accountView = (TextView) findViewById(R.id.tv_mineAccount);

		String balanceStr = UserInfoManager.getUserInfo().user_balance_afterTax;// 获取乐币账户的账户余额
		if (!TextUtils.isEmpty(balanceStr)) {
			try {
				balance = Double.parseDouble(balanceStr);
			} catch (NumberFormatException e) {
				balance = 0;
				e.printStackTrace();
			}
		}

		// Shows the parsed value, so an unreadable balance appears as 0.0.
		accountView.append("  " + balance + "元");

		detailLayout = (RelativeLayout) findViewById(R.id.ll_detail_layout);
		detailLayout.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(this);
		addContactButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		moneyGroup = (RadioGroup) getViewById(R.id.rg_money);
		option1Button = (RadioButton) getViewById(R.id.rb_1);
		option2Button = (RadioButton) getViewById(R.id.rb_2);
		option3Button = (RadioButton) getViewById(R.id.rb_3);

		moneyButtons.add(option1Button);
		moneyButtons.add(option2Button);
		moneyButtons.add(option3Button);

		// The tag stores the option's index; onCheckedChanged reads it back to find the matching
		// text.
		for (int i = 0; i < moneyOptions.length; i++) {
			moneyButtons.get(i).setTag(i);
			moneyButtons.get(i).setText(moneyOptions[i]);
		}

		moneyGroup.setOnCheckedChangeListener(this);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phoneNumber = s.toString();
				// Only a full 11-character entry is looked up; any other length clears the
				// location label.
				if (phoneNumber.length() == 11) {
					String cityLocation = phoneLocationDb
							.getCity(phoneNumber);
					String operator = phoneLocationDb.getMobile(phoneNumber);
					// Example: carrier and city both found gives "carrier city"; only the carrier
					// gives the carrier alone; otherwise location takes the city, which may be
					// null.
					if (operator != null && cityLocation != null) {
						location = operator + " " + cityLocation;
					} else if (operator != null && cityLocation == null) {
						location = operator;
					} else {
						location = cityLocation;
					}

					if (operator != null) {
						locationView.append("  " + operator + "  ");
					}
					if (cityLocation != null) {
						locationView.append(cityLocation);
					} else {
						locationView.append("未知");
					}

				} else {
					locationView.setText("");
				}
			}
		});
	}

	/**
	 * Description:获取公告(请求准备)
	 * 
	 */
	private void loadNotice() {
		try {
			// Failure is ignored, so the notice keeps whatever text it already had.
			HttpClient.request(ServiceUrl.getBulletinUrl(),
					ApiRequestBuilder.buildBulletinRequest(),
					new ResponseCallback() {

						@Override
						public void onFailure(int code, String text) {

						}

						@Override
						public void onSuccess(String results) {
							try {
								JSONObject json = new JSONObject(results);
								// Only a string data field is decoded through JSONReadUtils; when
								// decoding returns null nothing is shown.
								if (json.get("data") instanceof String) {
									String result = JSONReadUtils
											.JsonEnncryptToString(json);
									if (result == null) {
										return;
									}
									JSONObject data = new JSONObject(result);
									Message msg = new Message();
									msg.what = 0;
									msg.obj = data.getString("content");
									// The content goes to noticeHandler, which was created on the
									// main thread, so the view is updated there.
									noticeHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the contact picker started from onClick.
		if (data != null && requestCode == 0 && resultCode == RESULT_OK) {
			String phoneNum = data.getStringExtra("phoneNum");
			// Clearing first makes the watcher see an empty text and reset the location label
			// before the new number is looked up.
			phoneEdit.setText("");
			phoneEdit.setText(phoneNum);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < moneyButtons.size(); i++) {
			moneyButtons.get(i).setTextColor(
					getResources().getColor(R.color.black));
		}

		// Every button was reset to black above, so only the checked one carries the highlight
		// colour.
		RadioButton checkedButton = (RadioButton) group
				.findViewById(checkedId);
		checkedButton.setTextColor(getResources()
				.getColor(R.color.oldtitle_bg));

		int index = (Integer) checkedButton.getTag();
		// Drops the last character of the option text; an option reading 50元 gives money 50, used
		// for the price label and the balance check.
		money = moneyOptions[index].substring(0,
				moneyOptions[index].length() - 1);// 充值面额
		unitPriceView.setText("售价 ￥" + money);
	}

	@Override
	public void onClick(View v) {
		boolean isMoneyEnough = false;
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_phonerecharge_confirm:
			// money is compared as a whole number against the decimal balance, e.g. 50 against
			// 30.5 is not enough.
			if (money != null && Integer.parseInt(money) <= balance) {
				isMoneyEnough = true;
			}

			phoneNumber = phoneEdit.getText().toString().trim();// 充值手机号码
			// Checks run in this order: number length, then a chosen amount, then the balance,
			// each failing with its own toast.
			if (phoneNumber.length() == 11) {
				if (!TextUtils.isEmpty(phoneNumber)
						&& !TextUtils.isEmpty(money)) {
					if (isMoneyEnough) {
						Intent intent = new Intent(MinePhoneRecharge.this,
								MinePhoneRechargeConfirm.class);
						intent.putExtra("phoneNumber", phoneNumber);
						intent.putExtra("money", money);
						// Location goes into the Intent only when known; the confirm screen shows
						// its own text when it is missing.
						if (!TextUtils.isEmpty(location)) {
							intent.putExtra("location", location);
						}
						startActivity(intent);
					} else {
						Toast.makeText(MinePhoneRecharge.this, "您当前的微乐账户余额不足", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MinePhoneRecharge.this, "请正确输入手机号码和充值金额", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(MinePhoneRecharge.this, "请正确输入手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_addbycontact:
			Intent intent = new Intent(MinePhoneRecharge.this,
					AddressBookNoMatchActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_phone_recharge);
		// Opened before initViews because the text watcher queries it; closed again in onDestroy.
		phoneLocationDb = new PhoneNumberDao(SQLiteDatabase.openOrCreateDatabase(
				CachePaths.baseCacheDir() + "/location_numbercity_citynumber.db", null));
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (phoneLocationDb != null) {
			phoneLocationDb.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the bulletin is fetched again each time the screen comes back.
		loadNotice();
		super.onResume();
		StatService.onResume(this);
	}

}
