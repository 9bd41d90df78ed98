/*
 * Hosts an ad page in a WebView, loaded from the "url" intent extra, and registers this activity
 * with the page's JavaScript under the name "Android". The page calls back when reading finishes,
 * to open a quiz, to share, or to open a card or ticket screen. Each callback posts onto
 * watchAdFinishHandler, so all UI and network work starts on the main thread. The handler's
 * message codes drive the outcomes: uploading the read reward, showing reward dialogs, calling
 * JavaScript functions back in the page, and broadcasting "UpdateAdList" with the ad id and the
 * action type.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.AdShowDetailEntity;
import com.zalnetia.weile.entity.AnswerResult;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.stats.RequestRecord;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.AnswerDialog;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.RewardDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FleeAdWebActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton back_button;
    private LoadDataView loadDataView;
    private TextView title_text;
    private WebView webView;
    private String title;
    private String url;//浏览器打开的网站
    private String htmlData;//HTML数据
    private String shareTitle;

    private boolean firstLoad = true;//是否首次加载
    private AnswerDialog answerDialog;//答题弹出框
    private LoginCustomDialog loginDialog;//登陆框
    private RelativeLayout popu_id;
    private TextView tv_close;
    /**
     * These values go into the "type" extra of the UpdateAdList broadcast and say which action
     * finished for the ad id: reading, answering or sharing.
     */
    public static final String AD_READ = "AD_READ";
    public static final String AD_ANSWER = "AD_ANSWER";
    public static final String AD_SHARE = "AD_SHARE";

    /**
     * Any missing extra leaves its field null. initView checks url and title with
     * StringUtils.isNoEmpty before using them, so initData must run first.
     */
    private void initData(){
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        htmlData = getIntent().getStringExtra("htmlData");
        shareTitle = getIntent().getStringExtra("shareTitle");
    }

    private void initView(){
        // Turns off the swipe-back and move behaviour that BaseActivity provides, for this screen
        // only.
        setSwipeBackEnable(false);
        setMoveEable(false);
        tv_close=(TextView)findViewById(R.id.tv_close);
        popu_id=(RelativeLayout)findViewById(R.id.popu_id);
        webView = (WebView)findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 启用支持javascript
        webView.requestFocus(View.FOCUS_DOWN);
        // 滚动条风格，滚动条不占用空间，直接覆盖在网页上
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        loadDataView = (LoadDataView)findViewById(R.id.laoddata);
        // Registers the WebView as the view LoadDataView manages for its success state.
        // closed(Success) in onPageFinished switches to it.
        loadDataView.setLoadSucessView(webView);
        // Page scripts reach the annotated methods as Android.<name>(...). WebView runs those
        // calls on its own background thread, which is why each one posts to the main-thread
        // handler before touching views.
        webView.addJavascriptInterface(this,"Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first page start and finish toggle the loading view. Because firstLoad
                // is then cleared, later navigations inside the page never bring the loading view
                // back.
                if (firstLoad) {
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    firstLoad = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (firstLoad) {
                    loadDataView.show();
                }
            }

        });
        // A non-empty url is loaded and also logged to StatsManager, with the web-page code as
        // action and the url as key.
        if (StringUtils.isNoEmpty(url)){
            webView.loadUrl(url);
            RequestRecord rr = new RequestRecord();
            rr.action = PageName.BaseWebViewActivity.getCode();
            rr.key = url;
            StatsManager.trackRecord(rr);
        }else if(StringUtils.isNoEmpty(htmlData)){
        }
        back_button = (ImageButton)findViewById(R.id.back_button);
        title_text = (TextView)findViewById(R.id.tv_title);
        if (StringUtils.isNoEmpty(title)){
            // Titles longer than 8 characters are cut to their first 7 plus "...". For example,
            // "ABCDEFGHIJ" shows as "ABCDEFG...", while an 8-character title shows whole.
            if(title.length()>8){
                title_text.setText(title.substring(0,7)+"...");
            }else{
                title_text.setText(title);
            }
        }
        back_button.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // Back steps through the WebView history first and finishes only when there is
                // none. The close text finishes at once.
                if (webView.canGoBack()){
                    webView.goBack();
                }else {
                    FleeAdWebActivity.this.finish();
                }
                break;
            case R.id.tv_close:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView calls findViewById. The activity is added to the
        // application's activityManager here and removed again in onDestroy.
        setContentView(R.layout.ad_html5);
        WeiLeApplication.app.activityManager.addActivity(this);
        initData();
        initView();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // KeyEvent.ACTION_DOWN and MotionEvent.ACTION_DOWN share the value 0. A touch-down that
        // PageTool flags as a fast double click is consumed here and never reaches the views or
        // the WebView.
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            if(PageTool.isFastDoubleClick()){
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        WeiLeApplication.app.activityManager.removeActivity(this);
        super.onDestroy();
    }

    //普通广告阅读完成的回调
    @JavascriptInterface
    public void hintReaderFinish(final String adId){
        // The runnable only sends a FinishWatch message, so handleMessage does the work on a later
        // pass. An empty adId leaves msg.obj null, which handleMessage treats as nothing to
        // upload.
        watchAdFinishHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = FinishWatch;
                if (!TextUtils.isEmpty(adId)){
                    msg.obj = adId;
                }
                watchAdFinishHandler.sendMessage(msg);
            }
        });
    }

    //答题
    @JavascriptInterface
    public void showAnswerView(final String adId){
        watchAdFinishHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without login, the login dialog opens with switch type 2. The AnswerDialog is
                // built once, and its listener captures the adId of that first call. Later calls
                // only re-show that same dialog if it is hidden.
                if (LoginUtil.hasLogin()){
                    if (answerDialog == null){
                        answerDialog=new AnswerDialog(FleeAdWebActivity.this,adId,findViewById(R.id.main),popu_id,null);
                        answerDialog.setOnResultListener(new AnswerDialog.onResultListener() {
                            @Override
                            public void onResult(AnswerResult answerResult) {
                                // A checkResult of 1 shows the exp and formatted amount in a
                                // reward dialog and plays the coin sound. Whatever the result, a
                                // FinishAnswer message carrying adId follows, so the page and the
                                // ad list are always told.
                                if(answerResult.getCheckResult()==1){
                                    RewardDialog dialog=new RewardDialog(FleeAdWebActivity.this);
                                    HashMap<String,String> map=new HashMap<>();
                                    map.put("经验",""+answerResult.getExp());
                                    map.put("收益", StringUtils.getAmout(answerResult.getAmount()+""));
                                    dialog.setData(map);
                                    dialog.show(findViewById(R.id.main));
                                    TestAdShowDetailActivity.playCoinSound();

                                }
                                Message msg = new Message();
                                msg.what = FinishAnswer;
                                msg.obj = adId;
                                watchAdFinishHandler.sendMessage(msg);
                            }
                        });
                        answerDialog.show();
                    }else {
                        if (!answerDialog.isShowing()){
                            answerDialog.show();
                        }
                    }
                }else{
                    showLoginDialog(2);
                }
            }
        });

    }

    //分享
    @JavascriptInterface
    public void showShareView(final String adId, final String adTitle, final String shareUrl,final String advImageUrl){
        // Builds a share entity with an empty product image list and hands it to OneKeyShareUtil
        // together with watchAdFinishHandler. For FinishShare, handleMessage expects an
        // AnswerResult in msg.obj, and a null obj is ignored.
        watchAdFinishHandler.post(new Runnable() {
            @Override
            public void run() {
                AdShowDetailEntity show = new AdShowDetailEntity();
                show.setAdId(adId);
                show.setTitle(adTitle);
                show.setShareUrl(shareUrl);
                show.setAdvImageUrl(advImageUrl);
                show.setProduetimages(new ArrayList<>());
                OneKeyShareUtil.onkeyShareAD(show,ctx,FleeAdWebActivity.this,"",true,watchAdFinishHandler);

            }
        });
    }

    /**
     * An existing dialog is re-shown if hidden and given the new switch type. Otherwise one dialog
     * is created, its listener is set once, and it is kept for reuse. On login success, a refresh
     * broadcast is sent and the activity held in ctx is finished.
     */
    private void showLoginDialog(final int switchType){
        if (loginDialog != null){
            if (!loginDialog.isShowing()){
                loginDialog.show();
            }
            loginDialog.setSwitchType(switchType);
        }else {
            loginDialog = new LoginCustomDialog(ctx);
            loginDialog.setSwitchType(switchType);
            loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
                @Override
                public void loginFail() {

                }

                @Override
                public void loginSucess() {
                    if (ctx != null){
                        Intent update = new Intent("com.zalnetia.weile.Update_RefreshList");
                        ctx.sendBroadcast(update);
                        ((Activity) ctx).finish();
                    }
                }
            });
            loginDialog.show();
        }
    }

    //--------------------------------------文章、分享以及答题回调等方法---------------------------------------

    public static final int FinishShare = 4;//分享结果的返回
    public static final int FinishWatch = 802;//观看完成的返回
    public static final int FinishAnswer = 804;//答完题的返回
    private final int AdListClickEnd = 6;//广告列表点击回调
    public static final int AdShareFailure = 7;//分享失败

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. That makes post and sendMessage from bridge threads land on the UI thread.
     */
    private Handler watchAdFinishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The upload runs only when the user is logged in and the ad id is non-empty. A
            // logged-out user gets a toast instead, and an empty id is dropped silently.
            if(msg.what == FinishWatch){//文章观看完成的返回
                if (LoginUtil.hasLogin()){
                    String adId = (String) msg.obj;
                    if (!TextUtils.isEmpty(adId)){
                        System.out.println("普通广告观看完毕");
                        uploadAdClickInfo((String)msg.obj);
                    }
                }else{
                    MyToast.showToast(FleeAdWebActivity.this,"登录后才可以获得广告收益");
                }
            }else if (msg.what == FinishShare){//分享结束的返回
                final AnswerResult result = (AnswerResult) msg.obj;
                if (result == null){
                    return;
                }
                // Calls the page's shareSuccess() function, then notifies the ad list and shows
                // the exp and amount from the result.
                webView.loadUrl("javascript:shareSuccess()");
                Intent intent = new Intent("com.zalnetia.weile.UpdateAdList");
                intent.putExtra("type",AD_SHARE);
                intent.putExtra("adId",result.getAdId());
                ctx.sendBroadcast(intent);
                RewardDialog dialog=new RewardDialog(ctx);
                HashMap<String,String> map=new HashMap<>();
                map.put("经验",""+result.getExp());
                map.put("收益", StringUtils.getAmout(result.getAmount()+""));
                dialog.setData(map);
                dialog.show(findViewById(R.id.main));
                TestAdShowDetailActivity.playCoinSound();
            }else if (msg.what == FinishAnswer){//答完题的返回
                String adId = (String) msg.obj;
                if (!TextUtils.isEmpty(adId)){
                    // Tells the page the answer is done through onJsFinishAnswer(). Like the
                    // broadcast, this is skipped for an empty adId.
                    webView.loadUrl("javascript:onJsFinishAnswer()");
                    Intent intent = new Intent("com.zalnetia.weile.UpdateAdList");
                    intent.putExtra("type",AD_ANSWER);
                    intent.putExtra("adId",adId);
                    ctx.sendBroadcast(intent);
                }
            }else if (msg.what == AdListClickEnd){//广告列表点击回调
                // Sent by uploadAdClickInfo: arg1 holds the exp gained and obj holds the amount as
                // a string.
                RewardDialog dialog=new RewardDialog(ctx);
                HashMap<String,String> map=new HashMap<>();
                map.put("经验",""+msg.arg1);
                map.put("收益", StringUtils.getAmout((String) msg.obj));
                dialog.setData(map);
                dialog.show(findViewById(R.id.main));
                TestAdShowDetailActivity.playCoinSound();
            }else if (msg.what == AdShareFailure){
                MyToast.showToast(FleeAdWebActivity.this,"分享失败");
            }
        }
    };


    /**
     * 上传广告点击信息
     */
    public void uploadAdClickInfo(final String adId) {
        try {
            // The reward is applied only when the response's "data" field is a String. That string
            // is decoded through JSONReadUtils into an object with "exp" and "amount". Any other
            // data type does nothing, and failures are ignored.
            HttpClient.send(ServiceUrl.getUploadAdClickInfoUrl(), ApiRequestBuilder.buildAdStoredSessionRequest(adId), new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.get("data")instanceof String){
                            String rewardJson=JSONReadUtils.JsonEnncryptToString(jo);
                            JSONObject json = new JSONObject(rewardJson);
                            int exp = json.getInt("exp");
                            String amt = json.getString("amount");
                            // Updates the cached user info locally. For example, an amount of
                            // "0.50" added to a balance of "12.00" gives 12.5, which is stored as
                            // the string "12.5".
                            UserInfoManager.addCurrentExp(exp);
                            UserInfoManager.getUserInfo().user_balance = (Double.parseDouble(amt) +
                                            Double.parseDouble(UserInfoManager.getUserInfo().user_balance))
                                            + "";
                            // The reward dialog is shown through the handler so it is built on the
                            // main thread. The UpdateAdList broadcast then marks the ad as read
                            // for listeners.
                            Message msg = new Message();
                            msg.what = AdListClickEnd;
                            msg.arg1 = exp;
                            msg.obj = amt;
                            watchAdFinishHandler.sendMessage(msg);
                            Intent intent = new Intent("com.zalnetia.weile.UpdateAdList");
                            intent.putExtra("adId",adId);
                            intent.putExtra("type",AD_READ);
                            ctx.sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorString) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * This overload with five strings is the bridge entry point. The single-Intent startActivity
     * calls inside the runnable resolve to the framework Activity.startActivity.
     */
    @JavascriptInterface
    public void startActivity(final String category, final String typeValue,final String cardKind,final String targetId,final String shopId){
        watchAdFinishHandler.post(new Runnable() {
            @Override
            public void run() {
                // Category "0" opens SpecialtyInformationActivity, with typeValue set as the
                // intent type and the reorder-to-front and single-top flags. Any other category
                // routes by cardKind.
                if (category.equals("0")){
                    Intent intent=new Intent(ctx, SpecialtyInformationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);//移到前台并且置顶
                    intent.setType(""+typeValue);
                    startActivity(intent);
                }else{
                    // cardKind "1" and "2" both open CardPack_TicketDetail, differing only in
                    // cardType (1 or 0). "5" opens CardPack_CardDetail with the id in "cardId".
                    // Any other kind opens nothing.
                    if (cardKind.equals("1")){//跳券卡详情
                        Intent intent=new Intent(ctx,CardPack_TicketDetail.class);
                        intent.putExtra("cardType",1);
                        intent.putExtra("ticketId",targetId);
                        intent.putExtra("type",1);
                        intent.putExtra("shopId",shopId);
                        startActivity(intent);
                    }


                    else if (cardKind.equals("2")){//跳券详情
                        Intent intent=new Intent(ctx,CardPack_TicketDetail.class);
                        intent.putExtra("cardType",0);
                        intent.putExtra("ticketId",targetId);
                        intent.putExtra("type",1);
                        intent.putExtra("shopId",shopId);
                        startActivity(intent);
                    }

                    else if (cardKind.equals("5")){//跳卡详情
                        Intent intent=new Intent(ctx,CardPack_CardDetail.class);
                        intent.putExtra("cardType",0);
                        intent.putExtra("cardId",targetId);
                        intent.putExtra("type",1);
                        intent.putExtra("shopId",shopId);
                        startActivity(intent);
                    }



                }
            }
        });
    }


}
