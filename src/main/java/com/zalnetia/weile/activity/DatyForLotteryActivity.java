/*
 * Hosts the lottery web page in a WebView, with back, forward and reload buttons and a loading
 * overlay. The page URL carries the session, the auth key and any known location, and it is
 * rebuilt when the handler receives message 0. The page's JavaScript can call gotoGainIntegral
 * through the "Android" bridge to open native screens. The WebViewClient drives the overlay with
 * firstLoad and errorShown and records each navigation with StatsManager. It keeps pages whose
 * http or https host matches the base URL inside the WebView and hands every other link to the
 * system. The back key finishes the activity at once, while the title-bar back button walks the
 * page history first.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.stats.RequestRecord;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoginCustomDialog;

/**
 * 参与抽奖
 */
@SuppressLint("JavascriptInterface")
public class DatyForLotteryActivity extends BaseActivity implements View.OnClickListener {

    private WebView wv_news;
    private ImageButton btn_forward;
    private ImageButton btn_back;
    private ImageButton btn_reload;
    private TextView tv_explain;
    private ImageButton back_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datyforlottery);
        // Swipe-back and the move gesture are turned off, presumably so horizontal swipes inside
        // the page are not taken as a request to close the screen.
        this.setSwipeBackEnable(false);
        this.setMoveEable(false);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so page inputs stay
        // visible; STATE_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }

    private String url = null;
    private String COMMONURL = AppConfig.BASE_URL;
    private String MAIN_BASEURL = "webapp/choujiang.html?";
    /**
     * The loading overlay is shown and closed only for the first page and for the first load
     * after an error. Other navigations inside the WebView do not show it.
     */
    private boolean firstLoad = true;
    private boolean errorShown = false;

    private void initView() {
        back_button = (ImageButton) findViewById(R.id.back_button);
        btn_forward = (ImageButton) findViewById(R.id.btn_forward);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_reload = (ImageButton) findViewById(R.id.btn_reload);
        tv_explain = (TextView) findViewById(R.id.tv_explain);
        back_button.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_reload.setOnClickListener(this);
        tv_explain.setOnClickListener(this);
        wv_news = (WebView) findViewById(R.id.webView);
        loadDataView = (LoadDataView) findViewById(R.id.laoddata);
        // loadDataView is given the WebView as the view it reveals on success.
        loadDataView.setLoadSucessView(wv_news);
        WebSettings settings = wv_news.getSettings();
        //设置web
        settings.setJavaScriptEnabled(true);//设置可使用JavaScript交互
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Exposes this activity to page scripts under the name "Android". On recent platform
        // versions, scripts can call only the methods marked @JavascriptInterface.
        wv_news.addJavascriptInterface(this, "Android");
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dir);
        settings.setAppCacheEnabled(true);
        String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCaceDir);
        // url holds the first page's address and is rebuilt only when the handler receives message
        // 0.
        url = getLoadUrl();
        wv_news.loadUrl(url);

        wv_news.requestFocus(View.FOCUS_DOWN);
        wv_news.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv_news.setBackgroundColor(Color.parseColor("#000000"));
        wv_news.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay is closed only for a load that showed it. Whether it reports Success
                // or NoNetWork depends on connectivity at the time the page finishes, not on the
                // page's content.
                if (firstLoad) {
                    if (checkNetwork()) {
                        loadDataView.closed(LoadDataView.LoadResponse.Success);
                    } else {
                        loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
                    }
                    firstLoad = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // For example, the first page fails and onReceivedError sets errorShown. On the
                // next load, this branch turns firstLoad back on, so the overlay shows again and
                // is closed when that page finishes.
                if (errorShown) {
                    firstLoad = true;
                    errorShown = false;
                }
                if (firstLoad) {
                    loadDataView.show();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Any error code is reported as NoNetWork. Setting errorShown makes the next page
                // start show the overlay again.
                loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
                errorShown = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link navigation is recorded, with the target URL as the key, before it is
                // routed.
                RequestRecord record = new RequestRecord();
                record.action = PageName.DatyForLotteryActivity.getCode();
                record.key = url;
                StatsManager.trackRecord(record);
                // Both branches return true, so the WebView never follows a link on its own. App
                // pages are loaded through view.loadUrl, and all other URLs go to ACTION_VIEW. If
                // no app can open that URL, the exception is only printed and the navigation is
                // dropped.
                if (!isAppPage(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });

        wv_news.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
                // The WebView is made focusable before the default alert handling shows the
                // dialog.
                wv_news.setFocusable(true);
                return super.onJsAlert(view, url, message, result);
            }
        });

        // The initial load goes through loadUrl rather than link navigation, so it is recorded
        // here separately.
        RequestRecord record = new RequestRecord();
        record.action = PageName.DatyForLotteryActivity.getCode();
        record.key = url;
        StatsManager.trackRecord(record);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // The title-bar back button steps back through the page history and closes the
                // screen only when there is no history left; btn_back only steps back.
                if (wv_news.canGoBack()) {
                    wv_news.goBack();
                } else {
                    this.finish();
                }
                break;
            case R.id.btn_back:
                if (wv_news.canGoBack()) {
                    wv_news.goBack();
                }
                break;
            case R.id.btn_forward:
                if (wv_news.canGoForward()) {
                    wv_news.goForward();
                }
                break;
            case R.id.btn_reload:
                wv_news.reload();
                break;
            case R.id.tv_explain:
                Intent explainIntent = new Intent(this, BaseWebViewActivity.class);
                explainIntent.putExtra("title", "活动说明");
                explainIntent.putExtra("activityLeShop", "activityLeShop");
                explainIntent.putExtra("url", AppConfig.BASE_URL + "webapp/lottery/explain.html");
                startActivity(explainIntent);
                break;
            case R.id.tv_mine_idea:
                // Feedback requires login. Without it, the login dialog opens with switch type 0,
                // and a successful login then opens feedback.
                if (LoginUtil.hasLogin()) {
                    Intent it = new Intent();
                    it.setClass(this, UserFeedBack.class);
                    startActivity(it);
                } else {
                    showLoginDialog(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds BASE_URL + "webapp/choujiang.html?session=<id>&authkey=<key>", then &cityCode,
     * &regionCode, &lat and &lng when present. Values are appended unencoded. A coordinate of
     * exactly 0 counts as unknown and is left out.
     */
    private String getLoadUrl() {
        StringBuilder b = new StringBuilder();
        b.append(COMMONURL + MAIN_BASEURL + "session=" + DeviceConfig.getSessionId() + "&authkey=" + DeviceConfig.getAuthKey());
        // The city and region codes are each added only when non-empty.
        if (!TextUtils.isEmpty(LocationHelper.getInstance().getLocation().getCityCode()))
            b.append("&cityCode=" + LocationHelper.getInstance().getLocation().getCityCode());
        if (!TextUtils.isEmpty(LocationHelper.getInstance().getLocation().getRegionCode()))
            b.append("&regionCode=" + LocationHelper.getInstance().getLocation().getRegionCode());
        if (LocationHelper.getLatitude() != 0) {
            b.append("&lat=" + LocationHelper.getLatitude());
        }
        if (LocationHelper.getLongitude() != 0) {
            b.append("&lng=" + LocationHelper.getLongitude());
        }
        return b.toString();
    }

    private LoginCustomDialog loginDialog = null;

    private void showLoginDialog(int switchType) {
        // One dialog is created lazily and reused afterwards. Its listener is set only at
        // creation, so a successful login always opens UserFeedBack, whatever switchType is later
        // set.
        if (loginDialog != null) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
            loginDialog.setSwitchType(switchType);
        } else {
            loginDialog = new LoginCustomDialog(this);
            loginDialog.setSwitchType(switchType);
            loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {

                @Override
                public void loginFail() {

                }

                @Override
                public void loginSucess() {
                    Intent it = new Intent();
                    it.setClass(DatyForLotteryActivity.this, UserFeedBack.class);
                    startActivity(it);
                }
            });
            loginDialog.show();
        }
    }

    /**
     * 消息通知
     */
    private Handler handler = new Handler() {
        // Message 0 rebuilds the URL, so a new session or location is picked up, and reloads the
        // page. Messages 1, 2 and 5 only show a toast. All other codes are ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    url = getLoadUrl();
                    wv_news.loadUrl(url);
                    break;
                case 1:
                    MyToast.showToast(DatyForLotteryActivity.this, "连接失败");
                    break;
                case 2:
                    MyToast.showToast(DatyForLotteryActivity.this, "网络未连接");
                    break;
                case 5:
                    MyToast.showToast(DatyForLotteryActivity.this, "连接服务器异常,请重试!");
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isAppPage(String pageUrl) {
        // A null URL counts as external.
        if (pageUrl == null) {
            return false;
        }
        Uri target = Uri.parse(pageUrl);
        String baseHost = Uri.parse(COMMONURL).getHost();
        String scheme = target.getScheme();
        return baseHost != null && baseHost.equalsIgnoreCase(target.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    private boolean checkNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // 获取网络连接管理的对象
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // 判断当前网络是否已经连接
        return info != null && info.isConnected();
    }

    private void back() {
        // This follows the same order as the title-bar back button: page history first, then
        // finish.
        if (wv_news.canGoBack()) {
            wv_news.goBack();
        } else {
            finish();
        }
    }


    /**
     * Page scripts call this on the WebView's JavaScript thread, not the UI thread. Each handled
     * type records a stats event and then starts a screen; types outside 1 to 4 do nothing.
     */
    @JavascriptInterface
    public void gotoGainIntegral(int type){
        switch (type){
            case 1:
                //逛免单铺
                StatsManager.setEvent(EventName.TAB_CARD_PACK);
                Intent intent = new Intent(DatyForLotteryActivity.this, MainTabActivity.class);
                // CLEAR_TOP closes any screens above an existing MainTabActivity in the task, and
                // the "tab" extra chooses the card pack tab.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tab", "tab_cardpack");
                startActivity(intent);
                break;
            case 2:
                //逛分享有礼
                StatsManager.setEvent(EventName.SpecialHompPagerActivity);
                startActivity(new Intent(DatyForLotteryActivity.this, SpecialHompPagerActivity.class));
                break;
            case 3:
                //去签到
                StatsManager.setEvent(EventName.SignIn);
                startActivity(new Intent(DatyForLotteryActivity.this, SignInActivity.class));
                break;
            case 4:
                //去分享
                StatsManager.setEvent(EventName.IndividualCenter);
                IndividualCenter.start2(DatyForLotteryActivity.this);
                break;
            default:break;
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key closes the screen without walking the page history.
        finish();
    }
}
