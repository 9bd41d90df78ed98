/*
 * Shows a system message as a web page. The "mMessageContent" extra is JSON whose "linkUrl", or
 * failing that "contentUrl", is loaded into a pull-to-refresh WebView. A loading overlay covers
 * only the first page load, switched by firstLoad in the page callbacks. A pull-to-refresh reloads
 * according to which of the two URL fields was found. Links followed inside the page are handled
 * by the client below instead of being loaded in place.
 */
package com.zalnetia.weile.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.stats.RequestRecord;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.WebViewUrlTagUtil;
import com.zalnetia.weile.view.LoadDataView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * linkUrl and contentUrl stay null until loadContent finds them. The refresh listener checks
     * them in that order.
     */
    private String messageContent,linkUrl = null,contentUrl = null;
    private TextView titleView,closeView,backButton;
    private WebView webView;
    /**
     * Cleared after the first onPageFinished, so later navigations and refreshes run without the
     * overlay.
     */
    private  boolean firstLoad = true;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        closeView = (TextView) findViewById(R.id.tv_mine_close);
        closeView.setVisibility(View.GONE);
        //标题设置
        titleView.setText("系统消息");
        //返回按钮
        backButton = (TextView) findViewById(R.id.back_button);
        //WEBVIEW
        PullToRefreshWebView pull = (PullToRefreshWebView)findViewById(R.id.webView);
        // webView is assigned just below, but the listener reads it only when a refresh fires, by
        // which time it is set. With linkUrl, the current page's original URL is loaded again if
        // known, else the page reloads. With only contentUrl, that URL is loaded again from the
        // start. With neither, whatever is showing reloads.
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                if (StringUtils.isNoEmpty(linkUrl)) {
                    if (webView.getOriginalUrl() != null) {
                        webView.loadUrl(webView.getOriginalUrl());
                    } else {
                        webView.reload();
                    }
                } else if (StringUtils.isNoEmpty(contentUrl)) {
                    webView.loadUrl(contentUrl);
                } else {
                    webView.reload();
                }
            }
        });
        webView = pull.getRefreshableView();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // getDir with mode 0 gives private app directories, here named "database" and "cache",
        // which hold the WebView's database and app cache.
        settings.setDatabasePath(getApplicationContext().getDir("database", 0).getPath());
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getDir("cache", 0).getPath());

        // The pull view is registered as the content to show once loading reports success.
        loadDataView = (LoadDataView) findViewById(R.id.laoddata);
        loadDataView.setLoadSucessView(pull);

        webView.requestFocus(View.FOCUS_DOWN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Without a hit-test result, the default handling lets the WebView load the URL
                // itself. Otherwise (a web view always has one) the URL goes to decodeUrl and is
                // logged to stats, and the WebView does not load it.
                if (view.getHitTestResult() == null) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // The stats record reuses the BaseWebViewActivity page code as its action and
                    // keeps the full URL as its key.
                    WebViewUrlTagUtil.decodeUrl(SystemMessageActivity.this, view, url);
                    RequestRecord record = new RequestRecord();
                    record.action = PageName.BaseWebViewActivity.getCode();
                    record.key = url;
                    StatsManager.recordRequest(record);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (firstLoad)
                    loadDataView.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (firstLoad) {
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    firstLoad = false;
                }
            }
        });

        backButton.setOnClickListener(this);
        // Called last so that webView and its client exist before the first load. Otherwise
        // onPageStarted would not show the overlay.
        loadContent(messageContent);
    }

    /**
     * A null extra loads nothing and leaves the page blank. Malformed JSON is printed and likewise
     * loads nothing. If both keys are present, only linkUrl is used and contentUrl stays null. For
     * example, {"contentUrl":"x"} sets and loads x, linkUrl stays null, and a refresh loads x
     * again.
     */
    private void loadContent(String messageContent) {
        if (messageContent == null)
            return;
        JSONObject object = null;
        try {
            object = new JSONObject(messageContent);
            if (object.has("linkUrl")){
                linkUrl =  object.getString("linkUrl");
                webView.loadUrl(linkUrl);
            }
            else {
                if (object.has("contentUrl")){
                    contentUrl = object.getString("contentUrl");
                    webView.loadUrl(contentUrl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_html5);
        // Read before initViews, which passes it on to loadContent.
        messageContent = getIntent().getStringExtra("mMessageContent");
        initViews();
    }
}
