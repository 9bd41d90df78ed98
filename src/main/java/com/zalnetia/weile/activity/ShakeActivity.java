/*
 * Runs a shake-to-win game screen: each accepted shake raises a progress bar by 20, a repeating
 * timer lowers it by 1 every half second, and when the bar reaches 100 the screen requests a red
 * bag from the marketing service. Network callbacks post messages to messageHandler, which
 * switches the overlay among ready, opened, used-up and hidden states on the UI thread.
 * remainingShakes starts from the game entity in the launch intent, drops by one per won coupon,
 * and is written back into that entity as the activity result on back. Shake detection follows the
 * activity lifecycle through ShakeDetector.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.MarketGameEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.PlaySoundPool;
import com.zalnetia.weile.utils.ShakeDetector;
import com.zalnetia.weile.utils.ShakeDetector.OnShakeListener;
import com.zalnetia.weile.utils.ShakeManager;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.LoadingDialog;
import com.zalnetia.weile.view.ShakeScrollView;

import org.json.JSONException;

import java.util.List;

public class ShakeActivity extends BaseActivity {

    private ShakeScrollView scrollView;

    private ImageView redbagNormalImage;// 普通红包设置的是图片
    private ImageView btnEnterCardPack;
    private ImageView againButton;

    private ImageView shakeView;
    private ImageView tishiView;
    private RelativeLayout toumingView;
    private RelativeLayout redbagOverView;
    private RelativeLayout redbagNormalView;
    private RelativeLayout redbagOpenView;

    private TextView jihuiText;
    private TextView resultText;
    private LinearLayout jihuiLayout;

    private ImageButton backButton;
    private ImageView enterButton;
    private RelativeLayout infoView;
    private LinearLayout mainView;
    private LoadingDialog loadingDialog;

    private TextView downButton;
    private ImageView upButton;

    private MarketGameEntity gameEntity;
    private Animation shakeAnimation;
    private PlaySoundPool soundPool;

    private ShakeManager shakeManager;

    /**
     * what codes for messageHandler: MSG_RESULT carries the coupon id string, MSG_ERROR and
     * MSG_CLOSE_DIALOG carry a network or server message, and MSG_NO_CHANCE and MSG_LOADING carry
     * nothing.
     */
    private final int MSG_RESULT = 1;
    private final int MSG_ERROR = 2;
    private final int MSG_NO_CHANCE = 3;
    private final int MSG_LOADING = 4;//重新加载红包
    private final int MSG_CLOSE_DIALOG = 5;


    private ClickListener clickListener;

    private ProgressBar progressBar;
    /**
     * Primary bar value, raised 20 per accepted shake and lowered 1 per timer tick;
     * secondaryProgress moves the same way from 1, and the timer never lowers it below 1, so after
     * a reset it stays one above progress.
     */
    private int progress = 0;
    private int secondaryProgress = 1;
    /**
     * Gate checked by both shake listeners; cleared when the bar fills, on the lower page and in
     * the used-up and hidden overlays, and set again by startShaking and showUpPage.
     */
    private boolean shakeEnabled = true;//摇一摇是否关闭
    private TextView progressText;
    /**
     * Plays left: read from the entity in onCreate, decremented only on MSG_RESULT, checked in
     * startShaking and written back in onBackPressed.
     */
    private int remainingShakes = 0;
    float shakeLevel = 0;

    /**
     * Taken from the boolean extra "from"; when true, onBackPressed also stores the game state in
     * shared preferences.
     */
    private boolean fromChangeGame = false;
    //UI 消息机制
    private Handler messageHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESULT:

                    // A win uses up one play before the coupon is shown; jihuiText is not redrawn
                    // here, so the new count appears on the next startShaking.
                    remainingShakes--;

                    showWinningCoupon(msg.obj.toString());

                    break;
                case MSG_ERROR:

                    // Hides the loader without closing it; requestRedBag already made the unopened
                    // red bag clickable, so a tap on it sends the request again.
                    loadingDialog.setVisibility(View.INVISIBLE);
                    loadingDialog.setClickable(true);

                    String errorMessage = (String) msg.obj;
                    // When StringUtils.isNoEmpty rejects the message, no toast is shown.
                    if (!StringUtils.isNoEmpty(errorMessage)) break;
                    Toast.makeText(ShakeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

                    break;
                case MSG_NO_CHANCE:

                    showRedBagOver();

                    break;
                case MSG_LOADING:
                    showReadyState();
                    break;
                case MSG_CLOSE_DIALOG://这个是4004的，所以要关闭红包
                    // Result code 4004 removes every overlay and closes the loader, leaving
                    // shaking disabled and the enter button clickable.
                    hideRedBagViews();
                    loadingDialog.closeDialog(true);
                    String closeMessage = (String) msg.obj;
                    if (!StringUtils.isNoEmpty(closeMessage)) break;
                    Toast.makeText(ShakeActivity.this, closeMessage, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 显示中奖卡券
     */
    private void showWinningCoupon(String couponId) {
        loadingDialog.closeDialog(true);

        // Matches the returned id against the entity's coupons; if several match, the last name
        // wins, and if none match, resultText keeps its earlier text. The opened red bag is shown
        // either way.
        List<MarketGameEntity.Coupons> coupons = gameEntity.getCoupons();
        for (MarketGameEntity.Coupons coupon : coupons) {
            if (coupon.getCouponId().equals(couponId)) {
                resultText.setText(coupon.getName());
            }
        }

        showOpenedRedBag();
    }

    /**
     * One shared listener dispatches by view id: the back button and the used-up overlay both
     * return through onBackPressed, and the card-pack and enter buttons both leave through
     * openCardBag.
     */
    class ClickListener implements OnClickListener {

        /*
         * (非 Javadoc) <p>Title: onClick</p> <p>Description: 所有的点击事件都在这里</p>
         * 
         * @param v
         * 
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 顶部返回按钮
                case R.id.ib_back_button:
                    onBackPressed();
                    break;
                // 红包摇完
                case R.id.redbag_over:
                    onBackPressed();
                    break;
                // 红包没有打开，要先打开红包
                case R.id.redbag_normal:
                    // The unopened bag is only tappable after a request has started, so this
                    // repeats the same request with the entity's marketing id.
                    requestRedBag(String.valueOf(gameEntity.getMerchantMarketingId()));
                    break;
                // 红包已经拆开了，进入卡包
                case R.id.btn_enter_cardbag:
                    openCardBag();
                    break;
                // 再玩一次
                case R.id.again_btn:
                    // If no plays remain, startShaking shows the used-up overlay instead of
                    // starting a new round.
                    startShaking();
                    break;
                // 下一页
                case R.id.btn_down:
                    showDownPage();
                    break;
                // 上一页，摇一摇
                case R.id.btn_up:
                    showUpPage();
                    break;
                case R.id.enter_btn:
                    openCardBag();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 设置按钮是否能点击 参数：true 不能点击，false 能点击
     */
    private void setButtonsClickable(boolean b) {
        // true disables the two card-pack buttons and the loader, and false enables them;
        // showDownPage passes true and showUpPage passes false.
        if (b) {
            btnEnterCardPack.setClickable(false);
            enterButton.setClickable(false);
            loadingDialog.setClickable(false);
        } else {
            btnEnterCardPack.setClickable(true);
            enterButton.setClickable(true);
            loadingDialog.setClickable(true);
        }
    }

    /**
     * 红包加载中...
     * 
     * @param marketingId
     */
    private void requestRedBag(String marketingId) {

        // Switches to the ready overlay first, so the unopened red bag sits under the loader while
        // the request runs.
        messageHandler.sendEmptyMessage(MSG_LOADING);
        loadingDialog.setLoadText("红包加载中哦...", R.color.white);
        loadingDialog.setLoadTextSize(18);
        loadingDialog.showDialog();
        // Makes the unopened red bag tappable, so after an error a tap sends the request again.
        redbagNormalView.setClickable(true);
        try {
            HttpClient2.request(ServiceUrl.getJoinMarketingUrl(), ApiRequestBuilder.buildMerchantMarketingRequest(marketingId),
                    new HttpCallbacks2.ResponseCallback() {
                        // A single Message for this callback object, filled and sent by whichever
                        // callback method runs.
                        Message msg = new Message();

                        @Override
                        public void onFailure(int statusCode, Object error) {
                            msg.obj = "网络错误，请求失败";
                            msg.what = MSG_ERROR;
                            messageHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            String res = "";
                            YDHData ydhRet = (YDHData) result;
                            // Code 0 means a win: getData is taken as the coupon id and matched in
                            // showWinningCoupon.
                            if (ydhRet.getResultCode() == 0) {
                                try {
                                    res = ydhRet.getData();

                                    msg.obj = res;
                                    msg.what = MSG_RESULT;
                                    messageHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (ydhRet.getResultCode() == 4004) {

                                // Code 4004 closes the whole red bag UI through MSG_CLOSE_DIALOG;
                                // any other code goes to MSG_ERROR with the server message.
                                msg.obj = ydhRet.getMsg();
                                msg.what = MSG_CLOSE_DIALOG;
                                messageHandler.sendMessage(msg);

                            } else {
                                msg.obj = ydhRet.getMsg();
                                msg.what = MSG_ERROR;
                                messageHandler.sendMessage(msg);
                            }

                        }
                    });
        } catch (JSONException e1) {
            // Building the request body can throw JSONException; it is only printed, so no message
            // is posted and the loader stays on screen.
            e1.printStackTrace();
        }
    }

    /**
     * Binds every view by id, creates the vibration helper and the sound pool, and sizes the
     * pages; it must run before initShakeAndListeners, which uses these fields.
     */
    private void initViews() {
        scrollView = (ShakeScrollView) findViewById(R.id.shake_scrollview);

        redbagNormalImage = (ImageView) findViewById(R.id.redbag_normal_imageview);
        resultText = (TextView) findViewById(R.id.iv_result);
        loadingDialog = (LoadingDialog) findViewById(R.id.loadingDialog);

        backButton = (ImageButton) findViewById(R.id.ib_back_button);
        btnEnterCardPack = (ImageView) findViewById(R.id.btn_enter_cardbag);
        progressText = (TextView) findViewById(R.id.progress_text);

        mainView = (LinearLayout) findViewById(R.id.main_view);
        progressBar = (ProgressBar) findViewById(R.id.myprogress);

        jihuiLayout = (LinearLayout) findViewById(R.id.jihui_ll);
        jihuiText = (TextView) findViewById(R.id.jihui_text);
        enterButton = (ImageView) findViewById(R.id.enter_btn);

        upButton = (ImageView) findViewById(R.id.btn_up);
        downButton = (TextView) findViewById(R.id.btn_down);

        shakeView = (ImageView) findViewById(R.id.shake_view);
        tishiView = (ImageView) findViewById(R.id.tishi_view);

        infoView = (RelativeLayout) findViewById(R.id.info_view);
        toumingView = (RelativeLayout) findViewById(R.id.touming_view);

        redbagOverView = (RelativeLayout) findViewById(R.id.redbag_over);
        redbagNormalView = (RelativeLayout) findViewById(R.id.redbag_normal);
        redbagOpenView = (RelativeLayout) findViewById(R.id.redbag_open);

        againButton = (ImageView) findViewById(R.id.again_btn);

        shakeManager = new ShakeManager(this);
        soundPool = new PlaySoundPool(this);
        // The second arguments 1 and 2 are the ids later passed to play: 1 on each shake and 2
        // when the bar fills.
        soundPool.loadSfx(R.raw.shakevoice, 1);
        soundPool.loadSfx(R.raw.musicwin, 2);

        // 以下的代码是为了让背景充满屏幕
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;

        // Example: on a display 1920 pixels high, both pages get height 1870, since the same
        // LayoutParams object is given to mainView and infoView.
        h = h - 50;

        // 得到一个屏幕高度
        ViewGroup.LayoutParams lp = mainView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = h;
        mainView.setLayoutParams(lp);
        infoView.setLayoutParams(lp);
    }

    /**
     * On the first run, tracked by the isFirstShake preference, a hint animation plays and the
     * game starts only when it ends; later runs start at once. Both paths install the same shake
     * handling.
     */
    private void initShakeAndListeners() {
        clickListener = new ClickListener();
        // The flag is cleared before the hint plays, so the hint shows only once even if the
        // screen closes during the animation.
        if (SharePrefs.get(this, "isFirstShake", true)) {
            SharePrefs.set(this, "isFirstShake", false);
            // 显示提示
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.mouse_alpha);
            mAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 开始摇动
                    startShaking();

                    shakeAnimation = AnimationUtils.loadAnimation(ShakeActivity.this, R.anim.shake_translate);

                    tishiView.setVisibility(View.GONE);

                    ShakeDetector.create(ShakeActivity.this, new OnShakeListener() {

                        @Override
                        public void OnShake() {
                            // A shake counts only while shaking is enabled and the scroll view
                            // reports its top page. Example: from a reset, five quick shakes give
                            // progress 100 and secondary 101, minus any timer decay in between.
                            if (!shakeEnabled) return;
                            if (scrollView.getIsTop()) {// 只有在第一个页面才能摇

                                soundPool.play(1, 0);

                                shakeView.startAnimation(shakeAnimation);

                                progress = progress + 20;
                                secondaryProgress = secondaryProgress + 20;
                                progressBar.setProgress(progress);
                                progressBar.setSecondaryProgress(secondaryProgress);
                                // 应该没有振动效果

                            }
                        }
                    });

                }
            });
            tishiView.startAnimation(mAnimation);
        } else {
            // 开始摇动
            startShaking();

            shakeAnimation = AnimationUtils.loadAnimation(ShakeActivity.this, R.anim.shake_translate);

            tishiView.setVisibility(View.GONE);

            ShakeDetector.create(ShakeActivity.this, new OnShakeListener() {

                @Override
                public void OnShake() {
                    // Same rule as the first-run listener: +20 to both bar values per accepted
                    // shake, with the shake sound and animation.
                    if (!shakeEnabled) return;
                    if (scrollView.getIsTop()) {// 只有在第一个页面才能摇

                        soundPool.play(1, 0);

                        shakeView.startAnimation(shakeAnimation);

                        progress = progress + 20;
                        secondaryProgress = secondaryProgress + 20;
                        progressBar.setProgress(progress);
                        progressBar.setSecondaryProgress(secondaryProgress);
                        // 应该没有振动效果

                    }

                }
            });
        }

        redbagNormalView.setOnClickListener(clickListener);
        againButton.setOnClickListener(clickListener);
        downButton.setOnClickListener(clickListener);
        upButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        enterButton.setOnClickListener(clickListener);
        redbagOverView.setOnClickListener(clickListener);
        btnEnterCardPack.setOnClickListener(clickListener);

        loadingDialog.setOnClickListener(clickListener);

        // The unopened red bag starts untappable; requestRedBag enables it.
        redbagNormalView.setClickable(false);
        loadingDialog.setClickable(true);

    }

    /**
     * 查看卡包
     */
    private void openCardBag() {
        // Sends the ticket update broadcast, then opens the card pack tab of MainTabActivity.
        // CLEAR_TOP drops activities above an existing MainTabActivity, and finish closes this
        // screen without the result that onBackPressed sets.
        sendTicketUpdateBroadcast();
        Intent intent = new Intent(ShakeActivity.this, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", "tab_cardpack");
        startActivity(intent);
        finish();
    }

    /**
     * 上一页
     */
    private void showUpPage() {
        // Here selectView(1) is the shaking page; it turns shaking back on and makes the card-pack
        // buttons clickable.
        scrollView.selectView(1);
        setButtonsClickable(false);
        shakeEnabled = true;
    }

    /**
     * 下一页
     */
    private void showDownPage() {
        // Here selectView(0) is the info page; shaking and the card-pack buttons are disabled
        // there.
        scrollView.selectView(0);
        setButtonsClickable(true);
        shakeEnabled = false;
    }

    /**
     * 开始摇动函数
     */
    public void startShaking() {
        // With no plays left, the used-up overlay is shown through the handler instead of starting
        // a round.
        if (remainingShakes < 1) {
            messageHandler.sendEmptyMessage(MSG_NO_CHANCE);
        } else {
            scrollView.closeTouch(false);
            showRemainingChances(remainingShakes);
            jihuiText.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            enterButton.setClickable(true);
            // Starts the decay timer after one second; the runnable then reposts itself every 500
            // ms while progressRunning is true.
            progressHandler.postDelayed(progressRunnable, 1000);
            progressText.setText("0%");
            Toast.makeText(this, "开始摇起来", Toast.LENGTH_SHORT).show();
            // Resets both values to the floor the timer keeps: progress 0 and secondaryProgress 1.
            progress = 0;
            secondaryProgress = 1;
            toumingView.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            shakeEnabled = true;
            // Must be true by the time the delayed runnable first runs, or that tick returns
            // without reposting and the timer stops.
            progressRunning = true;
            downButton.setClickable(true);
            upButton.setClickable(true);
        }
    }

    /**
     * 显示剩余次数
     */
    public void showRemainingChances(int remainingShakes) {

        // Example: 3 gives "您还可以摇3次", and indexes 5 and 6 passed to StringUtils.setTextColor
        // bracket the count digit for a one-digit count.
        if (remainingShakes > 0) {
            jihuiText.setText("您还可以摇" + remainingShakes + "次");
            StringUtils.setTextColor(jihuiText, 5, 6, R.color.count_yellow);
        } else {
            jihuiText.setText("您的机会用完了");
            StringUtils.setTextColor(jihuiText, 0, jihuiText.getText().toString().length(),
                    R.color.jihui_flip_color);
        }
    }

    /**
     * 红包就绪状态
     */
    public void showReadyState() {
        // Ready overlay: only the unopened red bag shows over the translucent cover, and the page
        // and enter buttons are locked while the draw runs.
        downButton.setClickable(false);
        upButton.setClickable(false);
        enterButton.setClickable(false);

        redbagOverView.setVisibility(View.GONE);
        redbagNormalView.setVisibility(View.VISIBLE);
        redbagOpenView.setVisibility(View.GONE);
        toumingView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示红包已拆
     */
    public void showOpenedRedBag() {
        // Locks scrolling and the bag's tap, so the result stays on screen until the user enters
        // the card pack or plays again.
        scrollView.closeTouch(true);
        redbagNormalView.setClickable(false);

        redbagOverView.setVisibility(View.GONE);
        redbagNormalView.setVisibility(View.GONE);
        redbagOpenView.setVisibility(View.VISIBLE);
        toumingView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示红包摇完
     */
    public void showRedBagOver() {
        // Disables shaking; tapping this overlay returns through onBackPressed.
        shakeEnabled = false;

        redbagOverView.setVisibility(View.VISIBLE);
        redbagNormalView.setVisibility(View.GONE);
        redbagOpenView.setVisibility(View.GONE);
        toumingView.setVisibility(View.VISIBLE);
    }

    public void hideRedBagViews() {
        // Clears every overlay but keeps shaking off, so the user can only move on through the
        // enter button or leave.
        shakeEnabled = false;
        enterButton.setClickable(true);
        redbagOverView.setVisibility(View.GONE);
        redbagNormalView.setVisibility(View.GONE);
        redbagOpenView.setVisibility(View.GONE);
        toumingView.setVisibility(View.GONE);
    }

    public void sendTicketUpdateBroadcast() {
        // Sends a broadcast with the action com.zalnetia.weile.Update_TicketState and no extras,
        // before the card pack opens.
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.zalnetia.weile.Update_TicketState");
        sendBroadcast(updateIntent);
    }

    /**
     * Returns the entity, with its limit set to remainingShakes, under result code 951. If the
     * screen was launched from a game change, it also stores the ids and the limit in the
     * GAME_CHANGE_WEILE preferences with changegame set to true. Both happen before
     * super.onBackPressed finishes, which is what lets the result reach the caller.
     */
    @Override
    public void onBackPressed() {
        
        Intent intent = new Intent(this, LeShopDetailActivity.class);
        Bundle bundle = new Bundle();
        if (gameEntity != null) gameEntity.setGameNumLimit(remainingShakes);
        bundle.putSerializable("marketGameEntity", gameEntity);
        intent.putExtras(bundle);
        setResult(951, intent);

        if(fromChangeGame && gameEntity != null){
            SharedPreferences preference = WeiLeApplication.context.getSharedPreferences("GAME_CHANGE_WEILE", Context.MODE_PRIVATE);
            Editor et = preference.edit();
            et.putBoolean("changegame", true);
            et.putInt("MarketingPluginIdB", gameEntity.getMarketingPluginId());
            et.putInt("MerchantMarketingIdB", gameEntity.getMerchantMarketingId());
            et.putInt("GameNumLimitB", gameEntity.getGameNumLimit());
            // commit writes synchronously, so the values are stored before the activity finishes.
            et.commit();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);

        Intent intent = this.getIntent();
        // The entity may be absent; then remainingShakes is 0 and startShaking goes straight to
        // the used-up overlay.
        gameEntity = (MarketGameEntity) intent.getSerializableExtra("marketGameEntity");

        fromChangeGame = intent.getBooleanExtra("from", false);
        if (gameEntity != null) {
            remainingShakes = Integer.valueOf(gameEntity.getGameNumLimit());
            
        } else
            remainingShakes = 0;

        // Views must be bound first, because initShakeAndListeners may start the game and touch
        // them at once.
        initViews();

        initShakeAndListeners();
    }

    /**
     * Controls whether progressRunnable keeps reposting and acting; set in startShaking and
     * cleared when the bar fills.
     */
    private boolean progressRunning = false;
    private final Handler progressHandler = new Handler();
    private final Runnable progressRunnable = new Runnable() {
        public void run() {

            // Each tick reposts itself first, then either finishes the round or decays. Example:
            // with no shakes, a bar at 60 reaches 0 after 60 ticks, which is 30 seconds.
            if (progressRunning) {
                progressHandler.postDelayed(this, 500);// 设置单位时间

                // Reads the bar's own value, not the field. On reaching 100 it vibrates, plays
                // sound 2, disables shaking, starts the red bag request and clears
                // progressRunning, so the tick already posted does nothing and the timer stops.
                if (progressBar.getProgress() >= 100) {

                    shakeManager.vibrator();

                    soundPool.play(2, 0);

                    progressText.setText("100%");
                    shakeEnabled = false;
                    requestRedBag(String.valueOf(gameEntity.getMerchantMarketingId()));
                    progressRunning = false;
                    // Releases the vibration helper; onDestroy calls recycle again.
                    shakeManager.recycle();
                } else {
                    // 更新进度条
                    if (progress > 0) {
                        progress--;
                        progressBar.setProgress(progress);
                        progressText.setText(progress + "%");
                    }

                    if (secondaryProgress > 1) {
                        secondaryProgress--;
                        progressBar.setSecondaryProgress(secondaryProgress);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {

        // Removes any pending tick before releasing the detector, the vibration helper and the
        // sound pool that the runnable and listeners use.
        progressHandler.removeCallbacks(progressRunnable);
        ShakeDetector.destroy();
        shakeManager.recycle();
        soundPool.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detection stops in onPause and onStop and restarts in onResume, so shakes count only
        // while the screen is in the foreground.
        ShakeDetector.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShakeDetector.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShakeDetector.stop();
    }
}
