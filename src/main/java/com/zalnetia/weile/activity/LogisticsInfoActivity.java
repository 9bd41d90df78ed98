/*
 * Shows a parcel tracking web page. onCreate reads the "type" and "postid" extras and builds the
 * page URL from them. It then calls initViews, which finds the WebView and back button, followed
 * by initWebView, which configures and loads the page.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zalnetia.weile.R;

/**
 * 快递详细页面
 */
public class LogisticsInfoActivity extends BaseActivity {

	private WebView webView;
	private String url, expressType, postId;
	private ImageButton backButton;

	public void initViews() {
		webView = (WebView) findViewById(R.id.webView);
		backButton = (ImageButton) findViewById(R.id.back_button);
	}

	public void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		// The default WebViewClient keeps link navigation inside this WebView instead of passing
		// it to another app.
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient());
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		expressType = getIntent().getStringExtra("type");
		postId = getIntent().getStringExtra("postid");
		// A missing extra is concatenated as the text "null" in the query string.
		url = "http://m.kuaidi100.com/index_all.html?type=" + expressType
				+ "&postid=" + postId;
		// initViews must run first, because initWebView uses the webView and backButton it
		// assigns.
		initViews();
		initWebView();
	}
}
