/*
 * An account page that shows the signed-in user's profile, earnings and fan counts, links to order
 * and wallet screens, changes the avatar, and handles logout and app exit. onCreate binds the
 * views and registers the account-switch receiver, shows cached earnings, then calls
 * refreshLoginState. When logged in, that starts two requests whose callbacks post codes to
 * handler, which redraws the views and closes the shared loading dialog. The avatar flow runs from
 * the options dialog through onActivityResult (codes 5, 6, then 8) to AvatarUploadCallback and
 * back to handler. logoutAccount broadcasts the account-switch action, which AccountSwitchReceiver
 * turns into another refreshLoginState call.
 */
package com.zalnetia.weile.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ListDialogAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.HomePageUserInfoEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.im.IMService;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.RequestImageUtil2;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.UserInformation;
import com.zalnetia.weile.view.ActionSheet;
import com.zalnetia.weile.view.LoadingDialog;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.MyDrawable;
import com.zalnetia.weile.view.SimpleListDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  更多设置
 * 
 */
public class MoreSettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to this in onCreate before initViews, because the dialogs and intents built in the inner
	 * classes use it.
	 */
	private Context context;
	private ScrollView scrollView;
	private RelativeLayout headBgLayout, fundsLayout, phoneRechargeLayout, myOrderLayout,
	cardTicketLayout, leShopOrderLayout, helpCenterLayout, settingCenterLayout,mineVouchersLayout;
	private Button exitButton;
	private LoginCustomDialog loginDialog;
	/**
	 * Bitmap decoded from the cropped file in onActivityResult. It is kept until the upload
	 * reports back: MSG_AVATAR_UPDATED shows it and MSG_AVATAR_UPLOAD_FAILED sets it to null.
	 */
	private Bitmap avatarBitmap;
	private TextView earningsYesterdayText, earningsHistoryText, currentBalanceText, fansAddYesterdayText,
	fansNumText, fansAssociatedText,nickNameText,signatureText,levelText,expText,bottomNameText,refreshText;
	private ImageView avatarImage;
	private ImageView sexImage;
	/**
	 * Earnings statistics, filled from the cache by loadLocalEarnings or from the network by
	 * fetchEarningsFromServer. It stays null until one of them succeeds, and showEarnings and
	 * refreshUserInfo check for that.
	 */
	private HomePageUserInfoEntity userInfoEntity;
	/**
	 * Shown in initViews and on manual refresh. It is closed by the handler messages of either
	 * request, or by refreshLoginState when nobody is logged in.
	 */
	private LoadingDialog loadingDialog;
	private Button loginButton;
	private LinearLayout loginLayout,userInfoLayout;

	
	/**
	 * Registered in initViews and unregistered in onDestroy.
	 */
	public AccountSwitchReceiver accountSwitchReceiver;
	/**
	 * Go by who sends each code: MSG_BASE_USER_INFO and its failure come from
	 * fetchEarningsFromServer, and MSG_EARNINGS_SUCCESS and its failure come from
	 * loadUserInfoFromServer.
	 */
	private final int MSG_BASE_USER_INFO = 603;
	private final int MSG_BASE_USER_INFO_FAILED = 604;
	private final int MSG_EARNINGS_SUCCESS = 605;
	private final int MSG_EARNINGS_FAILED = 606;
	
	private final int MSG_AVATAR_UPDATED = 607;
	private final int MSG_AVATAR_FETCH_FAILED = 608;
	private final int MSG_AVATAR_UPLOAD_FAILED = 609;
	private final int MSG_LOGOUT = 610;
	
	/**
	 * Must run after setContentView so findViewById finds the layout, and before
	 * refreshLoginState, which uses every view bound here.
	 */
	private void initViews(){
		bottomNameText = (TextView)findViewById(R.id.tv_buttom_name);
		
		loginLayout = (LinearLayout)findViewById(R.id.ll_login);
		userInfoLayout = (LinearLayout)findViewById(R.id.ll_userinfo);
		loginButton = (Button)findViewById(R.id.btn_login);
		refreshText = (TextView)findViewById(R.id.tv_mine_refresh);
		headBgLayout = (RelativeLayout)findViewById(R.id.mine_head_bg);

		fundsLayout = (RelativeLayout)findViewById(R.id.rl_fundsManagement);
		phoneRechargeLayout = (RelativeLayout)findViewById(R.id.rl_phoneRecharge);
		myOrderLayout = (RelativeLayout)findViewById(R.id.rl_myOrder);
		cardTicketLayout = (RelativeLayout)findViewById(R.id.rl_cardTicketOrder);
		leShopOrderLayout = (RelativeLayout)findViewById(R.id.rl_leShopOrder);
		helpCenterLayout = (RelativeLayout)findViewById(R.id.rl_help_center);
		settingCenterLayout = (RelativeLayout)findViewById(R.id.rl_setting_center);
		mineVouchersLayout = (RelativeLayout)findViewById(R.id.rl_mineVouchers);
		exitButton = (Button)findViewById(R.id.bt_weile_exit);
		earningsYesterdayText = (TextView) findViewById(R.id.tv_earnings_yesterday);
		earningsHistoryText = (TextView) findViewById(R.id.tv_earnings_history);
		currentBalanceText = (TextView) findViewById(R.id.tv_current_balance);
		fansAddYesterdayText = (TextView) findViewById(R.id.tv_fans_add_yesterday);
		fansNumText = (TextView) findViewById(R.id.tv_fans_num);
		fansAssociatedText = (TextView) findViewById(R.id.tv_fans_associated);
		nickNameText = (TextView)findViewById(R.id.mine_tv_nickName);
		signatureText = (TextView)findViewById(R.id.mine_tv_signature);
		avatarImage = (ImageView)findViewById(R.id.mine_iv_avatar);	
		levelText = (TextView)findViewById(R.id.mine_tv_level);
		expText = (TextView)findViewById(R.id.tv_mine_exp);
		sexImage = (ImageView) findViewById(R.id.iv_mine_sex);
		
		scrollView = (ScrollView) findViewById(R.id.sv_scroll);
		
		loadingDialog = (LoadingDialog)findViewById(R.id.load_dialog);
		// The dialog is visible from the start. It closes only when a request reports back through
		// handler, or when refreshLoginState finds no login.
		loadingDialog.showDialog();
		loadingDialog.setLoadText("接收中...", R.color.white);
		loadingDialog.setLoadTextSize(14);

		loginButton.setOnClickListener(this);

		headBgLayout.setOnClickListener(this);		
		
		fundsLayout.setOnClickListener(this);
		phoneRechargeLayout.setOnClickListener(this);
		myOrderLayout.setOnClickListener(this);
		settingCenterLayout.setOnClickListener(this);

		exitButton.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		refreshText.setOnClickListener(this);
		helpCenterLayout.setOnClickListener(this);
		
		cardTicketLayout.setOnClickListener(this);
		leShopOrderLayout.setOnClickListener(this);
		mineVouchersLayout.setOnClickListener(this);
		
		// logoutAccount sends this same action, so this activity also receives its own logout
		// broadcast and runs refreshLoginState again.
		IntentFilter filter = new IntentFilter();
		accountSwitchReceiver = new AccountSwitchReceiver();
		filter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
		registerReceiver(accountSwitchReceiver, filter);
		// 设置退出按钮
		if (LoginUtil.hasLogin()) {
			exitButton.setText("退出");
		} else {
			exitButton.setText("退出应用");
		}
	}
	
	/**
	 * Sends "weile_action_screen_bright_or_dark" with 1 when the dialog opens and with 0 when it
	 * is dismissed, so listeners always get a matching pair.
	 */
	private void showAvatarDialog(){
		
		String[] titles = {"查看大头像", "拍照", "从相册选择", "取消" };
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("头像编辑");
		dialog.setAdapter(new ListDialogAdapter(context, titles));
		dialog.setOnSimpleListItemClickListener(new AvatarOptionListener());
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent screenIntent = new Intent("weile_action_screen_bright_or_dark");
				screenIntent.putExtra("ScreenBrightOrDark", 0);
				context.sendBroadcast(screenIntent);
				
			}
		});

		Intent screenIntent = new Intent("weile_action_screen_bright_or_dark");
		screenIntent.putExtra("ScreenBrightOrDark", 1);
		context.sendBroadcast(screenIntent);
	}
	
	/**
	 * Positions follow the titles array in showAvatarDialog: 0 views the image, 1 opens the
	 * camera, 2 opens the gallery, and 3 (cancel) falls to default.
	 */
	private class AvatarOptionListener implements SimpleListDialog.onSimpleListItemClickListener {
		@Override
		public void onItemClick(int position) {
			switch (position) {
				case 0:
					// With an image URL, the viewer gets that URL and "image_query". Otherwise it
					// gets a drawable resource id turned into a string, with "image_default". For
					// example, an empty URL and user_sex 1 pass the default_female id.
					boolean isQueryImage = false;
					ArrayList<String> imageUrl = new ArrayList<String>();
					if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().user_image_url) ) {
						imageUrl.add(UserInfoManager.getUserInfo().user_image_url);
						isQueryImage = true;
					} else if(UserInfoManager.getUserInfo().user_sex == 0) {  
						imageUrl.add(R.drawable.default_male + "");
						isQueryImage = false;
					} else {
						imageUrl.add(R.drawable.default_female + "");
						isQueryImage = false;
					}
					Intent intent = new Intent(context, ImageBrowserActivity.class);
					intent.putExtra("images", imageUrl);
					intent.putExtra("position", 0);
					if (isQueryImage) {
						intent.putExtra("image_type", "image_query");
					} else {
						intent.putExtra("image_type", "image_default");
					}
					startActivity(intent);
					break;
				case 1:
					Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full photo to camera_temp.jpg, and onActivityResult
					// crops that file after request code 5 succeeds.
					takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CachePaths.userImageCacheDir(), "camera_temp.jpg")));
					startActivityForResult(takePicIntent, 5);
					break;
				case 2:
					Intent photo = new Intent();
					photo.setType("image/*");
					photo.setAction(Intent.ACTION_GET_CONTENT);
					// Request code 6: the picked image comes back as data.getData() and is then
					// passed to the cropper.
					startActivityForResult(photo, 6);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * The handler is created on the thread that builds the activity, so network callbacks post
	 * here instead of touching views directly. Every message first dismisses the DialogUitl
	 * dialog. The 603-610 codes are kept apart from 0, 1, 2 and 5, which arrive from the terminal
	 * login that switches the account; the exit confirm dialog sends MSG_LOGOUT.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			DialogUitl.dismissDialog();
			switch (msg.what) {
				case MSG_AVATAR_UPDATED:
					if (avatarBitmap != null) {
						// The cropped bitmap is stored as bytes in the shared user info and drawn
						// with a corner value of 20. The server reload then brings back the user
						// data, and MSG_EARNINGS_SUCCESS redraws it.
						UserInfoManager.getUserInfo().user_image = new MyDrawable(MyDrawable.getBytes(avatarBitmap));
						avatarImage.setImageDrawable(ImageUtil.toRoundCorner2(UserInfoManager.getUserImage(), 20));
					}
					loadUserInfoFromServer();
					break;
				case MSG_AVATAR_FETCH_FAILED:
					Toast.makeText(MoreSettingActivity.this, "图片获取失败", Toast.LENGTH_LONG).show();
					break;
				case MSG_AVATAR_UPLOAD_FAILED:
					// Clearing the bitmap keeps a later MSG_AVATAR_UPDATED from showing an image
					// that failed to upload.
					avatarBitmap = null;
					Toast.makeText(MoreSettingActivity.this, "头像上传失败", Toast.LENGTH_LONG).show();
					break;
				case MSG_BASE_USER_INFO:
					showEarnings();
					// Both requests close the same loading dialog, so whichever reply arrives
					// first closes it.
					loadingDialog.closeDialog(true);
					break;
				case MSG_BASE_USER_INFO_FAILED:
					loadingDialog.closeDialog(false);
					break;
				case MSG_EARNINGS_SUCCESS:
					refreshUserInfo();
					loadingDialog.closeDialog(true);
					break;
				case MSG_EARNINGS_FAILED:
					loadingDialog.closeDialog(false);
					break;
				case MSG_LOGOUT:
					exitApp();
					break;
				case 1:
					Toast.makeText(MoreSettingActivity.this, "退出登录失败", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(MoreSettingActivity.this, "退出登录失败", Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(MoreSettingActivity.this, "退出登录失败", Toast.LENGTH_LONG).show();
					break;
				// Code 0 is the terminal login's success. The view scrolls to the top before the
				// login layout replaces the user info layout.
				case 0://确定
					// Posting defers the scroll until this message has finished, so it runs after
					// logoutAccount has already swapped the layouts.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (scrollView != null) {
								scrollView.scrollTo(0, 0);
							}
						}
					});
					logoutAccount();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}		
	};
	
	/**
	 * Draws the user data held by UserInfoManager. An empty name leaves the previous text, the
	 * name is passed through CuttingString with 6, and user_sex 0 picks the male icon and
	 * placeholder while any other value picks the female ones. The avatar loads only when
	 * user_image_mid_url is non-null.
	 */
	private void refreshUserInfo() {
		if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().user_name)){
			nickNameText.setText(StringUtils.CuttingString(UserInfoManager.getUserInfo().user_name,	
					6));	
		}
		levelText.setText(UserInfoManager.getUserInfo().level + "");
		if (UserInfoManager.getUserInfo().user_sex == 0) {
			sexImage.setBackgroundResource(R.drawable.icon_male);
			if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
				ImageLoaderHelper.displayStyledImage(UserInfoManager.getUserInfo().user_image_mid_url, 
						avatarImage, 
						R.drawable.default_male, 
						ImageLoaderHelper.DisplayStyle.RoundBitmap
						);
			}
		} else {
			sexImage.setBackgroundResource(R.drawable.icon_female);
			if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
				ImageLoaderHelper.displayStyledImage(UserInfoManager.getUserInfo().user_image_mid_url, 
						avatarImage, 
						R.drawable.default_female, 
						ImageLoaderHelper.DisplayStyle.RoundBitmap
						);
			}
		}
		// Experience comes from the earnings entity when it has a score balance, and otherwise
		// shows "0".
		if (userInfoEntity!=null && !TextUtils.isEmpty(userInfoEntity.getScoreBalance())) {
			expText.setText(userInfoEntity.getScoreBalance()+"");
		} else {
			expText.setText("0");
		}
		signatureText.setText(UserInfoManager.getUserInfo().user_signature);
	}
	
	/**
	 * Posts an empty-data request. Only when the response's "data" field is a String is it
	 * decrypted, parsed into the shared user info, and MSG_EARNINGS_SUCCESS sent. If "data" is not
	 * a String, or parsing throws, no message is sent at all.
	 */
	private void loadUserInfoFromServer(){
		try {
			HttpClient.post(ServiceUrl.getLoginUserInfoUrl(), 
					ApiRequestBuilder.buildNullDataRequest(), new HttpCallbacks.ResponseCallback() {
				
				@Override
				public void onFailure(int ret, String errMsg) {
					handler.sendEmptyMessage(MSG_EARNINGS_FAILED);
				}
				
				
				@Override
				public void onSuccess(String data) {
					try {
						JSONObject responseJson = new JSONObject(data);
						if(responseJson.get("data") instanceof String){
							String result = JSONReadUtils.JsonEnncryptToString(responseJson);
							JSONObject jsonObject = new JSONObject(result);
							UserInfoManager.getUserInfo().setData(jsonObject);
							handler.sendEmptyMessage(MSG_EARNINGS_SUCCESS);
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
	
	/**
	 * Reads the JSON that fetchEarningsFromServer stored in the subtitle field, so cached figures
	 * appear before the network reply. No cached entry, or a parse error, leaves the fields
	 * untouched.
	 */
	private void loadLocalEarnings() {
		RequestInfo info = CacheManager.getInstance().loadByType(RequestType.UserEarnings);
		if (info != null) {
			try {
				JSONObject data = new JSONObject(info.getSubtitle());
				userInfoEntity = new HomePageUserInfoEntity(data);
				showEarnings();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Money values are divided by 1000 as floats, so 12345 is shown as "12.345". Fan counts are
	 * shown as integers. An exception stops the fields after it from being set.
	 */
	private void showEarnings() {
		try {
			if (userInfoEntity != null) {
				earningsYesterdayText.setText(userInfoEntity.getLastDayIncome()/(float)1000+"");
				earningsHistoryText.setText(userInfoEntity.getHistoryBalance()/(float)1000+"");
				fansAddYesterdayText.setText(userInfoEntity.getLastDayFanCount()+"");
				fansNumText.setText(userInfoEntity.getDirectFanCount()+"");
				fansAssociatedText.setText(userInfoEntity.getInDirectFanCount()+"");
				currentBalanceText.setText(userInfoEntity.getCurrentBalance()/(float)1000+"");
				expText.setText(userInfoEntity.getScoreBalance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the encrypted session request. A String "data" field is decrypted into a new
	 * userInfoEntity, MSG_BASE_USER_INFO is posted, and the JSON is then cached for
	 * loadLocalEarnings. A parse error posts the failure code, and a non-String "data" posts
	 * nothing.
	 */
	private void fetchEarningsFromServer() {
		try {
			HttpClient.post(ServiceUrl.getHomePageStaticsUrl(), 
					ApiRequestBuilder.buildEncryptedSessionRequest(), new HttpCallbacks.ResponseCallback() {
				
				@Override
				public void onFailure(int ret, String errMsg) {
					handler.sendEmptyMessage(MSG_BASE_USER_INFO_FAILED);
				}
				
				
				@Override
				public void onSuccess(String data) {
					try {
						JSONObject responseJson = new JSONObject(data);
						if(responseJson.get("data") instanceof String){
							String result = JSONReadUtils.JsonEnncryptToString(responseJson);
							JSONObject jsonObject = new JSONObject(result);
							userInfoEntity = new HomePageUserInfoEntity(jsonObject);
							
							handler.sendEmptyMessage(MSG_BASE_USER_INFO);
							
							RequestInfo info = new RequestInfo();
							info.setType(RequestType.UserEarnings);
							info.setSubtitle(jsonObject.toString());
							// The url field holds the current date instead of an address.
							// loadLocalEarnings reads only the subtitle.
							info.setUrl(DateUtil.getCurrentDate()+"");
							CacheManager.getInstance().saveWeile(info);
						}
					} catch (JSONException e) {
						e.printStackTrace();

						handler.sendEmptyMessage(MSG_BASE_USER_INFO_FAILED);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动登录界面
	 */
	private void startTerminalLogin() {
		// Reached only from the "退出登录" choice in ExitSheet.
		LoginUtil.startTerminalLogin(context, handler);
	}
	
		
	
	/**
	 * Creates the dialog once and reuses it afterwards. Both result callbacks are empty, so this
	 * screen's layouts change only when refreshLoginState runs.
	 */
	private void showLoginDialog(){
		if(loginDialog != null ){
			if (!loginDialog.isShowing()) {
				loginDialog.show();
			}
		}else{
			loginDialog = new LoginCustomDialog(this);
			loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
				
				@Override
				public void loginSucess() {
				}
				
				@Override
				public void loginFail() {
				}
			});
			loginDialog.show();
		}
	}
	
	/**
	 * Logs out but keeps the app open. clearLocalLoginData returns before its thread finishes, so
	 * the later steps do not wait for the user data to be cleared. The final broadcast reaches
	 * AccountSwitchReceiver, which runs refreshLoginState.
	 */
	private void logoutAccount() {
		// 清理缓存数据
		clearLocalLoginData();
		// 设置登录方式
		LoginUtil.setLoginType("1");
		// 通知
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		userInfoLayout.setVisibility(View.GONE);
		loginLayout.setVisibility(View.VISIBLE);
		refreshText.setVisibility(View.GONE);
		exitButton.setText("退出应用");
		// 停止消息推送
		stopService(new Intent(this, IMService.class));
		// 广播账号切换
		
		Intent intent = new Intent();
		intent.setAction("com.zalnetia.weile.ConnectAccountSwitchLink");
		WeiLeApplication.instance.sendBroadcast(intent);
	}
		
	/**
	 * Does the same clearing as logoutAccount, then allows MainTabActivity to finish, closes every
	 * activity the application tracks, and drops the cache singleton. No account-switch broadcast
	 * is sent here.
	 */
	private void exitApp() {		
		// 清理缓存数据
		clearLocalLoginData();
		// 停止消息推送
		stopService(new Intent(this, IMService.class));
		// 通知
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		MainTabActivity.instance.allowFinish = true;
		//退出应用关闭所有activity
		WeiLeApplication.instance.activityManager.removeAllActivity();
		//清空内存cacher
		CacheManager.clearInstance();						
	}
	
	/**
	 * Deletes both the camera file and the cropped file, skipping any that do not exist. It is
	 * called from the background thread in clearLocalLoginData.
	 */
	private void deleteCameraTempFiles(){
		File cameraTemp = new File(CachePaths.userImageCacheDir() + "/camera_temp.jpg");
		if (cameraTemp.exists()) {
			cameraTemp.delete();
		}
		File cameraTempClip = new File(CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg");
		if (cameraTempClip.exists()) {
			cameraTempClip.delete();
		}
	}
	
	/**
	 * Same two deletions as deleteCameraTempFiles, run from onDestroy.
	 */
	private void clearCameraTempFiles(){
		File cameraTemp = new File(CachePaths.userImageCacheDir() + "/camera_temp.jpg");
		if (cameraTemp.exists()) {
			cameraTemp.delete();
		}
		File cameraTempClip = new File(CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg");
		if (cameraTempClip.exists()) {
			cameraTempClip.delete();
		}
	}
	
	/**
	 * Successful camera (5) or gallery (6) results are sent to the system crop intent, which
	 * writes a 1:1, 300 by 300 image to camera_temp_tailor.jpg under request code 8. Code 8 is
	 * then handled whatever its result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 5 || requestCode == 6) {
				// The old crop file is deleted before cropping. A cancelled crop then leaves no
				// file, decodeFile returns null, and nothing is uploaded.
				new File(CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg").delete();
			}
			if (requestCode == 5) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(new File(CachePaths.userImageCacheDir() + "/camera_temp.jpg")), "image/*");
				intent.putExtra("output", Uri.fromFile(new File(CachePaths.userImageCacheDir()
						+ "/camera_temp_tailor.jpg")));
				intent.putExtra("crop", "true");

				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);

				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				startActivityForResult(intent, 8);
			}
			if (requestCode == 6 && data != null && data.getData() != null) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(data.getData(), "image/*");// 根据文件地址和文件类型获取输入，"image/*"为所有的图片类型
				intent.putExtra("output", Uri.fromFile(new File(CachePaths.userImageCacheDir()
						+ "/camera_temp_tailor.jpg")));// 返回数据存入到文件中
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);

				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				startActivityForResult(intent, 8);// 启动裁剪窗口
			}
		}
		// Runs without checking resultCode. The decoded bitmap is the only signal that a crop was
		// written.
		if (requestCode == 8) {
			avatarBitmap = BitmapFactory.decodeFile(CachePaths.userImageCacheDir()
					+ "/camera_temp_tailor.jpg");
			if (avatarBitmap != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("request", "request");

				Map<String, File> files = new HashMap<String, File>();
				// The map key is the same path as the File it points to.
				files.put(CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg", new File(
						CachePaths.userImageCacheDir() + "/camera_temp_tailor.jpg"));
				try {
					// The upload result comes back through requestUpdate, not through the new
					// Handler passed here. An IOException is reported as an upload failure.
					new AvatarUploadCallback().UploadMemberHeadPortrait(context, new Handler(), files);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_AVATAR_UPLOAD_FAILED);
				}
			}
		}
	}
	
	/**
	 * Turns upload result 0 into MSG_AVATAR_UPDATED and 1 into MSG_AVATAR_UPLOAD_FAILED. Any other
	 * value is ignored.
	 */
	class AvatarUploadCallback extends RequestImageUtil2 {
		@Override
		public void requestUpdate(int ret) {
			switch (ret) {
				case 0:
					handler.sendEmptyMessage(MSG_AVATAR_UPDATED);
					break;
				case 1:
					handler.sendEmptyMessage(MSG_AVATAR_UPLOAD_FAILED);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is reused by every branch, and only some branches add
		// FLAG_ACTIVITY_CLEAR_TOP.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.tv_mine_refresh:
				loadingDialog.showDialog();
				loadingDialog.setLoadText("接收中...", R.color.white);
				// Refresh starts both requests again, and the first reply closes the dialog shown
				// just above.
				loadUserInfoFromServer();
				fetchEarningsFromServer();
				break;
			case R.id.btn_login:
				showLoginDialog();
				break;
			case R.id.rl_mineVouchers://代金券
				intent.setClass(context, MyVouchersActivity.class);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.rl_fundsManagement:
				// Funds, recharge and order screens need a login. Without one, the login dialog
				// opens instead.
				if (LoginUtil.hasLogin()) {
					intent.setClass(context, FundsManagement.class);
					startActivity(intent);
				} else {
					showLoginDialog();
				}
				break;
			case R.id.rl_phoneRecharge:
				if (LoginUtil.hasLogin()) {
					intent.setClass(context, MinePhoneRecharge.class);
					startActivity(intent);
				} else {
					showLoginDialog();
				}
				break;
			case R.id.rl_myOrder:
				if (LoginUtil.hasLogin()) {
					intent.setClass(context, SpecialOrderListActivity.class);
					startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					showLoginDialog();
				}
				break;
			//游卡
			case R.id.rl_cardTicketOrder:
				if (LoginUtil.hasLogin()) {
					intent.setClass(context, CardPack_Order.class);
					startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					showLoginDialog();
				}
				break;
			//优惠买单
			case R.id.rl_leShopOrder:
				if (LoginUtil.hasLogin()) {
					intent.setClass(context, LeShopMenuOrderActivity.class);
					startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					showLoginDialog();
				}
				break;				
			case R.id.rl_setting_center:
				intent.setClass(context, SettingCenterActivity.class);
				startActivity(intent);
				break;

			case R.id.rl_help_center:
				intent.setClass(context, HelpCenterActivity.class);
				startActivity(intent);
				break;

			case R.id.bt_weile_exit:
				// Without a login, the confirm dialog sends MSG_LOGOUT, which leads to exitApp.
				// With one, ExitSheet offers a full exit or a logout.
				if (!LoginUtil.hasLogin()) {
					new UIDailogTipUitl(context,"确认退出应用?",MSG_LOGOUT, handler);
				} else {
					String[] titles = {"完全退出", "退出登录", "取消" };
					new ExitSheet().showSheet(this, titles);
				}
			break;

		case R.id.mine_iv_avatar:
			showAvatarDialog();
			break;
		case R.id.mine_head_bg:
			IndividualCenter.start2(this);
			break;
			
		} 
	}

	/**
	 * fristMethod runs exitApp, lastMethod runs startTerminalLogin, and cancel does nothing.
	 */
	class ExitSheet extends ActionSheet {
		@Override
		public void fristMethod() {
			exitApp();
		}

		@Override
		public void lastMethod() {
			startTerminalLogin();
		}

		@Override
		public void cancelMethod() {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_more_setting);
		// initViews runs after setContentView, and loadLocalEarnings runs before
		// refreshLoginState, so cached figures show while the network requests are in flight.
		initViews();
		loadLocalEarnings();

		refreshLoginState();
	}
	
	/**
	 * Saves and then clears the user information and deletes the camera files on a new thread. Any
	 * exception there is only printed.
	 */
	private void clearLocalLoginData(){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				try {
					UserInfoManager.saveUserInfo();
					UserInfoManager.clearUserInformation();
					deleteCameraTempFiles();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		clearCameraTempFiles();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the call is wrapped in try.
		try {
			if (accountSwitchReceiver != null) {
				unregisterReceiver(accountSwitchReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause and onResume are called as a pair in this activity's lifecycle.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the local user data each time the screen returns, but only when logged in.
		// Nothing is fetched here.
		if (LoginUtil.hasLogin()) {
			refreshUserInfo();
		}
		StatService.onResume(this);
	}
	
	/**
	 * Fires on "com.zalnetia.weile.ConnectAccountSwitchLink", which is sent by logoutAccount and by
	 * anything else that switches accounts.
	 */
	class AccountSwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshLoginState();
		}
	}

	/**
	 * 刷新登陆状态
	 */
	private void refreshLoginState() {
		if (LoginUtil.hasLogin()) {
			// 已登陆
			userInfoLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			refreshText.setVisibility(View.VISIBLE);
			
			UserInformation user = UserInfoManager.getUserInfo();
			
				// A null uid or name always leads to the server reload.
				if(user.uid!=null && user.user_name!=null && user.uid.equals(DeviceConfig.getLastUserName())){
					refreshUserInfo();
				} else {
					loadUserInfoFromServer();
				}
			fetchEarningsFromServer();
		} else {
			loadingDialog.closeDialog(false);
			// 未登陆
			userInfoLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			refreshText.setVisibility(View.GONE);
		}

		// 设置退出按钮
		if (LoginUtil.hasLogin()) {
			exitButton.setText("退出");
		} else {
			exitButton.setText("退出应用");
		}
	}
}
