/*
 * Lets a user link an inviter to their account. The inviter can be typed in, or picked from
 * SelectInviterActivity, whose result fills the text box. The next button checks the format with
 * StringUtils.isRightInviteNomber before sending the bind request. A failed request shows the
 * server's msg or a default toast. A successful one keeps the server's msg in tipMessage and
 * refreshes user info through LoginUtil with this activity's handler; when that reports back, the
 * stored msg appears in a tip dialog whose reply opens the luck price page and closes this one.
 */
package com.zalnetia.weile.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.BaseActivity;
import com.zalnetia.weile.activity.SelectInviterActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邀请人 Activity
 */
public class UserInviterBindActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton; // 返回按钮
	private TextView jumpButton; // 跳过当前页面按钮

	private EditText inviterEditText;// 邀请人
	private Button selectInviterButton; // 选择邀请人按钮
	private Button nextButton;// 下一步按钮
	/**
	 * Read from the launching intent with a default of 0; only the value 1 shows the skip button.
	 */
	private int enterFrom;
	private ProgressDialog progressDialog;
	private String tipMessage;
	/**
	 * When set, returning to this page checks whether a phone is now bound and moves on to the
	 * luck price page if so; onRestart clears the flag either way.
	 */
	private boolean waitingPhoneBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_bind_inviter);
		readEnterFrom();
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (waitingPhoneBind) {
			if (LoginUtil.hasPhoneBind(WeiLeApplication.appContext)) {
				PageTool.gotoLuckPricePage(this);
				finish();
			}
			waitingPhoneBind = false;
		}
	}

	/**
	 * Created as a field on the main thread, so its messages and posted runnables run on the UI
	 * thread; the network callbacks post here before they touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999999: {
				finish();
				break;
			}
			// Either code shows the stored tip in the same way.
			case 11111:
			case 22222:
				showBindFailTip();
				break;
			// This is the code showBindFailTip hands to the tip dialog, so the dialog's reply
			// lands here.
			case 111116531: {
				gotoLuckPriceAndFinish();
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Closes the load dialog opened for the user-info refresh and shows tipMessage, which holds
	 * the success msg from the bind call and may be empty.
	 */
	private void showBindFailTip() {
		dismissLoadDialog();
		new UIDailogTipUitl(this, "提示", tipMessage, 111116531, handler);
	}

	private void initView() {
		findViews();
		progressDialog = new ProgressDialog(ctx);
		backButton.setOnClickListener(this);
		selectInviterButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		if (enterFrom == 1) {
			jumpButton.setVisibility(View.VISIBLE);
		} else {
			jumpButton.setVisibility(View.GONE);
		}
		jumpButton.setOnClickListener(this);
	}

	private void findViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		inviterEditText = (EditText) findViewById(R.id.editText_recommend_num);
		selectInviterButton = (Button) findViewById(R.id.remmand_from_address);
		nextButton = (Button) findViewById(R.id.regist_next);
		jumpButton = (TextView) findViewById(R.id.text_jump_this);
	}

	private void readEnterFrom() {
		enterFrom = getIntent().getIntExtra("enterFrom", 0);
	}

	private void closePage() {
		finish();
	}

	private void submitInviter() {
		String inviter = inviterEditText.getText().toString();
		// An invalid number stops here with a toast, and no request is sent.
		if (StringUtils.isRightInviteNomber(inviter)) {
			bindInviter(inviter);
		} else {
			Toast.makeText(ctx, R.string.register_tip3, Toast.LENGTH_SHORT).show();
		}
	}

	private void selectInviter() {
		// Request code 0 is the one onActivityResult matches.
		startActivityForResult(new Intent(ctx, SelectInviterActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, or any other request or result code, leaves the text box unchanged.
		if (data != null) {
			if (requestCode == 0 && resultCode == RESULT_OK) {
				String inviter = data.getStringExtra("phoneNum");
				inviterEditText.setText(inviter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button: {
			finish();
			break;
		}
		case R.id.remmand_from_address: {
			selectInviter();
			break;
		}
		case R.id.regist_next: {
			submitInviter();
			break;
		}
		case R.id.text_jump_this: {
			closePage();
			break;
		}
		default:
			break;
		}
	}

	private void bindInviter(String inviter) {
		progressDialog.setMessage("绑定邀请人中...");
		progressDialog.show();
		try {
			HttpClient.request(ServiceUrl.getBindRecommendNoUrl(),
					ApiRequestBuilder.buildRecommendRequest(inviter),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onFailure(final int errorCode, final String jsonString) {
							// msg stays null when the body is blank, fails to parse or lacks the
							// key, because getString throws; onBindResult then uses a default
							// message.
							String msg = null;
							try {
								if (!CommonStringUtils.isBlank(jsonString)) {
									JSONObject jo = new JSONObject(jsonString);
									msg = jo.getString("msg");
								}
							} catch (Exception e) {
							}
							final String tip = msg;
							// The callback's thread is not assumed to be the UI thread, so the
							// dialog and toast work is posted to the handler.
							handler.post(new Runnable() {
								@Override
								public void run() {
									onBindResult(errorCode, tip);
								}
							});
						}

						@Override
						public void onSuccess(String jsonString) {
							// Starts as an empty string rather than null, so a body without msg
							// still gives the tip dialog a string.
							String msg = "";
							try {
								JSONObject jsonObject = new JSONObject(jsonString);
								if (jsonObject != null && jsonObject.has("msg")) {
									msg = jsonObject.getString("msg");
								}
							} catch (Exception e) {
							}
							final String message = msg;
							handler.post(new Runnable() {
								@Override
								public void run() {
									onUserInfoRefreshNeeded(message);
								}

							});
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void gotoLuckPriceAndFinish() {
		PageTool.gotoLuckPricePage(this);
		finish();
	}

	/**
	 * Swaps the ProgressDialog for BaseActivity's load dialog during the refresh; showBindFailTip
	 * dismisses it later.
	 */
	private void onUserInfoRefreshNeeded(String tip) {
		tipMessage = tip;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		showLoadDialog("重新获取用户信息中...");
		LoginUtil.refreshUserInfo(handler);
	}

	private void onBindResult(int errorCode, String tip) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (CommonStringUtils.isBlank(tip)) {
			tip = "绑定邀请人失败，请重试！";
		}
		Toast.makeText(ctx, tip, Toast.LENGTH_SHORT).show();
	}
}
