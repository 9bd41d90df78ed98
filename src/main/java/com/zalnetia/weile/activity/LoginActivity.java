/*
 * Handles phone-number and password sign-in with an animated transition between the form and a
 * spinner. initViews wires clicks and a watcher that shows the saved avatar when the typed number
 * matches the stored one, and loadLastLoginInfo prefills the form from SharePrefs. A valid login
 * tap hides the keyboard, disables the button and calls startLoginAnimation; when the avatar
 * animation ends, it calls LoginUtil.startLogin with the handler. Results come back as Message
 * codes to the handler built in onCreate, which either opens MainTabActivity and starts IMService
 * or calls showLoginForm to reverse the animation. loginState tracks the phase, so a back press
 * while logging in stops the login and posts code 3.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalnetia.weile.R;
import com.zalnetia.weile.im.IMService;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.CircleImageView;
import com.zalnetia.weile.view.ProgressWheel;

import java.util.HashMap;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * Created in onCreate and passed to LoginUtil.startLogin, which reports results through it;
	 * onKeyDown also posts the cancel code 3 to it.
	 */
	public Handler handler;

	private ImageButton backButton, qqButton, weixinButton;
	private TextView registerText, findPasswordText;
	Button loginButton;
	private EditText usernameEdit, passwordEdit;
	/** 最后一次登录的用户信息 */
	private String lastUserName, lastUserPassword;
	/** 登录表单父容器 */
	private LinearLayout mainLayout;
	private ProgressWheel progressWheel;
	private FrameLayout imageLayout;
	private CircleImageView avatar, avatar2;
	/**
	 * 登录的类型，1:重复登录
	 */
	public int loginType = 0;
	private final int loginRequestCode = 901;
	/** 登录状态 */
	private int loginState = 404;
	/** 登录中的状态码 */
	private final int loggingInStateCode = 401;
	/** 登录表单重新显示后的状态码 */
	private final int loggedInStateCode = 403;
	/** loginState参数的默认状态值 */
	private final int idleStateCode = 404;

	/**
	 * 初始化视图组件
	 */
	private void initViews() {
		imageLayout = (FrameLayout) findViewById(R.id.fl_image);
		avatar = (CircleImageView) findViewById(R.id.user_avatar);
		avatar2 = (CircleImageView) findViewById(R.id.user_avatar2);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		loginButton = (Button) findViewById(R.id.button_login);
		usernameEdit = (EditText) findViewById(R.id.editText_username);
		passwordEdit = (EditText) findViewById(R.id.editText_password);
		findPasswordText = (TextView) findViewById(R.id.find_password);
		registerText = (TextView) findViewById(R.id.regist);
		backButton = (ImageButton) findViewById(R.id.back_button);
		qqButton = (ImageButton) findViewById(R.id.btn_login_qq);
		weixinButton = (ImageButton) findViewById(R.id.btn_login_weixin);
		loginButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findPasswordText.setOnClickListener(this);
		registerText.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		usernameEdit.addTextChangedListener(new TextWatcher() {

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
				String username = s.toString().trim();
				// Only an exact 11-character entry is compared with the stored user name; anything
				// else resets both avatars. For example, typing the stored number shows the saved
				// avatar, and deleting one digit brings back the default.
				if (!TextUtils.isEmpty(username) && username.length() == 11) {
					String avatarHttpAddress = SharePrefs.get(
							LoginActivity.this, "LastTimeAvatar", "");
					// The name defaults to null and the avatar address to "", and
					// TextUtils.isEmpty treats both as empty.
					String lastTimeUserName = SharePrefs.get(
							LoginActivity.this, "LastTimeUserName", null);
					if (!TextUtils.isEmpty(avatarHttpAddress)
							&& !TextUtils.isEmpty(lastTimeUserName)
							&& username.equals(lastTimeUserName)) {
						ImageLoaderHelper.displayImageWithPlaceholder(
								avatarHttpAddress, avatar,
								R.drawable.default_avatar);
						ImageLoaderHelper.displayImageWithPlaceholder(
								avatarHttpAddress, avatar2,
								R.drawable.default_avatar);
					} else {
						avatar.setImageResource(R.drawable.default_avatar);
						avatar2.setImageResource(R.drawable.default_avatar);
					}
				} else {
					avatar.setImageResource(R.drawable.default_avatar);
					avatar2.setImageResource(R.drawable.default_avatar);
				}
			}
		});
	}

	/**
	 * 播放登录动画
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void startLoginAnimation(final String username,
			final String password) {
		// The state stays idle during the animation, so a back press in this window gets default
		// handling; it becomes logging-in only after startLogin is actually called.
		loginState = idleStateCode;
		View v = (View) avatar.getParent();
		// The avatar slides down by half its parent's height minus its own width over 800 ms; a
		// 600 px parent and a 120 px avatar give 300 - 120 = 180 px.
		int cy = v.getHeight() / 2;
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, cy
				- avatar.getWidth());
		animation.setDuration(800);
		avatar.startAnimation(animation);
		animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				avatar.clearAnimation();
				avatar.setVisibility(View.GONE);
				progressWheel.spin();
				progressWheel.setVisibility(View.VISIBLE);
				imageLayout.setVisibility(View.VISIBLE);
				LogUitl.SystemOut("开始登录      ====> " + LoginUtil.threadIsRun);
				// If a login thread is already running, no second login starts and loginState
				// stays idle.
				if (!LoginUtil.threadIsRun) {
					// 登录
					LoginUtil.startLogin(LoginActivity.this, username,
							password, handler);
					// 更改状态为登录中
					loginState = loggingInStateCode;
				}
			}
		});

		// At the same time the form plays login_in and is set to GONE when that animation ends.
		Animation loginInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.login_in);
		mainLayout.startAnimation(loginInAnimation);
		loginInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mainLayout.clearAnimation();
				mainLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 加载上次一登录的信息（用户名和密码）
	 */
	private void loadLastLoginInfo() {
		lastUserName = SharePrefs.get(this, "LastTimeUserName", null);
		lastUserPassword = SharePrefs.get(this, "LastTimeUserPSW", null);
		// Null-guarded fields; in onCreate, initViews has already assigned both edits.
		if (lastUserName != null && usernameEdit != null) {
			// setText fires the watcher above, which may already set the avatars from this
			// prefilled name.
			usernameEdit.setText(lastUserName);
		}
		if (lastUserPassword != null && passwordEdit != null) {
			// Passwords shorter than 6 characters are not prefilled, which matches the minimum
			// length checked on login.
			if (lastUserPassword.length() >= 6) {
				passwordEdit.setText(lastUserPassword);
			}
		}
		String avatarHttpAddress = SharePrefs.get(this, "LastTimeAvatar", "");
		// Loads any stored avatar whether or not the name is 11 characters, replacing the default
		// the watcher may have set during setText.
		if (!TextUtils.isEmpty(avatarHttpAddress)) {
			ImageLoaderHelper.displayImageWithPlaceholder(avatarHttpAddress,
					avatar, R.drawable.default_avatar);
			ImageLoaderHelper.displayImageWithPlaceholder(avatarHttpAddress,
					avatar2, R.drawable.default_avatar);
		}
	}

	/**
	 * 以微信用户登录
	 */
	private void loginWithWeixin() {
		Toast.makeText(getApplicationContext(), "ttt", Toast.LENGTH_LONG).show();
		// Fetches the WeChat platform from ShareSDK, attaches a listener and starts authorization
		// with authorize().
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.SSOSetting(false);
		wechat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		wechat.authorize();
	}

	/**
	 * 以QQ用户登录
	 */
	private void loginWithQQ() {
	}

	/**
	 * 收起键盘
	 */
	private void hideKeyboard() {
		// getCurrentFocus() is null when no view has focus; the check keeps the call from
		// dereferencing null, and HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示登录表单
	 */
	private void showLoginForm() {
		// Reverses startLoginAnimation: the avatar slides from the same offset back to 0, the
		// spinner stops and hides, and the form returns.
		loginState = idleStateCode;
		View view = (View) avatar.getParent();
		int cy = view.getHeight() / 2;
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, cy
				- avatar.getWidth(), 0);
		animation.setDuration(800);
		avatar.setVisibility(View.VISIBLE);
		progressWheel.stopSpinning();
		imageLayout.setVisibility(View.GONE);
		avatar.startAnimation(animation);
		animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				avatar.clearAnimation();
				avatar.setVisibility(View.VISIBLE);
				// The state changes only once the avatar is back in place, so a back press during
				// this animation gets default handling.
				loginState = loggedInStateCode;
			}
		});
		// The form is made visible before its animation starts, since a GONE view is not drawn and
		// the animation would not be seen.
		mainLayout.setVisibility(View.VISIBLE);
		Animation loginOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.login_out);
		mainLayout.startAnimation(loginOutAnimation);
		loginOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mainLayout.clearAnimation();
				mainLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One Intent serves whichever branch runs; branches that do not navigate leave it unused.
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_button:
			intent.setClass(this, GuideActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.regist:
			intent.setClass(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.find_password:
			intent.setClass(LoginActivity.this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.button_login:
			int[] locations = new int[2];
			imageLayout.getLocationOnScreen(locations);
			final String username = usernameEdit.getText().toString().trim();
			final String password = passwordEdit.getText().toString().trim();
			// 在点击登录按钮时将键盘都都隐藏
			hideKeyboard();
			// 判断用户名或密码是否为空
			if (username == null || "".equals(username.trim())) {
				Toast.makeText(this, "请输入正确的手机号和密码", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (password == null || "".equals(password.trim())) {
				Toast.makeText(this, "请输入正确的手机号和密码", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (password.length() < 6) {
				Toast.makeText(this, "请输入正确的手机号和密码", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (username.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号和密码", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// 判断手机号码是否符合手机号码格式
			if (!StringUtils.isMobileNumber(username)) {
				Toast.makeText(this, "请输入正确的手机号和密码", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The button stays disabled until the handler re-enables it after processing a
			// message.
			loginButton.setClickable(false);
			// 开始登录动画
			startLoginAnimation(username, password);
			break;
		case R.id.btn_login_qq:
			loginWithQQ();
			break;
		case R.id.btn_login_weixin:
			loginWithWeixin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// The "LoginType" extra defaults to 0; a value of 1 makes onResume show the repeated-login
		// toast on each resume.
		loginType = getIntent().getIntExtra("LoginType", 0);
		initViews();
		loadLastLoginInfo();
		// A Handler built with no arguments binds to the current thread's Looper, here the UI
		// thread, so these view changes run on the UI thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent mainIntent = new Intent(LoginActivity.this,
						MainTabActivity.class);
				Intent imIntent = new Intent(LoginActivity.this, IMService.class);
				switch (msg.what) {
				case 0://登陆成功
					// Closing the guide screen first keeps back from returning to it after the
					// main tabs open.
					if (GuideActivity.instance != null)
						GuideActivity.instance.finish();
					startActivity(mainIntent);
					startService(imIntent);
					finish();
					break;
				case 1:
					showLoginForm();
					Toast.makeText(LoginActivity.this, R.string.Login_Fail,
							Toast.LENGTH_LONG).show();
					break;
				case 2://网络问题
					Toast.makeText(LoginActivity.this,
							R.string.Login_NoNetWork, Toast.LENGTH_LONG)
							.show();
					// Code 2 continues to the main screen without a server response only when
					// msg.obj is Boolean true and the cached user info has both user_name and uid;
					// otherwise the form returns.
					if (msg.obj != null && (Boolean) msg.obj) {
						if (UserInfoManager.getUserInfo().user_name != null
								&& UserInfoManager.getUserInfo().uid != null)// 用户资料存在
						{
							startActivity(mainIntent);
							startService(imIntent);
							finish();
						} else {
							showLoginForm();
						}
					} else {
						showLoginForm();
					}
					break;
				case 3:
					// Code 3 comes from a back press during login; running animations are cleared
					// before showLoginForm starts its own.
					avatar.clearAnimation();
					mainLayout.clearAnimation();
					showLoginForm();
					break;
				case 5:
					Toast.makeText(LoginActivity.this, R.string.Server_Error,
							Toast.LENGTH_LONG).show();
					// Unlike code 2, code 5 finishes the guide screen even when it then falls back
					// to the login form.
					if (GuideActivity.instance != null)
						GuideActivity.instance.finish();
					if (msg.obj != null && (Boolean) msg.obj) {
						if (UserInfoManager.getUserInfo().user_name != null
								&& UserInfoManager.getUserInfo().uid != null) {
							startActivity(mainIntent);
							startService(imIntent);
							finish();
						} else {
							showLoginForm();
						}
					} else {
						showLoginForm();
					}

					break;
				}
				// Runs after every message, including codes not listed above.
				loginButton.setClickable(true);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press during logging-in sets threadIsRun, stops the login, posts code 3 and
		// returns true so the activity stays open; any other key or state gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loginState == loggingInStateCode) {
				LoginUtil.threadIsRun = true;
				LoginUtil.stopLogin();
				handler.sendEmptyMessage(3);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(loginType == 1) {
			Toast.makeText(this, R.string.Login_repetition, Toast.LENGTH_SHORT).show();
		}
	}
}
