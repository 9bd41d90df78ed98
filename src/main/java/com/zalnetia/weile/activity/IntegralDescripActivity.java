/*
 * Shows a fixed web page in a WebView, with JavaScript, file access and built-in zoom turned on,
 * and a back button that closes the screen.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zalnetia.weile.R;

@SuppressWarnings("deprecation")
public class IntegralDescripActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private ImageButton backButton;

    public void initViews() {
        webView = (WebView) this.findViewById(R.id.webView);
        backButton = (ImageButton) this.findViewById(R.id.ib_back);
    }

    public void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(url);
        // With a WebViewClient set, the WebView handles link navigation itself instead of handing
        // the URL to another app.
        webView.setWebViewClient(new WebViewClient());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_descrip);
        // url must be set before initWebView, which loads it.
        url = "http://app.example/webapp/contract/integral.html";
        initViews();
        initWebView();
    }
}
