/*
 * Builds the user's personal page. A logged-in user sees a profile header, balance, collection
 * count, points and pending-order hints; a logged-out user sees a tourist area with a login
 * button. The page also shows an unread-message badge and a prompt when a newer friend activity
 * exists. onCreate finds views, sets listeners, applies the login state and, when logged in,
 * starts the latest-activity and base-data requests. onResume reloads base data and consumes the
 * static voucher flag. Network replies post messages to handler, which stops the pull-to-refresh
 * and updates views, while the activity check posts to trendHandler. An avatar change goes from
 * camera or gallery to crop, then decode and upload, and the upload result comes back through
 * HeadPortraitUploader.
 */
package com.zalnetia.weile.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.specialty.NewMyCollect;
import com.zalnetia.weile.entity.UserBaseDataEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.service.SystemNotifier;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.RequestImageUtil2;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.MyDrawable;
import com.zalnetia.weile.view.WeileDialogFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的view
 */
public class MineMainActivity extends BaseNomarlActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by all instances and survives this activity. onResume reads it and
     * clears it before redirecting, so one set causes at most one redirect, on the next resume of
     * any instance.
     */
    public static boolean pendingVoucherRedirect = false;

    /**
     * Reuses the caller's intent, so any extras already on it reach MyVouchersActivity. When
     * logged out, the intent is dropped and the shared login dialog is shown instead.
     */
    private void openVouchersOrLogin(Intent intent) {
        if(LoginUtil.hasLogin()){
            intent.setClass(context, MyVouchersActivity.class);
            startActivity(intent);
        } else {
            showLoginDialog();
        }
    }
    /**************************绑定用户数据*************************/
    private void bindUserData(UserBaseDataEntity user_data) {
        // Values are appended exactly as the entity returns them, so any decimal formatting of the
        // balance comes from UserBaseDataEntity, not from this method.
        moneyView.setText("￥" + user_data.getTotleMoney());
        collectView.setText("" + user_data.getCollectTotalCount());
        integralView.setText("积分 : " + user_data.getScoreBalance());

        // A hint is shown only when its count string is not exactly "0". For example, a card count
        // of "2" shows "2单待付款". The else branch hides the hint, so a count left from an earlier
        // bind disappears once it drops to "0".
        if(!user_data.getCreateCardOrderCount().equals("0")){
            cardOrderHint.setVisibility(View.VISIBLE);
            cardOrderHint.setText(user_data.getCreateCardOrderCount() + "单待付款");
        } else {
            cardOrderHint.setVisibility(View.GONE);
        }
        if(!user_data.getAcceptMenuOrderCount().equals("0")){
            foodOrderHint.setText(user_data.getAcceptMenuOrderCount() + "单待收货");
            foodOrderHint.setVisibility(View.VISIBLE);
        } else {
            foodOrderHint.setVisibility(View.GONE);
        }
        if(!user_data.getProductOrderCount().equals("0")){
            // Unlike the other two hints, the suffix here is not fixed text but comes from
            // getTextByproductOrderType on the same entity.
            specialtyOrderHint.setText(user_data.getProductOrderCount() + "单" + user_data.getTextByproductOrderType());
            specialtyOrderHint.setVisibility(View.VISIBLE);
        } else {
            specialtyOrderHint.setVisibility(View.GONE);
        }
    }

    /**
     * Made visible by trendHandler when checkTrendUpdate finds a newer activity posted by another
     * member, and hidden when the stored time matches.
     */
    private TextView trendPromptView;
    /**
     * These three fields hold the last values parsed from the latest-activity reply. A key missing
     * from a reply leaves the earlier value in place, so one check can combine values from two
     * replies.
     */
    private String latestTrendTime;
    private String latestTrendAvatar;
    private String latestTrendMemberId;
    /************************************获取好友最新动态****************************************/
    private void loadLatestTrend() {
        // This outer catch only covers a JSONException thrown while building the encrypted session
        // request; it logs and sends nothing.
        try {
            HttpClient.request(ServiceUrl.getLatestDynamicUrl(),ApiRequestBuilder.buildEncryptedSessionRequest(), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only a String "data" field is decrypted. Any other type ends the
                        // callback silently. A missing "data" key makes json.get throw, which the
                        // outer catch logs.
                        if (json.get("data") instanceof String) {

                            // A null decryption result skips parsing and the update check
                            // entirely.
                            String jsonLastDynamicData = JSONReadUtils.JsonEnncryptToString(json);
                            if (jsonLastDynamicData != null) {
                                LogUitl.SystemOut("最新一条乐友动态数据" + jsonLastDynamicData);
                                try {
                                    JSONObject data = new JSONObject(jsonLastDynamicData);
                                    if (data.has("createTime")) {
                                        latestTrendTime = data.getString("createTime");
                                    }

                                    if (data.has("avatar")) {
                                        latestTrendAvatar = data.getString("avatar");
                                    }
                                    if (data.has("memberId")) {
                                        latestTrendMemberId = data.getString("memberId");
                                    }
                                    // Runs even if "createTime" was absent, in which case it
                                    // compares whatever time an earlier reply left.
                                    checkTrendUpdate();
                                } catch (JSONException e) {
                                    LogUitl.SystemOut("获取最新一条动态json解析失败");
                                }
                            }

                        }
                    } catch (JSONException e) {
                        LogUitl.SystemOut("获取最新一条动态json解析失败");
                    }

                }

                @Override
                public void onFailure(int statusCode, String error) {
                    LogUitl.SystemOut("获取最新一条动态返回失败"+statusCode+error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LogUitl.SystemOut("获取最新一条动态请求异常");
        }

    }

    /**
     * Compares the latest activity time with the "lastTraceTime" preference, and both must be
     * digit strings for Long.parseLong. Equal times send message 0, which hides the prompt. A
     * later time from a member other than the current user sends message 1, which shows it. For
     * example, stored "1000" and latest "1500" from another member show the prompt. An older time,
     * the user's own activity or an empty member id sends nothing, so the prompt keeps its state.
     * The preference is written here only when none exists, so a first check just records the time
     * and shows no prompt.
     */
    private void checkTrendUpdate() {
        if (latestTrendTime != null) {
            String lastReqTraceTime = SharePrefs.get(this, "lastTraceTime", null);
            if (lastReqTraceTime != null) {
                if (lastReqTraceTime.equals(latestTrendTime)) {
                    // 没有新信息
                    trendHandler.sendEmptyMessage(0);
                } else {
                    // 有新信息
                    if (Long.parseLong(latestTrendTime) > Long.parseLong(lastReqTraceTime)) {
                        if (!TextUtils.isEmpty(latestTrendMemberId)) {

                            // Writes the current uid to standard output only; the comparison below
                            // uses memberId, not uid.
                            System.out.println(UserInfoManager.getUserInfo().uid);
                            if (!latestTrendMemberId.equals(UserInfoManager.getUserInfo().memberId)) {
                                trendHandler.sendEmptyMessage(1);
                            }
                        }

                    }
                }
            } else {
                SharePrefs.set(this, "lastTraceTime", latestTrendTime);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread creating the
     * activity, normally the main thread, and view changes run there. Codes other than 0 and 1
     * change nothing.
     */
    private Handler trendHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    trendPromptView.setVisibility(View.GONE);
                    break;
                case 1:
                    trendPromptView.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*****************************************控件*************************************************/
    // 头像
    private ImageView avatarView;
    // 昵称
    private TextView nickNameView;
    // 积分等级
    private TextView levelView;
    // 积分
    private TextView integralView;
    /*************************************控件**************************************************/
    // 标题栏
    private ImageButton settingButton;
    private ImageButton noticeButton;
    // 消息提醒
    private TextView noticeNumView;
    //用户个人资料布局
    private RelativeLayout userCenterLayout;
    //游客相关布局
    private RelativeLayout touristLayout;
    private Button loginButton;

    private LinearLayout informationLayout;
    // 金额
    private TextView moneyView;
    // 收藏
    private TextView collectView;
    // 余额布局
    private RelativeLayout moneyLayout;
    // 收藏布局
    private RelativeLayout collectLayout;
    // 会员卡待付款布局
    private RelativeLayout cardOrderLayout;
    // 美食待收货布局
    private RelativeLayout foodOrderLayout;
    // 特产待收货布局
    private RelativeLayout specialtyOrderLayout;
    // 卡券布局
    private RelativeLayout couponLayout;
    // 手机充值布局
    private RelativeLayout phoneRechargeLayout;
    // 客服帮助布局
    private RelativeLayout helpLayout;
    // 客服服务布局
    private RelativeLayout serveLayout;
    // 佣金提现布局
    private RelativeLayout commissionLayout;
    // 会员卡待付款数量
    private TextView cardOrderHint;
    // 美食待收货数量
    private TextView foodOrderHint;
    // 特产待收货数量
    private TextView specialtyOrderHint;

    /***************************************下拉刷新*****************************************************/
    private PullToRefreshScrollView scrollView;
    /**
     * Must run before bindClickListeners, refreshLoginState and the receivers, because they all
     * use these fields. Ends by drawing the unread badge from the count cached in UserInfoManager.
     */
    private void initViews() {
        trendPromptView = (TextView)findViewById(R.id.msg_Trend_prompt);
        settingButton = (ImageButton) findView(R.id.btn_setting);
        noticeButton = (ImageButton) findView(R.id.btn_notice);
        noticeNumView = (TextView) findView(R.id.tv_noticeNum);

        userCenterLayout = (RelativeLayout) findView(R.id.rl_user_center);
        avatarView = (ImageView) findView(R.id.mine_iv_avatar);
        nickNameView = (TextView) findView(R.id.mine_tv_nickName);
        levelView = (TextView) findView(R.id.tv_level);
        integralView = (TextView) findView(R.id.tv_integral);

        touristLayout = (RelativeLayout) findView(R.id.rl_tourist);
        loginButton = (Button) findView(R.id.btn_login);

        informationLayout = (LinearLayout) findView(R.id.ll_information);
        moneyView = (TextView) findView(R.id.tv_money);
        collectView = (TextView) findView(R.id.tv_collect);
        moneyLayout = (RelativeLayout) findView(R.id.rl_money);
        collectLayout = (RelativeLayout) findView(R.id.rl_collect);
        cardOrderLayout = (RelativeLayout) findView(R.id.rl_order_card);
        foodOrderLayout = (RelativeLayout) findView(R.id.rl_order_food);
        specialtyOrderLayout = (RelativeLayout) findView(R.id.rl_order_specialty);
        couponLayout = (RelativeLayout) findView(R.id.rl_coupon);
        phoneRechargeLayout = (RelativeLayout) findView(R.id.rl_phone_recharge);
        helpLayout = (RelativeLayout) findView(R.id.rl_help);
        serveLayout = (RelativeLayout) findView(R.id.rl_serve);
        commissionLayout = (RelativeLayout) findView(R.id.rl_commission);

        cardOrderHint = (TextView) findView(R.id.tv_order_card_hint);
        foodOrderHint = (TextView) findView(R.id.tv_order_food_hint);
        specialtyOrderHint = (TextView) findView(R.id.tv_order_specialty_hint);

        scrollView = (PullToRefreshScrollView) findView(R.id.srrollView);

        // Pulling reloads profile and base data. The spinner is stopped by handler, which calls
        // onRefreshComplete for any message it receives.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reloadData();
            }
        });

        refreshMessageBadge();
    }

    /**
     * Every listener here is this activity, so all taps go through onClick and are told apart by
     * view id. Hint views, the trend prompt and the information layout get no listener.
     */
    private void bindClickListeners() {
        settingButton.setOnClickListener(this);
        userCenterLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        cardOrderLayout.setOnClickListener(this);
        foodOrderLayout.setOnClickListener(this);
        specialtyOrderLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        phoneRechargeLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        serveLayout.setOnClickListener(this);
        commissionLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
    }

    /********************************刷新登陆状态******************************************/
    private void refreshLoginState(){
        // The logged-out branch disables pulling, so tourists cannot start reloadData. Both avatar
        // branches show the mid-size URL as a round image with img_more_login as placeholder, or
        // show the placeholder alone when the URL is null.
        if(LoginUtil.hasLogin()){
            userCenterLayout.setVisibility(View.VISIBLE);
            touristLayout.setVisibility(View.GONE);

            informationLayout.setVisibility(View.VISIBLE);
            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            nickNameView.setText(UserInfoManager.getUserInfo().user_name);// 用户名
            levelView.setText("v " + UserInfoManager.getUserInfo().level);// 用户等级
            if (UserInfoManager.getUserInfo().user_sex == 0) {
                // 头像
                if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
                    ImageLoaderHelper.displayRoundImage(UserInfoManager.getUserInfo().user_image_mid_url, avatarView, R.drawable.img_more_login, ScreenUtil.dip2px(3));
                } else {
                    avatarView.setImageResource(R.drawable.img_more_login);
                }
            } else {
                if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
                    ImageLoaderHelper.displayRoundImage(UserInfoManager.getUserInfo().user_image_mid_url, avatarView, R.drawable.img_more_login, ScreenUtil.dip2px(3));
                } else {
                    avatarView.setImageResource(R.drawable.img_more_login);
                }
            }
        } else {
            userCenterLayout.setVisibility(View.GONE);
            touristLayout.setVisibility(View.VISIBLE);

            informationLayout.setVisibility(View.GONE);
            scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }
    /**
     * Two independent requests. Each reply reaches handler, and the first one to arrive stops the
     * refresh spinner.
     */
    private void reloadData() {
        loadUserInfo();
        loadUserBaseData();
    }

    /*********************************点击事件*********************************************************/
    @Override
    public void onClick(View v) {
        // One intent serves all cases; each branch sets only its target class before starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_login:
                showLoginDialog();
                break;
            case R.id.btn_setting:
                intent.setClass(context, SettingCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_notice:
                intent.setClass(this, MessageBox.class);
                // The local unread count is zeroed before the broadcast, so NoReadMessageReceiver,
                // including this activity's own, redraws the badge as hidden.
                if(LoginUtil.hasLogin()){
                    UserInfoManager.getUserInfo().noReadMessageBoxMsg_num = 0;
                    //刷新未读消息数
                    sendBroadcast(new Intent("com.zalnetia.weile.NoReadMessageBoxNum"));
                }
                //取消消息通知栏提示
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the status-bar notification posted under SystemNotifier.NOTIFICATION_ID
                // before opening the message box.
                notificationManager.cancel(SystemNotifier.NOTIFICATION_ID);
                startActivity(intent);
                break;
            case R.id.rl_user_center:
                IndividualCenter.start2(this);
                break;
            case R.id.mine_iv_avatar:
                // Item positions map to the labels after the cancel text: 0 is view large avatar,
                // 1 is take photo, and any other position opens the gallery.
                WeileDialogFactory.WeileActionSheetDialog dialog = WeileDialogFactory.createActionSheet(context,"取消","查看大头像","拍照","从相册中选择");
                dialog.setListener(new WeileDialogFactory.WeileActionSheetDialog.onItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        // True when a real avatar URL exists, which selects "image_query" instead
                        // of "image_default" for the browser.
                        boolean isLoad=false;
                        if (position==0){//查看大头像
                            ArrayList<String> urls = new ArrayList<String>();
                            if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().user_image_url)){
                                urls.add(UserInfoManager.getUserInfo().user_image_url);
                                isLoad=true;
                            }else {
                                if (UserInfoManager.getUserInfo().user_sex==0){
                                    // Without an avatar URL, the default drawable's resource id is
                                    // passed as a decimal string, chosen by user_sex (0 gives the
                                    // male image).
                                    urls.add(R.drawable.default_male+"");
                                }else {
                                    urls.add(R.drawable.default_female+"");
                                }
                            }
                            Intent intent = new Intent(context, ImageBrowserActivity.class);
                            intent.putExtra("images", urls);
                            intent.putExtra("position", 0);
                            if(isLoad){
                                intent.putExtra("image_type", "image_query");
                            }else{
                                intent.putExtra("image_type", "image_default");
                            }
                            startActivity(intent);
                        }else if (position==1){//拍照
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(CachePaths.userImageCacheDir(), "camera_temp.jpg")));
                            // Request codes tie into onActivityResult: 5 is camera, 6 is gallery,
                            // and 8 is the crop step that both lead to.
                            startActivityForResult(intent, 5);
                        }else {//从相册中选择
                            Intent pickIntent = new Intent();
                            pickIntent.setType("image/*");
                            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(pickIntent, 6);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.rl_money:
                if (LoginUtil.hasLogin()){
                    intent.setClass(context, FundsManagement.class);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }
                break;
            // Unlike most entries, the collection list opens without a login check.
            case R.id.rl_collect:
                intent.setClass(context, NewMyCollect.class);
                startActivity(intent);
                break;
            case R.id.rl_order_card:
                if(LoginUtil.hasLogin()){
                    intent.setClass(context, CardPack_Order.class);
                    // setFlags replaces any flags with FLAG_ACTIVITY_CLEAR_TOP. If an order screen
                    // is already in the task, the activities above it are closed instead of a
                    // second copy being stacked.
                    startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.rl_order_food:
                if(LoginUtil.hasLogin()){
                    intent.setClass(context, LeShopMenuOrderActivity.class);
                    startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.rl_order_specialty:
                if(LoginUtil.hasLogin()){
                    intent.setClass(context, SpecialOrderListActivity.class);
                    startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.rl_commission:
                if(LoginUtil.hasLogin()){
                    intent.setClass(context, MyCommissionActivity.class);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.rl_coupon:
                // Shares the login check with the onResume voucher redirect.
                openVouchersOrLogin(intent);
                break;
            case R.id.rl_phone_recharge:
                if (LoginUtil.hasLogin()) {
                    // Recharge starts only when isPhoneBound returns true; otherwise this branch
                    // starts nothing itself.
                    if(isPhoneBound()){
                        intent.setClass(context, MinePhoneRecharge.class);
                        startActivity(intent);
                    }
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.rl_help:
                intent.setClass(context, HelpCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_serve:
                intent.setClass(context, ServeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up any view.
        setContentView(R.layout.activity_more_setting2);

        initViews();
        bindClickListeners();
        refreshLoginState();
        // Profile details are not fetched here; refreshLoginState draws from what UserInfoManager
        // already holds, and only the activity check and base data are requested.
        if (LoginUtil.hasLogin()){
            loadLatestTrend();
            loadUserBaseData();
        }

        // Both receivers are registered here and unregistered in onDestroy, so their lifetime
        // matches this activity.
        accountSwitchReceiver = new AccountSwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
        registerReceiver(accountSwitchReceiver, filter);

        //注册未读消息接收器
        noReadReceiver = new NoReadMessageReceiver();
        registerReceiver(noReadReceiver, new IntentFilter("com.zalnetia.weile.NoReadMessageBoxNum"));
    }

    @Override
    protected void onDestroy() {
        // Each unregister has its own try, so a failure on the first still lets the second run
        // before super.onDestroy.
        try {
            if (accountSwitchReceiver != null) {
                unregisterReceiver(accountSwitchReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (noReadReceiver != null) {
                unregisterReceiver(noReadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first, so a fresh logged-in start requests base data
        // from both onCreate and onResume.
        if(LoginUtil.hasLogin()) {
            loadUserBaseData();
        }
        // The flag is cleared before the redirect, so a later resume does not open vouchers again.
        if (pendingVoucherRedirect) {
            pendingVoucherRedirect = false;
            openVouchersOrLogin(new Intent());
        }
        super.onResume();
    }

    /**********************************修改头像接口**************************************/
    private Bitmap bitmap;
    /**
     * Message codes for handler. Failure codes without a case of their own (606, 702) reach
     * default, but they still stop the refresh spinner.
     */
    private final int msgUserInfoLoaded = 605;
    private final int msgUserInfoFailed = 606;
    private final int msgHeadReady = 607;
    private final int msgHeadFailed = 608;
    private final int msgHeadUploadFailed = 609;
    private final int msgBaseDataLoaded = 701;
    private final int msgBaseDataFailed = 702;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Called before the switch for any message, so success and failure replies alike end a
            // pull-to-refresh.
            scrollView.onRefreshComplete();
            switch (msg.what) {
                case msgUserInfoLoaded:
                    refreshLoginState();
                    break;
                case msgHeadReady:
                    // Caches the uploaded crop in user info as a MyDrawable. loadUserInfo then
                    // fetches the profile, and its msgUserInfoLoaded reply redraws the header
                    // through refreshLoginState.
                    if (bitmap != null) {
                        UserInfoManager.getUserInfo().user_image = new MyDrawable(
                                MyDrawable.getBytes(bitmap));
                    }
                    loadUserInfo();
                    break;
                case msgHeadFailed:
                    Toast.makeText(context, "图片获取失败", Toast.LENGTH_LONG).show();
                    break;
                case msgHeadUploadFailed:
                    // Drops the decoded crop after a failed upload, so msgHeadReady has no stale
                    // bitmap to store.
                    bitmap = null;
                    Toast.makeText(context, "头像上传失败", Toast.LENGTH_LONG).show();
                    break;
                case msgBaseDataLoaded:
                    // A null entity from the Gson parse is skipped, leaving the current values on
                    // screen.
                    if (msg.obj != null) {
                        UserBaseDataEntity baseData = (UserBaseDataEntity) msg.obj;
                        //绑定数据
                        bindUserData(baseData);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turns the upload result flag into handler messages: 0 becomes msgHeadReady, 1 becomes
     * msgHeadUploadFailed, and other flags are ignored.
     */
    class HeadPortraitUploader extends RequestImageUtil2 {
        @Override
        public void requestUpdate(int flag) {
            switch (flag) {
                case 0:
                    handler.sendEmptyMessage(msgHeadReady);
                    break;
                case 1:
                    handler.sendEmptyMessage(msgHeadUploadFailed);
                    break;
                default:
                    break;
            }
        }
    }

    public AccountSwitchReceiver accountSwitchReceiver;

    /**
     * Does the same visibility work as refreshLoginState, but when logged in it fetches profile
     * and base data from the network instead of reading the cache. When logged out it also hides
     * the three order hints so the previous account's counts do not remain.
     */
    class AccountSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LoginUtil.hasLogin()) {
                userCenterLayout.setVisibility(View.VISIBLE);
                touristLayout.setVisibility(View.GONE);

                informationLayout.setVisibility(View.VISIBLE);
                scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                loadUserInfo();
                loadUserBaseData();
            } else {
                cardOrderHint.setVisibility(View.GONE);
                foodOrderHint.setVisibility(View.GONE);
                specialtyOrderHint.setVisibility(View.GONE);

                userCenterLayout.setVisibility(View.GONE);
                touristLayout.setVisibility(View.VISIBLE);

                informationLayout.setVisibility(View.GONE);
                scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    public NoReadMessageReceiver noReadReceiver;
    //刷新未读消息数
    class NoReadMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no count; the badge is redrawn from the value in
            // UserInfoManager.
            refreshMessageBadge();
        }
    }

    /**
     * A positive count is shown as a number, while zero, a negative count or a logged-out state
     * hides the badge.
     */
    private void refreshMessageBadge() {
        if(LoginUtil.hasLogin()){
            int noReadNum = UserInfoManager.getUserInfo().noReadMessageBoxMsg_num;
            if(noReadNum > 0){
                noticeNumView.setText("" + noReadNum);
                noticeNumView.setVisibility(View.VISIBLE);
            } else {
                noticeNumView.setVisibility(View.GONE);
            }
        } else {
            noticeNumView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera or gallery results other than RESULT_OK, such as a cancel, start no crop.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                // Sends the photo to the system crop action with a 1:1 frame and a 500 by 500
                // output written to camera_temp_tailor.jpg. Its result returns as request 8.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(Uri.fromFile(new File(CachePaths.userImageCacheDir()+"/camera_temp.jpg")), "image/*");
                cropIntent.putExtra("output",Uri.fromFile(new File(CachePaths.userImageCacheDir()+"/camera_temp_tailor.jpg")));
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);// 裁剪框比例
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", 500);// 输出图片大小
                cropIntent.putExtra("outputY", 500);
                startActivityForResult(cropIntent, 8);
            }
            if (requestCode == 6) {
                if (intent != null) {
                    if (intent.getData() != null) {
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        cropIntent.putExtra("output",Uri.fromFile(new File(CachePaths.userImageCacheDir()+"/camera_temp_tailor.jpg")));
                        // The gallery URI is turned into a file path by ImageUtil.getPath, then
                        // cropped with the same settings and output file as the camera path.
                        cropIntent.setDataAndType(Uri.fromFile(new File(ImageUtil.getPath(this,intent.getData()))),"image/*");
                        cropIntent.putExtra("crop", "true");
                        cropIntent.putExtra("aspectX", 1);
                        cropIntent.putExtra("aspectY", 1);
                        cropIntent.putExtra("outputX", 500);
                        cropIntent.putExtra("outputY", 500);
                        startActivityForResult(cropIntent, 8);
                    }
                }
            }
        }
        // Runs only when the crop returns RESULT_OK, and decodes the crop output path. If nothing
        // decodes, bitmap is null and no upload starts.
        if (requestCode == 8 && resultCode == RESULT_OK) {
            // Both crop sources write to this one path, so the same decode serves photos and
            // gallery picks.
            bitmap = BitmapFactory.decodeFile(CachePaths.userImageCacheDir()+"/camera_temp_tailor.jpg");
            if(bitmap!=null){
                // 设置下发参数
                Map<String, Object> params = new HashMap<>();
                params.put("request", "request");
                // 图片参数
                Map<String, File> files = new HashMap<>();
                // The upload map is keyed by the file's own path string.
                files.put(CachePaths.userImageCacheDir()+"/camera_temp_tailor.jpg", new File(CachePaths.userImageCacheDir()+"/camera_temp_tailor.jpg"));
                try {
                    // The uploader reports back through requestUpdate, which posts to handler. An
                    // IOException thrown while starting the upload posts the same failure message.
                    new HeadPortraitUploader().UploadMemberHeadPortrait(context,new Handler(),files);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(msgHeadUploadFailed);
                }
            }
        }
    }
    /*****************************获取用户信息******************************************/
    private void loadUserInfo(){
        // Fetches the profile, stores it with setData and posts msgUserInfoLoaded. When "data" is
        // not a String, no message is posted. A parse error or HTTP failure posts
        // msgUserInfoFailed.
        try {
            HttpClient.request(ServiceUrl.getLoginUserInfoUrl(), ApiRequestBuilder.buildNullDataRequest(), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.get("data") instanceof String) {
                            String jsonInfo = JSONReadUtils.JsonEnncryptToString(json);
                            JSONObject data = new JSONObject(jsonInfo);
                            UserInfoManager.getUserInfo().setData(data);
                            handler.sendEmptyMessage(msgUserInfoLoaded);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(msgUserInfoFailed);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    handler.sendEmptyMessage(msgUserInfoFailed);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /******************************加载用户数据接口*****************************************/
    private void loadUserBaseData() {
        // Unlike the other loaders, this one does not check the type of "data" and catches any
        // Exception, so a bad decryption or Gson failure posts msgBaseDataFailed.
        try {
            HttpClient.request(ServiceUrl.getMyInformationQueryUrl(), ApiRequestBuilder
                    .buildEncryptedSessionRequest(), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String dataJson = JSONReadUtils.JsonEnncryptToString(json);
                        UserBaseDataEntity entity = MyGsonUitl
                                .fromJson(new JSONObject(dataJson).toString(), UserBaseDataEntity.class);
                        // The parsed entity travels as msg.obj, so bindUserData runs on handler's
                        // thread instead of in the callback.
                        handler.sendMessage(handler.obtainMessage(msgBaseDataLoaded, entity));
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(msgBaseDataFailed);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    handler.sendEmptyMessage(msgBaseDataFailed);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //登陆弹窗
    private LoginCustomDialog loginDialog;
    /**
     * One dialog is created lazily and reused. It is shown again only when it is not already
     * showing, so repeated taps do not stack dialogs.
     */
    private void showLoginDialog(){
        if(loginDialog != null){
            if(!loginDialog.isShowing()){
                loginDialog.show();
            }
        } else {
            loginDialog = new LoginCustomDialog(context);
            loginDialog.show();
        }
    }
}
