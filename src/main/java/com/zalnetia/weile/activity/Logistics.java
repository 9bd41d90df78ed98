/*
 * Shows the order's logistics page in a WebView with JavaScript on and links kept inside the view.
 * The address comes from the intent's type field, not from an extra. When the type is absent
 * nothing is loaded, leaving a blank page where only the back button works.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zalnetia.weile.R;

/**
 * 查看物流: shows the order's logistics page. The callers pass the page address in the intent's
 * type field (intent.setType(url)).
 */
public class Logistics extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		webView = (WebView) findViewById(R.id.webView);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getType();
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
