/*
 * Runs a phone sign-up screen: the user enters a phone number, SMS code, password and an optional
 * inviter code, asks for an SMS code, then submits. Both network calls hand their replies to the
 * shared handler as Messages, and the handler branches on msg.what: requestCode for SMS-code
 * replies, errorCode for registration replies, and -9999 for failures. A ContentObserver on the
 * SMS provider reads the newest unread inbox message and copies a four-digit number from it into
 * the code field. onCreate must call initViews before setupListeners, because the listeners use
 * the views.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.CountDownButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class RegistActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private EditText inviteEdit;
	private ImageView addressBookIcon;
	private ImageView closeIcon;
	private ImageView showPassIcon;
	private ImageButton backButton;
	private Button getSmsButton;
	private Button registNextButton;
	private LinearLayout registLayout;
	private LinearLayout bgLayout;
	private LinearLayout agreeLayout;
	private CheckBox agreeCheckBox;
	private TextView agreeInfo;
	private ProgressDialog progressDialog;
	private SmsObserver smsObserver;
	private CountDownButton countDownButton;
	/**
	 * Used as the Message.what for SMS-code replies. The parameter of onActivityResult and a local
	 * in onClick share this name and shadow it, so the address-book request really uses code 0.
	 */
	private final int requestCode = 100001;
	/**
	 * Despite its name, this is the Message.what for every registration reply, successful or not;
	 * the handler checks the result code itself.
	 */
	private final int errorCode = -100;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		phoneEdit = (EditText) findViewById(R.id.editText_phone);
		codeEdit = (EditText) findViewById(R.id.editText_num);
		passwordEdit = (EditText) findViewById(R.id.editText_passd);
		inviteEdit = (EditText) findViewById(R.id.editText_passssd);
		addressBookIcon = (ImageView) findViewById(R.id.goto_address_book);
		showPassIcon = (ImageView) findViewById(R.id.iv_show_pass);
		closeIcon = (ImageView) findViewById(R.id.iv_close);
		getSmsButton = (Button) findViewById(R.id.tv_get_sms);
		agreeCheckBox = (CheckBox) findViewById(R.id.agree_contract);
		agreeInfo = (TextView) findViewById(R.id.agree_contract_info);
		registNextButton = (Button) findViewById(R.id.regist_next);
		registLayout = (LinearLayout) findViewById(R.id.regist_ll);
		agreeLayout = (LinearLayout) findViewById(R.id.agree_checkbox);
		bgLayout = (LinearLayout) findViewById(R.id.ll_bgs);

	}

	/**
	 * Scans each run of digits and keeps the last run that is exactly four digits long. For
	 * example, "code 1234, valid 10 min" yields the runs "1234" and "10", so the result is "1234".
	 * If no run has four digits, the empty string is returned.
	 */
	public static String extractCode(String code) {
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher matcher = pattern.matcher(code);
		String msg = "";
		while (matcher.find()) {
			if (matcher.group().length() == 4) {
				System.out.print(matcher.group());
				msg = matcher.group();
			}
		}
		return msg;
	}

	@Override
	protected void onDestroy() {
		// Removes the SMS observer before the activity is torn down, so that onChange cannot write
		// into views that are gone.
		unregisterSmsObserver();
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		agreeInfo.setSelected(false);
		super.onResume();
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast: agreement
	 * ticked, inviter format (only when one is given), phone present and valid, phone different
	 * from the inviter, password present and 6–16 characters after trimming, and an SMS code of at
	 * least four characters. For example, "12345" fails the length check with register_tip7. The
	 * request is sent only when isFinallyPost is true.
	 */
	private boolean checkInput(boolean isFinallyPost) {
		String phone = "";
		String password = "";
		String inviteCode = "";
		String smsCode = "";
		inviteCode = inviteEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		smsCode = codeEdit.getText().toString().trim();
		if (!agreeCheckBox.isChecked()) {
			MyToast.showToast(ctx, R.string.register_tip1);
			return false;
		}
		if (!CommonStringUtils.isBlank(inviteCode)) {
			if (!StringUtils.isRightInviteNomber(inviteCode)) {
				MyToast.showToast(ctx, R.string.register_tip3);
				return false;
			}
		}
		if (CommonStringUtils.isBlank(phone)) {
			MyToast.showToast(ctx, R.string.register_tip22);
			return false;
		} else if (!TelephoneUtil.isMobileNumber(phone)) {
			MyToast.showToast(ctx, R.string.register_tip11);
			return false;
		}
		if (phone.equals(inviteCode)) {
			MyToast.showToast(ctx, R.string.register_tip5);
			return false;
		}
		if (password.trim().equals("")) {
			MyToast.showToast(ctx, R.string.register_tip6);
			return false;
		}
		if (password.trim().length() < 6 || password.trim().length() > 16) {
			MyToast.showToast(ctx, R.string.register_tip7);
			return false;
		}
		if (CommonStringUtils.isBlank(smsCode)) {
			MyToast.showToast(ctx, "短信验证码不能为空");
			return false;
		} else if (smsCode.trim().length() < 4) {
			MyToast.showToast(ctx, R.string.register_tip14);
			return false;
		}
		if (isFinallyPost) {
			register(phone, password, inviteCode, smsCode);
		}
		return true;
	}

	/**
	 * Shows the progress dialog, which the handler dismisses when any reply message arrives.
	 */
	private void register(final String phone, final String password,
			String inviteCode, String smsCode) {
		progressDialog.setMessage("注册中....");
		progressDialog.show();
		try {
			HttpClient2.request(
					ServiceUrl.getRegisterUrl(phone, password, inviteCode, smsCode),
					ApiRequestBuilder.buildRegisterPlainRequest(phone, password, inviteCode,
							smsCode),
					new HttpCallbacks2.ResponseCallback() {
						@Override
						public void onSuccess(Object o) {
							YDHData ydhData = (YDHData) o;
							Message msg = new Message();
							msg.obj = ydhData;
							// The registration reply always goes out as errorCode. On result code
							// 0, the credentials are saved and login is started with the same
							// handler before this message is sent.
							msg.what = errorCode;
							if (ydhData.getResultCode() == 0) {
								SharePrefs.set(ctx, "LastTimeUserName", phone);
								SharePrefs.set(ctx, "LastTimeUserPSW", password);
								LoginUtil.setLoginType("2");
								LoginUtil.startLogin(ctx, phone, password,
										handler);
							}
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Object responseBody) {
							// Sends no obj, so the handler's -9999 branch falls back to its
							// default failure text.
							handler.sendEmptyMessage(-9999);
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setupListeners() {
		// Builds the observer on a Handler created in onCreate, so onChange runs on the main
		// thread and may touch codeEdit. Calling onChange once before registering also picks up an
		// unread message that is already in the inbox.
		smsObserver = new SmsObserver(new Handler());
		smsObserver.onChange(true);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
		setupAgreementLinks();
		agreeInfo
				.setHighlightColor(getResources().getColor(R.color.transparent));
		progressDialog = new ProgressDialog(ctx);
		// The eye icon's tag holds the password-visibility toggle state, read and flipped in
		// onClick.
		showPassIcon.setTag(0);
		showPassIcon.setOnClickListener(this);
		addressBookIcon.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
		getSmsButton.setOnClickListener(this);
		registNextButton.setOnClickListener(this);
		agreeInfo.setOnClickListener(this);
		backButton.setOnClickListener(this);
		registLayout.setOnTouchListener(this);
		bgLayout.setOnTouchListener(this);
		agreeLayout.setOnTouchListener(this);
		// Selected plus non-clickable is the disabled look; updateNextButtonState lifts it once
		// phone, password and code are all non-empty.
		registNextButton.setSelected(true);
		registNextButton.setClickable(false);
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
				if (CommonStringUtils.isBlank(s.toString())) {
					closeIcon.setVisibility(View.INVISIBLE);
				} else {
					closeIcon.setVisibility(View.VISIBLE);
				}
				updateNextButtonState();
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {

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
				updateNextButtonState();
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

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
				updateNextButtonState();
			}
		});
	}

	/**
	 * Runs the same phone checks as checkInput, so that a code is never requested for an empty or
	 * malformed number.
	 */
	private boolean validatePhone(String phone) {
		if (CommonStringUtils.isBlank(phone)) {
			MyToast.showToast(ctx, R.string.register_tip22);
			return false;
		} else if (!TelephoneUtil.isMobileNumber(phone)) {
			MyToast.showToast(ctx, R.string.register_tip11);
			return false;
		} else
			return true;
	}

	/**
	 * Rebuilds the agreement text so that each URLSpan is replaced by an AgreementSpan over the
	 * same range. If the text is not Spannable, it keeps no link spans and is left unchanged.
	 */
	private void setupAgreementLinks() {
		agreeInfo.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = agreeInfo.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) agreeInfo.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Drops the copied URLSpans from the builder so that only the AgreementSpans react to
			// taps.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				AgreementSpan myURLSpan = new AgreementSpan(url.getURL(), this);
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			agreeInfo.setText(style);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// Code 0 comes from the address-book click; the chosen contact's "phoneNum" extra fills
		// the inviter field.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String inviterPhoneNum = data.getStringExtra("phoneNum");
				inviteEdit.setText(inviterPhoneNum);
			}
		}
	}
	/**
	 * Asks the server to send a code to phoneNum. Success posts with requestCode, and failure
	 * posts -9999 with its own error text as obj.
	 */
	private void requestSmsCode(String phoneNum) {
		progressDialog.setMessage("获取验证码中....");
		progressDialog.show();
		try {
			HttpClient2.request(
					ServiceUrl.getSendIdentifyingCodeUrl(phoneNum, null, null, "1"),
					ApiRequestBuilder.buildRegisterRequest(phoneNum, null, null, "1"),
					new HttpCallbacks2.ResponseCallback() {
						@Override
						public void onSuccess(Object o) {
							YDHData ydhData = (YDHData) o;
							Message msg = new Message();
							msg.obj = ydhData;
							msg.what = requestCode;
							handler.sendMessage(msg);

						}

						@Override
						public void onFailure(int statusCode, Object responseBody) {
							handler.sendMessage(handler.obtainMessage(-9999, "获取短信验证码失败"));
						}
					});

		} catch (JSONException e) {
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hiddenKeyboard();
		}
		// Returning false lets the touch continue to the touched view after the keyboard is
		// hidden.
		return false;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first, whichever request produced it.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// Broadcasts an account-switch intent and closes the screen.
			case 0:
				SpecialUrlUtils.getCacheSpecialCartEntity();
				ctx.sendBroadcast(new Intent("com.zalnetia.weile.ConnectAccountSwitchLink"));
				finish();
				break;
			case 9009:
				Toast.makeText(ctx, R.string.register_tip13, Toast.LENGTH_SHORT)
						.show();
				break;
			case 9010:
				Toast.makeText(ctx, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			case 9011:
				Toast.makeText(ctx, R.string.register_tip12, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				break;
			case 2:
				break;
			case requestCode:
				YDHData ydhData = (YDHData) msg.obj;
				// On a successful code request, the SMS button runs a countdown and is greyed out;
				// otherwise the server's message is shown.
				if (ydhData.getResultCode() == 0) {
					MyToast.showToast(ctx, "获取短信验证码请求成功");
					countDownButton = new CountDownButton(ctx, getSmsButton);
					countDownButton.style = 1;
					countDownButton.setShowText(false);
					countDownButton.start();
					getSmsButton
							.setBackgroundResource(R.drawable.regist_btn_bg_select);
					getSmsButton.setTextColor(getResources().getColor(
							R.color.gray));
				} else {
					MyToast.showToast(ctx, ydhData.getMsg());
				}
				break;
			case 3:
				break;
			case 5:
				break;
			case 9999:
				break;
			case errorCode:
				YDHData ret = (YDHData) msg.obj;
				if (ret.getResultCode() == 0) {

					MyToast.showToast(ctx, "注册成功");
				} else {
					MyToast.showToast(ctx, ret.getMsg());
				}
				break;
			case -9999:
				Object object = msg.obj;
				String errorMsg = null;
				// A null obj, as register's failure sends, leaves errorMsg null. A non-String obj
				// throws ClassCastException, which is caught. Either way the default "注册失败" toast
				// is shown.
				try {

					errorMsg = (String) object;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(errorMsg)) {
					Toast.makeText(ctx, errorMsg, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(ctx, "注册失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(ctx, "注册失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 手机号、密码和验证码都不为空时下一步按钮才可点击
	 */
	private void updateNextButtonState() {
		String phone = phoneEdit.getText().toString().trim();
		// Despite its name, code holds the password.
		String code = passwordEdit.getText().toString().trim();
		String smsCode = codeEdit.getText().toString().trim();
		if (CommonStringUtils.isEmpty(phone)
				|| CommonStringUtils.isEmpty(code)
				|| CommonStringUtils.isEmpty(smsCode)) {
			registNextButton.setSelected(true);
			registNextButton.setClickable(false);
		} else {
			registNextButton.setSelected(false);
			registNextButton.setClickable(true);
		}
	}

	private void unregisterSmsObserver() {
		if (smsObserver != null) {
			this.getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			phoneEdit.setText("");
			break;
		case R.id.iv_show_pass:
			// Flips the tag between 0 and 1; with tag 1 the field masks its text, and with 0 it
			// shows it.
			int showPass = (Integer) showPassIcon.getTag();
			showPassIcon.setTag(showPass == 0 ? 1 : 0);
			showPassIcon.setImageResource(showPass == 0 ? R.drawable.icon_register_eye : R.drawable.icon_register_eye_open);
			if ((Integer) showPassIcon.getTag() == 1) {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 隐藏密码
			} else {
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示密码
			}
			break;
		case R.id.goto_address_book:
			Intent intent = new Intent(ctx, SelectInviterActivity.class);
			// This local shadows the requestCode field, so onActivityResult receives 0 for the
			// contact picker.
			int requestCode = 0;
			startActivityForResult(intent, requestCode);
			break;
		case R.id.tv_get_sms:
			hiddenKeyboard();
			String phone = phoneEdit.getText().toString().trim();
			if (!validatePhone(phone)) {
				return;
			}
			requestSmsCode(phone);
			break;
		case R.id.back_button:
			finish();
			break;
		case R.id.regist_next:
			checkInput(true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initViews looks up views, and initViews must run
		// before setupListeners uses them.
		setContentView(R.layout.regist);
		initViews();
		setupListeners();
	}

	/**
	 * 阅读协议span
	 * 
	 */
	private class AgreementSpan extends ClickableSpan {
		String url;
		Context context;

		public AgreementSpan(String url, Context context) {
			this.url = url;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			// Ignores the stored url; every agreement link opens RegistCategoryActivity.
			Intent intent = new Intent(RegistActivity.this,
					RegistCategoryActivity.class);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the links in the app's regist colour without an underline.
			ds.setColor(getResources().getColor(R.color.regist));
			ds.setUnderlineText(false);
		}
	}

	@SuppressLint("NewApi")
	class SmsObserver extends ContentObserver {
		private Cursor cursor = null;

		public SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Sorting by _id descending makes the first row the newest unread inbox message. Only
			// a body containing the fixed marker text is used, and extractCode may write an empty
			// string into codeEdit.
			super.onChange(selfChange);
			// 读取收件箱中的未读短信
			cursor = managedQuery(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" },
					" read=?", new String[] { "0" }, "_id desc");// 按id倒序
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put("read", "1");
					cursor.moveToNext();
					int smsbodyColumn = cursor.getColumnIndex("body");
					String smsBody = cursor.getString(smsbodyColumn);
					if (smsBody != null && smsBody.contains("示例公司")) {
						smsBody = extractCode(smsBody);
						codeEdit.setText(smsBody);
					}
				}
			}
			// Cursors from managedQuery are managed by the activity. From Ice Cream Sandwich on,
			// closing one by hand makes its later requery fail, so the cursor is closed here only
			// on older versions.
			if (cursor != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}

	}
}
