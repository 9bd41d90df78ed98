/*
 * Shows the web page passed in the "data" extra in a WebView with JavaScript on, adding session
 * and authkey query parameters only when the page's host matches the host of AppConfig.baseUrl.
 * onCreate rewrites the URL into voucherUrl before initViews loads it, so the reload button loads
 * the same rewritten address. A link containing "__weile_vouchers__?id=" is not loaded: the
 * activity opens MainTabActivity on "tab_more", finishes, and passes the id through static fields.
 * The back key walks WebView history before leaving.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.LogUitl;

public class GetVoucherHtml5 extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ImageButton reloadButton;
    private WebView webView;

    private String baseUrl = AppConfig.baseUrl;
    private String voucherPath = "webapp/weile/voucher/get.html?/";

    private String voucherUrl = "";

    public String appendSessionParams(String url) {
        if (url.indexOf("?") != -1) {
            url += "&session=" + DeviceConfig.sessionId + "&authkey="
                    + DeviceConfig.authKey;
        } else {
            url += "?session=" + DeviceConfig.sessionId + "&authkey="
                    + DeviceConfig.authKey;
        }
        return url;
    }

    /**
     * Hosts are compared ignoring case; a null URL, a null baseUrl or a baseUrl without a host
     * gives false, so only pages on the baseUrl host get the credentials.
     */
    private boolean isServiceHost(String url) {
        if (url == null || baseUrl == null) {
            return false;
        }
        String serviceHost = Uri.parse(baseUrl).getHost();
        String targetHost = Uri.parse(url).getHost();
        return serviceHost != null && serviceHost.equalsIgnoreCase(targetHost);
    }

    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_button);
        reloadButton = (ImageButton) findViewById(R.id.btn_reload);

        reloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUitl.SystemOut("url = " + url);
                boolean flag = false;

                // Returning true keeps the WebView from loading this link; every other URL returns
                // false and loads normally. flag is set to true even when the block below throws.
                if (url.contains("__weile_vouchers__?id=")) {
                    //webView中查看V码
                    try {
                        Intent intent = new Intent(GetVoucherHtml5.this, MainTabActivity.class);
                        intent.putExtra("tab", "tab_more");
                        startActivity(intent);
                        finish();
                        // The regex escapes "?" and the id ends at the first "&":
                        // "x/__weile_vouchers__?id=42&t=1" gives "42".
                        MyVouchersActivity.lastVoucherId = url.split("__weile_vouchers__\\?id=")[1].split("&")[0];
                        MineMainActivity.pendingVoucherRedirect = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    flag = true;
                }

                return flag;
            }
        });
        // voucherUrl must already hold the rewritten URL from onCreate.
        webView.loadUrl(voucherUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.btn_reload:
                webView.loadUrl(voucherUrl);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_voucher);

        voucherUrl = getIntent().getStringExtra("data");
        if (isServiceHost(voucherUrl)) {
            voucherUrl = appendSessionParams(voucherUrl);
        }
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, back steps to the previous page and consumes the key;
        // otherwise the default handling finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
