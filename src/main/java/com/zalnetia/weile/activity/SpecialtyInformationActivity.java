/*
 * Shows the detail page of one specialty goods item whose id comes in the launch intent's type,
 * and lets the user collect it, share it, contact the seller, add it to the cart or buy it.
 * onCreate finds the views and then starts two loads at once. loadCachedDetail reads a saved copy
 * on a background thread, while loadDetail requests the server copy and writes it back to the
 * cache. Each path stores its parsed result in detailEntity and posts a code to uiHandler, which
 * runs on the main thread and calls fillDetail to bind every view. Collect and cart results and
 * load errors also come back through uiHandler, and a cart add plays a flying-image animation on
 * an overlay layer placed over the whole window.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ParamAdapter;
import com.zalnetia.weile.activity.specialty.SpecialtyApi;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.entity.SpecialtyInformationEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.HideUserName;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.MyAutoView;
import com.zalnetia.weile.view.MyScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 特产详情
 */

@SuppressWarnings("deprecation")
public class SpecialtyInformationActivity extends BaseActivity implements
        View.OnClickListener, MyAutoView.TouchEventsCallback {

    private LinearLayout optimizationLayout;
    private RelativeLayout moreCommentLayout;
    private ImageView sellerOnlineIcon;
    private RelativeLayout sellerOnlineLayout;
    private RelativeLayout enterStoreLayout;
    private ImageView cartImage;
    private MyAutoView imageBanner;
    private TextView cartCountView;
    private RelativeLayout phoneLayout;
    private TextView sellerNameView;
    private TextView sellerAddressView;
    private ImageView parametersArrow;
    private ImageView commentArrow;
    private LoadDataView loadView;
    private MyScrollView scrollView;
    private RelativeLayout cartLayout;
    private LinearLayout buyLayout;
    private LoginCustomDialog loginDialog;
    /**
     * Goods id read from the intent type. It is the request body key, the cache key and the
     * collection key, and onNewIntent may replace it.
     */
    private String specialId;
    /**
     * Snapshot of the banner image taken on the first cart add. Every later fly-to-cart animation
     * reuses it, so the flying image stays the same even after the banner has rolled.
     */
    private BitmapDrawable pageDrawable;

    /**
     * Set to this activity in onCreate. It is used for resources and passed to the share and chat
     * helpers.
     */
    private Context appContext;
    private TextView goodsNameView;
    private TextView promiseView;
    private TextView priceView;
    private TextView unitView;
    private TextView specialPriceView;
    private TextView monthSalesView;
    private TextView freightView;
    private TextView addressView;
    private TextView descView;
    private TextView remarksView;
    private TextView commentCountView;
    private TextView viewMoreView;
    private ImageView viewMoreIcon;
    private Button collectButton;
    private Button shareButton;
    private ImageButton backButton;
    private RelativeLayout buyButton;
    private View promiseContainer;
    private RelativeLayout addCartButton;
    private RelativeLayout graphicDetailLayout;
    private RelativeLayout parametersLayout;
    private ListView parametersList;
    private LinearLayout commentContainer;
    private LinearLayout commentLayout;
    private RelativeLayout commentListLayout;
    private ParamAdapter paramAdapter;
    /**
     * Public and static, so other code can ask this page to reload on its next onResume. initViews
     * and onResume clear it.
     */
    public static boolean needReload = false;
    /**
     * Current detail. It is written from the network callback and from the cache thread and read
     * on the UI thread. It stays null until the first successful parse, so most click cases check
     * it before use.
     */
    private SpecialtyInformationEntity detailEntity;
    private String fromShopCart;

    private boolean moveTaskFront = false;
    /**
     * Message codes from this class: 0 means detail ready from the first load or the cache, 1
     * means a collect toggle succeeded, 2 means detail could not be parsed, 3 means the detail
     * request failed, 4 means a reload
     * succeeded and 5 means a collect request failed. Codes 20 to 22 are never sent here; this
     * handler is passed to SpecialUrlUtils.AddGoodsCar.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent===="
                    + "msg" + ".what==" + msg.what);
            // Every code, errors included, first ends the progress dialog and makes the
            // add-to-cart button clickable again after the cart click disabled it.
            DialogUitl.dismissDialog();
            addCartButton.setClickable(true);
            switch (msg.what) {
                case 0: // 详情访问成功
                    if (detailEntity == null) {
                        showContent(false);
                    } else {
                        fillDetail();
                    }
                    break;
                case 1: // 收藏结果
                    // The server reply body is not read, and success of either addCollection or
                    // removeCollection sends this code. The local flag is flipped from whatever it
                    // held before the click, so a stored "0" becomes "1" and shows the pressed
                    // icon.
                    collectButton.setClickable(true);
                    if ("0".equalsIgnoreCase(detailEntity.getIsCollection())) {
                        detailEntity.setIsCollection("1");
                        collectButton
                                .setBackgroundResource(R.drawable.my_watch_list_pressing);
                        MyToast.showToast(SpecialtyInformationActivity.this,
                                "收藏成功");
                    } else if ("1".equalsIgnoreCase(detailEntity
                            .getIsCollection())) {
                        detailEntity.setIsCollection("0");
                        collectButton
                                .setBackgroundResource(R.drawable.my_watch_list_normal);
                        MyToast.showToast(SpecialtyInformationActivity.this,
                                "收藏已取消");
                    }
                    break;
                case 2: // 服务器异常
                case 3:
                    // The no-data state is shown only when nothing is on screen. If cached detail
                    // is already displayed, a failed parse or request leaves it in place.
                    if (detailEntity == null) {
                        loadView.show();
                        loadView.closed(LoadDataView.LoadResponse.NoData);
                        scrollView.setVisibility(View.GONE);
                        cartLayout.setVisibility(View.GONE);
                        buyLayout.setVisibility(View.GONE);
                    }
                    break;
                case 4: // 重新加载详情成功
                    if (detailEntity == null) {
                        showContent(false);
                    } else {
                        fillDetail();
                        if (!TextUtils.isEmpty(detailEntity.getIsCollection())
                                || "0".equals(detailEntity.getIsCollection())) {
                            // 添加收藏
                            addCollection();
                        }
                    }
                    break;

                case 5:

                    // A failed add or remove leaves the collection flag and icon as they were. It
                    // only lets the button be pressed again.
                    collectButton.setClickable(true);
                    break;

                case 20: {
                    // The flying image starts 50 px from the left and 50 dp from the top of the
                    // window. At density 2.0 that start point is (50, 100).
                    int[] loctionLocal = {50, dipToPx(SpecialtyInformationActivity.this, 50)};
                    // A snapshot already taken is reused. Otherwise the page the banner shows now
                    // is read through its drawing cache and kept in pageDrawable. If the cache is
                    // null, no animation plays, but the badge below is still raised.
                    if (pageDrawable != null) {
                        flyToCart(pageDrawable, loctionLocal);
                    } else {
                        if (imageBanner != null) {
                            ImageView bannerImage = imageBanner.getImageViewByPosition(imageBanner.getCurrentPage());
                            if (bannerImage != null) {
                                bannerImage.setDrawingCacheEnabled(true);
                                if (bannerImage.getDrawingCache() != null) {
                                    Bitmap bitmap = Bitmap.createBitmap(bannerImage.getDrawingCache());
                                    pageDrawable = new BitmapDrawable(getResources(), bitmap);
                                    flyToCart(pageDrawable, loctionLocal);
                                }
                            }
                        } else {
                            // Without a banner, a bundled drawable flies instead of a snapshot.
                            Drawable drawable = getResources().getDrawable(R.drawable.change_remind);
                            flyToCart(drawable, loctionLocal);
                        }
                    }
                    cartCountView.setVisibility(View.VISIBLE);
                    // The badge shows the stored count plus one. With CartNumber 3 saved under
                    // SpecialInfoData, it is set to 4, and a missing value counts as 0, giving 1.
                    SharedPreferences sharedPreferences = getSharedPreferences("SpecialInfoData", MODE_PRIVATE);
                    int num = sharedPreferences.getInt("CartNumber", 0);
                    SpecialUrlUtils.setCartNumber(SpecialtyInformationActivity.this,
                            cartCountView, true, num + 1);
                    break;
                }
                case 21:
                    MyToast.showToast(SpecialtyInformationActivity.this,
                            "网络异常，添加购车失败");

                    break;
                case 22:
                    // For this code, msg.obj must be a String or the cast throws; it is shown as
                    // the toast text.
                    String info = (String) msg.obj;
                    MyToast.showToast(SpecialtyInformationActivity.this, info);

                    break;
            }
            super.handleMessage(msg);
        }

    };

    /*
     * 覆盖层上正在进行的动画数量，开始一个动画时+1，结束一个动画时-1。
     */
    private int animatingCount = 0;
    /*
     * 覆盖层是否忙碌中。
     */
    private boolean overlayBusy = false;
    /**
     * Overlay created once in initViews and attached to the window decor view. Flying images are
     * added here, and all of them are removed together when the running animations finish.
     */
    private FrameLayout animationLayer;
    /**
     * Length in milliseconds shared by the rotate, scale and translate parts, so all three finish
     * together.
     */
    private int animDuration = 1000;
    /**
     * Main-thread handler that the animation listener uses to clear the overlay after the last
     * running flight ends, then marks the overlay free. Exceptions from removeAllViews are dropped
     * so the flag is still reset.
     */
    private Handler overlayHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        animationLayer.removeAllViews();
                    } catch (Exception e) {
                    }
                    overlayBusy = false;
            }
        }
    };

    /**
     * Sends the collect request for specialId. The result comes back to uiHandler as code 1 on
     * success or code 5 on failure, and the collect button stays unclickable until one of them
     * arrives.
     */
    private void addCollection() {
        try {
            HttpClient
                    .request(ServiceUrl.getGoodsCollectUrl(), ApiRequestBuilder.buildGoodsRequest(specialId),
                            new HttpCallbacks.ResponseCallback() {

                                @Override
                                public void onFailure(int code, String error) {
                                    uiHandler.sendEmptyMessage(5);
                                }

                                @Override
                                public void onSuccess(String data) {
                                    uiHandler.sendEmptyMessage(1);

                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as addCollection, but against the remove URL with a goods-id body, so uiHandler
     * handles both results the same way.
     */
    private void removeCollection() {
        try {
            HttpClient
                    .request(ServiceUrl.getRemoveCollectGoodsServiceUrl(), ApiRequestBuilder.buildGoodsIdRequest(specialId),
                            new HttpCallbacks.ResponseCallback() {

                                @Override
                                public void onFailure(int code, String error) {
                                    uiHandler.sendEmptyMessage(5);
                                }

                                @Override
                                public void onSuccess(String data) {
                                    uiHandler.sendEmptyMessage(1);

                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast. 90 dp at density 1.5 gives
     * 135.5, stored as 135, and 50 dp at density 2.0 gives 100.
     */
    private int dipToPx(Context context, float dip) {
        return (int) (dip * (context.getResources().getDisplayMetrics()).density + 0.5f);
    }

    /**
     * A transparent full-window FrameLayout is added to the decor view, so
     * the flying image can be drawn over any part of the page.
     */
    private FrameLayout createOverlayLayout() {
        ViewGroup decorView = (ViewGroup) this.getWindow()
                .getDecorView();
        FrameLayout overlay = new FrameLayout(this);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundResource(android.R.color.transparent);
        decorView.addView(overlay);
        return overlay;
    }

    private void initViews() {
        // Clears the reload flag so a value left over from an earlier page does not force a second
        // load on this page's first onResume.
        needReload = false;
        sellerOnlineIcon = (ImageView) findViewById(R.id.iv_seller_online_lab);
        commentLayout = (LinearLayout) findViewById(R.id.ly_show_comment);
        commentCountView = (TextView) findViewById(R.id.tv_commentCount);
        goodsNameView = (TextView) findViewById(R.id.tv_goods_name);
        promiseView = (TextView) findViewById(R.id.wei_le_promise);
        priceView = (TextView) findViewById(R.id.tv_price);
        unitView = (TextView) findViewById(R.id.tv_unit);
        specialPriceView = (TextView) findViewById(R.id.tv_special_price);
        monthSalesView = (TextView) findViewById(R.id.tv_sell_month_num);
        freightView = (TextView) findViewById(R.id.tv_my_freight);
        addressView = (TextView) findViewById(R.id.tv_address);
        descView = (TextView) findViewById(R.id.tv_desc);
        remarksView = (TextView) findViewById(R.id.tv_remarks);
        collectButton = (Button) findViewById(R.id.btn_special_collect);
        shareButton = (Button) findViewById(R.id.btn_special_share);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        optimizationLayout = (LinearLayout) findViewById(R.id.ll_optimization);
        imageBanner = (MyAutoView) findViewById(R.id.autoView_images);
        scrollView = (MyScrollView) findViewById(R.id.my_scrollview);
        cartLayout = (RelativeLayout) findViewById(R.id.rl_cart_v);
        buyLayout = (LinearLayout) findViewById(R.id.rl_buy);
        viewMoreView = (TextView) findViewById(R.id.view_more);
        viewMoreIcon = (ImageView) findViewById(R.id.view_more_img);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        sellerNameView = (TextView) findViewById(R.id.tv_special_name);
        sellerAddressView = (TextView) findViewById(R.id.tv_special_address);
        promiseContainer = findViewById(R.id.le_promise_view);
        parametersArrow = (ImageView) findViewById(R.id.iv_product_parameters_ico);
        commentArrow = (ImageView) findViewById(R.id.iv_commentCount_ico);
        buyButton = (RelativeLayout) findViewById(R.id.btn_buy);
        addCartButton = (RelativeLayout) findViewById(R.id.btn_addToShopCart);
        graphicDetailLayout = (RelativeLayout) findViewById(R.id.rl_graphic_detail);
        parametersLayout = (RelativeLayout) findViewById(R.id.rl_goodsParameters);
        parametersList = (ListView) findViewById(R.id.lv_goods_parameter);
        commentContainer = (LinearLayout) findViewById(R.id.lin_comment);
        commentListLayout = (RelativeLayout) findViewById(R.id.rl_comment);
        moreCommentLayout = (RelativeLayout) findViewById(R.id.rl_more_comment);
        sellerOnlineLayout = (RelativeLayout) findViewById(R.id.rl_seller_online);
        enterStoreLayout = (RelativeLayout) findViewById(R.id.enter_the_store);
        cartImage = (ImageView) findViewById(R.id.shopping_img_cart);
        cartCountView = (TextView) findViewById(R.id.iv_add_cart_ico);
        // The badge stays hidden until fillDetail or a cart add sets a count.
        cartCountView.setVisibility(View.GONE);

        // The overlay must exist before any cart animation runs, so it is made here once for the
        // activity.
        animationLayer = createOverlayLayout();
        int screenWidth = ScreenUtil.getScreenWidth(this);
        // Banner height is 9/16 of the screen width. A 1080 px wide screen gives 9720 / 16, which
        // integer division turns into 607 px.
        imageBanner.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth, screenWidth * 9 / 16));
        // Touches on the banner pager are forwarded to touchCallback.
        imageBanner.viewPager.setTouchEventsCallback(this);
        loadView = (LoadDataView) findViewById(R.id.loadDataView);
        loadView.setLoadSucessView(findViewById(R.id.sv_le_shop_detail));
        // The loader is shown here so it stays up while the cache and network loads run.
        loadView.show();
    }

    /**
     * hasCachedData picks the code sent on success. 0 posts code 0, and any other value posts code
     * 4, whose handler also calls addCollection when its check passes.
     */
    private void loadDetail(final int hasCachedData) {

        // With no network, nothing is requested and no message is posted, so the reset steps in
        // uiHandler do not run here. The loader closes into its no-network state at once.
        if (!TelephoneUtil.isNetworkAvailable(this.ctx)) {
            MyToast.showToast(ctx, "网络未连接");
            loadView.closed(LoadDataView.LoadResponse.NoNetWork);
            return;
        }
        try {
            HttpClient2.request(ServiceUrl.getProductDetailsUrl(), ApiRequestBuilder
                    .buildGidRequest(specialId), new HttpCallbacks2.ResponseCallback() {

                @Override
                public void onFailure(int code, Object data) {
                    uiHandler.sendEmptyMessage(3);
                }

                @Override
                public void onSuccess(Object data) {
                    // The callback result is cast to YDHData, and its getData() payload is parsed
                    // into the entity.
                    YDHData ydhData = (YDHData) data;
                    try {

                        SpecialtyInformationEntity fetched = MyGsonUitl
                                .fromJson(ydhData.getData(),
                                        SpecialtyInformationEntity.class);
                        // A null parse falls through to code 2, the same as an exception. Only a
                        // non-null result replaces detailEntity, so a cached copy already on
                        // screen stays when parsing fails.
                        if (fetched != null) {
                            detailEntity = fetched;
                            // 更新本地缓存信息
                            Gson gson = new Gson();
                            RequestInfo info = new RequestInfo();
                            info.setType(RequestType.SpecialDetail);
                            info.setSubtitle(gson.toJson(detailEntity));
                            info.setUrl(DateUtil.getCurrentDate() + "");
                            info.setTitle(specialId);
                            // The fresh detail is saved as JSON under specialId. The next time the
                            // same goods opens, loadCachedDetail can show it before the network
                            // answers.
                            CacheManager.getInstance()
                                    .saveWithKeyContent(
                                            RequestType.SpecialDetail,
                                            gson.toJson(detailEntity),
                                            specialId);
                            if (hasCachedData == 0) {
                                uiHandler.sendEmptyMessage(0);
                            } else {
                                uiHandler.sendEmptyMessage(4);
                            }

                            // Returning here skips the code 2 below, which is reached only after a
                            // null parse or an exception.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uiHandler.sendEmptyMessage(2);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void flyToCart(Drawable drawable, int[] position) {
        // If the overlay is still marked busy, its leftover views are removed before the new image
        // is added, so a repeated add starts on an empty layer.
        if (overlayBusy) {
            try {
                animationLayer.removeAllViews();
                overlayBusy = false;
                animateToCart(drawable, position);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                overlayBusy = true;
                return;
            } finally {
                overlayBusy = true;
            }
        } else {
            animateToCart(drawable, position);
        }
    }

    /**
     * true shows the detail and both bottom bars. false closes the loader in its no-network state
     * and hides them, so no buy or cart button can be pressed without data.
     */
    private void showContent(boolean res) {
        if (res) {
            loadView.closed(LoadDataView.LoadResponse.Success);
            scrollView.setVisibility(View.VISIBLE);
            cartLayout.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.VISIBLE);
        } else {
            loadView.closed(LoadDataView.LoadResponse.NoNetWork);
            scrollView.setVisibility(View.GONE);
            cartLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {

        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        addCartButton.setOnClickListener(this);
        graphicDetailLayout.setOnClickListener(this);
        parametersLayout.setOnClickListener(this);
        commentListLayout.setOnClickListener(this);
        moreCommentLayout.setOnClickListener(this);
        sellerOnlineLayout.setOnClickListener(this);
        cartImage.setOnClickListener(this);
        commentContainer.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        enterStoreLayout.setOnClickListener(this);
        // This listener runs only for touches that no child of the buy bar handled. Returning true
        // consumes them, so taps on the bar's empty area do not reach views behind it.
        buyLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        buyLayout.setClickable(false);
    }

    /**
     * One dialog is kept and reused. switchType records which click asked for login: 0 for
     * collect, 1 for online chat and 2 for buy.
     */
    private void showLoginDialog(final int switchType) {
        if (loginDialog != null) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
            loginDialog.setSwitchType(switchType);
        } else {
            loginDialog = new LoginCustomDialog(SpecialtyInformationActivity.this);
            loginDialog.setSwitchType(switchType);
            loginDialog
                    .setListener(new LoginCustomDialog.onLoginResultListener() {

                        @Override
                        public void loginSucess() {
                        }

                        @Override
                        public void loginFail() {

                        }
                    });
            loginDialog.show();
        }

    }

    private void animateToCart(Drawable drawable, int[] position) {
        // Builds one AnimationSet for the image. It scales from 1.5 down to 0 around a point 10%
        // into the view, turns half a circle about its centre, and moves toward the cart icon.
        final Animation scaleAnimation = new ScaleAnimation(1.5F, 0.0F,
                1.5F, 0.0F, Animation.RELATIVE_TO_SELF, 0.1F, Animation.RELATIVE_TO_SELF, 0.1F);
        scaleAnimation.setDuration(this.animDuration);
        scaleAnimation.setFillAfter(true);
        final ImageView flyingImage = new ImageView(this);
        flyingImage.setImageDrawable(drawable);
        final View view = addPositionedView(this.animationLayer,
                flyingImage, position);
        int[] cartLocation = new int[2];
        // getLocationInWindow gives window coordinates, the same frame as the overlay, which fills
        // the decor view.
        this.cartImage.getLocationInWindow(cartLocation);

        // The x shift is the cart's window x, and the y shift is the cart's y minus the start top
        // margin. With a start at (50, 100) and a cart at (600, 1800), the image moves 600 right
        // and 1700 down from its start.
        int moveX = cartLocation[0];
        int moveY = cartLocation[1] - position[1];
        final Animation translateAnimation = new TranslateAnimation(0.0F,
                moveX, 0.0F, moveY);
        final Animation rotateAnimation = new RotateAnimation(0.0F, 180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);

        rotateAnimation.setDuration(this.animDuration);
        translateAnimation.setDuration(this.animDuration);
        // true makes the three parts share one interpolator. Fill-after keeps the shrunken image
        // in its end state until the overlay is cleared.
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.addAnimation(rotateAnimation);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // animatingCount rises on each start and falls on each end. The overlay is marked
                // busy and a clear is posted only when the count reaches zero, so overlapping
                // flights are not removed mid-flight.
                animatingCount--;
                if (animatingCount == 0) {
                    overlayBusy = true;
                    overlayHandler.sendEmptyMessage(0);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                animatingCount++;
            }
        });
        view.startAnimation(set);
    }

    /**
     * This expects detailEntity to be non-null; the seller fields and the online icon below read
     * the first seller when one exists.
     */
    private void fillDetail() {
        showContent(true);
        // The server's card count drives the badge. loadCachedDetail resets this count to 0 in
        // cached copies.
        SpecialUrlUtils.setCartNumber(SpecialtyInformationActivity.this,
                cartCountView, true, detailEntity.getCardCount());

        goodsNameView.setText(detailEntity.getGoodsName());
        // An empty promise hides the text and shows the default promise container in its place. A
        // non-empty promise does the reverse.
        if (TextUtils.isEmpty(detailEntity.getPromise())) {
            promiseView.setVisibility(View.GONE);
            promiseContainer.setVisibility(View.VISIBLE);
        } else {
            promiseView.setVisibility(View.VISIBLE);
            promiseView.setText(detailEntity.getPromise());
            promiseContainer.setVisibility(View.GONE);
        }
        // specialPrice is shown as the main price, and price is shown as the struck-through market
        // price below it.
        priceView.setText(detailEntity.getSpecialPrice() + "");
        unitView.setText("");
        specialPriceView.setText("市场价¥" + detailEntity.getPrice());
        // setFlags replaces all paint flags, which also clears anti-aliasing, so
        // setAntiAlias(true) must come after it.
        specialPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        specialPriceView.getPaint().setAntiAlias(true); // 抗锯齿
        monthSalesView.setText("已售" + detailEntity.getSellMonthNum()
                + detailEntity.getUnit());
        commentCountView.setText(getString(R.string.commentCount,
                detailEntity.getCommentCount()));
        // With zero comments, the more-comments row shows placeholder text and no arrow. The
        // rl_more_comment click also does nothing in that case.
        if (detailEntity.getCommentCount() == 0) {
            viewMoreView.setText("暂无评论");
            viewMoreIcon.setVisibility(View.GONE);
        } else {
            viewMoreView.setText("查看更多评论");
            viewMoreIcon.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(detailEntity.getProductAddress())) {
            addressView.setText("原产地：");
        } else {
            addressView.setText("原产地：" + detailEntity.getProductAddress());
        }
        // A freight of exactly 0 shows the free-shipping text. Otherwise the double is printed as
        // is, so 8 shows as 运费：8.0元.
        double freight = detailEntity.getDeliveryCosts();
        if (freight == 0) {
            freightView.setText("全国包邮");
        } else {
            freightView.setText("运费：" + freight + "元");
        }
        descView.setText(detailEntity.getDesc());
        // Empty remarks hide the whole optimization block instead of showing an empty text.
        if (!TextUtils.isEmpty(detailEntity.getRemarks())) {
            remarksView.setText(detailEntity.getRemarks());
        } else {
            optimizationLayout.setVisibility(View.GONE);
        }
        // Values other than "0" and "1" leave the collect icon as it was.
        if ("0".equals(detailEntity.getIsCollection())) {
            collectButton
                    .setBackgroundResource(R.drawable.my_watch_list_normal);
        } else if ("1".equals(detailEntity.getIsCollection())) {
            collectButton
                    .setBackgroundResource(R.drawable.my_watch_list_pressing);
        }
        if (detailEntity.getSellerList() != null
                && detailEntity.getSellerList().size() > 0
                && detailEntity.getSellerList().get(0) != null) {
            sellerNameView.setText(detailEntity.getSellerList().get(0)
                    .getSellerName());
            sellerAddressView.setText(detailEntity.getSellerList().get(0)
                    .getAddress());
        }
        // The banner rolls every 6000 ms, and onResume restarts its timer.
        imageBanner.setAutoRollTime(6000);
        imageBanner.setDataForUrl(detailEntity.getGoodsDetailUrlList());
        // Comments and the parameter list are rebuilt from this entity on every fill.
        fillComments();
        paramAdapter = new ParamAdapter(this, detailEntity.getParaExpandList());
        parametersList.setAdapter(paramAdapter);
        Drawable contactIcon;
        // The contact icon is grey unless the first seller has a non-empty uuid, which is the same
        // uuid the online chat click uses.
        if (detailEntity.getSellerList() == null
                || detailEntity.getSellerList().size() == 0
                || detailEntity.getSellerList().get(0) == null
                || TextUtils.isEmpty(detailEntity.getSellerList().get(0).getUuid())) {
            contactIcon = appContext.getResources().getDrawable(R.drawable.icon_tec_contact_gray2x);
        } else {
            contactIcon = appContext.getResources().getDrawable(R.drawable.icon_tec_contact_online2x);
        }
        sellerOnlineIcon.setImageDrawable(contactIcon);
    }

    /**
     * Packs the current goods into a one-seller list, which the buy click passes to OrderPayment
     * as the SellersList extra.
     */
    private ArrayList<SellersList> buildSellersList() {
        ArrayList<SellersList> sellerlist = new ArrayList<SellersList>(1);
        ArrayList<GoodEntity_S> goodsList = new ArrayList<GoodEntity_S>();
        ArrayList<SpecialtyInformationEntity.ProductItemList> productItems = new ArrayList<SpecialtyInformationEntity.ProductItemList>();
        // Throws if getProductItemList() is null. The buy click checks that before calling.
        int count = detailEntity.getProductItemList().size();
        for (int i = 0; i < count; i++) {
            productItems.add(detailEntity.getProductItemList().get(i));
        }
        SellersList sl = new SellersList();
        // Seller name and provider id are copied only when there is exactly one seller. With no
        // seller or several sellers they stay unset.
        if (detailEntity.getSellerList() != null
                && detailEntity.getSellerList().size() == 1) {
            sl.setSellerName(detailEntity.getSellerList().get(0)
                    .getSellerName());
            sl.setProviderId(detailEntity.getSellerList().get(0).getProId());
        }
        sl.totalPrice = detailEntity.totalPrice;
        sl.totalNumber = detailEntity.totalNumber;
        sl.leave_message = detailEntity.buyer;
        sl.setGidcount(detailEntity.totalNumber);
        int size = productItems.size();
        // Each product item becomes one GoodEntity_S with the goods-level price, name, icon and
        // totals, plus its own item id, description and quantity. Two items give two entries under
        // the same seller.
        for (int i = 0; i < size; i++) {
            SpecialtyInformationEntity.ProductItemList pItem = productItems.get(i);
            GoodEntity_S ge = new GoodEntity_S();
            if (detailEntity.getSellerList() != null
                    && detailEntity.getSellerList().size() == 1) {
                ge.setUuid(detailEntity.getSellerList().get(0).getUuid());
            }
            ge.setNum(pItem.count);
            ge.setPrice(detailEntity.getPrice());
            ge.setDesc(detailEntity.getDesc());
            ge.setItemQuantity(pItem.getQuantity() + "");
            ge.setGid(detailEntity.getGid());
            ge.setItemDesc(pItem.getItemDesc());
            ge.setItemId(pItem.getItemId());
            ge.setNum(1); // 特产购买只能购买一件商品
            ge.setIcon(detailEntity.getIcon());
            ge.setGoodsName(detailEntity.getGoodsName());
            ge.setSpecialPrice(detailEntity.getSpecialPrice());
            ge.setGoodsUnit(detailEntity.getUnit());
            ge.tNum = detailEntity.totalNumber;
            ge.tTotal = detailEntity.totalPrice;
            goodsList.add(ge);
        }
        sl.setGoodsList(goodsList);
        sellerlist.add(sl);
        return sellerlist;
    }

    /**
     * The view is a 90 dp square placed by pixel margins taken from position, with 5 px padding on
     * each side.
     */
    private View addPositionedView(ViewGroup parent,
                                   View view, int[] position) {
        int leftMargin = position[0];
        int topMargin = position[1];
        parent.addView(view);
        // 90 dp in each direction, which is 180 px at density 2.0.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                dipToPx(this, 90), dipToPx(this, 90));
        fl.leftMargin = leftMargin;
        fl.topMargin = topMargin;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(fl);
        return view;
    }

    /**
     * Rebuilds the comment rows from detailEntity and clears old rows first, so a second fill does
     * not add duplicates. Nothing is added when the list is null or empty.
     */
    private void fillComments() {
        commentLayout.removeAllViews();
        if (detailEntity != null && detailEntity.getCommentList() != null
                && detailEntity.getCommentList().size() != 0) {

            int size = detailEntity.getCommentList().size();
            for (int i = 0; i < size; i++) {
                SpecialtyInformationEntity.CommentList comment = detailEntity.getCommentList().get(i);
                View view = View.inflate(this, R.layout.comment_item_list, null);
                TextView tvUserId = (TextView) view
                        .findViewById(R.id.tv_user_id);
                TextView tvLevel = (TextView) view.findViewById(R.id.tv_level);
                ImageView ivCommentImg = (ImageView) view
                        .findViewById(R.id.iv_comment_img);
                TextView tvCommentCotent = (TextView) view
                        .findViewById(R.id.tv_comment_cotent);
                TextView tvCommentTime = (TextView) view
                        .findViewById(R.id.tv_comment_time);
                TextView tvSpecifications = (TextView) view
                        .findViewById(R.id.tv_specifications);

                // User names pass through HideUserName before they are displayed.
                tvUserId.setText(HideUserName.hideUserName(comment.getUser()));
                TextView businessmanAnswer = (TextView) view
                        .findViewById(R.id.businessman_answer);
                TextView addComment = (TextView) view
                        .findViewById(R.id.add_comment);
                TextView addBusinessmanAnswer = (TextView) view
                        .findViewById(R.id.add_businessman_answer);
                tvLevel.setText(comment.getLv());
                // Stars 3, 2 and 1 pick the three rating icons. Any other value keeps the image
                // from the layout.
                if (comment.getStar() == 3) {
                    ivCommentImg.setImageResource(R.drawable.favorable_comment);
                } else if (comment.getStar() == 2) {
                    ivCommentImg.setImageResource(R.drawable.getaway_reviews);
                } else if (comment.getStar() == 1) {
                    ivCommentImg.setImageResource(R.drawable.bad_comment);
                }
                String content = comment.getContent();
                if (!TextUtils.isEmpty(content)) {
                    tvCommentCotent.setVisibility(View.VISIBLE);
                    tvCommentCotent.setText(content.trim());
                } else {
                    tvCommentCotent.setVisibility(View.GONE);
                }
                String replyContent = comment.getReplyContent();
                if (!TextUtils.isEmpty(replyContent)) {
                    businessmanAnswer.setVisibility(View.VISIBLE);
                    businessmanAnswer.setText("商家答复：" + replyContent.trim());
                    // The first 5 characters are exactly the prefix 商家答复：, so only the prefix is
                    // recoloured.
                    StringUtils.setTextColor(businessmanAnswer, 0, 5, appContext.getResources().getColor(R.color.b_black));
                } else {
                    businessmanAnswer.setVisibility(View.GONE);
                }
                String reCommentContent = comment.getReCommentContent();
                if (!TextUtils.isEmpty(reCommentContent)) {
                    addComment.setVisibility(View.VISIBLE);
                    String day;
                    // The result of dataToLong is compared as a String. "1" gives the same-day
                    // label, and any other value is placed before 天后追加评价: . For "3" the label has
                    // 9 characters including the trailing space, and all 9 are recoloured.
                    if ("1".equals(HideUserName.dataToLong(comment
                            .getReCommentTime(), comment.getDate()))) {
                        day = "当天追加评价: ";
                    } else {
                        day = HideUserName.dataToLong(
                                comment.getReCommentTime(), comment.getDate())
                                + "天后追加评价: ";
                    }
                    addComment.setText(day + reCommentContent.trim());
                    StringUtils.setTextColor(addComment, 0, day.length(), appContext.getResources().getColor(R.color.b_black));
                } else {
                    addComment.setVisibility(View.GONE);
                }
                String reReplyContent = comment.getReReplyContent();
                if (!TextUtils.isEmpty(reReplyContent)) {
                    addBusinessmanAnswer.setVisibility(View.VISIBLE);
                    addBusinessmanAnswer.setText("商家答复：" + reReplyContent.trim());
                    StringUtils.setTextColor(addBusinessmanAnswer, 0, 5, appContext.getResources().getColor(R.color.b_black));
                } else {
                    addBusinessmanAnswer.setVisibility(View.GONE);
                }
                tvSpecifications.setText(comment.getTagList());
                tvCommentTime.setText(comment.getDate());
                // Under View rules, a null listener still marks the row clickable, so a tap on a
                // row is consumed there and does nothing.
                view.setOnClickListener(null);
                commentLayout.addView(view);
            }
        }
    }

    /**
     * Reads the saved detail for specialId on a new thread, so the cache and JSON work never block
     * the UI.
     */
    private void loadCachedDetail() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // With no id, or nothing cached, the thread ends without posting, and the loader
                // waits for the network request.
                if (!TextUtils.isEmpty(specialId)) {
                    RequestInfo info = CacheManager.getInstance()
                            .loadWeileByKey(RequestType.SpecialDetail,
                                    specialId);
                    if (info != null && info.getSubtitle() != null) {
                        try {
                            SpecialtyInformationEntity cached = MyGsonUitl.fromJson(info.getSubtitle(),
                                    SpecialtyInformationEntity.class);
                            // If the network result has already set detailEntity, the older cached
                            // copy is dropped so it does not replace the newer one.
                            if (cached == null || detailEntity != null) {
                                return;
                            }
                            // The cart count in a cached copy is reset to 0 before display.
                            cached.setCardCount(0);
                            detailEntity = cached;
                        } catch (Exception e) { // 数据没法处理了，作废
                            // A cached copy that cannot be parsed posts code 2, which shows the
                            // no-data state only if nothing is on screen yet.
                            uiHandler.sendEmptyMessage(2);
                            e.printStackTrace();
                            return;
                        }
                        uiHandler.sendEmptyMessage(0);
                    }

                }
            }
        }).start();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void finish() {
        // Result 203 carrying the gid is set only when the goods ends up not collected. A
        // collected goods or a missing detail leaves the result untouched.
        if (detailEntity != null) {
            if ("0".equals(detailEntity.getIsCollection())) {
                Intent intent = new Intent().putExtra("gid", detailEntity.getGid());
                setResult(203, intent);
            }
        }
        // On KitKat and later, if this page is not the task root and moveTaskFront is set, its
        // task is brought to the front together with home before the page closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isTaskRoot() && moveTaskFront) {
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            am.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_special_share: // 分享
                if (detailEntity != null) {
                    // Share stays unclickable until onResume makes it clickable again, so repeated
                    // taps do nothing while the share UI is open.
                    shareButton.setClickable(false);
                    OneKeyShareUtil.oneKeyShareSpecilalInfo(detailEntity,
                            appContext, SpecialtyInformationActivity.this);
                }
                break;
            case R.id.btn_special_collect: // 收藏或取消收藏
                if (detailEntity != null) {
                    // Login is checked before the collect state, and a value other than "0" or "1"
                    // does nothing. The button stays unclickable until uiHandler gets code 1 or 5.
                    if (!LoginUtil.hasLogin()) {
                        showLoginDialog(0);
                    } else if ("0".equals(detailEntity.getIsCollection())) {
                        collectButton.setClickable(false);
                        addCollection();
                    } else if ("1".equals(detailEntity.getIsCollection())) {
                        collectButton.setClickable(false);
                        removeCollection();
                    }
                }
                break;
            case R.id.rl_comment: // 最新评论展开
                // Each tap toggles the comment section, and the arrow points down while it is
                // open.
                if (commentContainer.getVisibility() == View.VISIBLE) {
                    commentArrow.setImageResource(R.drawable.arrow_right);
                    commentContainer.setVisibility(View.GONE);
                } else {
                    commentArrow.setImageResource(R.drawable.direction_down);
                    commentContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_more_comment: // 查看更多评论
                if (detailEntity != null && detailEntity.getCommentCount() != 0) {
                    Intent comment = new Intent(
                            SpecialtyInformationActivity.this,
                            ShopGoodsCommentActivity.class);
                    comment.putExtra("gid", detailEntity.getGid());
                    startActivity(comment);
                }
                break;

            case R.id.rl_graphic_detail: // 进入图文详情页面
                // A null entity, null content or an empty content list all show the no-detail
                // toast.
                if (detailEntity == null || detailEntity.getContent() == null
                        || detailEntity.getContent().size() == 0) {
                    MyToast.showToast(this, "暂时无图文详情!");
                } else {
                    Intent goodsDetail = new Intent(
                            SpecialtyInformationActivity.this,
                            SpecialGraphicDetailActivity.class);
                    // The URLs are copied into an ArrayList because putExtra accepts a
                    // Serializable, which the List interface is not.
                    ArrayList<String> imagesList = new ArrayList<String>();
                    List<String> imagesUrl = detailEntity.getContent();
                    int sizeUrl = imagesUrl.size();
                    for (int i = 0; i < sizeUrl; i++) {
                        imagesList.add(imagesUrl.get(i));
                    }
                    goodsDetail.putExtra("ImageContent", imagesList);
                    startActivity(goodsDetail);
                }
                break;

            case R.id.rl_goodsParameters: // 展开商品参数
                // The parameter list can be opened only after the detail has loaded.
                if (detailEntity != null) {
                    if (parametersList.getVisibility() == View.VISIBLE) {
                        parametersArrow.setImageResource(R.drawable.arrow_right);
                        parametersList.setVisibility(View.GONE);
                    } else {
                        parametersArrow
                                .setImageResource(R.drawable.direction_down);
                        parametersList.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.rl_phone: // 电话咨询
                // Dialing needs a first seller with a non-empty mobile number. Otherwise the
                // not-available toast is shown.
                if (detailEntity != null
                        && detailEntity.getSellerList() != null
                        && detailEntity.getSellerList().size() > 0
                        && detailEntity.getSellerList().get(0) != null
                        && !TextUtils
                        .isEmpty(detailEntity.getSellerList().get(0)
                                .getPersonMobile())) {
                    Uri uri = Uri.parse("tel:"
                            + detailEntity.getSellerList().get(0)
                            .getPersonMobile());
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                } else {
                    MyToast.showToast(this, "商家未开通该服务");
                }
                break;
            case R.id.rl_seller_online: // 在线联系
                if (detailEntity != null) {
                    // With no sellers, the click returns without a toast.
                    if (detailEntity.getSellerList() == null
                            || detailEntity.getSellerList().size() == 0) {
                        return;
                    }
                    // A logged-out user gets the login dialog. A logged-in user chats with the
                    // first seller's uuid, and the goods name is passed along.
                    if (!LoginUtil.hasLogin()) {
                        showLoginDialog(1);
                    } else {
                        String uuid = detailEntity.getSellerList().get(0).getUuid();
                        SpecialtyApi.getInstance().openChat(appContext, detailEntity.getGoodsName(),uuid);
                    }
                }
                break;
            case R.id.enter_the_store:
                String proId = detailEntity.getSellerList().get(0).getProId();
                // A null or empty provider id skips opening the store. Otherwise a stats event is
                // recorded and the store search page opens, reusing a top or earlier instance
                // through the single-top and reorder flags.
                if (proId != null && !"".equalsIgnoreCase(proId)) {
                    StatsManager.setEvent(EventName.SpecialDetail_GoShop);
                    Intent intent = new Intent(this, SpecialSearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("proId", proId);
                    intent.putExtra("ShopName", detailEntity.getSellerList().get(0).getSellerName());
                    startActivity(intent);
                }
                break;
            case R.id.btn_buy: // 立即购买
                // Buying needs login and a product list, and the order page gets the list that
                // buildSellersList builds.
                if (!LoginUtil.hasLogin()) {
                    showLoginDialog(2);
                } else {
                    if (detailEntity == null || detailEntity.getProductItemList() == null) {
                        MyToast.showToast(this, "SpecialtyInformationEntity 数据为空");
                        return;
                    }
                    Intent buyIntent = new Intent(this, OrderPayment.class);
                    ArrayList<SellersList> sellerlist = buildSellersList();
                    buyIntent.putExtra("SellersList", sellerlist);
                    startActivity(buyIntent);
                }
                break;

            case R.id.btn_addToShopCart: // 添加购物车
                if (detailEntity != null
                        && detailEntity.getProductItemList() != null) {
                    // The cart helper reports through uiHandler with codes 20, 21 or 22. The
                    // button stays unclickable until a message arrives, because every message
                    // handled there makes it clickable again.
                    SpecialUrlUtils.AddGoodsCar(uiHandler, detailEntity,
                            SpecialtyInformationActivity.this);
                    addCartButton.setClickable(false);
                }
                break;

            case R.id.shopping_img_cart: // 购物车
                Intent shoppingCart = new Intent(this, ShopCart.class);
                // Below KitKat, an existing ShopCart in the task is brought to the front instead
                // of a new one being stacked.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    shoppingCart.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                startActivity(shoppingCart);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialty_infomation);
        appContext = this;
        // The goods id travels in the intent's type field, not in an extra, and onNewIntent reads
        // it the same way.
        specialId = getIntent().getType();
        fromShopCart = getIntent().getStringExtra("ShopCart");
        LogUitl.SystemOut("gid === " + specialId);
        // initViews must run before bindListeners and before both loads, because they use the
        // views it finds. The cache read and the network request then run at once. Whichever sets
        // detailEntity first is shown, and a network success later replaces it.
        initViews();
        bindListeners();
        loadCachedDetail();
        loadDetail(0);
    }

    @Override
    protected void onDestroy() {
        // Stops the banner timer so it does not keep firing after the activity is gone.
        if (imageBanner.getTimerIsRun()) {
            imageBanner.stopTimer();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // The overlay is marked busy while its views are dropped and then marked free. Removal
        // errors are only printed.
        overlayBusy = true;
        try {
            animationLayer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlayBusy = false;
        super.onLowMemory();
    }


    /**
     * 以新的商品ID重新打开详情页
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A different id resets the loader and reloads both sources for that id. In every case a
        // fresh instance is then started with the current id as its type, and this one finishes.
        String nType = intent.getType();
        if (specialId != null && !specialId.equals(nType)) {
            specialId = nType;
            loadView.show();
            loadCachedDetail();
            loadDetail(0);
        }
        Intent startMain = new Intent(this, SpecialtyInformationActivity.class);
        startMain.setType(specialId);
        startActivity(startMain);
        finish();


    }

    @Override
    protected void onPause() {
        // Auto-roll is stopped while the page is hidden. onResume restarts it.
        if (imageBanner.getTimerIsRun()) {
            imageBanner.stopTimer();
        }
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 需要重新加载时刷新详情
        if (needReload) {
            // The flag is cleared before loading so a later resume does not repeat the reload. The
            // call passes 0, so success arrives as code 0 and only refills the views.
            needReload = false;
            loadDetail(0);
            loadView.setLoadSucessView(findViewById(R.id.sv_le_shop_detail));
            loadView.show();
            imageBanner.starTimer();
            StatService.onResume(this);
        } else {
            imageBanner.starTimer();
            // Makes share clickable again after the share click disabled it.
            shareButton.setClickable(true);
            SpecialUrlUtils.setCartNumber(SpecialtyInformationActivity.this,
                    cartCountView, false, 0);
            // When the page was opened with the ShopCart extra set to "ShopCart", result 1 is set
            // on every resume that takes this branch.
            if ("ShopCart".equals(fromShopCart)) {
                setResult(1);
            }
            StatService.onResume(this);
        }
    }

    @Override
    public void touchCallback(MotionEvent motionEvent) {
        // setSwipeBackEnable(false) holds while a finger is down or moving on the banner pager,
        // and it is turned back on for up, cancel and every other action, so a banner drag and
        // swipe-back do not act on the same touch.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setSwipeBackEnable(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setSwipeBackEnable(true);
                break;
            default:
                setSwipeBackEnable(true);
                break;
        }
    }

}
