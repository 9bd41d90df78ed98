/*
 * Shows the registration agreement page in a WebView with JavaScript, file access and built-in
 * zoom enabled; the back button just finishes the activity.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnetia.weile.R;

public class RegistCategoryActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.regist_category);
		initViews();
		setupListeners();
	}

	public void initViews() {
		webView = (WebView) findViewById(R.id.webView);
	}

	public void setupListeners() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webView.loadUrl("http://www.app-vendor.example/agreement.htm");
		// With a default WebViewClient set, links and redirects load inside this WebView instead
		// of opening an external browser.
		webView.setWebViewClient(new WebViewClient());
	}
}
