/*
 * Personal center screen that opens account sub-screens, handles logout or full app exit, and
 * manages the small-amount password-free payment setting. Turning that setting on or changing its
 * amount goes through a dialog that asks for the trade password. Closing it sends a request
 * straight away. Server results and errors reach the UI as what-codes on messageHandler, which
 * updates the shared UserInfoManager entity, persists it and redraws the switch and amount list.
 * The switch state and the checked amount are always redrawn from UserInfoManager, never from the
 * widgets.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LittleLimitUtil;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.common.GuidePageTool;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LittleLimitSettingDialog;
import com.zalnetia.weile.view.WeileDialogFactory;
import com.zalnetia.weile.view.user.UserBindInfoView;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose click handler sends each row, button and switch to its own screen or action.
 */
public class IndividualCenter extends BaseActivity implements View.OnClickListener {

	/**
	 * Shows the user's binding details; it is refreshed from user info on every resume.
	 */
	private UserBindInfoView userBindView;// 详细信息绑定view
	private RelativeLayout myInfoLayout;// 个人信息
	private RelativeLayout adSettingLayout;// 广告偏好
	private RelativeLayout shippingAddressLayout; // 收货地址
	private RelativeLayout loginPswLayout;// 登录密码
	private RelativeLayout tradePswLayout;
	private RelativeLayout commentLayout;
	private ImageButton backButton;
	private Button logoutButton;
	private RelativeLayout littleLimitLayout;
	private ImageView littleLimitSwitch;
	private LinearLayout littleLimitDetailLayout;
	private TextView littleLimitTipText;
	private RadioGroup littleLimitRadioGroup;
	private ImageView littleLimitListClick;

	/**
	 * Overlay guide image shown on create; while it is displayed the back key closes it instead of
	 * leaving the screen.
	 */
	private GuidePageTool guidePage = new GuidePageTool();

	/**
	 * Maps each amount radio button id to its amount, from rb_level0 = 50 up to rb_level4 = 1000.
	 * The mapping is used in both directions: id to amount for the tip text and dialog, and amount
	 * to id when redrawing.
	 */
	public static SparseIntArray levelAmounts = new SparseIntArray();

	static {
		levelAmounts.put(R.id.rb_level0, 50);
		levelAmounts.put(R.id.rb_level1, 100);
		levelAmounts.put(R.id.rb_level2, 200);
		levelAmounts.put(R.id.rb_level3, 500);
		levelAmounts.put(R.id.rb_level4, 1000);
	}

	/**
	 * 初始化所有view
	 */
	private void initViews() {
		userBindView = (UserBindInfoView) findViewById(R.id.layout_user_bind);
		myInfoLayout = (RelativeLayout) findViewById(R.id.rl_myInfo);
		adSettingLayout = (RelativeLayout) findViewById(R.id.rl_settingadlabel);
		shippingAddressLayout = (RelativeLayout) findViewById(R.id.rl_shippingAddress);
		loginPswLayout = (RelativeLayout) findViewById(R.id.rl_loginPsw);
		tradePswLayout = (RelativeLayout) findViewById(R.id.rl_tradePsw);
		commentLayout = (RelativeLayout) findViewById(R.id.rl_myComment);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		logoutButton = (Button) findViewById(R.id.btn_systemout);
		littleLimitLayout = (RelativeLayout) findViewById(R.id.rl_little_limit_setting);
		littleLimitSwitch = (ImageView) findViewById(R.id.sb_little_limit);
		littleLimitDetailLayout = (LinearLayout) findViewById(R.id.rl_setting_detail);
		littleLimitTipText = (TextView) findViewById(R.id.txt_little_limit_without_pwd_tip);
		littleLimitRadioGroup = (RadioGroup) findViewById(R.id.rg_little_limit_select);
		littleLimitListClick = (ImageView) findViewById(R.id.rl_little_limit_list_for_click);

		myInfoLayout.setOnClickListener(this);
		adSettingLayout.setOnClickListener(this);
		shippingAddressLayout.setOnClickListener(this);
		loginPswLayout.setOnClickListener(this);
		tradePswLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		littleLimitSwitch.setOnClickListener(this);
		littleLimitRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// SparseIntArray.get returns 0 for an unknown id, so a cleared group
						// (checkedId -1) shows the tip with 0.
						int value = levelAmounts.get(checkedId);
						littleLimitTipText.setText(getString(
								R.string.little_limit_without_pwd_tip, value));
					}
				});
		littleLimitLayout.setOnClickListener(this);
		littleLimitListClick.setOnClickListener(this);

		// Loads the password-free data asynchronously; the view is only redrawn once loading
		// succeeds, so the switch keeps its layout default until then.
		LittleLimitUtil.loadLittleLimitData(new LittleLimitUtil.LittleLimitHandler(
				new LittleLimitUtil.LittleLimitLoadListener() {
					@Override
					public void onLoadSuccess() {
						refreshLittleLimitView();
					}
				}));
	}

	/**
	 * Starts this screen with request code 2451 so the caller can tell its result apart in
	 * onActivityResult.
	 */
	public static void start2(Activity activity) {
		activity.startActivityForResult(new Intent(activity,
				IndividualCenter.class), 2451);
	}

	/**
	 * 小额免密
	 */
	private void setLittleLimit(final String littleLimitValue,
			String payPassword) {
		// "1" marks the setting as open; the amount arrives already converted to a string, e.g.
		// 200 becomes "200".
		requestLittleLimit("1", littleLimitValue, payPassword);
	}

	/**
	 * 请求小额免密参数配置
	 */
	private void requestLittleLimit(final String isLittleLimitOpen,
			final String littleLimitValue, final String payPassword) {
		// Each outcome is posted to messageHandler as a code: 901 no network, 903 JSON error, 904
		// success, 905 server failure carrying the server's msg.
		if (!TelephoneUtil.isNetworkAvailable(this)) {
			messageHandler.sendEmptyMessage(901);
		} else {
			// The load dialog shown here is dismissed by every messageHandler branch, so each path
			// below must end by sending one of those codes.
			showLoadDialog("正在设置小额免密，请稍后");
			try {
				HttpClient.request(
						ServiceUrl.getUserAmountFreeUpdateUrl(),
						ApiRequestBuilder.buildPassWordRequest(isLittleLimitOpen,
								littleLimitValue, payPassword),
						new HttpCallbacks.ResponseCallback() {
							@Override
							public void onFailure(int statusCode, String responseInfo) {
								try {
									JSONObject root = new JSONObject(
											responseInfo);
									// Only the "msg" field of the failure body is forwarded; a
									// body that is not JSON or lacks "msg" falls through to the
									// 903 generic error.
									Object msg = root.get("msg");
									Message message = new Message();
									message.what = 905;
									message.arg1 = statusCode;
									message.obj = msg;
									messageHandler.sendMessage(message);
								} catch (JSONException jsonException) {
									messageHandler.sendEmptyMessage(903);
								}
							}

							@Override
							public void onSuccess(String responseInfo)
									throws JSONException {
								// The shared entity is updated before code 904 is sent, because
								// the 904 branch reads it back to persist and redraw.
								if (isLittleLimitOpen.equals("1")) { // 更换为打开
									UserInfoManager.getUserInfo().littleLimitEntity
											.setLittleLimitOpen(true);
								} else { // 更换为关闭
									UserInfoManager.getUserInfo().littleLimitEntity
											.setLittleLimitOpen(false);
								}
								UserInfoManager.getUserInfo().littleLimitEntity
										.setLimitValue(littleLimitValue);
								messageHandler.sendEmptyMessage(904);
							}
						});
			} catch (JSONException jsonException) {
				messageHandler.sendEmptyMessage(903);
			}
		}
	}

	/**
	 * Pressed image plus visible amount list means open; the normal image hides the list entirely.
	 */
	private void updateSwitchState(boolean isOpen) {
		if (isOpen) {
			littleLimitSwitch
					.setImageResource(R.drawable.button_les_round_pressing);
		} else {
			littleLimitSwitch
					.setImageResource(R.drawable.button_les_round_nomarl_sigle);
		}
		littleLimitDetailLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
	}

	private void refreshLittleLimitView() {
		updateSwitchState(UserInfoManager.getUserInfo().littleLimitEntity
				.isLittleLimitOpen());
		if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen()) {
			// Finds the radio button whose mapped amount equals the stored value, e.g. a stored
			// 500 finds the rb_level3 entry.
			int foundResouceId = levelAmounts.indexOfValue(UserInfoManager
					.getUserInfo().littleLimitEntity.getLittleLimitValue());

			// The catch covers a stored amount that does not match any of the five options; the
			// user sees a toast and no button is checked.
			try {
				int checkedButtonId = levelAmounts.keyAt(foundResouceId);
				littleLimitRadioGroup.check(checkedButtonId);
			} catch (Exception e) {
				e.printStackTrace();
				MyToast.showToast(IndividualCenter.this, "小额免密获取金额超出可选列表之外");
			}
		}
		// show可选下的值取消可选择功能，由弹窗设置完密码再选择
		for (int i = 0; i < littleLimitRadioGroup.getChildCount(); i++) {
			((RadioButton) littleLimitRadioGroup.getChildAt(i))
					.setEnabled(false);
		}

	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.rl_myInfo:
			intent.setClass(IndividualCenter.this, UserMessageMoreSet.class);
			startActivity(intent);
			break;
		case R.id.rl_settingadlabel:
			intent.setClass(IndividualCenter.this, AdPreferenceMineActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_shippingAddress:
			intent.setClass(IndividualCenter.this, MineShoppingAddress.class);
			startActivity(intent);
			break;
		case R.id.rl_loginPsw: // 跳转登录修改修改页面
			// checkPhoneBind() gates both password screens; when it returns false nothing opens.
			if (checkPhoneBind()) {
				intent.setClass(IndividualCenter.this, ModifyPasswordActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_tradePsw: // 交易密码
			if (checkPhoneBind()) {
				boolean hasSetFundsPwd = false;
				// A passwordBind of 0 means no trade password exists yet, so the setting screen
				// opens; any other value opens the password management page.
				if (UserInfoManager.getUserInfo().passwordBind == 0) {
					hasSetFundsPwd = false;
				} else {
					hasSetFundsPwd = true;
				}
				if (hasSetFundsPwd) {
					intent.setClass(IndividualCenter.this,
							com.zalnetia.weile.activity.FundsPasswordPageActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(IndividualCenter.this,
							FundsPasswordSettingActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.rl_myComment:
			intent.setClass(IndividualCenter.this, MineComment.class);
			startActivity(intent);
			break;
		case R.id.btn_systemout:
			WeileDialogFactory.WeileActionSheetDialog confirmDialog = WeileDialogFactory.createActionSheet(ctx,
					"取消", "完全退出", "退出登录");
			confirmDialog
					.setListener(new WeileDialogFactory.WeileActionSheetDialog.onItemClickListener() {
						@Override
						public void itemClick(int position) {
							// Position 0 exits the whole app; any other position, including the
							// first listed label, starts a logout.
							if (position == 0) {
								exitApp();
							} else {
								showLoadDialog("正在退出...");
								exitLogin();
							}
						}
					});
			confirmDialog.show();
			break;
		case R.id.sb_little_limit:
			// When the setting is closed, tapping the switch opens the dialog with no preset
			// amount; when it is open, tapping it closes the setting without asking for a
			// password.
			if (!UserInfoManager.getUserInfo().littleLimitEntity
					.isLittleLimitOpen()) {
				new LittleLimitDialog(this);
			} else {
				closeLittleLimit();
			}
			break;
		case R.id.rl_little_limit_list_for_click:
			// Reopens the dialog preset with the currently checked amount; with nothing checked
			// the id is -1 and the preset falls back to 0.
			int checkedButtonId = littleLimitRadioGroup
					.getCheckedRadioButtonId();
			new LittleLimitDialog(this, levelAmounts.get(checkedButtonId));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_center);
		
		initViews();
		guidePage.displayGuidePage(this, R.drawable.guide_setting);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back while the guide page is showing only closes it, and true is returned so the
			// activity stays open.
			if (guidePage.displayed) {
				guidePage.closeGuidePage();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 退出登录
	 */
	private void exitLogin() {
		// Logout result codes: 0 logs out locally and finishes the screen; 1, 2 and 5 show a
		// failure toast. The load dialog is dismissed for every code, including unknown ones.
		LoginUtil.startTerminalLogin(ctx, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					logout();
					break;
				case 1:
					Toast.makeText(ctx, "退出登录失败", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(ctx, "退出登录失败", Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(ctx, "退出登录失败", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				dismissLoadDialog();
			}
		});
	}

	private void logout() {
		LoginUtil.logout(WeiLeApplication.instance);
		finish();
	}

	/**
	 * 退出软件
	 */
	private void exitApp() {
		// User data is saved and cleared on a background thread, so the steps below run without
		// waiting for it.
		clearUserData();
		// Resets the stored set of closed ad URLs to empty.
		SharePrefs.setList(WeiLeApplication.instance, "leshopAdCloseUrls",
				new HashSet<String>());
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		// allowFinish must be set before removeAllActivity so the main tab activity accepts being
		// finished.
		MainTabActivity.instance.allowFinish = true;
		WeiLeApplication.instance.activityManager
				.removeAllActivity(); // 退出所有Activity
		CacheManager.clearInstance();
	}

	/**
	 * 退出后台程序清除数据
	 */
	private void clearUserData() {
		// saveUserInfo runs before clearUserInformation so the current info is stored before it is
		// wiped; any exception is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserInfoManager.saveUserInfo();
					UserInfoManager.clearUserInformation();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 关闭小额免密
	 */
	private void closeLittleLimit() {
		// "0" closes the setting and the amount is reset to "0"; no trade password is sent.
		requestLittleLimit("0", "0", "");
	}

	/**
	 * Dialog for choosing an amount and entering the trade password; on valid input it starts the
	 * request and closes itself.
	 */
	private class LittleLimitDialog extends LittleLimitSettingDialog {

		public LittleLimitDialog(Context context, int defaultSetValue) {
			super(context, defaultSetValue);
		}

		public LittleLimitDialog(Context context) {
			super(context);
		}

		@Override
		public void okMethod(String payPassword, int defaultSetValue) {
			// Password lengths from 6 to 16 inclusive pass; anything else leaves the dialog open
			// with a toast.
			if (payPassword == null) {
				MyToast.showToast(context, "请输您的交易密码！");
			} else if (payPassword.length() < 6) {
				MyToast.showToast(context, "输入的交易密码必须大于6位数！");
			} else if (payPassword.length() > 16) {
				MyToast.showToast(context, "密码不能超过十六位");
			} else {
				setLittleLimit(String.valueOf(defaultSetValue), payPassword);
				this.dismissDialog();
			}
		}

		/**
		 * Cancelling does nothing here, so the switch and amount stay unchanged.
		 */
		@Override
		public void cancelMethod() {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Baidu mobile statistics page tracking; it is paired with StatService.onResume.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(IndividualCenter.this);
		// Re-binding on each resume shows changes made on the sub-screens opened from here.
		if (userBindView != null) {
			userBindView.bindFromUserInfo();
		}
	}

	/**
	 * Created as a field so its callbacks run on the thread that builds the activity. The network
	 * callbacks touch the UI only through this handler.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 901:
				MyToast.showToast(IndividualCenter.this, "网络连接失败,设置小额免密不成功");
				dismissLoadDialog();
				break;
			case 903:
				MyToast.showToast(IndividualCenter.this, "设置小额免密时发现未知错误");
				dismissLoadDialog();
				break;
			case 904:
				// Persists the new open flag and amount before redrawing from the same entity.
				SharePrefs.set("isLittleLimitOpen",
						UserInfoManager.getUserInfo().littleLimitEntity
								.isLittleLimitOpen());
				SharePrefs.set("littleLimitValue", UserInfoManager
						.getUserInfo().littleLimitEntity.getLittleLimitValue());
				refreshLittleLimitView();
				MyToast.showToast(IndividualCenter.this, "设置小额免密成功");
				dismissLoadDialog();
				break;
			case 905:
				MyToast.showToast(IndividualCenter.this, "设置小额免密时,"
						+ msg.obj);
				dismissLoadDialog();
				break;
			default:
				break;
			}
		}
	};

}
