/*
 * Splash screen that decides which page the app opens next. onCreate first syncs interface URLs,
 * then either hands off to a weile deep link or closes a copy brought to the front. Otherwise it
 * shows the cached ad image or a default logo, starts a location request, and copies bundled raw
 * files on a worker thread. It also creates a launcher shortcut once and requests the config list.
 * Config and login results arrive on one Handler that also carries its own navigation messages,
 * while a 3-second timer and the skip button reach navigateNext too. The flags guideShown,
 * skipClick and returnFlag keep these competing paths from opening a next page twice.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationOptions;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.db.AddressDatabase;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.im.IMService;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.BitmapUtil;
import com.zalnetia.weile.utils.ChannelUtil;
import com.zalnetia.weile.utils.CommonHttpLoadUtil;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.FileUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.common.ConfigTool;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends Activity implements View.OnClickListener {

	private ImageView logoImage; // 启动页图片
	/**
	 * Set when the guide page is started, so a second msgGoGuide (the timer and the skip button
	 * can both reach navigateNext) does nothing.
	 */
	private boolean returnFlag = false;
	/**
	 * Read from SharePrefs in loadLogoImage; an empty string means no ad image is stored.
	 */
	private String imagePath;
	/**
	 * Empty string means the ad image has no target, so clicking it does nothing.
	 */
	private String imageRelationUrl;
	private String imageAdvTitle;
	/**
	 * Started in onCreate and never joined here, so the splash can move on before the copies
	 * finish.
	 */
	private Thread initDbThread;

	private final int INIT_DELAY_TIME = 4;

	private LinearLayout skipLayout;// 跳过按钮
	private TextView skipText;

	/**
	 * 供给其他handler的what提示
	 */
	private final int msgGoMain = 704;
	private final int msgGoGuide = 703;

	/**
	 * 处理返回结果消息
	 */
	private Handler handler = new Handler() {

		// Handles login results from LoginUtil, the config list reply from CommonHttpLoadUtil, and
		// this activity's own navigation messages. The retry branches pass this same handler back,
		// so each retry's result returns to this switch.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// When logged in, a true result with both user_name and uid set starts the IM service;
			// a false or missing result switches the login type to "1" and retries. When not
			// logged in, startImServiceIfLoggedIn returns without starting anything, so only the
			// toast shows.
			case 2:
				if (LoginUtil.hasLogin()) {
					if (msg.obj != null) {
						Boolean loginBo = (Boolean) msg.obj; // 登入结果
						if (loginBo && (UserInfoManager.getUserInfo().user_name != null)
								&& (UserInfoManager.getUserInfo().uid != null)) {
							startImServiceIfLoggedIn();
						} else {
							LoginUtil.setLoginType("1");
							LoginUtil.startTerminalLogin(LogoActivity.this,
									handler);
						}
					} else {
						LoginUtil.setLoginType("1");
						LoginUtil.startTerminalLogin(LogoActivity.this, handler);
					}
				} else {
					Toast.makeText(LogoActivity.this, R.string.Login_NoNetWork,
							Toast.LENGTH_SHORT).show();
					startImServiceIfLoggedIn();
				}
				break;

			// Logged in: starts terminal login, whose result comes back here. Otherwise a toast,
			// and the IM call again does nothing because hasLogin is false.
			case 1:
				if (LoginUtil.hasLogin()) {
					// 自动登入
					LoginUtil.startTerminalLogin(LogoActivity.this, handler);
				} else {
					Toast.makeText(LogoActivity.this, "登录失败,请检查您的网络",
							Toast.LENGTH_SHORT).show();
					startImServiceIfLoggedIn();
				}
				break;

			case 0:
				startImServiceIfLoggedIn();
				break;

			// Same branching as case 2, but the not-logged-in toast reports a server error instead
			// of no network.
			case 5:
				if (LoginUtil.hasLogin()) {
					// 自动登入
					if (msg.obj != null) {
						Boolean loginBo = (Boolean) msg.obj; // 登入结果
						if (loginBo && (UserInfoManager.getUserInfo().user_name != null)
								&& (UserInfoManager.getUserInfo().uid != null)) {
							startImServiceIfLoggedIn();
						} else {
							LoginUtil.setLoginType("1");
							LoginUtil.startTerminalLogin(LogoActivity.this,
									handler);
						}
					} else {
						LoginUtil.setLoginType("1");
						LoginUtil.startTerminalLogin(LogoActivity.this, handler);
					}
				} else {
					Toast.makeText(LogoActivity.this, R.string.Server_Error,
							Toast.LENGTH_SHORT).show();
					startImServiceIfLoggedIn();
				}
				break;
			// Unlike the login cases, this one also moves the splash on to the next page.
			case 6:
				startImServiceIfLoggedIn();
				// skip过去
				navigateNext();
				break;

			// Example: the timer and the skip button both call navigateNext with IsShowAnima
			// false, which queues two of these messages; only the first starts
			// AnimalGuideActivity.
			case msgGoGuide:
				if (!returnFlag) {
					returnFlag = true;
					Intent intent = new Intent(LogoActivity.this,
							AnimalGuideActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.logoactivity_enter,
							R.anim.logoactivity_exit);
				}
				break;

			// Sent by the skip button in onClick.
			case msgGoMain:
				// 跳转到下一个页面
				startImServiceIfLoggedIn();
				navigateNext();
				break;
			case 3701:
				startBackgroundLogin();
				break;
			// Applies the cached config list, if any, before logging in. A JSON error is only
			// printed, and the background login still runs.
			case 3702:
				RequestInfo requestInfo = CacheManager.getInstance().loadByType(RequestType.ConfigList);
				
				if(requestInfo != null && !TextUtils.isEmpty(requestInfo.getSubtitle())){
					try {
							/**
							 * 客户端配置列表
							 */
							JSONObject data = new JSONObject(requestInfo.getSubtitle());
							CommonHttpLoadUtil.setConfig4Json(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// 执行一次后台登录
				startBackgroundLogin();
				break;
			default: {
			}
			}
		}
	};
	/**
	 * Set once navigateNext opens the city or main page, or the ad click opens its web page; later
	 * calls then do nothing. It is not set on the guide-page path, which returnFlag guards
	 * instead.
	 */
	private boolean guideShown = false;

	/**
	 * A daemon timer, so its thread does not keep the process alive; it is cancelled after its
	 * single task runs or in onDestroy.
	 */
	private Timer timer = new Timer(true);

	/**
	 * Set by the skip button or an ad click with a link, so the timeout task no longer navigates.
	 */
	private boolean skipClick = false;

	private boolean handleDeepLink() {
		Intent deepLinkIntent = null;
		try {
			// 处理从weile://的scheme打开应用的情况
			deepLinkIntent = getIntent();
			if (deepLinkIntent != null) {
				String scheme = deepLinkIntent.getScheme();
				// 约定Uri.scheme的值为"weile"
				String action = deepLinkIntent.getAction();
				if ("weile".equals(scheme) && Intent.ACTION_VIEW.equals(action)) {
					Uri weileUri = deepLinkIntent.getData();
					if (weileUri == null) {
						return false; 
					}
					String path = weileUri.getPath();
					if (weileUri != null) {
						String type = weileUri.getQueryParameter("type");
						if ("leshopDetail".equals(type)) {
							// 进入乐店详情页
							String shopid = weileUri
									.getQueryParameter("shopId");
							PageTool.gotoLeShopDetialPage(this, shopid, true);
							return true;
						}
					}
				}

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before any early exit, so it happens even when the splash closes at once.
		ConfigTool.syncInterfaceUrl();
		// 处理deeplink跳转
        if(handleDeepLink()){
        	// 已进入深层次链接跳转，直接结束启动页
        	finish();
        	return;
        }
        
        // 清理从桌面打开Logo的情况，避免堆栈上出现多个Logo页面
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
        	finish();
        	return;
        }
		
        setContentView(R.layout.logo);
        
		skipLayout = (LinearLayout) findViewById(R.id.btn_pass);

		skipText = (TextView) findViewById(R.id.pass_text);

		skipLayout.setOnClickListener(this);

		// 启动定位
		LocationOptions options = new LocationOptions();
		// Both listener callbacks below are empty, so the splash neither waits for nor reacts to
		// the location result.
		options.setEnabled(false);
		options.setDistance(200.0F);
		options.setMode(0);
		options.setInterval(0L);
		LocationHelper helper = LocationHelper.getInstance();
		helper.start(options, new LocationHelper.LocationListener() {

			@Override
			public void onLocated(LocationInfo result) {
			}

			@Override
			public void onLocateFailed(LocationInfo result) {
			}
		});
		// 初始化

		initDbThread = new Thread() {

			@Override
			public void run() {
				// 这里是一些初始化库或者本地加载操作
				initAddressDb(); // 初始化地址数据库
				copyClassicSounds(); // 复制铃声文件
				copyInfoCodeDb(); // 复制消息映射库
				copyLocationDb();
			}
		};

		// Each copy is skipped when its target file already exists, so after the first successful
		// run these copies only recreate deleted files.
		initDbThread.start();

		logoImage = (ImageView) this.findViewById(R.id.login_logo);

		// Must follow the findViewById above, because loadLogoImage and showDefaultLogo write into
		// logoImage.
		loadLogoImage();

		// The flag is set only after the broadcast is sent, so the shortcut is requested once per
		// install.
		if (!SharePrefs.get(this, "IsCreateShortcut", false)) { // 创建快捷方式
			createShortcut();
		}

		//获取配置列表
		fetchConfigList();
		
		// Gives the config and login flow 3000 ms; after that timeoutTask calls navigateNext
		// unless skip was pressed.
		timer.schedule(timeoutTask, 3000);
	}

	/**
	 * 检查配置的超时操作，避免出现异常情况
	 */
	private TimerTask timeoutTask = new TimerTask() {
		
		// Runs on the timer's thread, not the UI thread. Cancelling the timer afterwards ends the
		// thread once this single task is done.
		@Override
		public void run() {
			if(!skipClick){
			 navigateNext();
			}
			timer.cancel();

		}
	};


	@Override
	protected void onDestroy() {
		// A splash the user has left opens no page: the timeout and a pending guide message go.
		timer.cancel();
		handler.removeMessages(msgGoGuide);
		super.onDestroy();
	}

	/**
	 * 分支跳转入口 1。引导页 2。正常流程 3。跳转到城市选择
	 */
	private void navigateNext() {
		// IsShowAnima true: with no cached city id or name, the city select page opens and the
		// splash stays. With both present, the main tab opens and the splash finishes. IsShowAnima
		// false: the guide page opens after 1000 ms through the handler.
		if (SharePrefs.get(this, "IsShowAnima", false)) {
			// skip到主界面
			if (!guideShown) {
				guideShown = true;

				UserCityCacher.getCityCacher().initFromSp(
						getApplicationContext());
				String cityId = UserCityCacher.getCityCacher().getCityId();// 城市Id
				String cityName = UserCityCacher.getCityCacher().getCityName();// 城市名称

				if (CommonStringUtils.isBlank(cityId)
						|| CommonStringUtils.isBlank(cityName)) {
					PageTool.gotoCitySelectPage(this);
				} else {
					PageTool.gotoMainTabPage(this, false, null);
					finish();
					overridePendingTransition(R.anim.logoactivity_enter,
							R.anim.logoactivity_exit);
				}
			}

		} else {
			// skip到引导页
			handler.sendEmptyMessageDelayed(msgGoGuide, 1000);
		}
	}

	private void startBackgroundLogin() {
		// 启动后台自动登录
		LoginUtil.startLoginInBackground(WeiLeApplication.instance, handler);
	}

	/**
	 * 检查并启动IM服务
	 */
	private void startImServiceIfLoggedIn() {
		if (!LoginUtil.hasLogin()) {
			return;
		}
		startService(new Intent(LogoActivity.this, IMService.class));
	}

	/**
	 * 加载启动页图片
	 */
	private void loadLogoImage() {

		imagePath = SharePrefs.get(this, "logoImage", "");
		imageRelationUrl = SharePrefs.get(this, "logoImageRelationUrl", "");
		imageAdvTitle = SharePrefs.get(this, "logoImageAdvTitle", "");

		// The ad image is clickable only when it was decoded from disk; every fallback shows a
		// default logo with no click listener.
		if (!imagePath.equals("")) {
			if (FileUtils.fileIsExists(imagePath)) { // 判断文件是否存在
				Bitmap bitmap = BitmapUtil.getBitmapFromDisk(imagePath,
						DeviceConfig.screenWidth, DeviceConfig.screenHeight);
				if (bitmap != null) {
					logoImage.setImageBitmap(bitmap);
					logoImage.setOnClickListener(this);
				} else { // 加载本地logo
					showDefaultLogo();
				}
			} else { // 加载本地logo
				showDefaultLogo();
			}
		} else {
			showDefaultLogo();
		}
	}

	/**
	 * 显示默认启动页
	 */
	private void showDefaultLogo() {

		// The height/width ratio is rounded to 3 decimals before comparison. Example: 720/480
		// gives 1.500 and 1280/800 gives 1.600, both using R.drawable.login. 1920/1080 gives
		// 1.778, which uses logo_pp on the "pp" channel and logo_1 otherwise.
		double i = (double) DeviceConfig.screenHeight / DeviceConfig.screenWidth;

			BigDecimal getlastvlue = new BigDecimal(Double.toString(i))
					.divide(new BigDecimal("1"), 3, BigDecimal.ROUND_HALF_UP);
			if (getlastvlue.doubleValue() == 1.5
					|| getlastvlue.doubleValue() == 1.6) {
				Bitmap bitmap = BitmapUtil.getBitMapFromResources(this,
						R.drawable.login);
				logoImage.setImageBitmap(bitmap);
			} else {
				Bitmap bitmap = null;
				if (ChannelUtil.isWantedChannel(this, "pp")) {
					bitmap = BitmapUtil.getBitMapFromResources(this,
							R.drawable.logo_pp);
				} else {
					bitmap = BitmapUtil.getBitMapFromResources(this,
							R.drawable.logo_1);
				}
				logoImage.setImageBitmap(bitmap);
			}
	}

	/**
	 * 初始化地址库
	 */
	private void initAddressDb() {
		// The cache directory must exist before the database opens. The version 4 marker is stored
		// only when open returns non-null, but close runs either way.
		CachePaths.ensureCacheDir();
		AddressDatabase database = new AddressDatabase(this);
		if (database.open() != null) {
			// 设置数据库版本
			SharePrefs.set(WeiLeApplication.instance, "AddressDBVersion", 4);
		}
		database.close();
	}

	/**
	 * 初始化聊天铃声
	 */
	 private void copyClassicSounds(){
	 copyRawToFile(R.raw.classic, CachePaths.baseCacheDir() +
	 "/classic.wav");
	 copyRawToFile(R.raw.classic2, CachePaths.baseCacheDir() +
	 "/classic2.mp3");
	 copyRawToFile(R.raw.system, CachePaths.baseCacheDir() +
	 "/system.wav");
	 copyRawToFile(R.raw.coin, CachePaths.baseCacheDir() + "/coin.mp3");
	
	 }
	
	 /**
	 * 初始化消息映射库
	 */
	 private void copyInfoCodeDb() {
	 copyRawToFile(R.raw.info_code, CachePaths.baseCacheDir() +
	 "/info_code.db");
	 }
	 private void copyLocationDb() {
		 copyRawToFile(R.raw.location_numbercity_citynumber,
				 CachePaths.baseCacheDir() + "/location_numbercity_citynumber.db");
	 }
	
	 /**
	 * 将Raw资源中的文件复制到目标路径
	 * 
	 * @param resId
	 * @param toPath
	 * @return
	 */
	 private boolean copyRawToFile(int resId, String toPath) {
	 CachePaths.baseCacheDir();
	 try {
	 File file = new File(toPath);
	 // An existing file is kept as is, even if the bundled resource differs, and the method
	 // reports false.
	 if (file.exists()) {
	 return false;
	 }
	 InputStream inputStream = getResources().openRawResource(
	 resId);
	 FileOutputStream fileOutputStream = new FileOutputStream(
	 toPath);
	 byte[] bytes = new byte[8192];
	 int i = -1;
	 // Copies in 8 KB chunks until read returns -1 at end of stream.
	 while ((i = inputStream.read(bytes)) > 0) {
	 fileOutputStream.write(bytes, 0, i);
	 }
	 fileOutputStream.close();
	 inputStream.close();
	 return true;
	 } catch (FileNotFoundException e) {
	 LogUitl.LogE("Database", "File not found");
	 e.printStackTrace();
	 } catch (IOException e) {
	 LogUitl.LogE("Database", "IO exception");
	 e.printStackTrace();
	 // Removes a partly written file; otherwise the exists check above would skip it on every
	 // later launch.
	 new File(toPath).delete();
	 }

	 return false;
	 }

	/**
	 * 获取配置列表
	 */
	private void fetchConfigList() {

		// The reply is delivered to handler, which applies the config and starts a background
		// login.
		CommonHttpLoadUtil.getConfigList(LogoActivity.this, handler);

	}

	/**
	 * 创建桌面快捷地址
	 */
	private void createShortcut() {
		Intent intent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name)); // 快捷方式名称
		intent.putExtra("duplicate", false); // 不允许重复创建

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName componentName = new ComponentName(getPackageName(),
				LogoActivity.class.getName());
		i.setComponent(componentName);

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i); // 快捷方式启动对象
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this,
						R.drawable.logo)); // 快捷方式图标
		sendBroadcast(intent);

		SharePrefs.set(this, "IsCreateShortcut", true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// This listener is attached only when an ad bitmap loaded, so this case never fires for a
		// default logo.
		case R.id.login_logo: // 广告

			if (!guideShown) {
				if (!imageRelationUrl.equals("")) {
					// Stops the timeout task from navigating as well, and a later navigateNext
					// from opening the main tab. Without a link the splash leaves as usual.
					skipClick = true;
					guideShown = true;
					// 跳转到H5页面
					Intent intent = new Intent(this, BaseWebViewActivity.class);
					intent.putExtra("url", imageRelationUrl); // H5地址
					intent.putExtra("title", imageAdvTitle);
					intent.putExtra("from", "logo");
					startActivity(intent);

					finish();
					overridePendingTransition(R.anim.logoactivity_enter,
							R.anim.logoactivity_exit);
				}
			}

			break;

		case R.id.btn_pass: // 跳过
			// The message goes through the handler, which starts the IM service if logged in and
			// then calls navigateNext.
			skipClick = true;
			handler.sendEmptyMessage(msgGoMain);
			break;

		default:
			break;
		}
	}

}
