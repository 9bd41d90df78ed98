/*
 * Shows whether the user's phone, Weixin, QQ and inviter bindings exist, one row each, and starts
 * binding for rows that are not yet bound. Row state is read from the UserInformation held by
 * UserInfoManager, and each row keeps its UserBindItem as its tag so click handlers can tell bound
 * from unbound. Phone and inviter taps open activities; Weixin and QQ taps run ThirdLoginTools
 * with mLoginListener, whose success callback binds the account on the server, updates the shared
 * user info, and hands the result through mHandler to onLoginBindComplete to refresh the rows.
 * Child fields are resolved only in onFinishInflate, so this view must be inflated from XML.
 */
package com.zalnetia.weile.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.user.UserInviterBindActivity;
import com.zalnetia.weile.activity.user.UserPhoneBindActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.user.UserBindInfo;
import com.zalnetia.weile.entity.user.UserBindItem;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpUtil;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.DisplayUtils;
import com.zalnetia.weile.utils.ThirdLoginTools;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.UserInformation;
import com.zalnetia.weile.view.WeileLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 用户绑定信息页面
public class UserBindInfoView extends FrameLayout implements View.OnClickListener {
	// 手机号绑定
	private ViewGroup mPhoneBindLayout;
	// 微信绑定
	private ViewGroup mWeixinBindLayout;
	// QQ绑定
	private ViewGroup mQQBindLayout;
	// 绑定邀请人
	private ViewGroup mInviterBindLayout;

	private TextView mPhoneBindDesc;
	private TextView mWeixinBindDesc;
	private TextView mQQBindDesc;
	private TextView mInviterBindDesc;

	private TextView mPhoneBindStatus;
	private TextView mWeixinBindStatus;
	private TextView mQQBindStatus;
	private TextView mInviterBindStatus;

	/**
	 * Set by showWaitingDialog and cleared by hideWaitingDialog, so null means no dialog is
	 * showing.
	 */
	private WeileLoadingDialog mLoadingDialog;

	private LayoutInflater mInflater;
	/**
	 * Forwarded as the "enterFrom" extra to the phone and inviter bind activities; it stays 0
	 * unless setLocation is called first.
	 */
	private int location;//用户从哪个页面进来

	/**
	 * Inflates the row layout into this view; the row fields are looked up later, in
	 * onFinishInflate.
	 */
	public UserBindInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.layout_user_bind, this, true);
	}

	/**
	 * Created during construction, so it is bound to the looper of the thread that builds this
	 * view. Messages come only from mLoginListener.onLoginSuccess, with obj being the map from
	 * bindThirdAccount.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				boolean success = (Boolean) map.get("success");
				String resultMsg = (String) map.get("msg");
				onLoginBindComplete(success, resultMsg);
			}
		}
	};

	/**
	 * Stores the item as the row tag, then shows bound (status only, row disabled) or unbound
	 * (status plus description, row tappable); a null item leaves the row untouched. The other
	 * three bind*UserItem methods follow the same pattern for their rows.
	 */
	private void bindQQUserItem(UserBindItem qqBindItem) {
		if (qqBindItem != null) {
			mQQBindLayout.setTag(qqBindItem);
			if (qqBindItem.isBind()) {
				mQQBindStatus.setText(getResources().getString(R.string.user_bind_status_yes));
				mQQBindStatus.setTextColor(getResources().getColor(R.color.user_bind_status_yes));
				mQQBindDesc.setVisibility(View.GONE);
				mQQBindLayout.setClickable(false);
				mQQBindLayout.setFocusable(false);
			} else {
				mQQBindStatus.setText(getResources().getString(R.string.user_bind_status_not));
				mQQBindStatus.setTextColor(getResources().getColor(R.color.user_bind_status_not));
				mQQBindDesc.setVisibility(View.VISIBLE);
				mQQBindDesc.setText(qqBindItem.getDescription());
				mQQBindLayout.setClickable(true);
				mQQBindLayout.setFocusable(true);
			}
		}
	}

	private void bindInviterUserItem(UserBindItem inviterBindItem) {
		if (inviterBindItem != null) {
			mInviterBindLayout.setTag(inviterBindItem);
			if (inviterBindItem.isBind()) {
				mInviterBindStatus.setText(getResources().getString(R.string.user_bind_status_yes));
				mInviterBindStatus.setTextColor(getResources().getColor(R.color.user_bind_status_yes));
				mInviterBindDesc.setVisibility(View.GONE);
				mInviterBindLayout.setClickable(false);
				mInviterBindLayout.setFocusable(false);
			} else {
				mInviterBindStatus.setText(getResources().getString(R.string.user_bind_status_not));
				mInviterBindStatus.setTextColor(getResources().getColor(R.color.user_bind_status_not));
				mInviterBindDesc.setVisibility(View.VISIBLE);
				mInviterBindDesc.setText(inviterBindItem.getDescription());
				mInviterBindLayout.setClickable(true);
				mInviterBindLayout.setFocusable(true);
			}
		}
	}

	private void bindPhoneUserItem(UserBindItem phoneBindItem) {
		if (phoneBindItem != null) {
			mPhoneBindLayout.setTag(phoneBindItem);
			if (phoneBindItem.isBind()) {
				mPhoneBindStatus.setText(getResources().getString(R.string.user_bind_status_yes));
				mPhoneBindStatus.setTextColor(getResources().getColor(R.color.user_bind_status_yes));
				mPhoneBindDesc.setVisibility(View.GONE);
				mPhoneBindLayout.setClickable(false);
				mPhoneBindLayout.setFocusable(false);
			} else {
				mPhoneBindStatus.setText(getResources().getString(R.string.user_bind_status_not));
				mPhoneBindStatus.setTextColor(getResources().getColor(R.color.user_bind_status_not));
				mPhoneBindDesc.setVisibility(View.VISIBLE);
				mPhoneBindDesc.setText(phoneBindItem.getDescription());
				mPhoneBindLayout.setClickable(true);
				mPhoneBindLayout.setFocusable(true);
			}
		}
	}

	/**
	 * Does nothing if the user info or its bind info is null; each of the four rows is then
	 * updated independently, so one null item does not stop the others.
	 */
	private void bindUserInfo(UserInformation userInfo) {
		if (userInfo != null) {
			UserBindInfo bindInfo = userInfo.mBindInfo;
			if (bindInfo != null) {
				UserBindItem phoneBindItem = bindInfo.getPhoneBindItem();
				UserBindItem weixinBindItem = bindInfo.getWeixinBindItem();
				UserBindItem qqBindItem = bindInfo.getQqBindItem();
				UserBindItem inviterBindItem = bindInfo.getInviterBindItem();

				bindPhoneUserItem(phoneBindItem);
				bindWeixinUserItem(weixinBindItem);
				bindQQUserItem(qqBindItem);
				bindInviterUserItem(inviterBindItem);
			}
		}
	}
	
	private void bindWeixinUserItem(UserBindItem weixinBindItem) {
		if (weixinBindItem != null) {
			mWeixinBindLayout.setTag(weixinBindItem);
			if (weixinBindItem.isBind()) {
				mWeixinBindStatus.setText(getResources().getString(R.string.user_bind_status_yes));
				mWeixinBindStatus.setTextColor(getResources().getColor(R.color.user_bind_status_yes));
				mWeixinBindDesc.setVisibility(View.GONE);
				mWeixinBindLayout.setClickable(false);
				mWeixinBindLayout.setFocusable(false);
			} else {
				mWeixinBindStatus.setText(getResources().getString(R.string.user_bind_status_not));
				mWeixinBindStatus.setTextColor(getResources().getColor(R.color.user_bind_status_not));
				mWeixinBindDesc.setVisibility(View.VISIBLE);
				mWeixinBindDesc.setText(weixinBindItem.getDescription());
				mWeixinBindLayout.setClickable(true);
				mWeixinBindLayout.setFocusable(true);
			}
		}
	}

	/**
	 * Sends the third-party id, token and type to the bind URL and reduces the reply to a map with
	 * "success" and "msg". Only resultCode 0 counts as success: for example
	 * {"resultCode":3,"msg":"x"} gives success false and msg "x". Any exception, such as a network
	 * error or a missing key, gives success false, and msg stays "" if the failure happens before
	 * "msg" is read.
	 */
	private Map<String, Object> bindThirdAccount(String accessId, String accessToken, String type) {
		boolean success = false;
		String msg = "";
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String content = HttpUtil.postRequest(ServiceUrl.getBindThirdPartUrl(),
					ApiRequestBuilder.buildOpenLoginRequest(accessId, accessToken, type));
			JSONObject object = new JSONObject(content);
			int resultCode = object.getInt("resultCode");
			msg = object.getString("msg");
			if (resultCode == 0) {
				success = true;
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		map.put("success", success);
		map.put("msg", msg);
		return map;
	}

	/**
	 * Clearing the field lets a later showWaitingDialog start from a fresh dialog.
	 */
	private void hideWaitingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Listeners are set before bindFromUserInfo because setOnClickListener makes a view clickable
	 * again, which would undo the setClickable(false) applied to bound rows.
	 */
	private void initViews() {
		mPhoneBindLayout.setOnClickListener(this);
		mWeixinBindLayout.setOnClickListener(this);
		mQQBindLayout.setOnClickListener(this);
		mInviterBindLayout.setOnClickListener(this);
		bindFromUserInfo();
	}

	public ThirdLoginTools.LoginListener mLoginListener = new ThirdLoginTools.LoginListener() {

		// Holds "1" for Weixin or "2" for QQ, set by the click handler just before the login
		// starts; it is the type sent to the server in place of the callback's own type argument.
		private String loginType;

		@Override
		public void onLoginCancel() {
			Toast.makeText(
					WeiLeApplication.instance,
					"绑定取消！", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onLoginError(String errorMsg) {
			// The toast is posted through mHandler so it is shown on the handler's thread; the
			// empty-message case falls back to the default text.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					String msg = "登陆失败请重试！";
					if (!CommonStringUtils.isBlank(errorMsg)) {
						msg = errorMsg;
					}
					Toast.makeText(WeiLeApplication.instance, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onLoginSuccess(String accessId, String accessToken,
				String type) {
			// Posted before the result message below, so the handler runs show before hide, in
			// queue order.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showWaitingDialog();
				}
			});
			Map<String, Object> map = bindThirdAccount(accessId, accessToken, loginType);
			boolean success = (Boolean) map.get("success");
			String thirdLoginType = null;
			// Maps the numeric type to the key that updateBindItemStatus expects; any other value
			// passes null.
			if ("2".equals(loginType)) {
				thirdLoginType = "qq";
			} else if ("1".equals(loginType)) {
				thirdLoginType = "weixin";
			}
			// The shared user info is updated before the result is queued, so the bindFromUserInfo
			// call in onLoginBindComplete sees the new status.
			UserInfoManager.getUserInfo().updateBindItemStatus(thirdLoginType, success);
			
			Message msg = mHandler.obtainMessage();
			msg.obj = map;
			msg.sendToTarget();
		}

		@Override
		public void setType(String loginType) {
			this.loginType = loginType;
		}
	};

	/**
	 * Opens the inviter bind screen unless the tagged item says it is already bound; a missing tag
	 * counts as unbound.
	 */
	private void onInviterBindClick(View view) {
		UserBindItem data = (UserBindItem) view.getTag();
		if (data == null || !data.isBind()) {
			Intent intent = new Intent(getContext(),
					UserInviterBindActivity.class);
			intent.putExtra("enterFrom", location);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Always hides the dialog first; on success the rows are rebuilt from the updated user info,
	 * and on failure the server message, possibly empty, is shown.
	 */
	private void onLoginBindComplete(boolean success, String msg) {
		hideWaitingDialog();
		if (success) {
			Toast.makeText(
					WeiLeApplication.instance,
					"绑定成功！", Toast.LENGTH_SHORT)
					.show();
			bindFromUserInfo();
		} else {
			Toast.makeText(WeiLeApplication.instance, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same guard as the inviter row, opening the phone bind screen with the entry location.
	 */
	private void onPhoneBindClick(View view) {
		UserBindItem data = (UserBindItem) view.getTag();
		if (data == null || !data.isBind()) {
			Intent intent = new Intent(getContext(),
					UserPhoneBindActivity.class);
			intent.putExtra("enterFrom", location);
			getContext().startActivity(intent);
		}
	}

	private void onQQBindClick(View view) {
		UserBindItem data = (UserBindItem) view.getTag();
		if (data == null || !data.isBind()) {
			// The type must be set before the login starts, because onLoginSuccess reads it when
			// it binds the account.
			mLoginListener.setType("2");
			ThirdLoginTools.loginQQ(getContext(), mLoginListener);
		}
	}

	/**
	 * Public so a host can refresh the rows after a bind done elsewhere, such as in the phone or
	 * inviter activity.
	 */
	public void bindFromUserInfo() {
		UserInformation userInfo = UserInfoManager.getUserInfo();
		if (userInfo != null) {
			bindUserInfo(userInfo);
		}
	}

	/**
	 * True from the start of a Weixin login until this window becomes visible again; while it is
	 * true, further Weixin taps only show a wait toast.
	 */
	private boolean gotoWeixinBind;

	/**
	 * Called after XML inflation, when the children added by the constructor exist; initViews must
	 * run last because it uses these fields.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPhoneBindLayout = (ViewGroup) findViewById(R.id.layout_bind_phone);
		mWeixinBindLayout = (ViewGroup) findViewById(R.id.layout_bind_weixin);
		mQQBindLayout = (ViewGroup) findViewById(R.id.layout_bind_qq);
		mInviterBindLayout = (ViewGroup) findViewById(R.id.layout_bind_inviter);

		mPhoneBindDesc = (TextView) findViewById(R.id.desc_bind_phone);
		mWeixinBindDesc = (TextView) findViewById(R.id.desc_bind_weixin);
		mQQBindDesc = (TextView) findViewById(R.id.desc_bind_qq);
		mInviterBindDesc = (TextView) findViewById(R.id.desc_bind_inviter);

		mPhoneBindStatus = (TextView) findViewById(R.id.status_bind_phone);
		mWeixinBindStatus = (TextView) findViewById(R.id.status_bind_weixin);
		mQQBindStatus = (TextView) findViewById(R.id.status_bind_qq);
		mInviterBindStatus = (TextView) findViewById(R.id.status_bind_inviter);
		initViews();
	}

	/**
	 * Dispatches by row id; rows are told apart only by these four layout ids.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bind_phone:
			onPhoneBindClick(v);
			break;
		case R.id.layout_bind_weixin:
			onWeiXinBindClick(v);
			break;
		case R.id.layout_bind_qq:
			onQQBindClick(v);
			break;
		case R.id.layout_bind_inviter:
			onInviterBindClick(v);
		default:
			break;
		}
	}
	
	/**
	 * Starts at most one Weixin login at a time, using gotoWeixinBind as the guard.
	 */
	private void onWeiXinBindClick(View view) {
		UserBindItem data = (UserBindItem) view.getTag();
		if (data == null || !data.isBind()) {
			if (gotoWeixinBind) {
				Toast.makeText(getContext(), "正在处理中，请稍后!", Toast.LENGTH_SHORT).show();
			} else {
				gotoWeixinBind = true;
				mLoginListener.setType("1");
				ThirdLoginTools.loginWeixin(getContext(), mLoginListener);
			}
		}
	}

	/**
	 * Returning to this window after the Weixin login clears the guard and hides the soft
	 * keyboard; this requires that the view's context is an Activity.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (gotoWeixinBind && visibility == VISIBLE) {
			DisplayUtils.hideSoftInput((Activity) getContext());
			gotoWeixinBind = false;
		}
	}

	/**
	 * Attaches the dialog to the application's current activity rather than to this view's
	 * context.
	 */
	private void showWaitingDialog() {
		mLoadingDialog = new WeileLoadingDialog(
				WeiLeApplication.instance.activityManager.currentActivity(), "登陆绑定中……");
		mLoadingDialog.show();
	}
	
	/**
	 * Should be called before any phone or inviter tap so that the activities receive the right
	 * entry point.
	 */
	public void setLocation(int location) {
		this.location = location;
	}
}
