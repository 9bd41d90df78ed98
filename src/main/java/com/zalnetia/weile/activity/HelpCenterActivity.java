/*
 * Shows a help page in a WebView that sits inside a pull-to-refresh view, with buttons for back,
 * forward and reload and a feedback link that needs a login. onCreate builds the address from the
 * configured base and a fixed path, and then initViews sets up the WebView and loads it. onClick
 * sends the toolbar buttons to WebView history calls. The feedback link opens the feedback screen
 * at once when the user is logged in; otherwise it shows a login dialog whose success callback
 * opens the same screen.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshWebView;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity implements View.OnClickListener{
	/** 加载地址 */
	private String url = null;
	/** 返回键*/
	private ImageButton backButton;
	/** webView */
	private WebView webView;
	/** 下一页 */
	private ImageButton forwardButton;
	/** 上一页 */
	private ImageButton goBackButton;
	/** 刷新 */
	private ImageButton reloadButton;
	/** 意见反馈 */
	private TextView ideaText;
	
	/**
	 * Prefix joined to helpPath in buildUrl; the result is the address the WebView loads.
	 */
	private String baseUrl = AppConfig.BASE_URL;
	/** 帮助中心数据请求地址 */
	private String helpPath = "webapp/help/weile-FAQ.html";
	/** 请求完整地址 */
	private String buildUrl(String newsId, int i) {
		
		// The result is baseUrl followed by helpPath whatever the arguments are, so both branches
		// in onCreate load the same page.
		String url = baseUrl + helpPath;
		
		return url;
	}
	
	private LoginCustomDialog loginDialog;

	
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.back_button);
		
		forwardButton = (ImageButton) findViewById(R.id.btn_forward);
		goBackButton = (ImageButton) findViewById(R.id.btn_back);
		reloadButton = (ImageButton) findViewById(R.id.btn_reload);
		ideaText = (TextView) findViewById(R.id.tv_mine_idea);
		
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		goBackButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		ideaText.setOnClickListener(this);
		
		PullToRefreshWebView pullToRefreshWebView = (PullToRefreshWebView)findViewById(R.id.webView);
		pullToRefreshWebView.setOverBackGround();
		
		webView = pullToRefreshWebView.getRefreshableView();
		WebSettings webSettings = webView.getSettings();
		
		// JavaScript, DOM storage, database and app cache are turned on, with database and cache
		// files kept in app-private directories named database and cache.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		webView.requestFocus(android.view.View.FOCUS_DOWN);//聚集
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);//滚动条风格
		// Loading the link here and returning true keeps every followed link inside this WebView
		// instead of passing it to another app.
		webView.setWebViewClient(new WebViewClient(){
			 @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// url must already be set, which onCreate does before calling initViews.
		webView.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back closes the screen at once, unlike the on-screen back button, which first
		// walks the WebView history.
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		
		String newsId = getIntent().getStringExtra("newsId");
		
		if (newsId != null) {
			url = buildUrl(newsId, 1);
		} else {
			url = buildUrl(newsId, 0);
		}
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Steps back through the page history and leaves the screen only when there is no history
		// left.
		case R.id.back_button://返回
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		case R.id.btn_back:
			if(webView.canGoBack()){
				webView.goBack();
			}
			break;
		case R.id.btn_forward:
			if(webView.canGoForward()){
				webView.goForward();
			}
			break;
		case R.id.btn_reload://刷新
			webView.reload();
			break;
		case R.id.tv_mine_idea://意见反馈
			// A logged-in user goes straight to feedback; otherwise the login dialog is shown.
			if(LoginUtil.hasLogin()){
			Intent intent = new Intent();
			intent.setClass(HelpCenterActivity.this, UserFeedBack.class);
			startActivity(intent);
			}else {
				showLoginDialog(0);
			}

			break;

		default:
			break;
		}
		
	}
	
	/**
	 * One dialog is made and reused; later calls only show it again if it is hidden, and the
	 * listener set at creation stays in place.
	 */
	private void showLoginDialog(int index) {
		if(loginDialog != null){
			if(!loginDialog.isShowing()){
				loginDialog.show();
			}
		}else{
			loginDialog = new LoginCustomDialog(HelpCenterActivity.this);
			loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
				@Override
				public void loginSucess() {
					// After a successful login the same feedback screen opens as in the logged-in
					// branch of onClick.
					Intent intent = new Intent();
					intent.setClass(HelpCenterActivity.this, UserFeedBack.class);
					startActivity(intent);
				}
				@Override
				public void loginFail() {
				}
			});
			loginDialog.show();
		}
	}
}
