package com.zalnetia.weile.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.AnimationUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.LogoImageUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.common.ConfigTool;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.AlertView;
import com.zalnetia.weile.view.LoginCustomDialog;

/**
 * 主界面tab
 */
@SuppressWarnings("deprecation")
public class MainTabBaseActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{ 

	private TabHost tabHost;
	private Intent homeIntent;
	private Intent friendIntent;
	private Intent shopIntent;
	private Intent cardPackIntent;
	private Intent moreIntent;
	
	private LoginCustomDialog loginDialog;
	
	//底部tab按钮
	protected RadioButton homeRadio;
	protected RadioButton shopRadio;
	protected RadioButton friendRadio;
	protected RadioButton cardPackRadio;
	protected RadioButton moreRadio;
	
	//点击朋友圈、卡包进入登录界面后跳转到相应界面需要的参数
	public RadioButton  checkedRadio;
	public int checkedRadioId;
	
	private View bottomOverlay;
	private AlertView msgBadgeView;
	private AlertView messageBoxBadge;
	
	public AccountSwitchReceiver accountSwitchReceiver;
	private MessageCountReceiver msgCountReceiver;
	
	public boolean allowFinish;
	
	//上一次选中的tab id
	private int lastTabId = -1;
	
	class AccountSwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshNoReadMsgBadge();
			refreshMessageBoxBadge();
		}
	}
	
	/**
	 * Both actions are registered in onCreate; any other action is ignored.
	 */
	class MessageCountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction()
					.equals("com.zalnetia.weile.UpdateNoReadChatMsgNum")) {
				refreshNoReadMsgBadge();
			}else if(intent.getAction()
					.equals("com.zalnetia.weile.NoReadMessageBoxNum")) {
				refreshMessageBoxBadge();
			}
		}
	}
	
	/**选择相应的tab页面*/
	private void selectTabFromIntent() {
		// Only four tags are handled; "tab_friend", a missing extra or any other value leaves the
		// current tab as it is.
		String curTab = getIntent().getStringExtra("tab");
		LogUitl.SystemOut("=========== tab = " + curTab);
		if("tab_main".equals(curTab)) {
			tabHost.setCurrentTabByTag("tab_main");
			// performClick checks the radio, so onCheckedChanged recolours the bar and sets the
			// stats page.
			homeRadio.performClick();
		}else if("tab_shop".equals(curTab)) {
			tabHost.setCurrentTabByTag("tab_shop");
			shopRadio.performClick();
		}else if("tab_cardpack".equals(curTab)) {
			tabHost.setCurrentTabByTag("tab_cardpack");
			cardPackRadio.performClick();
		}else if("tab_more".equals(curTab)) {
			tabHost.setCurrentTabByTag("tab_more");
			moreRadio.performClick();
		}
	}
	
	/**
	 * Counts above 99 show "99" (150 shows "99"); zero or less hides the badge. When
	 * noOperateMsg_num is non-zero the badge is left unchanged.
	 */
	private void refreshNoReadMsgBadge(){
		if(LoginUtil.hasLogin()){
			if(UserInfoManager.getUserInfo().noOperateMsg_num==0&&
					UserInfoManager.getUserInfo().noOperateMsg_num==0){
				int num = UserInfoManager.getUserInfo().noReadMsg_num ;
				if(num <=0){
					msgBadgeView.setVisibility(View.GONE);
					msgBadgeView.setText("0");
				}else{
					msgBadgeView.setVisibility(View.VISIBLE);
					if(num > 99 ){
						msgBadgeView.setText("99");
					}else{
						msgBadgeView.setText(num+"");
					}
				}
			}
		}else{
			msgBadgeView.setVisibility(View.GONE);
		}
	}
	
	private void checkLoginState(){
		if(LoginUtil.hasLogin()){
		}
	}
	
	/**
	 * Unlike the chat badge, this shows the exact count with no cap.
	 */
	private void refreshMessageBoxBadge(){
		if(LoginUtil.hasLogin()){
			int num = UserInfoManager.getUserInfo().noReadMessageBoxMsg_num ;
			if(num >0){
				messageBoxBadge.setText(num+"");
				messageBoxBadge.setVisibility(View.VISIBLE);
			}else{
				messageBoxBadge.setVisibility(View.GONE);
			}
		}else{
			messageBoxBadge.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The dialog and its listener are made once and reused; later taps only show it again if it is
	 * hidden.
	 */
	private void showLoginDialog(){
		if(loginDialog!=null){
			if(!loginDialog.isShowing()){
				loginDialog.show();
			}
		}else{
			loginDialog = new LoginCustomDialog(MainTabBaseActivity.this);
			loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
				@Override
				public void loginSucess() {
					// checkedRadioId tells which protected tab asked for login; anything but the
					// friend tab is treated as the card pack.
					if(checkedRadioId == R.id.radio_button2){
						tabHost.setCurrentTabByTag("tab_friend");
					}else{
						cardPackRadio.setChecked(true);
						cardPackRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
						tabHost.setCurrentTabByTag("tab_cardpack");
						Activity ta = getLocalActivityManager().getActivity("tab_cardpack");
						if(ta != null && ta instanceof  BaseActivity) {
							((BaseActivity)ta).onTabReSelect();
						}
					}
				}
				@Override
				public void loginFail() {
					//登录失败返回到之前的tab
					if(MainTabBaseActivity.this.checkedRadioId == R.id.radio_button3
							|| MainTabBaseActivity.this.checkedRadioId==R.id.radio_button2){
						checkedRadio.setChecked(true);
					}
				}
			});
			loginDialog.show();
		}
	}

	public void showBottomOverlay(){
		bottomOverlay.setVisibility(View.VISIBLE);
	}
	
	public void hideBottomOverlay(){
		bottomOverlay.setVisibility(View.GONE);
	}

	/**
	 * Only a finish made while allowFinish is set really ends the activity; the flag is cleared,
	 * so each finish needs it set again. Any other finish moves the task to the back and keeps the
	 * tabs alive.
	 */
	@Override
	public void finish() {
		if (allowFinish) {
			allowFinish = false;
			super.finish();
		}else{
			moveTaskToBack(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes the main screen; the whole task goes to the background.
		allowFinish = false;
		moveTaskToBack(true);
	}
	
	/**
	 * Checking one radio also fires this for the button being unchecked, with false; only the
	 * newly checked button is handled.
	 */
	@Override 
    public void onCheckedChanged(CompoundButton v, boolean checkedId) {
		if (checkedId) {
			String childActivityTag = null;
			homeRadio.setTextColor(getResources().getColor(R.color.lightgray));
			shopRadio.setTextColor(getResources().getColor(R.color.lightgray));  
			friendRadio.setTextColor(getResources().getColor(R.color.lightgray));
			cardPackRadio.setTextColor(getResources().getColor(R.color.lightgray));
			moreRadio.setTextColor(getResources().getColor(R.color.lightgray));
			switch (v.getId()) {
			case R.id.radio_button0:
				checkedRadio = homeRadio;
				homeRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				tabHost.setCurrentTabByTag("tab_main");
				childActivityTag = "tab_main";
				StatsManager.setBasePage(PageName.HomePageActity);
				break;
			case R.id.radio_button1:
				checkedRadio = shopRadio;
				shopRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				tabHost.setCurrentTabByTag("tab_shop");
				childActivityTag = "tab_shop";
				StatsManager.setBasePage(PageName.LeShopHomeActity);
				break;
			case R.id.radio_button2:
				// checkedRadio is not updated here, so it still names the tab shown before, which
				// loginFail and the delayed re-check restore.
				checkedRadioId = R.id.radio_button2;
				friendRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				// Logged out: the tab is not switched and childActivityTag stays null, so no child
				// gets initData.
				if(LoginUtil.hasLogin()){
					tabHost.setCurrentTabByTag("tab_friend");
					childActivityTag = "tab_friend";
					StatsManager.setBasePage(PageName.FriendCircleTabBaseActivity);
				}else{
					showLoginDialog();
				}
				break;
			case R.id.radio_button3:
				checkedRadioId = R.id.radio_button3;
				if(LoginUtil.hasLogin()){
					checkedRadio = cardPackRadio;
					cardPackRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
					tabHost.setCurrentTabByTag("tab_cardpack");
					childActivityTag = "tab_cardpack";
				}else{
					showLoginDialog();
					// Bound to the main looper; 1.5 s later re-checks checkedRadio, the tab shown
					// before, so the bar does not stay on the card pack while logged out.
					new Handler(){
						@Override
						public void handleMessage(Message msg) {
							checkedRadio.setChecked(true);
							super.handleMessage(msg);
						}
					}.sendEmptyMessageDelayed(1111, 1500);
				}
				// Set whether or not the user is logged in.
				StatsManager.setBasePage(PageName.MineCardPackActivity);
				break;
			case R.id.radio_button4:
				checkedRadio = moreRadio;
				moreRadio.setTextColor(getResources().getColor(R.color.oldtitle_bg));
				tabHost.setCurrentTabByTag("tab_more");
				childActivityTag = "tab_more";
				StatsManager.setBasePage(PageName.MineMainActivity);
				break;
			default:
				break;
			}
			Activity ta = getLocalActivityManager().getActivity(childActivityTag);
			// Resource ids are positive, so lastTabId > 0 means a tab was already selected; the
			// first check from onCreate never calls initData, and later tab switches do.
			if(ta != null && ta instanceof  BaseNomarlActivity && lastTabId>0) {
				((BaseNomarlActivity)ta).initData();
			}
			lastTabId = v.getId();
		} 
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ConfigTool.syncInterfaceUrl();
		((WeiLeApplication)getApplication()).activityManager.addActivity(this);
		WeiLeApplication.dataCache.clear();
		
		//注册切换账户广播
		accountSwitchReceiver = new AccountSwitchReceiver();
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.ConnectAccountSwitchLink"); // 为BroadcastReceiver指定action，即要监听的消息名字
		registerReceiver(accountSwitchReceiver, filter);
		
		msgCountReceiver = new MessageCountReceiver();
		IntentFilter msgCountFilter = new IntentFilter();
		msgCountFilter.addAction("com.zalnetia.weile.UpdateNoReadChatMsgNum");
		msgCountFilter.addAction("com.zalnetia.weile.NoReadMessageBoxNum");
		registerReceiver(msgCountReceiver, msgCountFilter);
		
		// Extras from the launching intent go only to the home tab.
		Bundle rawPushBundle = getIntent().getExtras();
		
		homeIntent = new Intent(this,HomePageActity.class);
		if(rawPushBundle != null) {
			homeIntent.putExtras(rawPushBundle);
		}
		shopIntent = new Intent(this,LeShopTabBaseActivity.class);
		friendIntent = new Intent(this,FriendCircleTabBaseActivity.class);
		cardPackIntent = new Intent(this,MyCardPackActivity.class);
		cardPackIntent.putExtra("isTabActivity", true);
		moreIntent = new Intent(this,MineMainActivity.class);
		
		// Tags here must match the strings in setCurrentTabByTag and getActivity. The order of
		// addTab sets the tab index.
		tabHost = getTabHost();
		//设置标签:首页
		TabHost.TabSpec twTabSpec = tabHost.newTabSpec("tab_main").setContent(homeIntent).setIndicator("首页");
		tabHost.addTab(twTabSpec);
		//设置标签:乐商
		TabHost.TabSpec sccTabSpec = tabHost.newTabSpec("tab_shop").setContent(shopIntent).setIndicator("乐商");
		tabHost.addTab(sccTabSpec);
		//设置标签:朋友圈
		TabHost.TabSpec presetTabSpec = tabHost.newTabSpec("tab_friend").setContent(friendIntent).setIndicator("朋友圈");
		tabHost.addTab(presetTabSpec);
		//设置标签:卡包
		TabHost.TabSpec operateTabSpec = tabHost.newTabSpec("tab_cardpack").setContent(cardPackIntent).setIndicator("卡包");
		tabHost.addTab(operateTabSpec);
		//设置标签:我的
		TabHost.TabSpec moreTabSpec = tabHost.newTabSpec("tab_more").setContent(moreIntent).setIndicator("我的");
		tabHost.addTab(moreTabSpec);
		
		
		// Listeners are attached before homeRadio.setChecked(true), so that call runs
		// onCheckedChanged while lastTabId is still -1 and selects the home tab.
		homeRadio = (RadioButton) findViewById(R.id.radio_button0);
		homeRadio.setOnCheckedChangeListener(this);// 绑定一个监听器
		shopRadio = (RadioButton) findViewById(R.id.radio_button1);
		shopRadio.setOnCheckedChangeListener(this);// 绑定一个监听器
		friendRadio = (RadioButton) findViewById(R.id.radio_button2);
		friendRadio.setOnCheckedChangeListener(this);// 绑定一个监听器
		cardPackRadio = (RadioButton) findViewById(R.id.radio_button3);
		cardPackRadio.setOnCheckedChangeListener(this);// 绑定一个监听器
		moreRadio = (RadioButton) findViewById(R.id.radio_button4);
		moreRadio.setOnCheckedChangeListener(this);// 绑定一个监听器
		
		homeRadio.setChecked(true);
		
		bottomOverlay = findViewById(R.id.tab_bottom_overlay);
		//消息提醒标记
		msgBadgeView = (AlertView) findViewById(R.id.tv_alert_friendCircle);
		messageBoxBadge = (AlertView) findViewById(R.id.tv_alert_userCenter);
		int screenWidth = ScreenUtil.getScreenWidth(this);
		// Puts the badge near the right of the third of five tabs. E.g. width 1080: 1080/5 = 216,
		// ×3 = 648, minus dip2px(30) (90 at 3x) gives 558 px. The top margin of 10 is raw pixels.
		int leftMargin = (screenWidth/5)*3 - ScreenUtil.dip2px(30.0F);
		RelativeLayout.LayoutParams  rll = (RelativeLayout.LayoutParams) msgBadgeView.getLayoutParams();
		rll.setMargins(leftMargin, 10, 0, 0);
		//刷新消息提醒红点
		refreshNoReadMsgBadge();
		refreshMessageBoxBadge();
		// One-shot flag: MessageBox opens once, then the flag is cleared.
		if (SharePrefs.get(this, "isNewMessage", false)) {
			Intent intent = new Intent(MainTabBaseActivity.this, MessageBox.class);
			startActivity(intent);
			SharePrefs.set(this, "isNewMessage", false);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Each receiver is unregistered in its own try, so a failure on the first does not skip
		// the second.
		UserInfoManager.saveUserInfo();
		try {
			if(msgCountReceiver != null)
				unregisterReceiver(msgCountReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(accountSwitchReceiver != null)
				unregisterReceiver(accountSwitchReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//处理tab的定位
		setIntent(intent);
		selectTabFromIntent();
	}

	@Override
	protected void onPause() {
		// The pending transition is used once, then cleared; it is applied only when both ids are
		// non-zero.
		if(AnimationUtil.ANIM_IN !=0 && AnimationUtil.ANIM_OUT !=0){
			super.overridePendingTransition(AnimationUtil.ANIM_IN, AnimationUtil.ANIM_OUT);
			AnimationUtil.clear();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//拉取logo图片
		LogoImageUtil logoImageUtil = new LogoImageUtil();
		logoImageUtil.requestLogoUpdate();
		// Only the chat badge is refreshed on resume; the message box badge follows broadcasts.
		refreshNoReadMsgBadge();
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkLoginState();
	}
}
