/*
 * Handles the first withdrawal step: it collects a real name, an ID number and an account type,
 * validates them locally, then asks for confirmation. The confirmation dialog is given
 * messageHandler and code 10. Message 5 calls submitRealName with the fields saved by the last
 * Next click. A reply that parses as JSON posts 0, which marks the account verified in the cache
 * and opens card binding or the withdrawal form, depending on bankBind.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.IdcardUtil;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现第一步
 */

public class FundsWithDrawFirst1 extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton; // 返回
	private Button nextButton; // 下一步

	private EditText realNameEdit; // 真实姓名
	private EditText idCardEdit; // 身份证

	private RadioGroup typeGroup;
	private RadioButton type1Button;
	private RadioButton type2Button;

	private String realName;
	private String idCard;
	/**
	 * Starts at 1 and is changed only by the radio group listener; type 2 skips ID-number
	 * validation.
	 */
	private int accountType = 1; // 默认账户类型

	private Context context;
	private Handler messageHandler;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		nextButton = (Button) findViewById(R.id.btn_next);

		realNameEdit = (EditText) findViewById(R.id.ed_userRealName);
		idCardEdit = (EditText) findViewById(R.id.ed_certificate_num);

		typeGroup = (RadioGroup) findViewById(R.id.rg_group);
		type1Button = (RadioButton) findViewById(R.id.rb_type1);
		type2Button = (RadioButton) findViewById(R.id.rb_type2);

		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is read from the group rather than the callback argument; ids
				// other than the two buttons leave accountType unchanged.
				int checkedID = group.getCheckedRadioButtonId();
				if (checkedID == type1Button.getId()) {
					accountType = 1;
				} else if (checkedID == type2Button.getId()) {
					accountType = 2;
				}
			}
		});

		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * 提交真实姓名信息
	 */
	private void submitRealName(String name, int type, String id) {
		// Success only requires the body to parse as JSON; its content is not inspected. A body
		// that does not parse posts nothing, so the user sees no response. A failure posts 2.
		try {
			HttpClient.request(ServiceUrl.getUpdateAccountUrl(),
			    ApiRequestBuilder.buildAccountVerifyRequest(name, type, id), new HttpCallbacks.ResponseCallback() {

				    @Override
				    public void onFailure(int statusCode, String msg) {
					    messageHandler.sendEmptyMessage(2);
				    }

				    @Override
				    public void onSuccess(String data) {
					    try {
						    new JSONObject(data);
						    messageHandler.sendEmptyMessage(0);
					    } catch (JSONException e) {
						    e.printStackTrace();
					    }

				    }
			    });
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	private void hideKeyboard() {
		// Both the focused view and its window token are checked, because with nothing focused
		// there is no window to hide the keyboard from.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			    InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_next: // 下一步
			hideKeyboard();
			realName = realNameEdit.getText().toString().trim();
			idCard = idCardEdit.getText().toString().trim();
			// Both values are saved to fields here because message 5 reads them later, when the
			// dialog confirms.
			if ((realName == null) || (realName.trim().equals(""))) {
				messageHandler.sendEmptyMessage(4);
				break;
			}
			// The ID number is checked with IdcardUtil only when the type is not 2, so type 2
			// accepts any text, including an empty ID.
			if (!IdcardUtil.isIdcard(idCard) && accountType != 2) {
				messageHandler.sendEmptyMessage(3);
				break;
			}

			String info = "姓名:" + realName + "\n" + "证件:" + idCard;
			UIDailogTipUitl dialog = new UIDailogTipUitl(context, info,
			    10, messageHandler, null);

			dialog.setTitleSpace(10.0f, 1);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funds_withdraw_frist_1);
		context = this;
		initViews();
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 成功跳转到下一个页面
					// Setting this flag in the cache lets later screens treat the account as
					// verified without reloading user info.
					UserInfoManager.getUserInfo().isAccountBind = 1; // 认证之后
					// A bankBind of 0 means no card is bound, so the card-binding step comes next;
					// any other value goes straight to the withdrawal form.
					if (UserInfoManager.getUserInfo().bankBind == 0) { // 是否绑定了银行卡
						Intent intent = new Intent(FundsWithDrawFirst1.this, FundsWithDrawFirst2.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(FundsWithDrawFirst1.this, FundsWithDrawAgain1.class);
						startActivity(intent);
					}
					finish();
					break;
				case 1:
					Toast.makeText(FundsWithDrawFirst1.this, "连接出错", Toast.LENGTH_SHORT).show();
					break;
				case 2: // 提交失败
					Toast.makeText(FundsWithDrawFirst1.this, "请先完善您的提现资料", Toast.LENGTH_SHORT).show();
					break;
				case 3: // 身份证无效
					Toast.makeText(FundsWithDrawFirst1.this, "请输入有效身份证", Toast.LENGTH_SHORT).show();
					break;
				case 4: // 真实姓名
					Toast.makeText(FundsWithDrawFirst1.this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
					break;
				case 5: // 请求提交注册信息
					// Sends the name, ID and type from the most recent Next click, not what the
					// fields show now.
					submitRealName(realName, accountType, idCard);
					break;
				}
			}
		};
	}
}
