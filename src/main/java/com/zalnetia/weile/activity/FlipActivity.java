/*
 * Runs a three-card flip game: onCreate reads a serialized MarketGameEntity and its play limit
 * from the launching Intent, binds and sizes the views, then shakes the side cards so the player
 * can pick one. A card tap stores the view in currentCard and posts a join request. The network
 * callbacks only post messages to messageHandler, which counts down remainingChances and writes
 * the won coupon name under the tapped card and other names under the rest, or shows a retry
 * prompt. "Again" starts a new round until fewer than one chance is left, when a game-over card
 * appears; back returns the updated entity to the caller and, when the "from" extra was set,
 * stores its ids and count in preferences.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.LoadingDialog;
import com.zalnetia.weile.view.ShakeScrollView;

import org.json.JSONException;

/**
 * 翻牌
 */
public class FlipActivity extends Activity {

    /**
     * Message codes for messageHandler; MSG_SHOW_RESULT, MSG_ERROR and the server-side
     * MSG_LOAD_FAILED carry a String in obj, while MSG_LOADING, MSG_FLIP_END, MSG_SHAKE and the
     * network-failure MSG_LOAD_FAILED are sent empty.
     */
    private final int MSG_SHOW_RESULT = 1; // 结果消息
    private final int MSG_LOAD_FAILED = 2; // 加载失败
    private final int MSG_FLIP_END = 3; // 翻牌次数用完
    private final int MSG_LOADING = 4; // 正在加载
    private final int MSG_SHAKE = 5; // 晃动
    private final int MSG_ERROR = 6;

    private ImageButton backButton; // 返回按钮
    private ImageView card1Image, card2Image, card3Image;// 卡片
    private TextView topText1, topText2, topText3; // 顶部文字
    private TextView valueText1, valueText2, valueText3; // 奖品名称
    private LinearLayout textLayout1, textLayout2, textLayout3; // 奖品名称布局
    private LinearLayout downLayout; // 展开介绍按钮
    private ImageView upButton, againButton; // 返回顶部、再来一次按钮
    private TextView chanceText; // 机会次数
    private LinearLayout againLayout; // 翻完牌之后出现的布局
    private RelativeLayout overLayout; // 游戏结束布局
    private ImageView cardBagButton; // 卡包按钮
    private ShakeScrollView shakeScrollView; // 自定义ScrollView
    private RelativeLayout infoView, cardView, mainView; // 介绍、卡片、主体布局
    private ImageView mouseImage; // 鼠标
    private ImageView topBgImage; // 顶部背景图片
    private LoadingDialog loadingDialog; // 自定义加载提示Dialog
    /**
     * Set by CardClickListener before the request goes out; showResult and flipToBack both switch
     * on its id and animate it, so they depend on a card having been tapped first.
     */
    private View currentCard; // 点击的卡片

    /**
     * True from MSG_LOADING until a failed load or the next shake; setButtonsEnabled reads it so
     * the retry area cannot be tapped while a request is pending.
     */
    private boolean loading = false; // 是否正在加载
    /**
     * Reset to true by resetRound; flipToBack's animation end swaps the images to the back and
     * shows the texts only while it is true, then clears it.
     */
    private boolean cardsFaceUp = true; // 是否是卡片正面朝上
    private String[] allowedCodes = new String[] {"55", "99", "100"};
    /**
     * Seeded from the entity's game limit in onCreate, decremented only on MSG_SHOW_RESULT, and
     * written back into the entity in onBackPressed.
     */
    private int remainingChances = 0; // 剩余可用次数

    private MarketGameEntity marketGameEntity; // 传入的游戏信息

    private ButtonClickListener clickListener; // 相关按钮监听

    float flipOffset = 0;
    boolean flipEnabled = true;
    /**
     * Read from the "from" Intent extra; only when true does onBackPressed write the game data to
     * preferences.
     */
    private boolean fromIntent = false; // 返回时是否缓存游戏数据

    /**
     * 根据券码显示结果
     *
     * @param couponId 服务器返回的券码
     */
    private void showResult(String couponId) {
        // Walk the coupons: the one matching couponId fills text1, the first non-match fills
        // text2, and each later non-match overwrites text3. Example: coupons A, B, C with couponId
        // "B" gives text1=B, text2=A, text3=C; with A, B, C, D and "A" text3 ends as D. If nothing
        // matches, text1 stays null.
        String text1 = null;
        String text2 = null;
        String text3 = null;
        for (MarketGameEntity.Coupons coupons : marketGameEntity.getCoupons()) {
            // 获取中奖奖项名称
            if (coupons.getCouponId().equals(couponId)) {
                text1 = coupons.getName();
            } else if (text2 == null) {
                text2 = coupons.getName();
            } else {
                text3 = coupons.getName();
            }
        }

        // Called after the handler has already decremented, so with a limit of 3 the first win
        // shows "您还有2次".
        showRemainingChances(remainingChances); // 显示剩余次数

        // 显示中奖奖项名称
        switch (currentCard.getId()) {
            case R.id.imgView1:
                valueText1.setText(text1);
                if (text2 != null && text3 != null) {
                    valueText2.setText(text2);
                    valueText3.setText(text3);
                } else if (text2 != null) {
                    valueText2.setText(text2);
                    valueText3.setText(text2);
                } else {
                    valueText2.setText(text1);
                    valueText3.setText(text1);
                }
                break;
            case R.id.imgView2:
                valueText2.setText(text1);
                if (text2 != null && text3 != null) {
                    valueText1.setText(text2);
                    valueText3.setText(text3);
                } else if (text2 != null) {
                    valueText1.setText(text2);
                    valueText3.setText(text2);
                } else {
                    valueText1.setText(text1);
                    valueText3.setText(text1);
                }
                break;
            case R.id.imgView3:
                valueText3.setText(text1);
                if (text2 != null && text3 != null) {
                    valueText1.setText(text2);
                    valueText2.setText(text3);
                } else if (text2 != null) {
                    valueText1.setText(text2);
                    valueText2.setText(text2);
                } else {
                    valueText1.setText(text1);
                    valueText2.setText(text1);
                }

                break;
        }
        // 卡片翻回背面
        flipToBack();
        // 中奖后显示再来一次按钮
        againLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新状态
     * 重新翻牌条件是用户还有翻牌次数
     *
     * @param isLastClosed 是否延迟执行晃动
     */
    private void resetRound(boolean isLastClosed) {
        // Zero or a negative count posts MSG_FLIP_END instead of calling showGameOver directly;
        // otherwise the cards are unlocked, restored to the front image with animations cleared,
        // and cardsFaceUp is reset so the next flipToBack swaps the images again.
        if (remainingChances < 1) { // 翻牌次数用完了
            messageHandler.sendEmptyMessage(MSG_FLIP_END);
        } else {
            hideTexts(); // 隐藏值布局

            card1Image.setClickable(true);
            card2Image.setClickable(true);
            card3Image.setClickable(true);
            resetCardImages(); // 改变卡片背景
            cardsFaceUp = true; // 正面朝上

            // true only from the first-launch hint's animation end, where the shake is posted
            // through the handler 500 ms later instead of running at once.
            if (isLastClosed) {
                // 延迟执行晃动操作
                messageHandler.sendEmptyMessageDelayed(MSG_SHAKE, 500);
            } else {
                playShakeAnimation(); // 不延迟执行
            }

        }
    }

    /**
     * 请求中奖结果
     *
     * @param marketingId 活动id
     */
    private void requestPrize(String marketingId) {

        // Posted before the request so the handler shows the loading dialog and disables the again
        // button before any callback can arrive; messages are handled in the order they were
        // posted.
        messageHandler.sendEmptyMessage(MSG_LOADING); // 请求中

        try {
            HttpClient2.request(ServiceUrl.getJoinMarketingUrl(),
                    ApiRequestBuilder.buildMerchantMarketingRequest(marketingId), new HttpCallbacks2.ResponseCallback() {

                        // One Message per request, shared by the callbacks; each path that calls
                        // sendMessage sets what and obj before sending.
                        Message message = new Message();

                        @Override
                        public void onFailure(int errorNO, Object errorMsg) {
                            // Only an empty MSG_LOAD_FAILED is sent here, so the handler sees a
                            // null obj, shows no toast and only sets the retry text.
                            message.obj = errorNO;
                            messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }

                        @Override
                        public void onSuccess(Object object) {

                            YDHData ydhData = (YDHData) object;
                            // Result code 0 passes the data string as the coupon id to
                            // MSG_SHOW_RESULT; code 4004 sends the server text as MSG_ERROR, and
                            // any other code sends it as MSG_LOAD_FAILED with the retry prompt.
                            if (ydhData.getResultCode() == 0) {
                                try {
                                    String couponId = ydhData.getData();
                                    message.obj = couponId;
                                    message.what = MSG_SHOW_RESULT;
                                    messageHandler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (ydhData.getResultCode() == 4004) {
                                message.obj = ydhData.getMsg();
                                message.what = MSG_ERROR;
                                messageHandler.sendMessage(message); // 自定义状态码，直接提示
                            } else {
                                message.obj = ydhData.getMsg();
                                message.what = MSG_LOAD_FAILED;
                                messageHandler.sendMessage(message); // 自定义状态码，直接提示
                            }

                        }
                    });
        } catch (JSONException e) {
            // A failure to build the request body is only printed; no message is posted to the
            // handler.
            e.printStackTrace();
        }

    }

    /**
     * 设置 按钮是否可点击
     *
     * @param isInfo 是否处于游戏介绍页面
     */
    private void setButtonsEnabled(boolean isInfo) {
        // isInfo true (details panel shown) disables the card-bag button and the retry area; false
        // enables the card bag and enables retry only when no request is loading.
        cardBagButton.setClickable(!isInfo);
        loadingDialog.setClickable(!isInfo && !loading);
    }

    /**
     * 绑定控件id
     */
    private void bindViews() {
        shakeScrollView = (ShakeScrollView) findViewById(R.id.shake_scrollview);
        loadingDialog = (LoadingDialog) findViewById(R.id.loadingDialog);
        cardBagButton = (ImageView) findViewById(R.id.btn_enter_cardbag);
        topBgImage = (ImageView) findViewById(R.id.image_bg_top);
        backButton = (ImageButton) findViewById(R.id.ib_back_button);
        card1Image = (ImageView) findViewById(R.id.imgView1);
        card2Image = (ImageView) findViewById(R.id.imgView2);
        card3Image = (ImageView) findViewById(R.id.imgView3);
        topText1 = (TextView) findViewById(R.id.top_text1);
        topText2 = (TextView) findViewById(R.id.top_text2);
        topText3 = (TextView) findViewById(R.id.top_text3);
        valueText1 = (TextView) findViewById(R.id.value_text1);
        valueText2 = (TextView) findViewById(R.id.value_text2);
        valueText3 = (TextView) findViewById(R.id.value_text3);
        textLayout1 = (LinearLayout) findViewById(R.id.ll_text1);
        textLayout2 = (LinearLayout) findViewById(R.id.ll_text2);
        textLayout3 = (LinearLayout) findViewById(R.id.ll_text3);
        downLayout = (LinearLayout) findViewById(R.id.btn_down);
        upButton = (ImageView) findViewById(R.id.btn_up);
        againButton = (ImageView) findViewById(R.id.btn_agin);
        chanceText = (TextView) findViewById(R.id.jihui_text);
        againLayout = (LinearLayout) findViewById(R.id.btn_ll_agin);
        infoView = (RelativeLayout) findViewById(R.id.info_view);
        cardView = (RelativeLayout) findViewById(R.id.card_view);
        mainView = (RelativeLayout) findViewById(R.id.main_view);
        mouseImage = (ImageView) findViewById(R.id.mouse);
        overLayout = (RelativeLayout) findViewById(R.id.over_rl);

        // 动态控制Layout的大小
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;

        // 卡片显示部分高度为屏幕高度的1/3
        ViewGroup.LayoutParams mLayoutParams = cardView.getLayoutParams();
        mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = screenHeight / 3;
        cardView.setLayoutParams(mLayoutParams);

        // 高度为屏幕高度减50
        ViewGroup.LayoutParams layoutParams2 = mainView.getLayoutParams();
        layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams2.height = screenHeight - 50;
        mainView.setLayoutParams(layoutParams2);
        // The same LayoutParams instance is assigned to both mainView and infoView, so both share
        // the height set above.
        infoView.setLayoutParams(layoutParams2);
    }

    /**
     * 注册监听
     */
    private void initListeners() {
        // One ButtonClickListener handles every non-card button by view id, while each card gets
        // its own CardClickListener with identical behavior.
        clickListener = new ButtonClickListener();

        card1Image.setOnClickListener(new CardClickListener());
        card2Image.setOnClickListener(new CardClickListener());
        card3Image.setOnClickListener(new CardClickListener());
        againButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        downLayout.setOnClickListener(clickListener);
        upButton.setOnClickListener(clickListener);
        cardBagButton.setOnClickListener(clickListener);
        loadingDialog.setOnClickListener(clickListener);

        showRemainingChances(remainingChances); // 显示剩余次数

        // The retry area starts unclickable and becomes clickable only after MSG_LOAD_FAILED.
        loadingDialog.setClickable(false);

        // The preference flag is cleared as soon as it is read, so the mouse hint plays only on
        // the first launch ever; the round, and its 500 ms delayed shake, starts only when that
        // fade ends.
        boolean isFirstFlip = SharePrefs.get(this, "isFirstFlip", true); // 判断是不是第一次点翻牌
        if (isFirstFlip) {
            // 第一次进入
            SharePrefs.set(FlipActivity.this, "isFirstFlip", false); // 不是第一次点翻牌
            Animation fade = AnimationUtils.loadAnimation(this, R.anim.mouse_alpha);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mouseImage.setVisibility(View.GONE); // 动画结束后隐藏鼠标
                    resetRound(true); // 开始晃动
                }
            });
            mouseImage.startAnimation(fade); // 播放鼠标动画
        } else {
            // 第n次进入
            mouseImage.setVisibility(View.GONE); // 隐藏鼠标
            resetRound(false); // 开始晃动
        }

    }

    /**
     * 显示次数用完提示页面
     */
    private void showGameOver() {
        // The middle card shows the reminder image and scales; the cards, again button and retry
        // area are locked immediately, while the overlay appears only when the scale ends.
        card2Image.setImageResource(R.drawable.icon_flip_remind);
        final Animation scale = AnimationUtils.loadAnimation(this, R.anim.flip_scale);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overLayout.setVisibility(View.VISIBLE); // 最后显示的游戏结束提示布局，整个游戏不可点击

                // 点击就退出当前activity
                overLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving through onBackPressed makes the ended game still return its
                        // result and cache its data.
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        card2Image.startAnimation(scale);

        card1Image.setClickable(false);
        card2Image.setClickable(false);
        card3Image.setClickable(false);
        againButton.setClickable(false);
        loadingDialog.setClickable(false);
    }

    /**
     * 展开顶部翻牌区域
     */
    private void showCardPanel() {
        // Selects index 1 of the scroll view and passes false so the card-bag button becomes
        // clickable again.
        shakeScrollView.selectView(1);
        setButtonsEnabled(false);
    }

    /**
     * 展开底部活动详细信息
     */
    private void showInfoPanel() {
        // Selects index 0 of the scroll view and passes true, which disables the card-bag button
        // and retry area while details are shown.
        shakeScrollView.selectView(0);
        setButtonsEnabled(true);
    }

    /**
     * 改变卡片背景图片
     */
    public void resetCardImages() {
        card1Image.setImageResource(R.drawable.icon_flip_front);
        card2Image.setImageResource(R.drawable.icon_flip_front);
        card3Image.setImageResource(R.drawable.icon_flip_front);

        // Clearing animations drops any scale, fade or shake left from the previous round so the
        // cards start at rest.
        card1Image.clearAnimation();
        card2Image.clearAnimation();
        card3Image.clearAnimation();
    }

    /**
     * 显示剩余机会
     *
     * @param countNum 剩余次数
     */
    public void showRemainingChances(int countNum) {
        // A count of 2 shows "您还有2次"; zero or a negative count shows the used-up text.
        if (countNum > 0) {
            chanceText.setText("您还有" + countNum + "次");
        } else {
            chanceText.setText("您的机会用完了");
        }
    }

    /**
     * 翻到卡片背面层动画
     */
    protected void flipToBack() {

        // Two-stage flip: back_scale runs on the tapped card, and at its end the images switch to
        // the back (first time in the round only), the untapped cards fade in with back_alpha, the
        // texts appear, and the tapped card then runs front_scale.
        Animation backScale = AnimationUtils.loadAnimation(this, R.anim.back_scale);
        backScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 首次缩放到0并重新设置起始背景
                if (cardsFaceUp) {
                    card1Image.setImageResource(R.drawable.icon_flip_back);
                    card2Image.setImageResource(R.drawable.icon_flip_back);
                    card3Image.setImageResource(R.drawable.icon_flip_back);
                    // 未被选中的牌渐显
                    switch (currentCard.getId()) {
                        case R.id.imgView1:
                            card2Image.startAnimation(AnimationUtils.loadAnimation(FlipActivity.this,
                                    R.anim.back_alpha));
                            card3Image.startAnimation(AnimationUtils.loadAnimation(FlipActivity.this,
                                    R.anim.back_alpha));
                            break;
                        case R.id.imgView2:
                            card1Image.startAnimation(AnimationUtils.loadAnimation(FlipActivity.this,
                                    R.anim.back_alpha));
                            card3Image.startAnimation(AnimationUtils.loadAnimation(FlipActivity.this, R.anim
                                    .back_alpha));
                            break;
                        case R.id.imgView3:
                            card2Image.startAnimation(AnimationUtils.loadAnimation(FlipActivity.this,
                                    R.anim.back_alpha));
                            card1Image.startAnimation(AnimationUtils.loadAnimation(FlipActivity.this, R.anim
                                    .back_alpha));
                            break;
                    }

                    showTexts(); // 显示texts

                    cardsFaceUp = false;
                }
                // 被点击的放大到原始大小
                currentCard.startAnimation(AnimationUtils.loadAnimation(FlipActivity.this, R.anim
                        .front_scale));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 被点击的牌缩放到0
        currentCard.startAnimation(backScale);
        // 设置cardpanel不可点
        card1Image.setClickable(false);
        // Cards are locked and the again button unlocked as soon as the flip starts, not when it
        // ends.
        card2Image.setClickable(false);
        card3Image.setClickable(false);
        // 再来一次按钮可点
        againButton.setClickable(true);
    }

    /**
     * 显示text的所有层
     */
    public void showTexts() {
        topText1.setVisibility(View.VISIBLE);
        topText2.setVisibility(View.VISIBLE);
        topText3.setVisibility(View.VISIBLE);
        textLayout1.setVisibility(View.VISIBLE);
        textLayout2.setVisibility(View.VISIBLE);
        textLayout3.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏text所有层
     */
    public void hideTexts() {
        topText1.setVisibility(View.INVISIBLE);
        topText2.setVisibility(View.INVISIBLE);
        topText3.setVisibility(View.INVISIBLE);
        textLayout1.setVisibility(View.INVISIBLE);
        textLayout2.setVisibility(View.INVISIBLE);
        textLayout3.setVisibility(View.INVISIBLE);
    }

    /**
     * 发送通知Main刷新卡包的广播
     */
    public void sendTicketUpdateBroadcast() {
        // Sent as an implicit broadcast with this action only, so just receivers registered for it
        // react.
        Intent intent = new Intent();
        intent.setAction("com.zalnetia.weile.Update_TicketState");
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip);

        // 读取传入的游戏数据
        Intent intent = getIntent();
        // Without an entity the count stays 0, so the round set up in initListeners immediately
        // posts MSG_FLIP_END.
        marketGameEntity = (MarketGameEntity) intent.getSerializableExtra("marketGameEntity");
        fromIntent = intent.getBooleanExtra("from", false);

        if (marketGameEntity != null) {
            remainingChances = Integer.valueOf(marketGameEntity.getGameNumLimit());
        } else {
            remainingChances = 0; // 没有游戏数据时次数为0
        }

        // Order matters: bindViews must fill the view fields before initListeners uses them and
        // starts the first round.
        bindViews(); // 绑定控件Id
        initListeners(); // 给对应图片或按钮绑定监听
    }

    /**
     * 点击牌监听器
     */
    class CardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Taps act only while the scroll view reports the top position; all cards are locked
            // before the request to block double taps, and currentCard is set first because result
            // handling reads it.
            if (shakeScrollView.getIsTop()) {
                // 上部显示结果，下部为介绍
                card1Image.setClickable(false);
                card2Image.setClickable(false);
                card3Image.setClickable(false);
                currentCard = v;
                requestPrize(String.valueOf(marketGameEntity.getMerchantMarketingId()));
            }
        }
    }

    /**
     * 牌之外的其他按钮监听
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_back_button:
                    onBackPressed();
                    break;
                case R.id.loadingDialog: // 点击重新获取
                    // Retries with the same marketing id; currentCard still holds the card tapped
                    // before the failure.
                    requestPrize(String.valueOf(marketGameEntity.getMerchantMarketingId()));
                    break;
                case R.id.btn_enter_cardbag:
                    sendTicketUpdateBroadcast(); // 发送刷新卡包广播
                    // Opens the main tab screen on the card-pack tab with CLEAR_TOP and finishes;
                    // onBackPressed is not called on this path, so no result is set and no game
                    // data is cached.
                    Intent intent = new Intent(FlipActivity.this, MainTabActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tab", "tab_cardpack");
                    startActivity(intent);
                    finish();
                    break;
                case R.id.btn_agin: // 再来一次
                    // resetRound decides between a new round and game over from the count already
                    // decremented by MSG_SHOW_RESULT.
                    resetRound(false);// 不延迟开始晃动
                    break;
                case R.id.btn_down: // 展开介绍
                    showInfoPanel();
                    break;
                case R.id.btn_up:
                    showCardPanel();
                    break;
            }
        }
    }

    /**
     * handle消息处理
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_RESULT:
                    // Only a successful result consumes a chance; failures and MSG_ERROR leave the
                    // count unchanged.
                    remainingChances--;

                    loadingDialog.closeDialog(true);
                    loadingDialog.setVisibility(View.GONE);
                    showResult(msg.obj.toString());
                    break;

                case MSG_LOAD_FAILED:
                    // Clears loading, turns the dialog into a tap-to-retry prompt, and shows a
                    // toast only when the message carried non-empty text.
                    loading = false;
                    loadingDialog.setLoadText("获取失败，点我重试");
                    loadingDialog.setClickable(true);

                    /** 异常处理消息提示 */
                    String errorMsg = (String) msg.obj;
                    if (StringUtils.isNoEmpty(errorMsg)) {
                        Toast.makeText(FlipActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_ERROR:
                    // Closes the dialog and shows the server text; unlike MSG_LOAD_FAILED no retry
                    // prompt is set.
                    loadingDialog.closeDialog(true);

                    /** 异常处理消息提示 */
                    String text = (String) msg.obj;
                    if (StringUtils.isNoEmpty(text)) {
                        Toast.makeText(FlipActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_FLIP_END: // 结束
                    loadingDialog.setVisibility(View.GONE);
                    showGameOver();
                    break;
                case MSG_LOADING: // 开始加载奖品
                    // Loading state: the dialog shows its text in white at size 18, and both the
                    // retry area and the again button are locked until the request ends.
                    loading = true;
                    loadingDialog.setVisibility(View.VISIBLE);
                    loadingDialog.setLoadText("奖品加载中哦...", R.color.white);
                    loadingDialog.setLoadTextSize(18);
                    loadingDialog.showDialog();
                    loadingDialog.setClickable(false);
                    againButton.setClickable(false);
                    break;
                case MSG_SHAKE:
                    // Posted with a 500 ms delay by resetRound(true).
                    playShakeAnimation();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 左右晃动两侧的牌并使所有牌可点击
     */
    public void playShakeAnimation() {
        // Clearing loading here marks the end of any previous request as a round begins.
        loading = false;

        // With CycleInterpolator(1) the offset follows one full sine cycle over 1000 ms, so card1
        // swings up to 400 px left, then right, and returns to its place; card3 does the mirror
        // image and card2 stays still.
        TranslateAnimation mAnimation = new TranslateAnimation(0, -400, 0, 0); // 左滑动画
        mAnimation.setDuration(1000);
        mAnimation.setInterpolator(new CycleInterpolator(1));
        TranslateAnimation mAnimation1 = new TranslateAnimation(0, 400, 0, 0); // 右滑动画
        mAnimation1.setDuration(1000);
        mAnimation1.setInterpolator(new CycleInterpolator(1));

        card1Image.startAnimation(mAnimation);
        card3Image.startAnimation(mAnimation1);

        card1Image.setClickable(true);
        card2Image.setClickable(true);
        card3Image.setClickable(true);
    }

    /**
     * 重写返回键，返回当前剩余次数
     */
    @Override
    public void onBackPressed() {
        // The remaining count is written back into the entity and returned with result code 951,
        // so the result must be set before super.onBackPressed finishes the activity.
        Intent intent = new Intent(this, LeShopDetailActivity.class);
        Bundle bundle = new Bundle();

        if (marketGameEntity != null) {
            marketGameEntity.setGameNumLimit(remainingChances);
        }

        bundle.putSerializable("marketGameEntity", marketGameEntity);
        intent.putExtras(bundle);
        setResult(951, intent);


        // When the "from" flag was set, the marketing plugin id, merchant marketing id and
        // remaining count are stored with a changegame flag; commit writes them synchronously
        // before the activity closes.
        if (fromIntent && marketGameEntity != null) {
            // 返回时将游戏数据缓存下来
            SharedPreferences sharepref = WeiLeApplication.instance.getSharedPreferences("GAME_CHANGE_WEILE", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharepref.edit();

            editor.putBoolean("changegame", true); // 缓存游戏数据标志位
            editor.putInt("MarketingPluginIdB", marketGameEntity.getMarketingPluginId());
            editor.putInt("MerchantMarketingIdB", marketGameEntity.getMerchantMarketingId());
            editor.putInt("GameNumLimitB", marketGameEntity.getGameNumLimit());
            editor.commit();
        }

        super.onBackPressed();

    }

    /**
     * 结束界面
     */
    @Override
    protected void onDestroy() {
        // No cleanup beyond the superclass; any messages still queued or delayed on
        // messageHandler, such as a pending MSG_SHAKE, are not removed here.
        super.onDestroy();
    }
}
