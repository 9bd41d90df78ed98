/*
 * Shows a list of offer-wall entries, one row per network key from the device config, and keeps
 * each row's estimated-earnings label current. onCreate starts the SDKs and builds the rows into
 * offerViews. For a logged-in user with no memberId, onCreate first fetches user info;
 * messageHandler then gives the memberId to every configured SDK and requests its total. SDK
 * callbacks and the refresh button write amounts into each row's tv_money, dividing raw points by
 * 1000 and rounding to two places. Tapping a row needs login and a memberId; without login, a
 * dialog opens whose switch type decides what opens after login succeeds.
 */
package com.zalnetia.weile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dm.android.DMOfferWall;
import cn.dm.android.listener.CheckPointListener;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Point;

import com.baidu.mobstat.StatService;
import com.ralvatro.offer.scorewall.ScoreWallSDK;
import com.ralvatro.offer.sdk.YjfSDK;
import com.ralvatro.offer.sdk.widget.UpdateScordNotifier;
import com.weilelele.DevInit;
import com.weilelele.GetTotalMoneyListener;
import com.zalnetia.offerwalllib.activity.DRActivity;
import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.MarqueeText;
import com.yql.dr.sdk.DRScoreInterface;
import com.yql.dr.sdk.DRSdk;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself implements the SDK callback interfaces, so every score request passes this,
 * or offerWallInstance (the same object), as its listener.
 */
public class OfferWall extends BaseActivity implements View.OnClickListener,
		UpdateScordNotifier, GetTotalMoneyListener, DRScoreInterface {
	private TextView hintView;	
	private Button completeInfoButton;	
	private Context appContext;	
	private ProgressDialog progressDialog;	
	/**
	 * Set in onCreate before buildOfferItems runs, because buildOfferItems passes it to
	 * DevInit.getTotalMoney.
	 */
	private OfferWall offerWallInstance;	
	/**
	 * Created on the first showLoginDialog call and reused on later calls.
	 */
	private LoginCustomDialog loginDialog;//登陆弹出层	
	private LinearLayout noticeLayout;	
	private MarqueeText noticeText;

	/**
	 * Message codes for messageHandler. msgScoreUpdated carries the total as a boxed Integer in
	 * obj, msgScoreFailed carries a String, and the two user-info codes carry nothing.
	 */
	private final int msgUserInfoLoaded=901;
	private final int msgUserInfoError=902;
	private final int msgScoreUpdated=903;
	private final int msgScoreFailed=904;
		
	
	
	/**
	 * Rounds half up to the given number of decimal places. A null value is treated as 0.0 and a
	 * negative scale throws. For example, 1234 points / 1000 = 1.234 becomes 1.23.
	 */
	public static double roundToScale(Double value, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		if (value == null) {
			value = new Double("0.0");
		}
		// Building from the Double.toString text rounds the decimal digits as printed, so 1235 /
		// 1000 gives "1.235", which becomes exactly 1.24.
		BigDecimal b = new BigDecimal(Double.toString(value));
		BigDecimal one = new BigDecimal("1");
		// Dividing by one only applies the scale. The result is a double, so trailing zeros vanish
		// when it is printed: 2500 points shows as 2.5, not 2.50.
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * The failure text is sent through messageHandler, so the toast runs on the handler's thread
	 * rather than the SDK's callback thread.
	 */
	@Override
	public void updateScoreFailed(int sid, int adType, String msg) {
		Message m=new Message();
		m.what=msgScoreFailed;
		m.obj=msg;
		messageHandler.sendMessage(m);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Refresh does nothing when logged out. With a memberId, it asks each configured network
		// for its total; each reply dismisses the progress dialog.
		case R.id.tv_refresh:
			if(LoginUtil.hasLogin()){
				if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
					if(offerViews!=null){
						progressDialog.show();	
						if(offerViews.get("duole")!=null){//乐乐
							DevInit.getTotalMoney(this, offerWallInstance);	
						}
						if(offerViews.get("domob")!=null){//多盟
							loadDomobPoints();
						}
						if(offerViews.get("yjf")!=null){//易积分
							ScoreWallSDK.getInstance(this).getScore(this,this);
						}
						if(offerViews.get("dianru")!=null){//点入
							DRSdk.getScore(this,this);
						}
					}
				}else{
					// Without a memberId, user info is fetched first; msgUserInfoLoaded then
					// refreshes every row, so no network is queried here.
					progressDialog.show();
					fetchUserInfo();
				}
			}
			break;
		// Switch type 0 makes a later successful login open the profile settings screen.
		case R.id.btn_completeInfo:
			if(LoginUtil.hasLogin()){
				Intent it = new Intent(this,UserMessageMoreSet.class);
				startActivity(it);			
			}else{
				showLoginDialog(0);
			}
			break;
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_help:
			Intent helpIt = new Intent(this,OfferWallHelp.class);
			startActivity(helpIt);
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Total callback for the "dianru" row: the score is shown as score / 1000 rounded to two
	 * places, so 1500 shows as 1.5.
	 */
	@Override
	public void scoreResultCallback(int score) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		View contentView = offerViews.get("dianru");
		if (contentView != null) {
			TextView moneyTextView = (TextView) contentView.findViewById(R.id.tv_money);
			if (moneyTextView != null) {
				// The label is written first and its length recorded. Only the appended amount,
				// from startIndex to the end, gets the highlight colour.
				moneyTextView.setText("预估历史收益 : ");
				int startIndex = moneyTextView.getText().toString().length();
				moneyTextView.append("" + roundToScale((double) score / 1000, 2));
				StringUtils.setTextColor(moneyTextView, startIndex, moneyTextView.getText().toString().length(), getResources().getColor(R.color.oldtitle_bg));
			}
		}
	}

	@Override
	public void spendScoreCallback(boolean result) {
	}
	/**
	 * 当前应用更新积分成功
	 */
	@Override
	public void updateScoreSuccess(int sid, int totalScore, int reserved,
			String publisherUid) {
		
			// Only sid 1 is forwarded; updates for any other sid are ignored. totalScore is
			// autoboxed and read back as an Integer in messageHandler.
			if(sid==1){
				Message m=new Message();
				m.what=msgScoreUpdated;
				m.obj=totalScore;
				messageHandler.sendMessage(m);				
			}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDKs are initialised before setContentView and buildOfferItems, which call into them
		// for users that already have a memberId.
		super.onCreate(savedInstanceState);
		//多盟
		DMOfferWall.init(this, "YOUR_DOMOB_PUBLISHER_ID");
		//乐乐
		DevInit.initGoogleContext(this, "YOUR_DEVINIT_APP_ID");	
		//易积分
		YjfSDK.getInstance(this, this).initInstance("YOUR_YJF_APP_ID", "YOUR_YJF_APP_KEY", "YOUR_YJF_DEV_ID", "weile");
	
		setContentView(R.layout.homepage_makemoney_new);
		offerWallInstance = this;		
		appContext = this;		
		// A missing extra gives 0, and a negative district is clamped to 0.
		districtId = getIntent().getIntExtra("districtID",0);	
		if(districtId<0)districtId=0;

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_help).setOnClickListener(this);
		offerContainer=(LinearLayout) findViewById(R.id.ll_offer);
		hintView = (TextView) findViewById(R.id.tv_hint_complete);
		completeInfoButton = (Button)findViewById(R.id.btn_completeInfo);
		refreshView=(TextView)findViewById(R.id.tv_refresh);
		noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
		noticeText = (MarqueeText) findViewById(R.id.tv_notice);
		refreshView.setOnClickListener(this);
		
		// Must exist before buildOfferItems fills it. Insertion order keeps the same order as the
		// rows added to offerContainer.
		offerViews=new LinkedHashMap<String, View>();
		buildOfferItems();
		// A non-empty broadcast config turns on the scrolling notice; onResume restarts the scroll
		// only while this layout is visible.
		String broadCast = DeviceConfig.getBroadcastConfig();

		if (!TextUtils.isEmpty(broadCast)) {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeText.setText(broadCast);
			noticeText.setSpeed(2);
			noticeText.startScrollShow();
		} else {
			noticeLayout.setVisibility(View.GONE);
		}
		// Logged in but without a memberId, no SDK got a user id in buildOfferItems, so user info
		// is fetched and the rows are filled once it arrives.
		if(LoginUtil.hasLogin()&&TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
			progressDialog.show();
			fetchUserInfo();				
		}
		
	}
	
	/**
	 * Inflates one row per recognised config key. Keys other than the four handled ones are
	 * skipped.
	 */
	private void buildOfferItems(){
		HashMap<String, String> uplimit = DeviceConfig.getConfigMap();
		if(uplimit!=null){
			// The config is a HashMap, so the row order on screen follows its iteration order, not
			// the order of the config.
			for (String networkKey : uplimit.keySet()) {				
				if(networkKey.equals("duole")){//乐乐
					View contentView = getLayoutInflater().inflate(R.layout.homepage_makemoney_item, null);
					((ImageView)contentView.findViewById(R.id.iv)).setImageResource(R.drawable.icon_siqi);
					((TextView) contentView.findViewById(R.id.tv_title)).setText(uplimit.get(networkKey)+"赚钱入口");
					offerContainer.addView(contentView);
					// SDK user ids are set, and totals requested, only when a memberId is already
					// known. Otherwise the row waits for fetchUserInfo or a refresh.
					if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
						DevInit.setCurrentUserID(this, UserInfoManager.getUserInfo().memberId);
						DevInit.getTotalMoney(this, offerWallInstance);	
					}
					setDuoleClickListener(contentView);
					offerViews.put(networkKey, contentView);		
				}else if(networkKey.equals("domob")){//多盟
					View contentView = getLayoutInflater().inflate(R.layout.homepage_makemoney_item, null);
					((ImageView)contentView.findViewById(R.id.iv)).setImageResource(R.drawable.icon_duozhuan);
					((TextView) contentView.findViewById(R.id.tv_title)).setText(uplimit.get(networkKey)+"赚钱入口 ( 新版 )");
					offerContainer.addView(contentView);
					if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
						DMOfferWall.getInstance(this).setUserId(UserInfoManager.getUserInfo().memberId);	
						loadDomobPoints();
					}
					setDomobClickListener(contentView);
					offerViews.put(networkKey, contentView);		
					
				}
				//易积分
				else if (networkKey.equals("yjf")) {
					View contentView = getLayoutInflater()
							.inflate(R.layout.homepage_makemoney_item, null);
					((ImageView) contentView.findViewById(R.id.iv))
					.setImageResource(R.drawable.icon_lzb_yjf);
					((TextView) contentView.findViewById(R.id.tv_title))
							.setText("易积分赚钱入口");
					offerContainer.addView(contentView);
					if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)) {
						YjfSDK.getInstance(this, this).setCoopInfo(UserInfoManager.getUserInfo().memberId);
						ScoreWallSDK.getInstance(this).getScore(this,this);
					}
					setYjfClickListener(contentView);
					// Stored under the same literal that networkKey matched, so lookups by "yjf"
					// find this row.
					offerViews.put("yjf", contentView);
				}
				else if(networkKey.equals("dianru")){//点入
					View diView = getLayoutInflater().inflate(R.layout.homepage_makemoney_item, null);
					((ImageView)diView.findViewById(R.id.iv)).setImageResource(R.drawable.icon_dianru);
					((TextView) diView.findViewById(R.id.tv_title)).setText("点入赚钱入口");
					offerContainer.addView(diView);
					if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
						DRSdk.initialize(this, true, UserInfoManager.getUserInfo().memberId);
						DRSdk.setUserId(UserInfoManager.getUserInfo().memberId);
						DRSdk.getScore(this,this);
					}
					setDianruClickListener(diView);
					offerViews.put("dianru", diView);
				}
			}
						
		} else {
			// With no config map, only a single "duole" row with a fixed title is shown.
			View contentView = getLayoutInflater().inflate(R.layout.homepage_makemoney_item, null);
			((ImageView)contentView.findViewById(R.id.iv)).setImageResource(R.drawable.icon_siqi);
			((TextView) contentView.findViewById(R.id.tv_title)).setText("乐乐赚钱入口");
			offerContainer.addView(contentView);
			if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
				DevInit.setCurrentUserID(this, UserInfoManager.getUserInfo().memberId);
				DevInit.getTotalMoney(this, offerWallInstance);	
			}
			setDuoleClickListener(contentView);
			offerViews.put("duole", contentView);
		}
	}

	/**
	 * Maps each network key to its inflated row. Refresh, user-id updates and score callbacks only
	 * act on the networks present here.
	 */
	private LinkedHashMap<String, View> offerViews;
	private TextView refreshView;	
	private LinearLayout offerContainer;	
	private int districtId;
	/**
	 * The switch type selects the follow-up after a successful login: 0 opens settings, 1 to 4
	 * open the duole, domob, yjf and dianru walls.
	 */
	private void showLoginDialog(final int switchType) {
		if (loginDialog != null) {
			if (!loginDialog.isShowing()) {
				loginDialog.show();
			}
			// On reuse, the type is set after show, which works because the listener reads
			// getSwitchType only when login succeeds.
			loginDialog.setSwitchType(switchType);
		} else {
			loginDialog = new LoginCustomDialog(this);
			loginDialog.setSwitchType(switchType);
			loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
				@Override
				public void loginSucess() {// 登陆成功
					switch (loginDialog.getSwitchType()) {
					case 0:// 更多
						// Case 0 opens settings without checking the memberId.
						Intent it = new Intent(OfferWall.this, UserMessageMoreSet.class);
						startActivity(it);
						break;
					case 1://乐乐
						// Ids are pushed before the memberId check, so an empty id is also handed
						// to the SDKs before the toast.
						updateUserIds();
						if(TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
							Toast.makeText(
									appContext,
									"用户memberId出错,请刷新用户资料后重试!",
									Toast.LENGTH_SHORT).show();							
						}else{
							DevInit.showOffers(OfferWall.this);
						}
						break;
					case 2://多盟 
						updateUserIds();					
						if(TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
							Toast.makeText(
									appContext,
									"用户memberId出错,请刷新用户资料后重试!",
									Toast.LENGTH_SHORT).show();							
						}else{
							DMOfferWall.getInstance(OfferWall.this).showOfferWall(OfferWall.this);
						}
						break;
					case 3://易积分
						updateUserIds();					
						if(TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
							Toast.makeText(
									appContext,
									"用户memberId出错,请刷新用户资料后重试!",
									Toast.LENGTH_SHORT).show();							
						}else{
							ScoreWallSDK.getInstance(OfferWall.this).showScoreWall();
						}
						break;
					case 4://点入						
						updateUserIds();					
						if(TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
							Toast.makeText(
									appContext,
									"用户memberId出错,请刷新用户资料后重试!",
									Toast.LENGTH_SHORT).show();							
						}else{
							Intent drIntent = new Intent(OfferWall.this, DRActivity.class);
							drIntent.putExtra("type", 1);
							startActivity(drIntent);
						}
						break;
					default:
						break;
					}
				}
				@Override
				public void loginFail() {//登陆失败
				}
			});
			loginDialog.show();
		}
	}
	/**
	 * 启动此页面
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		Intent it = new Intent(context, OfferWall.class);
		context.startActivity(it);
	}	
	/**
	 * Sets the current memberId on every SDK whose row exists; unlike messageHandler, it requests
	 * no totals.
	 */
	private void updateUserIds(){
		for (String networkKey : offerViews.keySet()) {				
			if(networkKey.equals("duole")){//乐乐
				DevInit.setCurrentUserID(appContext, UserInfoManager.getUserInfo().memberId);
			}else if(networkKey.equals("domob")){//多盟
				DMOfferWall.getInstance(this).setUserId(UserInfoManager.getUserInfo().memberId);				
			}

			else if (networkKey.equals("yjf")) {
				YjfSDK.getInstance(this, this).setCoopInfo(UserInfoManager.getUserInfo().memberId);
			}
			
			else if(networkKey.equals("dianru")){//点入
				DRSdk.initialize(this, true, UserInfoManager.getUserInfo().memberId);
				DRSdk.setUserId(UserInfoManager.getUserInfo().memberId);
			}
		}		
	}	
	/**
	 * Opens the domob wall for a logged-in user. When the memberId is empty the click does
	 * nothing, and no toast is shown.
	 */
	private void setDomobClickListener(View v){
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LoginUtil.hasLogin()){
					if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
						StatsManager.setEvent(EventName.OfferWall_DuoDuo);
						StatsManager.trackPage(PageName.OfferWallDetail);
						DMOfferWall.getInstance(OfferWall.this).showOfferWall(OfferWall.this);
						// The dialog is shown after the wall is opened; it is dismissed only by a
						// later callback that checks isShowing.
						progressDialog.show();	
					}
				}else{
					showLoginDialog(2);
				}				
			}
		});
	}
	
	/**
	 * Requests domob points. The response writes points / 1000 rounded to two places into the
	 * domob row. An error, or a missing row, shows a toast instead.
	 */
	private void loadDomobPoints(){
		DMOfferWall.getInstance(this).checkPoints(new CheckPointListener() {
			@Override
			public void onError(ErrorInfo errorInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(appContext, "加载用户积分失败", Toast.LENGTH_SHORT)
						.show();				

			}

			@Override
			public void onResponse(final Point pointInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				View domobView = offerViews.get("domob");
				if (domobView != null) {
					TextView moneyTextView = (TextView) domobView.findViewById(R.id.tv_money);
					moneyTextView.setText("预估历史收益 : ");
					int startIndex = moneyTextView.getText().toString().length();
					moneyTextView.append("" + roundToScale((double) pointInfo.point / 1000, 2));
					StringUtils.setTextColor(moneyTextView, startIndex, moneyTextView.getText().toString().length(), getResources().getColor(R.color.oldtitle_bg));
				} else {
					Toast.makeText(appContext, "加载用户积分失败", Toast.LENGTH_SHORT)
							.show();
				}
				
			}
		});		
	}
	
	/**
	 * Opens the duole wall. The stats event and page are recorded and flushed before the SDK
	 * screen opens.
	 */
	private void setDuoleClickListener(View v){
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LoginUtil.hasLogin()){
					if(TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
						Toast.makeText(
								appContext,
								"用户memberId出错,请刷新用户资料后重试!",
								Toast.LENGTH_SHORT).show();					
					}else{
						StatsManager.setEvent(EventName.OfferWall_LeLe);
						StatsManager.trackPage(PageName.OfferWallDetail);
						StatsManager.flushPage(PageName.OfferWallDetail);
						DevInit.showOffers(OfferWall.this);
					}
				}else{
					showLoginDialog(1);
				}	
			}
		});		
	}
	
	/**
	 * Loads the logged-in user's profile. Every outcome of the HTTP call posts to messageHandler,
	 * which dismisses the progress dialog.
	 */
	private void fetchUserInfo(){
		try {
			HttpClient.request(ServiceUrl.getLoginUserInfoUrl(), ApiRequestBuilder.buildNullDataRequest(), new ResponseCallback() {		
				@Override
				public void onFailure(int responseCode, String s) {
					messageHandler.sendEmptyMessage(msgUserInfoError);					
				}

				@Override
				public void onSuccess(String resultString) {
					try {
						JSONObject rootObject = new JSONObject(resultString);
						// Only a response whose "data" is a string is read. Any other shape, or a
						// JSON error, sends msgUserInfoError.
						if (rootObject.get("data") instanceof String) {
							// The helper turns the root object into a string that is then parsed
							// as the user data JSON and stored in UserInfoManager.
							String result = JSONReadUtils
									.JsonEnncryptToString(rootObject);
							JSONObject dataObject = new JSONObject(result);
							UserInfoManager.getUserInfo().setData(dataObject);
							messageHandler.sendEmptyMessage(msgUserInfoLoaded);
						} else {
							messageHandler.sendEmptyMessage(msgUserInfoError);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						messageHandler.sendEmptyMessage(msgUserInfoError);
					}					
				}
			});
		} catch (JSONException e) {
			// An exception while building the request is only logged; no handler message is sent.
			e.printStackTrace();
		}
	}

	/**
	 * Opens the yjf score wall when logged in with a memberId; login type 3 does the same after
	 * the dialog.
	 */
	private void setYjfClickListener(View v) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginUtil.hasLogin()) {
					if (TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)) {
						Toast.makeText(appContext, "用户memberId出错,请刷新用户资料后重试!", Toast.LENGTH_SHORT).show();
					} else {
						StatsManager.setEvent(EventName.OfferWall_YJF);
						StatsManager.trackPage(PageName.OfferWallDetail);
						StatsManager.flushPage(PageName.OfferWallDetail);
						ScoreWallSDK.getInstance(OfferWall.this).showScoreWall();
					}
				} else {
					showLoginDialog(3);
				}
			}
		});
	}

	/**
	 * Starts DRActivity with extra type 1, the same intent that login type 4 builds.
	 */
	private void setDianruClickListener(View v) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginUtil.hasLogin()) {
					if (TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)) {
						Toast.makeText(appContext, "用户memberId出错,请刷新用户资料后重试!", Toast.LENGTH_SHORT).show();
					} else {
						StatsManager.setEvent(EventName.OfferWall_DianRu);
						StatsManager.trackPage(PageName.OfferWallDetail);
						StatsManager.flushPage(PageName.OfferWallDetail);
						Intent intent = new Intent(OfferWall.this, DRActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				} else {
					showLoginDialog(4);
				}
			}
		});
	}

	/**
	 * Stops the notice scroll and calls recordAppClose on the YjfSDK instance before the base
	 * class tears down.
	 */
	@Override
	protected void onDestroy() {
		noticeText.stopScorll();
		
		// 调用SDK退出计算
		YjfSDK.getInstance(this,null).recordAppClose();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// The scroll is stopped on each pause and restarted in onResume only while the notice is
		// visible.
		super.onPause();
		noticeText.stopScorll();
		StatService.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return from another activity, such as an offer wall, requests the DevInit total
		// again. It does so whether or not a "duole" row exists.
		DevInit.getTotalMoney(OfferWall.this, this);
	}
	
	@Override
	protected void onResume() {
		// Focus is requested on the marquee view before scrolling restarts.
		noticeText.setFocusable(true);
		noticeText.setFocusableInTouchMode(true);		
		if (noticeLayout.getVisibility() == View.VISIBLE) {
			noticeText.startScrollShow();
		}
		if (LoginUtil.hasLogin()) {			
			// A completeness below 100 shows the hint and the button. The click listener is
			// attached only in that branch, where the button is visible.
			if (UserInfoManager.getUserInfo().getUserInfoCompleteness() < 100) {
				hintView.setVisibility(View.VISIBLE);
				completeInfoButton.setVisibility(View.VISIBLE);
				completeInfoButton.setOnClickListener(this);
			} else {
				hintView.setVisibility(View.GONE);
				completeInfoButton.setVisibility(View.GONE);
			}
		} else {
			hintView.setVisibility(View.GONE);
			completeInfoButton.setVisibility(View.GONE);
		}
		StatService.onResume(this);
		super.onResume();
	}
	
	/**
	 * A failed DevInit total only shows a toast; the row keeps its previous text.
	 */
	@Override
	public void getTotalMoneyFailed(String errorMsg) {
		MyToast.showToast(OfferWall.this, "获取点入积分失败");
		
	}

	/**
	 * Writes totalMoney / 1000, rounded to two places, into the "duole" row. A missing colour
	 * resource is caught and only logged.
	 */
	@Override
	public void getTotalMoneySuccessed(String cuId, long totalMoney) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}		
			
		try {
			View contentView = offerViews.get("duole");
			
			if (contentView != null) {
				TextView moneyTextView = (TextView) contentView.findViewById(R.id.tv_money);
				if (moneyTextView != null) {
					moneyTextView.setText("预估历史收益 : ");
					int startIndex = moneyTextView.getText().toString().length();
					
					moneyTextView.append("" + roundToScale((double) totalMoney / 1000, 2));
					
					StringUtils.setTextColor(moneyTextView, startIndex, moneyTextView.getText().toString().length(), getResources().getColor(R.color.oldtitle_bg));

				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created with no Looper argument, it binds to the looper of the thread that constructs the
	 * activity. SDK callbacks routed here therefore update views on that thread.
	 */
	private Handler messageHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every message, success or failure, closes the loading dialog first.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case msgUserInfoLoaded:
				// After user info loads, every configured row is refreshed.
				if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
					// Each configured network gets the new memberId and is asked for its total.
					// Replies arrive through the activity's callbacks.
					for (String networkKey : offerViews.keySet()) {				
						if(networkKey.equals("duole")){//乐乐
							DevInit.setCurrentUserID(appContext, UserInfoManager.getUserInfo().memberId);
							DevInit.getTotalMoney(appContext, offerWallInstance);	

						}else if(networkKey.equals("domob")){//多盟
							DMOfferWall.getInstance(OfferWall.this).setUserId(UserInfoManager.getUserInfo().memberId);	
							loadDomobPoints();
						}else if(networkKey.equals("yjf")){//易积分
							YjfSDK.getInstance(OfferWall.this, OfferWall.this).setCoopInfo(UserInfoManager.getUserInfo().memberId);
							ScoreWallSDK.getInstance(OfferWall.this).getScore(OfferWall.this,OfferWall.this);
						}else if(networkKey.equals("dianru")){//点入
							DRSdk.initialize(OfferWall.this, true, UserInfoManager.getUserInfo().memberId);
							DRSdk.setUserId(UserInfoManager.getUserInfo().memberId);
							DRSdk.getScore(OfferWall.this,OfferWall.this);
						}
					}				
				}else{
					Toast.makeText(
							appContext,
							"用户memberId出错,请刷新用户资料后重试!",
							Toast.LENGTH_SHORT).show();					
				}
				break;
			case msgUserInfoError:
				Toast.makeText(
						appContext,
						"用户memberId出错,请刷新用户资料后重试!",
						Toast.LENGTH_SHORT).show();
				break;
			case msgScoreUpdated:
				// This cast relies on updateScoreSuccess boxing totalScore as an Integer.
				int yjfNews=(Integer) msg.obj;
				View ydfOffer = offerViews.get("yjf");
				if (ydfOffer != null) {
					TextView moneyTextView = (TextView) ydfOffer.findViewById(R.id.tv_money);
					moneyTextView.setText("预估历史收益 : ");					
					int startIndex = moneyTextView.getText().toString().length();
					// Zero is written as the literal "0.0". Any other value is divided by 1000 and
					// rounded, so 2345 becomes 2.35.
					if(yjfNews!=0){
						moneyTextView.append("" + roundToScale((double) yjfNews / 1000, 2));
					}else{
						moneyTextView.append("0.0");						
					}
					StringUtils.setTextColor(moneyTextView, startIndex, moneyTextView.getText().toString().length(), getResources().getColor(R.color.oldtitle_bg));
				} else {
					Toast.makeText(appContext, "加载用户积分失败", Toast.LENGTH_SHORT).show();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
							
				break;
			case msgScoreFailed:
				if(msg.obj!=null){					
					String errorMessage=(String) msg.obj;
					MyToast.showToast(OfferWall.this, errorMessage);
				}
				break;	
			default:
				break;
			}
			// Passes the message on to the base Handler after the switch has handled it.
			super.handleMessage(msg);
		}
	};

}
