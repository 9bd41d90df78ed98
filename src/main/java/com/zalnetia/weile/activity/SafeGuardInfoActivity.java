/*
 * Shows a web page in a pull-to-refresh WebView, with a title bar, a back button and a share
 * button. onCreate reads the title type, title text and URL from the intent. buildUrl then picks
 * either the explicit URL or one of two contract paths under AppConfig.BASE_URL. initWebView sets
 * up the view, loads that URL and records a stats event. A loading view covers only the first page
 * load. Tapped links go to WebViewUrlTagUtil instead of loading in place, and each one is recorded
 * with StatsManager.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.stats.RequestRecord;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.WebViewUrlTagUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshWebView;

/**
 * 商家保障 用户协议等展示数据
 * 
 * */
public class SafeGuardInfoActivity extends BaseActivity implements View.OnClickListener {

	private String contentUrl = null;
	private WebView webView;
	private String baseUrl = AppConfig.BASE_URL;
	private String contract2Path = "webapp/contract/contract2.html";
	private String contract3Path = "webapp/contract/contract3.html";
	private TextView titleView;
	private ImageButton backButton;
	private boolean urlLoaded = false;

	/** 分享 */
	private Button shareButton;

	/** 是否是第一次加载 */
	private boolean firstLoad = true;

	/**
	 * 从意图中获取传递过来的参数的
	 */
	private void readIntent() {
		Intent intent = this.getIntent();

		// Defaults to 1 when absent. Type 1 selects the contract2 page and the "商家保障" title; any
		// other value selects contract3 and "规则".
		this.titleType = intent.getIntExtra("title", 1);
		this.titleText = intent.getStringExtra("stitle");
		this.url = intent.getStringExtra("url");
	}

	private String buildUrl() {
		String buildUrl;
		// A non-blank url extra takes priority over titleType. For example, title=2 with no url
		// gives BASE_URL + contract3Path.
		if (!CommonStringUtils.isBlank(url)) {
			buildUrl = url;
		} else {
			if (titleType == 1) {
				buildUrl = baseUrl + contract2Path;
			} else {
				buildUrl = baseUrl + contract3Path;
			}
		}

		return buildUrl;
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getTitleText());
		backButton.setOnClickListener(this);

		shareButton = (Button) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		PullToRefreshWebView spcialWebView = (PullToRefreshWebView) findViewById(R.id.webView);
		spcialWebView.setOverBackGround();
		webView = spcialWebView.getRefreshableView();
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		// JavaScript, DOM storage, database and app cache are all switched on, with their storage
		// placed in the private app directories named "database" and "cache".
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());

		loadDataView = (LoadDataView) findViewById(R.id.laoddata);
		loadDataView.setLoadSucessView(spcialWebView);

		webView.requestFocus(View.FOCUS_DOWN);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The firstLoad flag limits the loading view to the initial page: onPageStarted
				// shows it only while the flag is true, and the first onPageFinished closes it and
				// clears the flag.
				if (firstLoad) {
					loadDataView.closed(LoadDataView.LoadResponse.Success);
					firstLoad = false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (firstLoad) {
					loadDataView.show();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				WebViewUrlTagUtil.decodeUrl(ctx, view, url);

				RequestRecord requestRecord = new RequestRecord();
				requestRecord.action = PageName.BaseWebViewActivity.getCode();
				requestRecord.key = url;

				StatsManager.trackRecord(requestRecord);
				// Returning true stops the WebView from loading the URL itself, so what happens on
				// a tapped link depends entirely on decodeUrl.
				return true;
			}

		});

		// contentUrl must already be set by buildUrl, which is why onCreate computes it before
		// calling initWebView.
		webView.loadUrl(contentUrl);

		RequestRecord requestRecord = new RequestRecord();
		requestRecord.action = PageName.BaseWebViewActivity.getCode();
		requestRecord.key = contentUrl;

		StatsManager.trackRecord(requestRecord);
	}

	private int titleType;
	private String titleText;
	private String url;

	private CharSequence getTitleText() {
		// A computed default is stored back into titleText, so the share action, which reads the
		// field directly, gets the same title that the bar shows.
		if (!CommonStringUtils.isBlank(this.titleText)) {
			return this.titleText;
		}

		if (titleType == 1) {
			this.titleText = "商家保障";
		} else {
			this.titleText = "规则";
		}
		return this.titleText;
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity straight away rather than stepping back through the WebView's
		// history.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_share:
			OneKeyShareUtil.onkeyShareActivityUrl(ctx, this, contentUrl, titleText);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesafe_help);
		readIntent();
		// Order matters: readIntent fills the fields that buildUrl reads, and initWebView loads
		// the contentUrl it produces.
		contentUrl = buildUrl();
		initWebView();
	}
}
