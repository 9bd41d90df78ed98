/*
 * Shows one coupon (ticket type 1) or cash coupon (type 0) and runs the actions on it: receiving
 * or buying, using at a chosen store, deleting, refunding, sharing, lending and loading its code
 * image. initData takes the ticket from the intent or fetches it, and replies return as messages
 * to the shared handler. The handler's case 901 calls bindTicketData, which lays out the screen
 * from ticket type, status and openType. Buy taps pass through login, startPurchaseFlow and the
 * store-selection result in onActivityResult before a request is sent. initViews must run before
 * initData, because the handler reads views.
 */
package com.zalnetia.weile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.GraphicDetailAdapter;
import com.zalnetia.weile.activity.allpeoplemarketing.ActiveDetail;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.BorrowUserInfo;
import com.zalnetia.weile.entity.CardPackBuyEntity;
import com.zalnetia.weile.entity.CodeEntity;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingDetail;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.fragment.CouponFragment;
import com.zalnetia.weile.fragment.CouponFragment2;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LittleLimitUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.CardPackConsumeDialog;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.DaijinView;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.UiAlertViewDialog;
import com.zalnetia.weile.view.WeileLoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPack_TicketDetail extends BaseActivity implements View.OnClickListener {
    /**
     * The ticket on screen, taken from the "data" extra or from a 901 reply. bindTicketData, the
     * click cases and the handler cases read it directly, so actions on this screen expect a
     * ticket to have been loaded. Cases 903 and 905 also change its receive flag and status in
     * place.
     */
    private TicketEntity ticket;
    private RelativeLayout refundLayout;
    private Button buyButton;
    private TextView statusText;//已使用 已过期
    private Button presentButton;
    private TextView possessFriendsCountText;
    private ImageButton backButton;
    private TextView shopNameText;
    private TextView shopAddressText;
    private TextView shopDistanceText;
    private RelativeLayout useShopLayout;
    private RelativeLayout useExplainLayout;
    private RelativeLayout buyLayout;
    private RelativeLayout leShopLayout;
    private RelativeLayout lendLayout;
    private LinearLayout buttonLayout;
    private LinearLayout borrowButtonLayout;
    private RelativeLayout possessFriendsLayout;
    private LinearLayout ticketMenuLayout;
    private RelativeLayout dateLayout;
    private RelativeLayout leShopActivityLayout;
    private RelativeLayout deleteLayout;
    private LinearLayout shopLayout;
    private ImageView qrCodeImage;

    private RelativeLayout guaranteeLayout;
    private ProgressDialog submitDialog;

    /**
     * Decides which layout bindTicketData builds and which branch startPurchaseFlow takes: 1
     * receives or buys from a shop listing, and other values use an owned ticket. Read once from
     * the "type" extra, default 0.
     */
    private int openType;
    /**
     * Passed on to the borrow-request screen when present; read from the "userInfo" extra.
     */
    private BorrowUserInfo userInfo;
    /**
     * Set to this activity in onCreate and used as the context for share toasts, the comment and
     * activity-detail intents, the delete confirmation and the receive-state progress dialog.
     */
    private Context activityContext;

    private LinearLayout userStoreLayout;//使用门店
    private TextView userStoreText;
    private TextView activityText;
    private TextView tagText;//标签
    private TextView nearestText;//距离最近
    private Button shopPhoneButton;//商家电话控件
    private Button commentButton;
    private TextView guaranteeText;//担保交易
    private RelativeLayout titleLayout;
    private MyListView graphicListView;
    private TextView graphicText;
    private TextView useShopNumText;

    private TextView chainText;//连锁
    private String merchantType;

    private ScrollView mainScrollView;
    private ScrollView imageInfoScrollView;
    private ProgressDialog loadDialog;
    private WeileLoadingDialog deleteLoadingDialog;
    private FrameLayout introduceLayout;//商家介绍
    private TextView introduceShortText;
    private TextView introduceLongText;
    private boolean introduceMeasured = false; // 是否计算过控件展开和收缩
    private boolean introduceCollapsed = true; // 当前默认的状态是否收缩
    private ImageView introduceMoreImage;//商家介绍
    //使用说明
    private FrameLayout useExplainFrame;//使用说明
    private TextView useExplainShortText;
    private TextView useExplainLongText;
    private boolean useExplainMeasured = false; // 是否计算过控件展开和收缩
    private boolean useExplainCollapsed = true; // 当前默认的状态是否收缩
    private ImageView useExplainMoreImage;//使用说明
    /**
     * Owned-ticket id from the "userCardId" extra, used to fetch the ticket when openType is 0 or
     * 2. When it is empty no fetch is sent, and the load view shown by initData stays up.
     */
    private String cardNumber;

    private DaijinView daijinView;
    private ImageView youhuiBgImage;
    private LinearLayout userRuleLayout;//商家介绍（领取说明）

    private TextView titleText;
    private TextView ticketPriceText;
    private TextView ticketIdText;
    private ImageView shopImage;
    private TextView endTimeText;
    private TextView residueText;//是否有效期内容
    private ImageView cardBottomBgImage;//优惠券卡片背景图片
    private TextView buyNumText;
    private TextView priceText;
    private TextView timeText;

    /**
     * Shop coupon id from the "ticketId" extra, replaced by the ticket's coupon id when a ticket
     * entity is passed in. Used for the openType 1 fetch, and as the id in sendTicketUpdate while
     * ticket is still null.
     */
    private String couponId;
    /**
     * 0 for a cash coupon and 1 for a coupon, from the "cardType" extra. initData overwrites it
     * with a passed ticket's type, but a fetched ticket does not update it, so the extra must
     * match the ticket fetched. Several clicks and handler cases branch on this field rather than
     * on ticket.getTicketType().
     */
    private int cardType;
    private String ticketNo;
    /**
     * Any non-empty value turns the buy button into a share button. Only "1" keeps it usable for
     * sharing. Other non-empty values disable the button in bindTicketData, and in onClick they
     * fall through to the normal purchase path.
     */
    private String shareTicket = "";//1：分享优惠券

    /**
     * Shared by showLoginDialog and showShareDialog. Whichever creates it first attaches the only
     * listener it ever gets, and later calls just show it again.
     */
    private LoginCustomDialog loginDialog;
    /**
     * Last switch type passed to showLoginDialog. The login listener reads this field, not a value
     * captured when the dialog was built, so reusing the dialog with a new type still takes
     * effect.
     */
    private int loginSwitchType;
    /**
     * True when the ticket's preferential type parses to 5. bindTicketData then hides the rule
     * layout and shows the introduce text in the use-explain views.
     */
    private boolean isSpecialPreferential = false;

    // 代金券消费确认弹窗
    class ConsumeCodeDialog extends CardPackConsumeDialog {

        public ConsumeCodeDialog(Context context) {
            super(context, 901);
        }

        /**
         * Runs when the user confirms the consume dialog. For a cash coupon (cardType 0), a null
         * password sends nothing and returns false; otherwise useCashCoupon sends the use request
         * and true is returned. For any other cardType the password goes through unchecked, null
         * included.
         */
        @Override
        public boolean okMethod(String pwd, int payType) {
            LogUitl.SystemOut("请求消费接口");
            if (cardType == 0) {
                if (pwd != null) {
                    useCashCoupon(pwd);
                } else {
                    return false;
                }
            } else {
                useCashCoupon(pwd);
            }
            return true;
        }

        @Override
        public void cancelMethod() {

        }

    }

    /**
     * Every reply from CardPackRequestUtil, the share helper and the receive-state lookup arrives
     * here. Before the switch it always closes the load, submit and delete dialogs, re-enables the
     * code image and hides the keyboard. A case that needs a progress dialog (907, 908) must therefore open it inside the
     * case, after this reset.
     */
    private Handler handler = new Handler() {
        // msg.what picks the reply: 901/902 load result, 903 receive, 905 use, 907/908 start a
        // delete, 909 delete done, 801 code keys, 911 receive state, 3/4 share outcome, and -9999
        // a text message. Any other code gets only the reset.
        @Override
        public void handleMessage(Message msg) {
            dismissLoadDialog();
            if (submitDialog != null && submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            if (deleteLoadingDialog != null) {
                deleteLoadingDialog.dismiss();
            }
            qrCodeImage.setEnabled(true);
            hideKeyboard();
            switch (msg.what) {
                // Shows the text as a toast only when obj is a non-empty string; a null obj does
                // nothing beyond the reset.
                case -9999:
                    if (msg.obj != null) {
                        String data = (String) msg.obj;
                        if (!TextUtils.isEmpty(data)) {
                            Toast.makeText(CardPack_TicketDetail.this, data, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 901://查询商家优惠券详情
                    // The load view is closed even when obj is null. In that case nothing is bound
                    // and the layout keeps its defaults.
                    closedLoadDataView(LoadDataView.LoadResponse.Success);
                    if (msg.obj != null) {
                        ticket = (TicketEntity) msg.obj;
                        bindTicketData();
                    }
                    break;
                case 902:
                    // Load failure. The toast wording follows cardType, and the button row is
                    // hidden so that no action can run on a ticket that never loaded.
                    closedLoadDataView(LoadDataView.LoadResponse.Fail);
                    if (cardType == 1) {
                        Toast.makeText(CardPack_TicketDetail.this, "加载优惠券信息失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CardPack_TicketDetail.this, "加载代金券信息失败", Toast.LENGTH_SHORT).show();
                    }
                    buttonLayout.setVisibility(View.GONE);
                    break;
                case 903://领取优惠券
                    Toast.makeText(CardPack_TicketDetail.this, "领取优惠券成功", Toast.LENGTH_SHORT).show();
                    // Marks the ticket as held locally, so a later tap takes the held branch of
                    // startPurchaseFlow. It then tells the shop page through sendTicketUpdate(1),
                    // hands the coupon id back as result 1 and opens the success screen.
                    ticket.setIsReceive(1);
                    buyButton.setText("已持有,进入卡包使用");
                    sendTicketUpdate(1);
                    setResult(1, new Intent().putExtra("couponId", ticket.getCouponId()));
                    gotoGetTicketSuccess();
                    break;

                // Share outcomes from the share helper; both toasts use activityContext.
                case 3:
                    if (activityContext != null) {
                        Toast.makeText(activityContext, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    if (activityContext != null) {
                        Toast.makeText(activityContext, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 905://使用优惠券编码成功
                    // Use success. The broadcast built here carries the type (1 coupon, 0 cash),
                    // the ticket id and state 2. It is sent only after the screen has switched to
                    // the waiting-for-merchant look.
                    Intent stateIntent = new Intent("com.zalnetia.weile.Update_TicketState");
                    if (cardType == 1) {
                        Toast.makeText(CardPack_TicketDetail.this, "优惠券使用成功,请等待商家确认!", Toast.LENGTH_SHORT).show();
                        ticketMenuLayout.setVisibility(View.GONE);
                        stateIntent.putExtra("type", 1);
                        // Only for a coupon whose marketing flag is exactly "1". A custom dialog
                        // offers the marketing activity, and its confirm button opens ActiveDetail
                        // with the ticket's marketing id.
                        if (!TextUtils.isEmpty(ticket.getIsMarketing()) && ticket.getIsMarketing().equals("1")) {
                            final Dialog alertDialog = new Dialog(CardPack_TicketDetail.this, R.style.CustomDialogStyle);
                            View confirmationDialogView = LayoutInflater.from(CardPack_TicketDetail.this).inflate(R.layout.confirmation_dialog, null);
                            TextView dialogTitle = (TextView) confirmationDialogView.findViewById(R.id.tv_title);
                            TextView dialogContent = (TextView) confirmationDialogView.findViewById(R.id.tv_content);
                            Button dialogCancelBtn = (Button) confirmationDialogView.findViewById(R.id.cancel);
                            Button dialogConfirmBtn = (Button) confirmationDialogView.findViewById(R.id.confirmation);
                            dialogTitle.setText("商家正在参与全民赚佣金活动,");
                            // The 6 to 11 character range must track the title text above;
                            // rewording the title moves the highlighted span.
                            StringUtils.setTextColor(dialogTitle, 6, 11, getResources().getColor(R.color.title_color));
                            dialogContent.setText("分享此券给朋友消费后,您将获得一笔佣金哦！");
                            dialogCancelBtn.setText("不感兴趣");
                            dialogConfirmBtn.setText("去看看");
                            alertDialog.setContentView(confirmationDialogView);
                            alertDialog.show();
                            dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    alertDialog.cancel();
                                }
                            });
                            dialogConfirmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(activityContext, ActiveDetail.class);
                                    intent.putExtra("marketingId", ticket.getMarketingId());
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        Toast.makeText(CardPack_TicketDetail.this, "代金券使用成功,请等待商家确认!", Toast.LENGTH_SHORT).show();
                        ticketMenuLayout.setVisibility(View.GONE);
                        stateIntent.putExtra("type", 0);
                    }
                    // Mirrors what bindTicketData does for status 2, so the screen matches a
                    // reload: no refund row, no code image, and a grey, unclickable button.
                    ticket.setStatus(2);
                    buyButton.setText("等待商家确认");

                    refundLayout.setVisibility(View.GONE);
                    qrCodeImage.setVisibility(View.GONE);
                    buyButton.setBackgroundResource(R.drawable.gray_radius_btn);
                    buyButton.setClickable(false);
                    stateIntent.putExtra("couponId", ticket.getId());
                    stateIntent.putExtra("state", 2);

                    sendBroadcast(stateIntent);

                    break;
                case 907://删除优惠券
                    // The progress dialog is opened here, after the reset at the top of
                    // handleMessage, so it stays up until the delete reply runs the reset again.
                    showLoadDialog("正在删除中");
                    CardPackRequestUtil.requestDeleteTicketCoupon(ticket, handler);
                    break;
                case 908:
                    // Same as the cash branch of the delete click. The loading dialog is attached
                    // to the top activity on the application's activity stack, not to this screen.
                    deleteLoadingDialog = new WeileLoadingDialog(WeiLeApplication.instance.activityStack.currentActivity(), "正在删除中……");
                    deleteLoadingDialog.show();
                    CardPackRequestUtil.requestDeleteTicketCashCoupon(ticket, handler);
                    break;
                case 909:
                    Toast.makeText(CardPack_TicketDetail.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // The broadcast sends state -999 with the deleted ticket's type and id. Both
                    // coupon fragments are flagged to reload before the screen closes.
                    Intent intent = new Intent("com.zalnetia.weile.Update_TicketState");
                    intent.putExtra("type", cardType);
                    intent.putExtra("couponId", ticket.getId());
                    intent.putExtra("state", -999);
                    sendBroadcast(intent);
                    CouponFragment2.needRefresh = true;
                    CouponFragment.needRefresh = true;
                    finish();
                    break;

                case 801://二维码接口请求成功
                    if (msg.obj != null) {
                        CodeEntity codeEntity = (CodeEntity) msg.obj;
                        // Code style 1 for a coupon and 2 for a cash coupon, the same mapping the
                        // click used when it requested the keys. The image is drawn into
                        // qrCodeImage from the bar-code and QR keys, with the ticket's number and
                        // name.
                        if (cardType == 1) {
                            CardPackRequestUtil.showTwodimensioncode(CardPack_TicketDetail.this, qrCodeImage,
                                    1, codeEntity.getBarCodeKey(), codeEntity.getQrCodeKey(),
                                    ticket.getTicketId(), ticket.getTicketName());
                        } else {
                            CardPackRequestUtil.showTwodimensioncode(CardPack_TicketDetail.this, qrCodeImage,
                                    2, codeEntity.getBarCodeKey(), codeEntity.getQrCodeKey(),
                                    ticket.getTicketId(), ticket.getTicketName());
                        }
                    }
                    dismissLoadDialog();
                    break;


                case 911:
                    // Reply from loadCouponReceiveState: arg1 is the coupon's isReceive value and
                    // obj is the decoded merchant JSON. A value of 0 continues into
                    // startPurchaseFlow. Any other value relabels the button and returns the whole
                    // JSON as result 901.
                    int isReceive = msg.arg1;//0未持有 1已持有
                    sendTicketUpdate(isReceive);
                    if (isReceive == 0) {
                        startPurchaseFlow();
                    } else {
                        buyButton.setText("已持有,进入卡包使用");
                        setResult(901, new Intent().putExtra("json", ((JSONObject) msg.obj).toString()));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 使用代金券
     *
     * @param pwd
     */
    private void useCashCoupon(String pwd) {
        // A null pwd comes from the little-limit path in onActivityResult. The store chosen
        // earlier travels as useMerchantId. submitDialog exists from initViews and is closed by
        // the handler's reset when the reply arrives.
        showLoadDialog("正在使用中");
        CardPackRequestUtil.useMerchantCashCoupon(ticket.getId(), pwd, useMerchantId, handler);
        if (submitDialog != null && !submitDialog.isShowing()) {
            submitDialog.show();
        }
    }

    /**
     * Registered in initData only for openType 0, on the ticket-list update action. It finishes
     * the screen only when the intent's "type" extra equals the close-detail value.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgType = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(msgType)) {
                if (msgType.equals("com.zalnetia.weile.Closed_Detail")) {
                    finish();
                }
            }
        }
    };

    /* 支付密码Dialog */
    private class FundsPasswordDialog extends UiAlertViewDialog {
        public FundsPasswordDialog(Context context, String content, String title) {
            super(context, content, title);
        }

        @Override
        public void viewActionInit() {
            // Opens password setup with request code 0. onActivityResult shows a success toast
            // when that screen returns result code 1.
            startActivityForResult(new Intent(CardPack_TicketDetail.this, FundsPasswordSettingActivity.class), 0);
        }
    }

    private void initData() {
        // Every extra is read before any request is made, so the fetch branches below can use
        // cardType, couponId and cardNumber.
        ticket = (TicketEntity) getIntent().getSerializableExtra("data");
        openType = getIntent().getIntExtra("type", 0);//0.卡包 1:店铺详情 2:好友卡包详情
        userInfo = (BorrowUserInfo) getIntent().getSerializableExtra("userInfo");
        cardNumber = getIntent().getStringExtra("userCardId");
        couponId = getIntent().getStringExtra("ticketId");
        cardType = getIntent().getIntExtra("cardType", 0);
        ticketNo = getIntent().getStringExtra("ticketNo");
        merchantType = getIntent().getStringExtra("merchantType");
        shareTicket = getIntent().getStringExtra("shareticket");
        // A ticket handed over from a shop listing is forced to status 1, so bindTicketData treats
        // it as unused and skips the used and expired looks.
        if (openType == 1 && ticket != null) {
            ticket.setStatus(1);
        }
        // A passed ticket is not bound here but posted as 901, so bindTicketData runs on a later
        // pass of the main loop, after onCreate has returned. Its type and coupon id override the
        // extras.
        if (ticket != null) {
            cardType = ticket.getTicketType();
            couponId = ticket.getCouponId();
            Message msg = new Message();
            msg.what = 901;
            msg.obj = ticket;
            handler.sendMessage(msg);
        } else {
            // Without a ticket, openType 0 and 2 fetch the owned ticket by card number, and
            // openType 1 fetches the shop's ticket by coupon id. A cardType other than 0 or 1, or
            // any other openType, sends no request.
            if (openType == 0) {
                showLoadDataView();
                if (cardType == 1) {//优惠券
                    if (!TextUtils.isEmpty(cardNumber)) {
                        CardPackRequestUtil.getMemberCoupon(cardNumber, handler);//901 902
                    }
                } else if (cardType == 0) {//代金券
                    if (!TextUtils.isEmpty(cardNumber)) {
                        CardPackRequestUtil.getMemberCashCoupon(cardNumber, handler);//901 902
                    }
                }
            } else if (openType == 1) {//店铺点进来
                showLoadDataView();
                if (cardType == 0) {//代金券
                    CardPackRequestUtil.getCashCoupon(couponId, handler);
                } else if (cardType == 1) {//优惠券
                    CardPackRequestUtil.getCoupon(couponId, handler);
                }
            } else if (openType == 2) {
                showLoadDataView();
                if (cardType == 1) {//优惠券
                    if (!TextUtils.isEmpty(cardNumber)) {
                        CardPackRequestUtil.getMemberCoupon(cardNumber, handler);//901 902
                    }
                } else if (cardType == 0) {//代金券
                    if (!TextUtils.isEmpty(cardNumber)) {
                        CardPackRequestUtil.getMemberCashCoupon(cardNumber, handler);//901 902
                    }
                }
            }

        }
        // Only the card-pack entry listens for close requests. onDestroy unregisters inside a try,
        // which covers the other entries, where nothing was registered.
        if (openType == 0) {
            IntentFilter filter = new IntentFilter("com.zalnetia.weile.Update_TicketList");
            registerReceiver(closeReceiver, filter);
        }
        // Little-limit data is loaded up front for a logged-in user. Otherwise the login listener
        // in showLoginDialog loads it after login.
        if (LoginUtil.hasLogin()) {
            loadLittleLimitData();
        }

    }

    /**
     * switchType 2 comes from the friends-holding row, and after login it only reloads the limit.
     * Any other type continues the buy: coupons first query the receive state (answered in case
     * 911), and cash coupons go straight to startPurchaseFlow. The listener is attached only when
     * the dialog is first created and reads the switch type of the latest call.
     */
    private void showLoginDialog(final int switchType) {
        loginSwitchType = switchType;

        // Reusing the dialog keeps its first listener. Only the switch type, on the dialog and in
        // loginSwitchType, changes.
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
                public void loginSucess() {
                    loadLittleLimitData();
                    if (loginSwitchType != 2) {
                        // Branches on ticket.getTicketType(), not cardType, so a fetched ticket
                        // decides by its own type.
                        if (ticket.getTicketType() == 1) {
                            loadCouponReceiveState(ticket.getShopId());
                        } else {
                            startPurchaseFlow();
                        }
                    }
                }

                @Override
                public void loginFail() {
                }
            });
            loginDialog.show();
        }
    }

    private void initViews() {
        // The submit dialog is built once here and reused by every useCashCoupon call.
        submitDialog = new ProgressDialog(this);
        submitDialog.setMessage("正在提交,请稍后...");
        daijinView = (DaijinView) findViewById(R.id.iv_daijin_bg);
        youhuiBgImage = (ImageView) findViewById(R.id.iv_youhui_bg);
        shopImage = (ImageView) findViewById(R.id.shop_image);
        introduceMoreImage = (ImageView) findViewById(R.id.iv_introduce_more);
        useExplainMoreImage = (ImageView) findViewById(R.id.iv_useExplain_more);
        cardBottomBgImage = (ImageView) findViewById(R.id.card_bottom_bg);
        userRuleLayout = (LinearLayout) findViewById(R.id.ll_user_rule);

        titleText = (TextView) findViewById(R.id.title_text);
        ticketPriceText = (TextView) findViewById(R.id.tv_ticketprice);
        ticketIdText = (TextView) findViewById(R.id.ticket_id);
        useExplainShortText = (TextView) findViewById(R.id.tv_useExplain_short);//使用规则短的
        useExplainLongText = (TextView) findViewById(R.id.tv_useExplain_long);//使用规则长的
        buyNumText = (TextView) findViewById(R.id.tv_buynum);
        priceText = (TextView) findViewById(R.id.tv_price);
        endTimeText = (TextView) findViewById(R.id.tv_endtime);
        residueText = (TextView) findViewById(R.id.tv_residue);
        timeText = (TextView) findViewById(R.id.tv_time);
        introduceShortText = (TextView) findViewById(R.id.tv_introduce_short);//领取说明短的
        introduceLongText = (TextView) findViewById(R.id.tv_introduce_long);//领取说明长的
        refundLayout = (RelativeLayout) findViewById(R.id.rl_tuika);
        activityText = (TextView) findViewById(R.id.huodong_tv);
        tagText = (TextView) findViewById(R.id.tv_tag);
        nearestText = (TextView) findViewById(R.id.tv_nearest);
        guaranteeText = (TextView) findViewById(R.id.tv_guarantee);
        userStoreText = (TextView) findViewById(R.id.tv_userstore);
        chainText = (TextView) findViewById(R.id.tv_chain);

        backButton = (ImageButton) findViewById(R.id.back_button);
        buyButton = (Button) findViewById(R.id.btn_buy);
        commentButton = (Button) findViewById(R.id.btn_comment);
        statusText = (TextView) findViewById(R.id.iv_status);
        presentButton = (Button) findViewById(R.id.btn_present);
        useShopLayout = (RelativeLayout) findViewById(R.id.rl_useShop);
        useExplainLayout = (RelativeLayout) findViewById(R.id.rl_useExplain);
        buyLayout = (RelativeLayout) findViewById(R.id.rl_buylayout);
        leShopLayout = (RelativeLayout) findViewById(R.id.rl_leshop);
        lendLayout = (RelativeLayout) findViewById(R.id.rl_jieka);
        dateLayout = (RelativeLayout) findViewById(R.id.ll_date);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn_layout);
        borrowButtonLayout = (LinearLayout) findViewById(R.id.ll_btn_layout_borrow);
        possessFriendsLayout = (RelativeLayout) findViewById(R.id.rl_possessFriends);
        guaranteeLayout = (RelativeLayout) findViewById(R.id.ll_guarantee);
        ticketMenuLayout = (LinearLayout) findViewById(R.id.ticket_menu);
        shopLayout = (LinearLayout) findViewById(R.id.shop_lay);
        leShopActivityLayout = (RelativeLayout) findViewById(R.id.rl_leshophuodong);

        userStoreLayout = (LinearLayout) findViewById(R.id.ll_userstore);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        qrCodeImage = (ImageView) findViewById(R.id.iv_twodimensioncode);
        possessFriendsCountText = (TextView) findViewById(R.id.possessFriendsnum_tv);
        shopNameText = (TextView) findViewById(R.id.shopname_tv);
        shopAddressText = (TextView) findViewById(R.id.shopadd_tv);
        shopDistanceText = (TextView) findViewById(R.id.shopdistance_tv);
        useShopNumText = (TextView) findViewById(R.id.tv_useShopnum);
        shopPhoneButton = (Button) findViewById(R.id.shopphone_img);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        graphicListView = (MyListView) findViewById(R.id.mlv_graphic);
        graphicText = (TextView) findViewById(R.id.tuwen_tx);
        mainScrollView = (ScrollView) findViewById(R.id.scroll_main);
        imageInfoScrollView = (ScrollView) findViewById(R.id.scroll_imageInfo);

        introduceLayout = (FrameLayout) findViewById(R.id.fl_introduce);

        useExplainFrame = (FrameLayout) findViewById(R.id.fl_useExplain);

        // buildLoadDataView must run before initData calls showLoadDataView on the same scroll
        // view.
        buildLoadDataView(findViewById(R.id.scroll_main));

        graphicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        // Every clickable view routes to onClick, which switches on the view id.
        useShopLayout.setOnClickListener(this);
        useExplainLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        possessFriendsLayout.setOnClickListener(this);
        presentButton.setOnClickListener(this);
        guaranteeLayout.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
        leShopLayout.setOnClickListener(this);
        shopPhoneButton.setOnClickListener(this);
        lendLayout.setOnClickListener(this);
        refundLayout.setOnClickListener(this);
        leShopActivityLayout.setOnClickListener(this);

        introduceMoreImage.setOnClickListener(this);
        useExplainMoreImage.setOnClickListener(this);
        shopNameText.setOnClickListener(this);
        shopAddressText.setOnClickListener(this);
    }

    private void bindTicketData() {
        // tryInt turns the preferential type string into a number. Only 5 sets the special flag
        // read further down.
        int preferentialType = SafetyUitl.tryInt(ticket.getPreferentialType());
        if (preferentialType == 5) {
            isSpecialPreferential = true;
        } else {
            isSpecialPreferential = false;
        }

        // Visibility is set in layers. Later blocks for ticket type, status, openType and the
        // special cases overwrite earlier ones, so the last write wins. Example, a used cash
        // coupon in the card pack: delete is shown here, again for cash status 3 and again for
        // status 3; refund is shown, then hidden twice. The screen ends with delete visible and
        // refund hidden.
        if (LoginUtil.hasLogin() && openType == 0) {
            deleteLayout.setVisibility(View.VISIBLE);//删除优惠券button显示
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
        qrCodeImage.setVisibility(View.VISIBLE);
        // Cash coupon look: price with a currency sign, cash background, and refund and guarantee
        // rows. Statuses 3 to 5 swap the refund row for the delete row.
        if (ticket.getTicketType() == 0) {//代金券
            titleText.setText(ticket.getTicketName());
            if (!TextUtils.isEmpty(ticket.getPrice())) {
                ticketPriceText.setText("¥" + ticket.getPrice());
            }
            titleLayout.setBackgroundResource(R.drawable.daijinticket_bg);
            daijinView.setVisibility(View.VISIBLE);
            youhuiBgImage.setVisibility(View.GONE);
            refundLayout.setVisibility(View.VISIBLE);
            guaranteeLayout.setVisibility(View.VISIBLE);
            cardBottomBgImage.setVisibility(View.GONE);
            if (ticket.getStatus() == 3 || ticket.getStatus() == 4 || ticket.getStatus() == 5) {
                deleteLayout.setVisibility(View.VISIBLE);
                refundLayout.setVisibility(View.GONE);
            } else {
                deleteLayout.setVisibility(View.GONE);
                refundLayout.setVisibility(View.VISIBLE);
            }

            // The activity row appears only when an activity id is set.
            if (ticket.getActivityId() != null && !TextUtils.isEmpty(ticket.getActivityId())) {
                leShopActivityLayout.setVisibility(View.VISIBLE);
                activityText.setText("" + ticket.getActivityTitle());
            } else {
                leShopActivityLayout.setVisibility(View.GONE);
            }
        } else if (ticket.getTicketType() == 1) {//优惠券
            titleText.setText(ticket.getTicketName());
            //价格不为空时 显示
            if (!TextUtils.isEmpty(ticket.getPreferentialName())) {
                // Coupon price label: the preferential name wins. Otherwise the price is shown
                // with a currency sign, unless it is empty or exactly "0", in which case the label
                // keeps its layout text.
                ticketPriceText.setText(ticket.getPreferentialName());
            } else if (!TextUtils.isEmpty(ticket.getPrice()) && !ticket.getPrice().equals("0")) {
                ticketPriceText.setText("¥" + ticket.getPrice());
            }

            // isAllowReceive "0" only greys the button. The button stays clickable, and
            // startPurchaseFlow still sends a receive request for that value.
            if (!TextUtils.isEmpty(ticket.getIsAllowReceive()) && ticket.getIsAllowReceive().equals("0")) {
                buyButton.setBackgroundColor(Color.parseColor("#b2b2b2"));
            }
            titleLayout.setBackgroundResource(R.drawable.youhuiticket_bg);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.youhuiticket_bg));
            youhuiBgImage.setImageResource(R.drawable.tickets_coupon_bg);
            daijinView.setVisibility(View.GONE);
            youhuiBgImage.setVisibility(View.VISIBLE);
            refundLayout.setVisibility(View.GONE);
            guaranteeLayout.setVisibility(View.GONE);
            cardBottomBgImage.setVisibility(View.VISIBLE);
        }

        // Statuses 1 and 2 show the remaining-days text, but only outside the shop listing.
        // calculateResidueDay takes the expiry as "yyyy-MM-dd HH:mm:ss". A result of 3 gives the
        // three-days-left text, 0 gives the expires-today text, and any negative number gives the
        // expired text.
        if (ticket.getStatus() == 1 || ticket.getStatus() == 2) {//未使用(未过期)(等待商家验证)
            statusText.setVisibility(View.GONE);
            residueText.setVisibility(View.VISIBLE);
            if (ticket.getStatus() == 2) {
                qrCodeImage.setVisibility(View.GONE);
            }
            if (openType != 1) {
                String endTime = ticket.getExpireTime();
                int day = DateUtil.calculateResidueDay("yyyy-MM-dd HH:mm:ss", endTime);
                if (day > 0) {
                    residueText.setText("还有" + day + "天过期");
                } else if (day == 0) {
                    residueText.setText("今天过期");
                } else {
                    residueText.setText("已经过期");
                }
            }
        } else if (ticket.getStatus() == 3) {
            // Status 3 (used) greys the card, hides the code image and refund row, and shows the
            // delete row.
            statusText.setVisibility(View.VISIBLE);
            residueText.setVisibility(View.GONE);
            qrCodeImage.setVisibility(View.GONE);
            refundLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            statusText.setText("已使用");
            titleLayout.setBackgroundResource(R.drawable.lend_bg);
            daijinView.setColor(getResources().getColor(R.color.shixiao_bg));
            youhuiBgImage.setImageResource(R.drawable.lend_bg);
        } else if (ticket.getStatus() == 4 || ticket.getStatus() == 5) {
            // Statuses 4 and 5 grey the card and hide delete, comment and the code image. Only
            // cash coupons keep the refund row.
            statusText.setVisibility(View.VISIBLE);
            residueText.setVisibility(View.GONE);
            qrCodeImage.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            statusText.setText("已过期");
            titleLayout.setBackgroundResource(R.drawable.lend_bg);
            daijinView.setColor(getResources().getColor(R.color.shixiao_bg));
            youhuiBgImage.setImageResource(R.drawable.lend_bg);

            if (ticket.getTicketType() == 0) {
                refundLayout.setVisibility(View.VISIBLE);

            } else {
                refundLayout.setVisibility(View.GONE);
            }
        }


        // Shop listing layout: the buy row with holder count and price, and no ticket number,
        // dates, menu or lending. Coupons are free to receive; cash coupons show their buy price.
        if (openType == 1)//店铺详情
        {
            buyButton.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);

            ticketIdText.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            ticketMenuLayout.setVisibility(View.GONE);
            lendLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.VISIBLE);
            if (ticket.getTicketType() == 1) {
                // effectiveType 1 shows a valid-before date, cut from "yyyy-MM-dd kk:mm:ss" to
                // "yyyy-MM-dd" and left raw when the conversion returns empty. effectiveType 2
                // shows a number of days after receiving. Other values leave the time text unset.
                if (ticket.getEffectiveType() == 1) {
                    if (!TextUtils.isEmpty(ticket.getEffectiveDate())) {
                        String effectiveDate = DateUtil.changeTimeFormat("yyyy-MM-dd kk:mm:ss", ticket.getEffectiveDate(), "yyyy-MM-dd");
                        if (!TextUtils.isEmpty(effectiveDate)) {
                            timeText.setText(effectiveDate + " 前使用有效");
                        } else {
                            timeText.setText(ticket.getEffectiveDate() + " 前使用有效");
                        }
                    }
                } else if (ticket.getEffectiveType() == 2) {
                    timeText.setText("领取后" + ticket.getEffectiveTime() + "日内到店使用 , 逾期失效");
                }
                buyButton.setText("立即领取");
                if (!TextUtils.isEmpty(ticket.getBuyNum())) {
                    buyNumText.setText("已有" + ticket.getBuyNum() + "人持有");
                }

                findViewById(R.id.tv_price_hint).setVisibility(View.GONE);
                priceText.setText("免费领取");
                priceText.setTextSize(12);
            } else if (ticket.getTicketType() == 0) {
                if (!TextUtils.isEmpty(ticket.getEffectiveDate())) {
                    String effectiveDate = DateUtil.changeTimeFormat("yyyy-MM-dd kk:mm:ss", ticket.getEffectiveDate(), "yyyy-MM-dd");
                    if (!TextUtils.isEmpty(effectiveDate)) {
                        timeText.setText(effectiveDate + " 前使用有效");
                    } else {
                        timeText.setText(ticket.getEffectiveDate() + " 前使用有效");
                    }
                }
                buyButton.setText("立即购买");
                if (!TextUtils.isEmpty(ticket.getBuyNum())) {
                    buyNumText.setText("已有" + ticket.getBuyNum() + "人持有");
                }
                if (!TextUtils.isEmpty(ticket.getBuyPrice())) {
                    priceText.setText("¥" + ticket.getBuyPrice());
                }
            }
            // A held coupon or cash coupon replaces whichever buy label was set above.
            if (ticket.getIsReceive() == 1) {
                buyButton.setText("已持有,进入卡包使用");
            }
        } else //卡包和好友卡包
        {
            // Card pack and friend's card pack layout: ticket number, expiry, menu and lending
            // rows, with the button label taken from the status below.
            buyButton.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.VISIBLE);
            ticketIdText.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            ticketMenuLayout.setVisibility(View.VISIBLE);
            lendLayout.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.GONE);
            // The expiry is shown cut to the date. A null conversion falls back to the raw string.
            if (!TextUtils.isEmpty(ticket.getExpireTime())) {
                String strEnd = DateUtil.changeTimeFormat("yyyy-MM-dd kk:mm:ss", ticket.getExpireTime(), "yyyy-MM-dd");
                if (strEnd != null) {
                    endTimeText.setText("有效期至: " + strEnd);
                } else {
                    endTimeText.setText("有效期至: " + ticket.getExpireTime());
                }
            }

            // Status 2 is waiting for the merchant: grey, unclickable button and no refund row or
            // code image. For merchant type "2", the store where the ticket was used is shown when
            // its name is known.
            if (ticket.getStatus() == 2)//代金券 优惠券  等待商家验证
            {
                buyButton.setText("等待商家确认");
                buyButton.setBackgroundResource(R.drawable.gray_radius_btn);
                refundLayout.setVisibility(View.GONE);
                qrCodeImage.setVisibility(View.GONE);
                buyButton.setClickable(false);
                if (ticket.getMerchantType().equals("2")) {
                    if (!TextUtils.isEmpty(ticket.getUseMerchantName())) {//判断使用门店不为空时显示
                        userStoreLayout.setVisibility(View.VISIBLE);
                        userStoreText.setText("已使用门店：" + ticket.getUseMerchantName());
                    }
                }
            } else if (ticket.getStatus() == 3)//代金券 优惠券 已使用
            {
                buyButton.setText("已经使用");
                buyButton.setClickable(false);
                buyButton.setBackgroundColor(Color.parseColor("#b2b2b2"));
                buyButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);

                if (ticket.getMerchantType().equals("2")) {
                    if (!TextUtils.isEmpty(ticket.getUseMerchantName())) {//判断使用门店不为空时显示
                        userStoreLayout.setVisibility(View.VISIBLE);
                        userStoreText.setText("已使用门店：" + ticket.getUseMerchantName());
                    }
                }
            } else if (ticket.getStatus() == 5 || ticket.getStatus() == 4)//已经过期
            {
                // Statuses 4 and 5 hide the whole button row. Any status not handled above,
                // including 1, gets the clickable use label.
                buyButton.setText("已经过期");
                buyButton.setClickable(false);
                buyButton.setBackgroundColor(Color.parseColor("#b2b2b2"));
                buttonLayout.setVisibility(View.GONE);
            } else {
                buyButton.setText("立即使用");
                buyButton.setClickable(true);
            }

            // Owned cash coupons hide delete for statuses 1 and 4 and otherwise keep what was set
            // above. Owned coupons show delete unless waiting (status 2), so an expired coupon in
            // the card pack ends with delete visible even though the status block hid it.
            if (ticket.getTicketType() == 0)//代金券
            {
                if (ticket.getStatus() == 1 || ticket.getStatus() == 4) //未使用(未过期) 已过期
                {
                    deleteLayout.setVisibility(View.GONE);
                    ticketMenuLayout.setVisibility(View.VISIBLE);
                }
            } else//优惠券
            {
                if (ticket.getStatus() == 2)//代金券 优惠券  等待商家验证
                {
                    deleteLayout.setVisibility(View.GONE);
                } else {
                    deleteLayout.setVisibility(View.VISIBLE);
                }
                ticketMenuLayout.setVisibility(View.VISIBLE);
            }
            // Statuses 1 and 2 keep the buy button. Other statuses swap in the comment button,
            // which is red and labelled for review only when the ticket is used (3) with
            // reviewState 0, and hidden otherwise.
            if (ticket.getStatus() == 1 || ticket.getStatus() == 2)//未使用(未过期) 待商家确认
            {
                buyButton.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.GONE);
            } else {
                buyButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.VISIBLE);
                if (ticket.getStatus() == 3 && ticket.getReviewState() == 0) {
                    commentButton.setBackgroundResource(R.drawable.red_radius_btn);
                    commentButton.setText("评价");
                } else {
                    commentButton.setBackgroundResource(R.drawable.gray_radius_btn);
                    commentButton.setText("已评价");
                    commentButton.setEnabled(false);
                    commentButton.setVisibility(View.GONE);
                }
            }

        }

        // Final per-entry overrides. The shop listing hides delete, the shop row and the code
        // image, and shows the holders row. The friend's card pack shows only the borrow buttons.
        if (openType == 0)//卡包
        {
            buttonLayout.setVisibility(View.VISIBLE);
            borrowButtonLayout.setVisibility(View.GONE);
            possessFriendsLayout.setVisibility(View.GONE);
        } else if (openType == 1)//店铺详情
        {
            deleteLayout.setVisibility(View.GONE);
            leShopLayout.setVisibility(View.GONE);
            qrCodeImage.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            borrowButtonLayout.setVisibility(View.GONE);
            possessFriendsLayout.setVisibility(View.VISIBLE);
        } else if (openType == 2)//好友卡包
        {
            deleteLayout.setVisibility(View.GONE);
            qrCodeImage.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
            possessFriendsLayout.setVisibility(View.GONE);
            borrowButtonLayout.setVisibility(View.VISIBLE);
            ticketIdText.setVisibility(View.GONE);
            ticketMenuLayout.setVisibility(View.GONE);
            lendLayout.setVisibility(View.GONE);
        }
        // Used coupons lose the comment button here, and used cash coupons cannot be lent.
        if (ticket.getStatus() == 3)//已使用
        {
            if (ticket.getTicketType() == 1)//优惠券
            {
                commentButton.setVisibility(View.GONE);
            }
            if (ticket.getTicketType() == 0)//代金券
            {
                lendLayout.setVisibility(View.GONE);
            }
        }
        // Expired tickets lose both the comment button and the button row, whatever the entry.
        if (ticket.getStatus() == 4 || ticket.getStatus() == 5)//已过期   特殊情况处理
        {
            commentButton.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }
        // The use explanation has its "</br>" tags turned into line breaks and goes into both the
        // short and the long view. Which one stays visible is decided after layout.
        if (!TextUtils.isEmpty(ticket.getUseExplain())) {
            String useExplain = ticket.getUseExplain().trim();
            useExplain = useExplain.replace("</br>", "\r\n");
            useExplainShortText.setText(useExplain);
            useExplainLongText.setText(useExplain);
            // Heights are known only after layout, so the check runs in a pre-draw listener. The
            // measured flag makes it act on the first pass only; the listener stays registered and
            // returns true, so drawing is never held back.
            useExplainFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    if (!useExplainMeasured) {

                        if (collapseIfOverflow(useExplainShortText, useExplainLongText)) {
                            useExplainMoreImage.setVisibility(View.VISIBLE);
                        }
                        useExplainMeasured = true;
                    }
                    return true;
                }
            });
        }

        if (!TextUtils.isEmpty(ticket.getIntroduce())) {
            introduceShortText.setText(ticket.getIntroduce());
            introduceLongText.setText(ticket.getIntroduce());
            introduceLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    if (!introduceMeasured) {
                        if (collapseIfOverflow(introduceShortText, introduceLongText)) {
                            introduceMoreImage.setVisibility(View.VISIBLE);
                        }
                        introduceMeasured = true;
                    }
                    return true;
                }
            });
        }
        // Without an image URL, the layout's own image stays.
        if (!TextUtils.isEmpty(ticket.getImage())) {
            ImageLoaderHelper.displayImageWithPlaceholder(ticket.getImage(), shopImage, R.drawable.icon_shop_default2);
        }
        if (!TextUtils.isEmpty(ticket.getTicketId())) {
            String strTicketId = CardPackRequestUtil.blankString(ticket.getTicketId(), 4);
            ticketIdText.setText("NO. " + strTicketId);
        }
        //图片详情
        if (ticket == null || ticket.getImageInfo() == null || ticket.getImageInfo().size() == 0) {
            // The main scroll view's tag records whether image details exist: null here, 1 in the
            // branch below.
            graphicText.setVisibility(View.GONE);
            mainScrollView.setTag(null);
        } else {
            graphicText.setVisibility(View.VISIBLE);
            mainScrollView.setTag(1);
            // A main scroll view shorter than the screen is stretched to the full screen width and
            // height before the detail list gets its adapter.
            if (ScreenUtil.getHeight(mainScrollView) < ScreenUtil.getScreenHeight(this)) {
                System.out.println("低了低了");
                mainScrollView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil
                        .getScreenWidth(this), ScreenUtil.getScreenHeight(this)));
            }
            GraphicDetailAdapter graphicDetailAdapter = new GraphicDetailAdapter(this, ticket.getImageInfo(), "1");
            graphicListView.setAdapter(graphicDetailAdapter);
        }

        possessFriendsCountText.setText("" + ticket.getFriendCardCount());

        //门店信息
        if (ticket.getStores() == null || ticket.getStores().size() <= 0) {
            // Only the first store is described; the rest are reached through the all-stores row,
            // whose label counts them. With exactly one store, that row and the nearest tag are
            // hidden. With 3 stores, the label names 3 and both stay visible.
            shopLayout.setVisibility(View.GONE);
        } else {
            shopLayout.setVisibility(View.VISIBLE);
            shopNameText.setText(ticket.getStores().get(0).getName());
            shopAddressText.setText(ticket.getStores().get(0).getAddress());
            // The distance is converted by StringUtils.getDistance and shown with a km suffix, and
            // only when present.
            if (ticket.getStores().get(0).getDistance() != null && !TextUtils.isEmpty(ticket.getStores().get(0).getDistance())) {
                shopDistanceText.setText(StringUtils.getDistance(ticket.getStores().get(0).getDistance()) + "km");
            }
            useShopNumText.setText("查看全部" + ticket.getStores().size() + "家门店");
            if (ticket.getStores().size() == 1) {
                useShopLayout.setVisibility(View.GONE);
                nearestText.setVisibility(View.GONE);
            } else {
                useShopLayout.setVisibility(View.VISIBLE);
                nearestText.setVisibility(View.VISIBLE);
            }
        }
        // The final word for coupons: the comment button is hidden, whatever the blocks above set.
        if (cardType == 1)//优惠券
        {

            commentButton.setVisibility(View.GONE);
        }

        //标签显示
        if (!TextUtils.isEmpty(ticket.getType())) {
            // Type "2" shows the new-user tag. An empty type leaves the tag as laid out.
            if (ticket.getType().equals("2")) {
                tagText.setText("新用户专属");
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(ticket.getMerchantType())) {
            // Merchant type "2" shows the chain tag and "3" the multi-store tag. Any other
            // non-empty value hides the tag.
            if (ticket.getMerchantType().equals("2")) {
                chainText.setVisibility(View.VISIBLE);
                chainText.setText("连锁");
            } else if (ticket.getMerchantType().equals("3")) {
                chainText.setVisibility(View.VISIBLE);
                chainText.setText("多店通用");
            } else {
                chainText.setVisibility(View.GONE);
            }
        }

        //领取说明（优惠券）
        if (ticket.getTicketType() == 1) {
            // For coupons, the rule replaces the use-explanation text in the same call, before the
            // first draw, so the pre-draw listeners measure the rule. This listener shares the
            // measured flag with the one above, so only the first to run does the check.
            if (!TextUtils.isEmpty(ticket.getRule())) {
                String rule = ticket.getRule().trim();
                rule = rule.replace("</br>", "\r\n");
                useExplainShortText.setText(rule);
                useExplainLongText.setText(rule);
                useExplainFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!useExplainMeasured) {
                            if (collapseIfOverflow(useExplainShortText, useExplainLongText)) {
                                useExplainMoreImage.setVisibility(View.VISIBLE);
                            }
                            useExplainMeasured = true;
                        }
                        return true;
                    }
                });
            }

            // The rule layout is hidden for special preferential coupons, and the two section
            // headings are renamed for coupons.
            userRuleLayout.setVisibility(isSpecialPreferential ? View.GONE : View.VISIBLE);
            //修改文字
            TextView introduceText = (TextView) findViewById(R.id.tv_introduce);
            introduceText.setText("领用说明");
            TextView useExplainText = (TextView) findViewById(R.id.tv_useExplain);
            useExplainText.setText("使用规则");
        }

        // Special preferential tickets show the introduce text in the use-explain views,
        // overriding any rule or explanation set above.
        if (isSpecialPreferential) {
            useExplainShortText.setText(ticket.getIntroduce());
            useExplainLongText.setText(ticket.getIntroduce());
        }

        //优惠券分享
        if (!TextUtils.isEmpty(shareTicket)) {
            // The share label replaces any buy label. A value other than "1" also disables the
            // button and sets the distance colour resource as its background.
            buyButton.setText("分享优惠券");
            if (!shareTicket.equals("1")) {
                buyButton.setBackgroundColor(getResources().getColor(R.color.distance));
                buyButton.setEnabled(false);
            }
        }

        //商家下架
        if (!TextUtils.isEmpty(ticket.getMerchantIsDel()) && ticket.getMerchantIsDel().equals("1")) {

            // A delisted merchant overrides the label for both types, and cash coupons get the
            // refund row back.
            if (ticket.getTicketType() == 1) {
                buyButton.setText("所属商家已下架,优惠券无法继续使用!");
            } else {
                buyButton.setText("所属商家已下架,代金券无法继续使用!");
                refundLayout.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * 领取或使用优惠券
     */
    private void receiveOrUseCoupon() {
        // openType 1 receives the shop coupon by coupon id and shop id. Any other entry sends a
        // use request for the owned ticket id, with the store picked in onActivityResult. Both
        // replies come back to the handler.
        if (openType == 1) {
            //门店收取优惠券
            showLoadDialog("正在领取中");
            CardPackRequestUtil.receiveMerchantCoupon(ticket.getCouponId(), ticket.getShopId(), handler);
        } else {
            showLoadDialog("正在使用中");
            //使用优惠券
            CardPackRequestUtil.useMerchantCoupon(ticket.getId(), useMerchantId, handler);
        }
    }

    /**
     * Store id set from the store-selection result (result code 10). It is sent with use requests
     * and is the merchantId fallback in gotoGetTicketSuccess; it stays null until a store is
     * chosen.
     */
    private String useMerchantId;//已使用门店Id

    /**
     * 启动购买流程
     */
    private void startPurchaseFlow() {

        // A shopId extra, when present, overrides the ticket's shop id before any request or buy
        // entity uses it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("shopId"))) {
            ticket.setShopId(getIntent().getStringExtra("shopId"));
        }

        if (openType == 1) // 商家
        {
            if (ticket.getTicketType() == 1) {
                //领取门店优惠券
                if (openType == 1) {
                    // Already held: jump to the card-pack tab of the main screen, clearing the
                    // activities above it.
                    if (ticket.getIsReceive() == 1)//已持有
                    {
                        Intent intent = new Intent(this, MainTabActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("tab", "tab_cardpack");
                        startActivity(intent);
                    } else {
                        // Both non-empty isAllowReceive values end in the same receive request,
                        // since receiveOrUseCoupon takes its receive branch for openType 1. An
                        // empty value sends nothing.
                        if (!TextUtils.isEmpty(ticket.getIsAllowReceive())) {
                            if (ticket.getIsAllowReceive().equals("0")) {
                                showLoadDialog("正在领取中");
                                CardPackRequestUtil.receiveMerchantCoupon(ticket.getCouponId(), ticket.getShopId(), handler);
                            } else {
                                receiveOrUseCoupon();
                            }
                        }
                    }
                } else {
                    receiveOrUseCoupon();
                }
            } else {
                //立即购买
                if (ticket.getTicketType() == 0) {
                    // Cash coupon purchase: one item, with the sold and discounted price both
                    // taken from the buy price and the list price from the price field. The title
                    // prefers the ticket name, then the shopName extra; the shop id prefers the
                    // shopId extra.
                    Intent it = new Intent(this, CardPack_pay.class);
                    CardPackBuyEntity entity = new CardPackBuyEntity();
                    if (ticket.getName() != null && !TextUtils.isEmpty(ticket.getName())) {
                        entity.setTitle(ticket.getName());
                    } else {
                        entity.setTitle(getIntent().getStringExtra("shopName"));
                    }
                    entity.setCardName(ticket.getTicketName());
                    entity.setNormalPrice(ticket.getPrice());
                    entity.setPrice(ticket.getBuyPrice());
                    entity.setCount(1);
                    entity.setYouhuiPrice(ticket.getBuyPrice());
                    if (getIntent().getStringExtra("shopId") != null && !TextUtils.isEmpty(getIntent().getStringExtra("shopId"))) {
                        entity.setShopId(getIntent().getStringExtra("shopId"));
                    } else {
                        entity.setShopId(ticket.getShopId());
                    }
                    entity.setCardId(ticket.getCouponId());
                    it.putExtra("orderType", 1);
                    it.putExtra("type", 2);
                    it.putExtra("data", entity);
                    startActivity(it);
                }
            }
        } else {
            // Owned tickets can be used only at status 1. Every other status, waiting and used
            // included, gets the expired toast.
            if (ticket.getStatus() == 1) {//未使用
                if (!TextUtils.isEmpty(ticket.getMerchantIsDel()) && ticket.getMerchantIsDel().equals("1")) {//商家下架
                    MyToast.showToast(this, ticket.getMsg());
                } else {
                    if (ticket.getTicketType() == 1) {//优惠券
                        // Store selection returns with result code 10 and the chosen store id,
                        // handled in onActivityResult. The cardType extra "1" marks a coupon and
                        // "2" a cash coupon.
                        Intent intent = new Intent(this, CardPack_OrderShopCitySelect.class);
                        intent.putExtra("stores", ticket.getStores());
                        intent.putExtra("cardType", "1");
                        intent.putExtra("merchantType", ticket.getMerchantType());
                        startActivityForResult(intent, 1);
                    } else if (ticket.getTicketType() == 0) {//代金券
                        //	显示使用门店
                        if (UserInfoManager.getUserInfo().passwordBind == 0) {
                            // A cash coupon needs a payment password. With none bound, the
                            // password dialog is offered once checkPhoneBind passes, and store
                            // selection does not start.
                            if (checkPhoneBind()) {
                                new FundsPasswordDialog(CardPack_TicketDetail.this, "您未设置交易密码，需要设置交易密码后才可以进行支付操作？", "继续进行支付，请点击确认");
                            }
                        } else {
                            Intent intent = new Intent(this, CardPack_OrderShopCitySelect.class);
                            intent.putExtra("stores", ticket.getStores());
                            intent.putExtra("cardType", "2");
                            intent.putExtra("merchantType", ticket.getMerchantType());
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            } else {
                if (ticket.getTicketType() == 1) {
                    Toast.makeText(this, "您的优惠券已过期", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "您的代金券已过期", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * 跳转评价
     */
    private void gotoComment() {
        // Only a used, unreviewed ticket opens the comment screen. That screen numbers coupons 1
        // and cash coupons 2, not the 1 and 0 used in this class.
        if (ticket.getStatus() == 3 && ticket.getReviewState() == 0) {
            Intent it = new Intent();
            it.setClass(activityContext, LeShopIWantCommentActivity.class);
            it.putExtra("sourceId", ticket.getId());
            it.putExtra("useMerchantName", ticket.getUseMerchantName());
            if (ticket.getTicketType() == 1) {
                it.putExtra("cardType", 1);
            } else if (ticket.getTicketType() == 0) {
                it.putExtra("cardType", 2);
            }
            activityContext.startActivity(it);
        }
    }

    private void showShareDialog() {
        // Reuses loginDialog when it exists and keeps whatever listener it was built with. The
        // share-after-login listener is attached only if the dialog is created here.
        if (loginDialog != null) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        } else {
            loginDialog = new LoginCustomDialog(this);
            loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {

                @Override
                public void loginSucess() {
                    // The hint dialog appears only while the first-share flag reads true, its
                    // default. The flag is cleared right after, before the user taps the hint, and
                    // the share then starts from the hint's button or at once.
                    if (SharePrefs.get(CardPack_TicketDetail.this, "IsFirstShareCoupon", true)) {
                        final LinearLayout layout = (LinearLayout) LayoutInflater.from(CardPack_TicketDetail.this).inflate(R.layout.boss_unipay_alert_havebtn, null);
                        final Dialog dialog = new AlertDialog.Builder(CardPack_TicketDetail.this).create();
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.getWindow().setContentView(layout);
                        Button btnCancel = (Button) layout.findViewById(R.id.cancel);
                        Button btnOk = (Button) layout.findViewById(R.id.confirmation);
                        btnOk.setVisibility(View.GONE);
                        TextView textContent = (TextView) layout.findViewById(R.id.tv_title_cotent);
                        TextView textTitle = (TextView) layout.findViewById(R.id.tv_title);
                        textContent.setVisibility(View.GONE);
                        textTitle.setText("亲，分享成功后点击返回微乐，您的分享信息才会被记录哟");
                        btnCancel.setText("知道了");

                        btnCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                                // Reads the marketing detail and id from the launch intent. The
                                // handler's cases 3 and 4 show the share outcome.
                                OneKeyShareUtil.onkeyShareMarketTicket((MarketingDetail) getIntent().getSerializableExtra("marketingDetail"), getIntent().getStringExtra("marketingId"), activityContext, handler);
                            }
                        });
                    } else {
                        OneKeyShareUtil.onkeyShareMarketTicket((MarketingDetail) getIntent().getSerializableExtra("marketingDetail"), getIntent().getStringExtra("marketingId"), activityContext, handler);
                    }
                    SharePrefs.set(CardPack_TicketDetail.this, "IsFirstShareCoupon", false);
                }

                @Override
                public void loginFail() {
                }
            });
            loginDialog.show();
        }
    }

    private void hideKeyboard() {
        // Hides the keyboard only when a focused view has a window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 判断小额免密是否足够支付
     */
    private boolean isLittleLimitEnough() {

        // Parses the ticket's price with Double.valueOf, so the price must be a decimal string.
        // Equal counts as enough: a price of "10" against a limit of 10.0 gives true, and "10.5"
        // gives false.
        double ticketPrice = Double.valueOf(ticket.getPrice());
        double littleLimitValue = UserInfoManager.getUserInfo().littleLimitEntity.getLittleLimitValue();
        if (ticketPrice <= littleLimitValue) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载小额免密信息
     */
    private void loadLittleLimitData() {
        // The listener only logs success. isLittleLimitEnough and onActivityResult read the limit
        // through UserInfoManager.
        LittleLimitUtil.loadLittleLimitData(new LittleLimitUtil.LittleLimitHandler(new LittleLimitUtil.LittleLimitLoadListener() {

            @Override
            public void onLoadSuccess() {
                LogUitl.SystemOut("小额免密获取成功");
            }
        }));
    }

    public void gotoGetTicketSuccess() {
        // The state-changed broadcast goes out before the success screen starts. With a shop id,
        // the ticket's merchant type is sent, then replaced by "1" whenever the merchantType extra
        // was non-null, whatever its value (an extra of "3" still sends "1"). Without a shop id,
        // the chosen store id is sent as merchantId.
        Intent intent = new Intent(this, CardPack_GetTicketSuccess.class);
        sendTicketStateChanged();
        if (ticket != null && !TextUtils.isEmpty(ticket.getShopId())) {
            intent.putExtra("merchantType", ticket.getMerchantType());
            if (merchantType != null) {
                intent.putExtra("merchantType", "1");
            }
            intent.putExtra("merchantId", ticket.getShopId());
        } else {
            intent.putExtra("merchantId", useMerchantId);
        }
        startActivity(intent);
    }

    /**
     * 门店详情优惠券信息变化刷新
     */
    public void sendTicketUpdate(int isReceive) {
        // Receivers must read the extras under the keys as spelled here, "isReceiver" and
        // "tickedId". The id is the ticket's coupon id, or the couponId field while no ticket is
        // loaded.
        Intent intent = new Intent();
        intent.setAction("UPDATE_DATE_ACTION");
        intent.putExtra("isReceiver", isReceive);
        if (ticket != null)
            intent.putExtra("tickedId", ticket.getCouponId());
        else
            intent.putExtra("tickedId", couponId);
        sendBroadcast(intent);
    }

    /**
     * 优惠券信息变化刷新
     */
    public void sendTicketStateChanged() {
        // Carries no extras, unlike the same action sent from the handler's use and delete cases,
        // which add type, couponId and state.
        Intent intent = new Intent();
        intent.setAction("com.zalnetia.weile.Update_TicketState");
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The checks run in this order: password set (request 0, result 1), store chosen (result
        // 10), any other result 1, then request 2451. So request 0 with result 1 shows the toast
        // and never reaches the comment-hiding branch.
        if (resultCode == 1 && requestCode == 0) {
            MyToast.showToast(this, "交易密码设置成功");
        } else if (resultCode == 10)//选择使用门店返回
        {
            // Result 10 must carry an intent with useMerchantId. The id is kept for the use
            // request and for the success screen.
            useMerchantId = data.getStringExtra("useMerchantId");
            LogUitl.SystemOut("返回门店id" + useMerchantId);
            //区分优惠券代金券
            if (ticket.getTicketType() == 1)//优惠券
            {
                receiveOrUseCoupon();
            } else if (ticket.getTicketType() == 0)//代金券
            {
                // A cash coupon skips the password dialog when little-limit is on and covers the
                // price, and sends a null password. Otherwise the consume dialog takes the
                // password.
                if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen() && isLittleLimitEnough()) {
                    useCashCoupon(null);
                } else {
                    new ConsumeCodeDialog(this);
                }
            }
        } else if (resultCode == 1) {
            CardPack_TicketDetail.this.commentButton.setVisibility(View.GONE);
        } else if (requestCode == 2451) {
            // Request 2451 re-enables the buy button. If little-limit now covers the price, the
            // user confirms before the flow restarts; otherwise it restarts at once.
            buyButton.setClickable(true);
            if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen() && isLittleLimitEnough()) {
                final ConfirmationDialog dialog = new ConfirmationDialog(this);
                dialog.setContentText("您的小额免密设置已生效，是否立即付款？");
                dialog.setConfirmationText("是");
                dialog.setCancelText("否");
                dialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {

                    @Override
                    public void onConfirmationClick() {
                        startPurchaseFlow();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCanelClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                startPurchaseFlow();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // One intent is built up front and filled by the navigation cases; the other cases ignore
        // it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button://返回
                finish();
                break;
            case R.id.rl_possessFriends://持有好友
                // Without login, the login dialog opens with switch type 2. The friends screen
                // takes card type 1 for coupons and 2 for cash coupons.
                if (LoginUtil.hasLogin()) {
                    intent.setClass(this, CardPack_PossessFriends.class);
                    if (cardType == 1) {
                        intent.putExtra("card_type", 1);
                        intent.putExtra("card_id", ticket.getCouponId());
                    } else if (cardType == 0) {
                        intent.putExtra("card_type", 2);
                        intent.putExtra("card_id", ticket.getCouponId());
                    }
                    startActivity(intent);
                } else {
                    showLoginDialog(2);
                }
                break;
            case R.id.rl_useShop://使用门店
                intent.setClass(this, CardPack_UseShop.class);
                intent.putExtra("shop", ticket.getStores());
                startActivity(intent);
                break;
            case R.id.rl_leshop://乐购
                intent.setClass(this, LeShopDetailActivity.class);
                // Uses the first store's id, matching the store row, which shows the first store.
                intent.putExtra("merchantId", ticket.getStores().get(0).getId());
                startActivity(intent);
                break;
            case R.id.rl_delete://删除优惠券代金券
                if (ticket != null) {
                    // An unused coupon asks for confirmation through UIDailogTipUitl with the
                    // handler. Any other coupon status deletes straight away, and cash coupons
                    // delete without asking.
                    if (ticket.getTicketType() == 1)//优惠券
                    {
                        if (ticket.getStatus() == 1) {//未使用
                            new UIDailogTipUitl(activityContext, "消息提醒", "您确认要删除" + ticket.getTicketName() + "优惠券吗？", 12, handler);
                        } else {
                            showLoadDialog("正在删除中");
                            CardPackRequestUtil.requestDeleteTicketCoupon(ticket, handler);
                        }
                    } else if (ticket.getTicketType() == 0) {//代金券
                        deleteLoadingDialog = new WeileLoadingDialog(WeiLeApplication.instance.activityStack.currentActivity(), "正在删除中……");
                        deleteLoadingDialog.show();
                        CardPackRequestUtil.requestDeleteTicketCashCoupon(ticket, handler);
                    }
                }
                break;
            case R.id.rl_jieka://借卡请求列表
                StatsManager.setEvent(EventName.CardPackDetail_BorrowList);
                // Sends the ticket type as a string, "0" or "1", unlike the 1/2 mapping used by
                // other screens.
                intent.setClass(this, Cardpack_LendRequset.class);
                intent.putExtra("cardId", ticket.getId());
                intent.putExtra("cardType", "" + ticket.getTicketType());
                startActivity(intent);
                break;

            case R.id.btn_present://赠送:
                // Opens the borrow-request screen with request type 2.
                openBorrowRequest(2);
                break;
            case R.id.btn_buy://立即使用
                // With share value "1", a logged-in user shares at once (after the one-time hint),
                // and a logged-out user gets the login dialog from showShareDialog. Any other
                // share value, or none, goes through login to startPurchaseFlow.
                if (!TextUtils.isEmpty(shareTicket)) {
                    if (shareTicket.equals("1")) {
                        if (LoginUtil.hasLogin()) {
                            if (SharePrefs.get(CardPack_TicketDetail.this, "IsFirstShareCoupon", true)) {
                                final LinearLayout layout = (LinearLayout) LayoutInflater.from(CardPack_TicketDetail.this).inflate(R.layout.boss_unipay_alert_havebtn, null);
                                final Dialog dialog = new AlertDialog.Builder(CardPack_TicketDetail.this).create();
                                dialog.setCancelable(false);
                                dialog.show();
                                dialog.getWindow().setContentView(layout);
                                Button btnCancel = (Button) layout.findViewById(R.id.cancel);
                                Button btnOk = (Button) layout.findViewById(R.id.confirmation);
                                btnOk.setVisibility(View.GONE);
                                TextView textContent = (TextView) layout.findViewById(R.id.tv_title_cotent);
                                TextView textTitle = (TextView) layout.findViewById(R.id.tv_title);
                                textContent.setVisibility(View.GONE);
                                textTitle.setText("亲，分享成功后点击返回微乐，您的分享信息才会被记录哟");
                                btnCancel.setText("知道了");

                                btnCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        dialog.cancel();
                                        OneKeyShareUtil.onkeyShareMarketTicket((MarketingDetail) getIntent().getSerializableExtra("marketingDetail"), getIntent().getStringExtra("marketingId"), activityContext, handler);
                                    }
                                });
                            } else {
                                OneKeyShareUtil.onkeyShareMarketTicket((MarketingDetail) getIntent().getSerializableExtra("marketingDetail"), getIntent().getStringExtra("marketingId"), activityContext, handler);
                            }
                            SharePrefs.set(CardPack_TicketDetail.this, "IsFirstShareCoupon", false);
                        } else {
                            showShareDialog();
                        }
                    } else {
                        if (LoginUtil.hasLogin()) {
                            startPurchaseFlow();
                        } else {
                            showLoginDialog(0);
                        }
                    }
                } else {
                    if (LoginUtil.hasLogin()) {
                        startPurchaseFlow();
                    } else {
                        showLoginDialog(0);
                    }
                }
                break;
            case R.id.shopname_tv://商家名称
                intent.setClass(this, LeShopDetailActivity.class);
                intent.putExtra("merchantId", ticket.getStores().get(0).getId());
                startActivity(intent);
                break;
            case R.id.shopadd_tv://跳转到地图页
                // Opens the map at the first store's coordinates, with its name and address.
                LeShopMapActivity.open(this, ticket.getStores().get(0).getLatitude(),
                        ticket.getStores().get(0).getLongitude(),
                        ticket.getStores().get(0).getName(),
                        ticket.getStores().get(0).getAddress());
                break;
            case R.id.shopphone_img://商家电话
                // ACTION_DIAL only fills the dialler with the number; nothing is called until the
                // user confirms there.
                if (!TextUtils.isEmpty(ticket.getStores().get(0).getPhone())) {
                    Uri uri = Uri.parse("tel:" + ticket.getStores().get(0).getPhone());
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                }
                break;
            case R.id.ll_guarantee://担保交易按钮跳转
                intent.setClass(this, SafeGuardInfoActivity.class);
                intent.putExtra("title", 1);
                startActivity(intent);
                break;
            case R.id.rl_tuika: {//退款
                // The refund screen opens only after confirmation, with card type 2 and the owned
                // ticket id.
                ConfirmationDialog dialog = new ConfirmationDialog(this);
                dialog.setContentText("退款后代金券将被系统删除, 你确定需要退款吗 ?");
                dialog.show();
                dialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {

                    @Override
                    public void onConfirmationClick() {
                        //跳转到退款页面
                        Intent intent = new Intent();
                        intent.setClass(CardPack_TicketDetail.this, CardPack_Refund.class);
                        intent.putExtra("cardType", 2);
                        intent.putExtra("memberCardId", ticket.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void onCanelClick() {
                    }
                });
                break;
            }
            case R.id.iv_twodimensioncode://2维码加载
                // The code image is disabled until the handler's reset re-enables it, which blocks
                // repeated key requests. The keys come back in case 801.
                qrCodeImage.setEnabled(false);
                showLoadDialog("正在加载二维码...");
                if (cardType == 1) {//优惠券
                    CardPackRequestUtil.GetMerchantCardCodeKey(1, ticket.getTicketId(), handler);
                } else if (cardType == 0) {//代金券
                    CardPackRequestUtil.GetMerchantCardCodeKey(2, ticket.getTicketId(), handler);
                }
                break;
            case R.id.btn_comment://评论
                gotoComment();
                break;
            case R.id.rl_leshophuodong://乐商活动
                intent.setClass(this, ActivityLeshop.class);
                intent.putExtra("activityId", ticket.getActivityId());
                intent.putExtra("title", ticket.getActivityTitle());
                startActivity(intent);
                break;
            case R.id.iv_introduce_more:
                // The collapsed flag starts true, matching the short text shown after an overflow
                // check. Each tap swaps the visible view and the arrow icon, then flips the flag.
                if (introduceCollapsed) {
                    introduceShortText.setVisibility(View.GONE);
                    introduceLongText.setVisibility(View.VISIBLE);
                    introduceMoreImage.setImageResource(R.drawable.icon_card_up);
                } else {
                    introduceShortText.setVisibility(View.VISIBLE);
                    introduceLongText.setVisibility(View.GONE);
                    introduceMoreImage.setImageResource(R.drawable.icon_card_down);
                }
                introduceCollapsed = !introduceCollapsed;
                break;
            case R.id.iv_useExplain_more:
                if (useExplainCollapsed) {
                    useExplainShortText.setVisibility(View.GONE);
                    useExplainLongText.setVisibility(View.VISIBLE);
                    useExplainMoreImage.setImageResource(R.drawable.icon_card_up);
                } else {
                    useExplainShortText.setVisibility(View.VISIBLE);
                    useExplainLongText.setVisibility(View.GONE);
                    useExplainMoreImage.setImageResource(R.drawable.icon_card_down);
                }
                useExplainCollapsed = !useExplainCollapsed;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout first, then views, then data: initData may post to the handler, whose reset and
        // binding read the views.
        setContentView(R.layout.cardpack_ticket_detail);

        activityContext = this;
        initViews();
        initData();
    }

    // 长文本高于短文本时显示短文本并返回 true，否则显示长文本
    private boolean collapseIfOverflow(TextView shortText, TextView longText) {
        // Heights are 0 before layout, so this must run from a pre-draw listener. Example: a short
        // view of 60 px and a long view of 180 px shows the short view and returns true; equal
        // heights show the long view and return false.
        boolean isOverflow = false;
        int height = shortText.getHeight();
        int longTextH = longText.getHeight();
        if (longTextH > height) {
            shortText.setVisibility(View.VISIBLE);
            longText.setVisibility(View.GONE);
            isOverflow = true;
        } else {
            shortText.setVisibility(View.GONE);
            longText.setVisibility(View.VISIBLE);
        }
        return isOverflow;
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as when openType was not 0; the catch keeps that from breaking destroy.
        try {
            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void openBorrowRequest(int requestType) {
        // The extra key is spelled "requsetType", and the receiving screen must read it that way.
        // Card number and user info are added only when present. The card type is 1 for a coupon
        // and 2 for cash, and nothing is added for other values.
        Intent intent = new Intent(this, CardPack_Borrow_SendRequest.class);
        intent.putExtra("requsetType", requestType);
        if (!TextUtils.isEmpty(ticketNo)) {
            intent.putExtra("cardNo", ticketNo);
        }
        if (userInfo != null) {
            intent.putExtra("userInfo", userInfo);
        }
        if (cardType == 1)//优惠券
        {
            intent.putExtra("cardType", 1);
        } else if (cardType == 0)//代金券
        {
            intent.putExtra("cardType", 2);
        }
        startActivity(intent);
    }


    //请求商家优惠券领取状态
    private void loadCouponReceiveState(String merchantId) {
        // Each call builds a new progress dialog in the loadDialog field. Each success branch and
        // the failure callback dismiss it.
        loadDialog = new ProgressDialog(activityContext);
        loadDialog.setMessage("正在加载...");
        loadDialog.show();
        try {
            HttpClient.request(ServiceUrl.getSellerDetailUrl(), ApiRequestBuilder.buildMerchantRequestNew(merchantId), new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    // A failed request only closes the dialog; no toast is shown and the button is
                    // unchanged.
                    loadDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        //data加密了才会成功
                        if (obj.get("data") instanceof String) {
                            String reSult = JSONReadUtils.JsonEnncryptToString(obj);
                            JSONObject jsonObject = new JSONObject(reSult);
                            JSONArray jsonArray = jsonObject.getJSONArray("coupons");
                            // Looks for the coupon whose id matches this ticket's coupon id and
                            // posts its isReceive to the handler as case 911. With no match,
                            // nothing is posted and the button stays as it was.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject couponJson = jsonArray.getJSONObject(i);
                                String couponId = couponJson.getString("couponId");
                                if (ticket.getCouponId().equals(couponId)) {
                                    int isReceive = couponJson.getInt("isReceive");
                                    Message msg = new Message();
                                    msg.what = 911;
                                    msg.obj = jsonObject;
                                    msg.arg1 = isReceive;
                                    handler.sendMessage(msg);
                                    loadDialog.dismiss();
                                    break;
                                }
                            }
                            loadDialog.dismiss();
                        } else {
                            loadDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadDialog.dismiss();
                    }
                }
            });
        } catch (JSONException e) {
            // Reached only when building the request body throws.
            e.printStackTrace();
        }
    }

}
