/*
 * Activity that shows web content in a pull-to-refresh WebView, taking a url or, when url is
 * empty, an htmlData string from the intent. Loads of the start URL and of each link the page
 * follows are logged through StatsManager. A LoadDataView overlay appears only during the first
 * page load. A link with an unsupported scheme hides the page and offers to open it in a browser.
 * The back button routes by the "from" extra, and the other header button shares the page.
 */
package com.zalnetia.weile.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AnimalGuideActivity;
import com.zalnetia.weile.activity.BaseActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.stats.RequestRecord;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.WebViewUrlTagUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.ConfirmationDialog.OnButtonClickListener;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

/**
 * 要求传入一个url 或者一个html 中的一个，url 的优先级大于html
 * 可以染人页面的title 传过来也可以不传
 * 
 */
public class BaseWebViewActivity extends BaseActivity implements OnClickListener {

    /**
     * Intent extra that decides the back button's destination; the value "怎么赚" also changes the
     * header.
     */
    private String from;

    private PullToRefreshWebView refreshWebView;

    private WebView webView;

    /**
     * 第一次加载页面与刷新加载页面的不同，第一次加载页面有加载动画，后台更新页面没有
     */
    private boolean firstLoad = true;

    @SuppressLint("NewApi")
    private LoadDataView loadDataView;
    
    private ConfirmationDialog confirmDialog;
    
    private TextView backButton;
    
    private TextView titleView;
    
    private TextView closeButton;//分享按钮

    private String title, url, htmlData,shareTitle,activityLeShop;

    /**
     * The failing URL kept from the last unsupported-scheme error; the dialog's confirm button
     * opens it.
     */
    private String externalLinkUrl;

    /**
     * Must run before initViews, which reads every field set here.
     */
    private void readIntentExtras() {
        from=getIntent().getStringExtra("from");
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        htmlData = getIntent().getStringExtra("htmlData");
        shareTitle = getIntent().getStringExtra("shareTitle");
        activityLeShop = getIntent().getStringExtra("activityLeShop");
        
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void initViews() {
        this.setSwipeBackEnable(false);
        this.setMoveEable(false);
        refreshWebView = (PullToRefreshWebView) findViewById(R.id.webView);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // URL mode reloads the current page's original URL when the WebView reports one,
                // else reloads. HTML mode re-renders htmlData, and with neither it falls back to
                // reload.
                if (StringUtils.isNoEmpty(url)) {
                    if (webView.getOriginalUrl() != null)
                        webView.loadUrl(webView.getOriginalUrl());
                    else
                        webView.reload();
                } else if (StringUtils.isNoEmpty(htmlData))
                    webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
                else
                    webView.reload();

            }
        });
        // The refresh listener above only uses webView when a pull happens, which is after this
        // assignment.
        webView = refreshWebView.getRefreshableView();

        WebSettings webSettings = webView.getSettings();
        webView.setInitialScale(25);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);// 打开js的执行
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Database and app-cache files go under the app's private directories.
        webSettings.setDatabasePath(this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());

        webView.requestFocus(View.FOCUS_DOWN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        loadDataView =  (LoadDataView) this.findViewById(R.id.laoddata);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first completed load closes the overlay; later loads and refreshes
                // leave it alone.
                if (firstLoad) {
                    loadDataView.closed(LoadResponse.Success);
                    firstLoad = false;
                }
                // Runs on every finished page so the pull-to-refresh indicator always stops.
                refreshWebView.onRefreshComplete();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (firstLoad) {
                    loadDataView.show();

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME. The page is hidden and the
                // overlay shown while the user chooses in the dialog.
                if (errorCode == -10) {
                    webView.setVisibility(View.INVISIBLE);
                    loadDataView.show();
                    externalLinkUrl = failingUrl;
                    showExternalLinkDialog();
                }
            }
            
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url)
            {
                // Every link the page follows is passed to WebViewUrlTagUtil.decodeUrl, logged,
                // then loaded here. Returning true tells the WebView the app handled it, so the
                // explicit loadUrl is what loads it.
                WebViewUrlTagUtil.decodeUrl(BaseWebViewActivity.this, view, url);

                RequestRecord record = new RequestRecord();
                    record.action = PageName.BaseWebViewActivity.getCode();
                    record.key = url;
                    StatsManager.trackRecord(record);

                webView.loadUrl(url);

                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                webView.setFocusable(true);
                return super.onJsAlert(view, url, message, result);
            }
        });

        // url takes priority over htmlData. Only the url path is logged, and htmlData renders with
        // no base URL.
        if (StringUtils.isNoEmpty(url)) {
            webView.loadUrl(url);
            RequestRecord record = new RequestRecord();
            record.action = PageName.BaseWebViewActivity.getCode();
            record.key = url;
            StatsManager.trackRecord(record);
        } else if (StringUtils.isNoEmpty(htmlData))
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        
        backButton = ((TextView) this.findViewById(R.id.back_button));
        titleView = ((TextView) this.findViewById(R.id.tv_title));
        if (StringUtils.isNoEmpty(title)) {
            // Titles longer than 8 characters are cut to 7 plus "...": "abcdefghij" shows as
            // "abcdefg...". An 8-character title shows whole.
            if (title.length() > 8) {
                titleView.setText(title.substring(0, 7) + "...");
            } else {
                titleView.setText(title);
            }
        }
        closeButton = ((TextView) this.findViewById(R.id.tv_mine_close));
        
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        
        //门店详情页面不显示分享按钮
        if(activityLeShop!=null&&activityLeShop.equals("activityLeShop"))                     {
         closeButton.setVisibility(View.GONE);
        }
        
        // Uses a different back icon and hides the share button.
        if(from!=null && from.equals("怎么赚")){
            backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_icon_back_curr));
            closeButton.setVisibility(View.GONE);
        }

    }

    private void showExternalLinkDialog() {
        // The dialog is built once and reused. Its listener reads externalLinkUrl at click time,
        // so the latest failing URL is opened.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmationDialog(BaseWebViewActivity.this);
            confirmDialog.setTitle("提示");
            confirmDialog.setContentText("打开浏览器，跳转外部链接");

            confirmDialog.setOnButtonClickListener(new OnButtonClickListener() {

                @Override
                public void onConfirmationClick() {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(externalLinkUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                    // Both buttons close the activity, since the page was hidden when the error
                    // occurred.
                    finish();
                }

                @Override
                public void onCanelClick() {
                    finish();
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The system back key walks web history first and leaves only when there is none; the
        // header back button does not do this.
        if (webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button: {
                // With from "logo", the "IsShowAnima" preference (default false) decides the
                // route. When it is true, the cached city is loaded: with no city id or name, the
                // city picker opens and this activity stays. Otherwise the main tabs open and this
                // activity finishes. When the preference is false, AnimalGuideActivity opens. Any
                // other or null from just finishes.
                if (from != null) {
                    if (from.equals("logo")) {// 从logo界面跳转过来
                        boolean isFrist = SharePrefs.get(BaseWebViewActivity.this, "IsShowAnima", false);
                        if (isFrist) {
                            UserCityCacher.getCityCacher().initFromSp(getApplicationContext());
                            String seleteCityId = UserCityCacher.getCityCacher().getCityId();
                            String seletetCityName = UserCityCacher.getCityCacher().getCityName();
                            if (CommonStringUtils.isBlank(seleteCityId) || CommonStringUtils.isBlank(seletetCityName)) {
                                PageTool.gotoCitySelectPage(BaseWebViewActivity.this);
                            } else {
                                // 跳转到首页.
                                PageTool.gotoMainTabPage(BaseWebViewActivity.this,false,null);
                                BaseWebViewActivity.this.finish();
                                this.overridePendingTransition(R.anim.logoactivity_enter, R.anim.logoactivity_exit);
                            }
                        } else {
                            Intent login = new Intent(this, AnimalGuideActivity.class);
                            this.startActivity(login);
                            BaseWebViewActivity.this.finish();
                            this.overridePendingTransition(R.anim.logoactivity_enter, R.anim.logoactivity_exit);
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
                break;
            case R.id.tv_mine_close://一键分享
                // Shares the intent's url, not the page currently shown, with shareTitle passed
                // twice.
                OneKeyShareUtil.onkeyShareActivityUrl(this, BaseWebViewActivity.this, url, shareTitle,shareTitle);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_html5);
        // Paired with removeActivity in onDestroy, so the application's activity manager tracks
        // this screen only while it exists.
        WeiLeApplication.instance.activityManager.addActivity(this);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        WeiLeApplication.instance.activityManager.removeActivity(this);
        super.onDestroy();
    }

}
