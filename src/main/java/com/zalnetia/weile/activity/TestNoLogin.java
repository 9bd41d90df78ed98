/*
 * Loads a test page in a JavaScript-enabled WebView. Each time a page finishes loading and the
 * user is not logged in, it shows a login dialog. On a successful login it reads the session id
 * and key from DeviceConfig and passes the session id to the page's setSession script function.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ConfigurationUrl;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.view.LoginCustomDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestNoLogin extends Activity {

	private WebView webView;
	private String sessionId=null;
	private String sessionKey=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testlogin);
		webView=(WebView)findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				Pattern p = Pattern.compile(".*__weile_connection__.*"); 
				Matcher m = p.matcher(url); 
				if(m.matches()){
				}
				// Returning false lets the WebView load every URL itself, whether or not it
				// matches the pattern.
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished page load, so each load while logged out opens a new
				// dialog.
				if(!LoginUtil.hasLogin()){
					LoginCustomDialog dialog =new LoginCustomDialog(TestNoLogin.this);
					dialog.setListener(new LoginCustomDialog.onLoginResultListener() {
						
						@Override
						public void loginSucess() {
							sessionId=DeviceConfig.getSessionId();
							sessionKey=DeviceConfig.getAuthKey();
							// A javascript: URL runs setSession inside the loaded page, with the
							// session id spliced between single quotes.
							webView.loadUrl("javascript:setSession('"+sessionId+"')");
						}
						
						@Override
						public void loginFail() {
						}
					});
					dialog.show();
				}
			}
		});
		webView.loadUrl(ConfigurationUrl.TEST_PAGE_URL);
		
	}

}
