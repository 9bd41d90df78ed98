/*
 * Drives the order confirmation and payment screen for a merchant menu order. The cart, merchant
 * data and member cards arrive through the intent. onCreate starts the balance fetch, builds the
 * views, resets the channel to card and requests vouchers; the voucher reply on payHandler builds
 * the adapters and may auto-click a channel row. The pay button runs doSubmit, which validates the
 * input and creates the order. payHandler's success branch then pays by card, by balance or by an
 * external channel, whose lookup result goes to payOutside. payType, payMode and canPayLeb are
 * shared state: onPayModeChanged sets them and every later step reads them.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CardPayAdapter;
import com.zalnetia.weile.adapter.MineVouchersWheelAdapter;
import com.zalnetia.weile.adapter.ShopMenuItemAdapter;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.entity.LeShopMenuGoodsEntity;
import com.zalnetia.weile.entity.LeShopMenuTimeEntity;
import com.zalnetia.weile.entity.MineVouchersEntity;
import com.zalnetia.weile.entity.OutsidePayEntity;
import com.zalnetia.weile.entity.PayOrderEntity;
import com.zalnetia.weile.entity.PayStoreCardEntity;
import com.zalnetia.weile.entity.WeilePrice;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.fragment.AddressFragment;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LeShopMenuUrlUtils;
import com.zalnetia.weile.utils.LittleLimitUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.PayType;
import com.zalnetia.weile.utils.PayUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ActionSheetTime;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.UiAlertViewDialog;
import com.zalnetia.weile.view.WeilePayInputPwdDialog;
import com.zalnetia.weile.view.WheelView;
import com.zalnetia.weile.weixingpay.PayOrder;
import com.zalnetia.weile.weixingpay.WxPay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every row and both popups through onClick, and receives address picks from
 * AddressFragment. The static isActivityShow flag is set when the screen is opened and cleared in
 * finish. While it is set, openOrder and openOrderForResult do nothing.
 */
public class LeShopMenuOrderReadingPayActivity extends BaseFragmentActivity implements
        View.OnClickListener, View.OnTouchListener, AddressFragment.OnAddressSelectedListener {


    //窗口是否被展示
    private static Boolean isActivityShow = false;
    private TextView totalPriceText, merchantNameText, timeText, saveMoneyText, ticketNameText, numsText, totalText;
    private EditText buyerEdit;
    private ImageButton backButton;
    private MyListView menuListView, cardListView;
    private CardPayAdapter cardAdapter;
    private ShopMenuItemAdapter menuAdapter;
    private ArrayList<MineVouchersEntity> vouchers;
    private RelativeLayout sendTimeLayout, useVoucherLayout, mainLayout;

    //外送支付渠道
    private OutsidePayEntity outsidePay;
    //支付宝,银联,微信 选择
    private ImageView alipay, union, weixin, payToleshop_rd, cardSwitch;
    // 乐币支付
    private ImageView leb_ck;


    /**
     * Clickable channel rows. bindListeners routes them to onClick, which hands the clicked row to
     * onPayModeChanged; the balance row first passes a readiness and zero-balance check.
     */
    private RelativeLayout layoutOuterPay, layoutpay_leb, layoutCardPay, layoutPayAli, layoutPayUnion, layoutPayWx;

    View listLayout;
    private Button payButton;

    /**
     * Read from the "isCard" extra. It controls whether ll_card_pay is shown, and when false with
     * no cards it lets autoSelectPay pick a channel.
     */
    private boolean showCard = false;

    /**
     * Cart lines read from the intent, or an empty list when the extra is missing. calcTotalPrice,
     * countItems and the goods strings built in doSubmit all iterate this list.
     */
    private List<LeShopItemEntity> menuItems;
    /**
     * Taken from menuGoods.getCards() in onCreate, or an empty list when that returns null.
     * Several visibility rules key off size() == 0.
     */
    private List<PayStoreCardEntity> memberCards;
    /**
     * The card row chosen in the adapter. doSubmit refuses card payment while it is null, and
     * useCard, isLittleLimitMatch and the recharge branch read its ids and amount.
     */
    private PayStoreCardEntity selectedCard;

    private RelativeLayout addressLayout;
    /**
     * Set by payHandler when an order is created. Once it is non-blank, doSubmit only opens the
     * order list, and card payment reads it as the order to charge.
     */
    private String orderId;
    private Context appContext;

    //乐币可用余额文字控件
    private TextView tv_countLeb;
    //乐币提示
    private TextView leb_tv;

    //选择外送支付LinearLayout
    LinearLayout ll_is_cardPay;
    //会员卡支付LinearLayout
    LinearLayout ll_card_pay;


    //订单是否已提交
    private boolean isSubmitting = false;
    // 是否同时使用乐币支付
    private boolean canPayLeb = false;
    // 支付渠道：1到店支付 2会员卡 3支付宝 4微信 5银联 6乐币
    private int payType = 2;

    // 当前选中的支付单选项
    private int payMode = 1;

    /**
     * Set after the external-channel lookup reply (message 105), whether or not parsing it
     * succeeded. Together with isSubmitting it makes a later pay press rerun payOutside instead of
     * placing a new order.
     */
    private boolean isGetoutpay = false;
    private View vouchersWheelView, buyCardView;
    private MineVouchersWheelAdapter vouchersAdapter;
    private Button wheelCertainBtn, wheelCancelBtn, buyOkBtn, buyCartBtn;
    private WheelView vouchersWheel;
    private PopupWindow vouchersPop, buyCardPop;

    private Button gotoBuyCard;

    /**
     * Starts at zero and is replaced when FundHandler receives 901. onPayModeChanged compares it
     * with the cart total to decide whether the external channels must stay visible.
     */
    private WeilePrice balancePrice = new WeilePrice("0");

    String merchantId;
    String persName;
    String address;
    String persMobile;
    String deliveryTime;
    /**
     * Voucher id, name and amount applied to the order. They stay null until initVoucherPopup
     * auto-picks a voucher or the voucher popup confirm applies one. vouchersValue is subtracted
     * from the total in several places.
     */
    String vouchersFlowId;
    String vouchersName;
    String vouchersValue;

    public LeShopMenuGoodsEntity menuGoods;
    List<LeShopMenuTimeEntity> reserveDays;
    /**
     * Parallel to the options that buildTimeOptions returns. timeLabels holds the friendly day
     * text and timeSourceIndexes maps a picker row back to its index in the sorted reserveDays.
     */
    String[] timeLabels;
    int[] timeSourceIndexes;
    public DeliveryAddressEntity deliveryAddress;

    /**
     * Holds the row of the day and the slot within that day's time string. -1 means nothing is
     * picked: initAdapters writes -1, and doSubmit then defaults both to 0.
     */
    int[] timeIndexes = new int[2];
    // 提交订单的商品id、数量、价格，以逗号分隔
    String goodsIds = "";
    /**
     * Comma-joined values for the order request, rebuilt on each submit. Every value keeps a
     * trailing comma, so goods ids 11 and 12 become "11,12,".
     */
    String goodsNums = "";
    String goodsPrices = "";

    /**
     * Default message text. doSubmit overwrites it with whatever is in buyerEdit before sending.
     */
    String remark = "无";

    /**
     * Passed to showSheet as the initial selection of the delivery time picker.
     */
    public int positonTime = 0;

    // 会员卡数据已刷新，关闭时通知上个界面
    private boolean needRefresh = false;
    /**
     * Gate for doSubmit and the balance row. It becomes true on the first successful balance
     * reply, and false after the retries run out.
     */
    private boolean isFundCom = false; //会员资金账户是否刷新完毕

    /**
     * Number of retries left after a failed balance fetch. Each 902 reply spends one, so three
     * failures are retried and the fourth shows a toast.
     */
    private int fundRefreshCount = 3; //用户账户刷新次数


    /**
     * 打开商家订单界面
     *
     * @param activity
     * @param isShowCard         是否需要展示会员卡
     * @param merchantId         商家id
     * @param orderList          商品列表信息
     * @param menuGoodsOutsidePay 送货上门相关信息
     */
    public static void openOrder(Activity activity, boolean isShowCard, String merchantId,
                             List<LeShopItemEntity> orderList,
                             LeShopMenuGoodsEntity menuGoodsOutsidePay) {
        // Starts the screen without expecting a result. openOrderInternal skips the start if one
        // is already shown.
        openOrderInternal(activity, isShowCard, merchantId, orderList, menuGoodsOutsidePay, false);
    }

    public static void openOrderForResult(Activity activity, boolean isShowCard, String merchantId,
                                          List<LeShopItemEntity> orderList,
                                          LeShopMenuGoodsEntity menuGoodsOutsidePay) {
        // Same as openOrder, but the caller receives a result under request code 820, the value
        // this screen also passes to setResult before leaving for the order list or the shop page.
        openOrderInternal(activity, isShowCard, merchantId, orderList, menuGoodsOutsidePay, true);
    }


    /**
     * 打开订单界面
     *
     * @param activity
     * @param isShowCard         是否需要展示会员卡
     * @param merchantId         商家id
     * @param orderList          商品列表信息
     * @param menuGoodsOutsidePay 送货上门相关信息
     */
    private static void openOrderInternal(Activity activity, boolean isShowCard, String merchantId,
                                  List<LeShopItemEntity> orderList,
                                  LeShopMenuGoodsEntity menuGoodsOutsidePay,boolean resultFlag) {

        // The check and the flag update sit in one block, so a second tap before finish resets the
        // flag starts nothing.
        synchronized (isActivityShow) {
            if (!isActivityShow) {
                Intent intent = new Intent(activity, LeShopMenuOrderReadingPayActivity.class);
                intent.putExtra("merchant_id", merchantId);
                intent.putExtra("isCard", isShowCard);
                intent.putExtra("leShopMenuGoodsEntity", menuGoodsOutsidePay);
                // The cast needs the caller's list to be an ArrayList of Parcelable items. Any
                // other List implementation throws ClassCastException here.
                intent.putParcelableArrayListExtra("menuOrderList", (ArrayList<? extends Parcelable>) orderList);
                if (resultFlag) {
                    activity.startActivityForResult(intent, 820);
                } else {
                    activity.startActivity(intent);
                }
                // Set only after an intent was sent. finish is the single place in this class that
                // clears it.
                isActivityShow = true;
            }

        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Posts a performClick on payHandler, so the view's click listener (this activity's onClick)
     * runs on the main thread 500 ms later, exactly as a user tap would. autoSelectPay uses it to
     * select a channel row.
     */
    private void clickDelayed(final View view) {
        payHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.performClick();
            }
        }, 500L);
    }


    /**
     * Receives the balance fetch started by SpecialUrlUtils.getFundData. 901 loads the usable
     * money into balancePrice and styles the balance row; 902 retries a limited number of times.
     */
    Handler FundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 901:
                    // Marked ready before the balance is checked, so doSubmit unlocks even when
                    // the balance is zero.
                    isFundCom = true;
                    WeilePrice dv = UserInfoManager.getUserInfoForPay().getUsefulMoney();
                    balancePrice = dv;
                    // A nonzero balance makes the row clickable with black text. Zero shows "0.00"
                    // in grey and turns clicks off. The check mark is visible in both cases.
                    if (balancePrice.getDoubleYuanPrice() != 0.0) {
                        tv_countLeb.setText(getString(R.string.weile_account_balance,
                                balancePrice.getDoubleYuanPrice()));
                        tv_countLeb.setTextColor(getResources().getColor(R.color.black));
                        layoutpay_leb.setClickable(true);
                        leb_ck.setVisibility(View.VISIBLE);
                    } else {
                        tv_countLeb.setText(getString(R.string.weile_account_balance, "0.00"));
                        tv_countLeb.setTextColor(getResources().getColor(R.color.gray));
                        layoutpay_leb.setClickable(false);
                        leb_ck.setVisibility(View.VISIBLE);
                    }

                    break;
                case 902:
                    // Retry log numbering: with fundRefreshCount at 3 the message says 0, then 1,
                    // then 2. The count reaches 0 after the third retry, so the next failure
                    // clears isFundCom and shows the toast.
                    if (fundRefreshCount > 0) {
                        LogUitl.LogW("userAccountLoad", "获取账户失败，尝试刷新，第" + (3 - fundRefreshCount)
                                + "刷新");
                        SpecialUrlUtils.getFundData(FundHandler);
                        fundRefreshCount--;
                    } else {
                        isFundCom = false;
                        MyToast.showToast(activityContext, "无法获得账户余额");
                    }
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Receives the reload of merchant goods that updateReceiver requests. Every handled outcome
     * sets needRefresh, so finish later returns result 404 to the caller.
     */
    private Handler cardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LeShopMenuGoodsEntity obj;
            switch (msg.what) {
                case 1:
                    obj = (LeShopMenuGoodsEntity) msg.obj;
                    //选中的会员卡Position
                    int next = cardAdapter.selectedPosition;
                    // An empty or missing card list counts as a failed refresh. The current cards
                    // are kept and the user is told to place the order again.
                    if (obj == null || obj.getCards() == null || obj.getCards().size() < 1) {
                        needRefresh = true;
                        MyToast.showToast(appContext, "刷新会员卡数据失败，请重新下单后，可以完成支付操作");
                        break;
                    }
                    // Refills the existing card list in place rather than assigning a new one,
                    // then notifies the adapter so the rows redraw with the new amounts.
                    menuGoods.getCards().clear();
                    menuGoods.getCards().addAll(obj.getCards());
                    cardAdapter.notifyDataSetChanged();
                    needRefresh = true;
                    selectedCard = cardAdapter.getEntity(next);
                    break;
                case 2:
                case 3:
                    needRefresh = true;
                    MyToast.showToast(appContext, "刷新会员卡数据失败，请重新下单后，可以完成支付操作");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Central handler for order creation, payment requests and voucher loading. It dismisses the
     * progress dialog first for pay-at-shop and card, and re-enables payButton on every message
     * before the switch runs.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (payType <= 2)
                DialogUitl.dismissDialog();
            payButton.setClickable(true);
            switch (msg.what) {
                case 0:
                    DialogUitl.dismissDialog();
                    try {
                        // The failure body is parsed as YDHData only to show its message. A parse
                        // error is printed and otherwise ignored.
                        YDHData yd = JSON.parseObject((String) msg.obj, YDHData.class);
                        Toast.makeText(appContext, "" + yd.getMsg(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 下单成功
                case 1:
                    DialogUitl.dismissDialog();
                    // Locks the channel choice: onPayModeChanged and the card list click do
                    // nothing while isSubmitting is true.
                    isSubmitting = true;
                    //订单ID
                    orderId = (String) msg.obj;
                    Intent intent = new Intent();
                    // With no order id there is nothing to pay here. The order screen opens, the
                    // caller gets result 820 and this screen closes.
                    if (TextUtils.isEmpty(orderId)) {
                        intent.setClass(appContext, LeShopMenuOrderActivity.class);
                        startActivity(intent);
                        setResult(820);
                        finish();
                    } else if (payType == 1) {
                        Toast.makeText(appContext, "下单成功！", Toast.LENGTH_SHORT).show();
                        ToBeLeShopOrderActivity.launchOnce(appContext, orderId);
                    } else if (payType == 2) {
                        // Card payment charges the new order. Within the small-amount limit it
                        // goes through useCard with no password; otherwise PasswordDialog collects
                        // one and then calls useCard.
                        if (UserInfoManager.getUserInfo()
                                .littleLimitEntity
                                .isLittleLimitOpen()
                                && isLittleLimitMatch()) {
                            useCard(null);
                        } else {
                            new PasswordDialog(appContext);
                        }

                    }
                    // 如果是乐币余额支付
                    else if (payType == 6 && payMode == 0) {
                        Toast.makeText(appContext, "下单成功！", Toast.LENGTH_SHORT).show();
                        ToBeLeShopOrderActivity.launchOnce(appContext, orderId);
                    } else if (canPayLeb == true && payType != 6) {

                        // 判断是否设置交易密码
                        if (UserInfoManager.getUserInfo().passwordBind == 0) {
                            DialogUitl.dismissDialog();
                            payButton.setClickable(true);
                            new FundsPasswordDialog(activityContext,
                                    "您未设置交易密码，需要设置交易密码后才可以进行支付操作？",
                                    "继续进行支付，请点击确认");
                            return;
                        }
                        // 判断金额是否在小额免密范围内
                        if (UserInfoManager.getUserInfo()
                                .littleLimitEntity
                                .isLittleLimitOpen()
                                && isLittleLimitMatch()) {
                            submitOrder(true, null);
                        } else {
                            new CardPasswordDialog(activityContext, true);
                        }

                    } else {
                        // Any other channel requests payment of the new order with no password and
                        // passes this handler for the reply.
                        LeShopMenuUrlUtils.payMenuOrder(payHandler,
                                SafetyUitl.tryLong(orderId), null);
                    }
                    break;
                // 如果提示会员卡余额不足，则跳转到充值界面
                case 2:
                    // Opens the recharge screen for the selected card, so selectedCard must be set
                    // when this arrives. It also raises the CardPack_pay refresh flag.
                    Intent in = new Intent();
                    CardPack_pay.needTicketRefresh = true;
                    in.setClass(appContext, Cardpack_Recharge.class);
                    in.putExtra("card_id", selectedCard.getVcardId());
                    in.putExtra("userCard_id", selectedCard.getMemeberCardId());
                    startActivity(in);
                    break;
                // 跳转到我的订单界面
                case 3:
                    ToBeLeShopOrderActivity.launchOnce(appContext, orderId);
                    break;
                // 外送支付订单查询
                case 105:
                    // The external-channel lookup reply is parsed into outsidePay and handed to
                    // payOutside. A parse error is printed and payOutside is skipped.
                    YDHData yinLianData = (YDHData) msg.obj;
                    try {
                        outsidePay = JSON.parseObject(yinLianData.getData(),
                                OutsidePayEntity.class);
                        payOutside(outsidePay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    payButton.setClickable(true);
                    isGetoutpay = true;
                    break;
                // 外送支付支付方式订单失败
                case 106:
                    DialogUitl.dismissDialog();
                    payButton.setClickable(true);
                    YDHData yinLianDatas = (YDHData) msg.obj;
                    MyToast.showToast(activityContext, yinLianDatas.getMsg());
                    break;
                // Voucher loading results: 900 with a failure text, 901 on success, 902 on a parse
                // or network error. All three end by building the adapters and auto-selecting a
                // channel, so the screen is set up whatever the voucher outcome; only 901
                // refreshes the voucher list first.
                case 900:
                    String string = (String) msg.obj;
                    if (!CommonStringUtils.isBlank(string))
                        MyToast.showToast(activityContext, string);
                    initAdapters();
                    autoSelectPay();
                    break;

                case 901:
                    refreshVouchers();
                    initAdapters();
                    autoSelectPay();
                    break;

                case 902:
                    MyToast.showToast(activityContext, "优惠券解析异常");
                    initAdapters();
                    autoSelectPay();
                    break;

                // 905 reports a created order and opens its page; 906 shows the text carried in
                // the message.
                case 905:
                    Toast.makeText(appContext, "下单成功！", Toast.LENGTH_SHORT).show();
                    ToBeLeShopOrderActivity.launchOnce(appContext, orderId);
                    break;
                case 906:
                    MyToast.showToast(activityContext, msg.obj.toString());
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Small-amount check: true when the user's limit is at least the smaller of the available
     * funds and the cart total. Available funds are the selected card's amount for card payment
     * and the account balance otherwise. For example, limit 60, card amount "50" and total 80 give
     * min 50 ≤ 60, so true. The total here is taken before any voucher.
     */
    private boolean isLittleLimitMatch() {
        boolean isOpen = UserInfoManager.getUserInfo()
                .littleLimitEntity
                .getLittleLimitValue() >= Math.min(
                (payType == 2 ?
                        SafetyUitl.trydouble(selectedCard.getAmount())
                        : balancePrice.getDoubleYuanPrice()),
                calcTotalPrice().getDoubleYuanPrice());
        LogUitl.SystemOut("isLittleLimitMatch:" + isOpen);
        return isOpen;
    }

    /**
     * Readiness means only that the balance reply arrived (isFundCom).
     */
    private boolean isReadyLoadData() {
        return isFundCom;
    }

    // 外送支付订单下单操作
    private void payOutside(OutsidePayEntity outsidePay) {
        switch (payType) {
            // 支付宝
            case 3:
                DialogUitl.dismissDialog();
                PayOrderEntity payOrderEntity = new PayOrderEntity(activityContext);
                payOrderEntity.setOut_trade_no(outsidePay.getOrderId());
                payOrderEntity.setTotal_fee(outsidePay.getPayprice());
                payOrderEntity.setSubject("微乐服务到家订单支付");
                payOrderEntity.setBody("微乐服务到家订单支付");
                // Result handler for the payOrder call. 9000 confirms the payment and opens
                // OrderPaymentSuccess, 6001 opens the order page, and any other code shows
                // PayType's name for it.
                PayUtil.payOrder(this, payOrderEntity, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        payButton.setClickable(true);
                        Intent data = new Intent(activityContext, OrderPaymentSuccess.class);
                        JSONObject json = new JSONObject();
                        int what = msg.what;
                        // 9000 支付成功，6001 用户取消
                        if (what == 9000) {
                            try {
                                json.put("result", 0);
                                json.put("info", msg.obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onPaySuccess();
                            // The result JSON travels to OrderPaymentSuccess as the intent's type
                            // string, e.g. {"result":0,"info":…}.
                            data.setType(json.toString());
                            startActivityForResult(data, 0);
                            super.handleMessage(msg);
                        } else if (what == 6001) {
                            payButton.setClickable(true);
                            gotoOrderDetail("取消支付宝支付");
                        } else {
                            payButton.setClickable(true);
                            MyToast.showToast(activityContext, PayType.getName(what));
                        }
                    }

                });
                break;

            // 银联
            case 5:

                DialogUitl.dismissDialog();
                // Without a tn the UnionPay call is skipped and the pay button is enabled again
                // for another try.
                if (!TextUtils.isEmpty(outsidePay.getTn())) {
                    PayUtil.payUnionPayOrder(this, outsidePay.getTn());
                }else{
                    MyToast.showToast(activityContext,"支付订单号出错");
                    payButton.setClickable(true);
                }
                break;
            // 微信
            case 4:
                // The receiver is registered before WxPay is launched so the result broadcast can
                // be caught. registerWeixinReceiver ignores repeat calls.
                registerWeixinReceiver();
                PayOrder orderData_Weixin = new PayOrder();
                orderData_Weixin.setBody("【外送】微信支付");
                WeilePrice payPrice = new WeilePrice(outsidePay.getPayprice());
                orderData_Weixin.setOutTradeNo(outsidePay.getOrderId());
                orderData_Weixin.setTotalFee(payPrice.toWeixinpayPrice());
                new WxPay(activityContext, orderData_Weixin);
                DialogUitl.dismissDialog();
                break;
            default:

                break;
        }

    }

    /**
     * Charges the created order to the selected card's member-card id. pwd is null on the
     * small-amount path and the typed password otherwise; the reply goes to payHandler.
     */
    private void useCard(String pwd) {

        CardPackRequestUtil.useMerchantVCard(orderId,
                selectedCard.getMemeberCardId(), pwd, merchantId,
                payHandler);
    }

    /**
     * true pays the existing orderId through payMenuOrder. false creates the order with the
     * current channel, goods strings, voucher and balance flag (1 when canPayLeb is set) and an
     * empty card number. The balance-only path sends the password with creation.
     */
    private void submitOrder(boolean shouldPay, String pwd) {
        if (shouldPay) {
            LeShopMenuUrlUtils.payMenuOrder(payHandler,
                    SafetyUitl.tryLong(orderId), pwd);
        } else {
            LeShopMenuUrlUtils
                    .addMerchantMenuOrder(payHandler, merchantId, persName,
                            address, persMobile, deliveryTime, payType,
                            remark, goodsIds, goodsNums, goodsPrices, "", canPayLeb ? 1 : 0, pwd, vouchersFlowId);
        }
    }

    /**
     * msg is not used. The order page opens for the external order id, so outsidePay must be set;
     * the callers are the cancel branches of the three external channels.
     */
    private void gotoOrderDetail(String msg) {
        ToBeLeShopOrderActivity.launchOnce(appContext, outsidePay.getOrderId());
    }

    /**
     * Maps the clicked row to payMode and payType. null resets to card, and the balance row
     * toggles canPayLeb. It then redraws every radio image, the balance hint and the card section.
     * It does nothing once an order is submitting.
     */
    private void onPayModeChanged(View v) {

        if (isSubmitting) {

        } else {
            WeilePrice totalPrice = calcTotalPrice();

            if (v != null) {
                switch (v.getId()) {
                    case R.id.rl_pay_weixing:
                        payMode = 3;
                        payType = 4;
                        break;
                    case R.id.rl_pay_alipay:
                        payMode = 4;
                        payType = 3;
                        break;
                    case R.id.rl_pay_union_special:
                        payMode = 5;
                        payType = 5;
                        break;
                    case R.id.rl_card_way:
                        payMode = 1;
                        payType = 2;
                        canPayLeb = false;
                        break;
                    // Balance on means payType 6 with payMode 0, so no radio image is selected.
                    // Balance off falls back to card, payMode 1 and payType 2.
                    case R.id.rl_pay_leb:
                        payType = 6;
                        canPayLeb = !canPayLeb;
                        payMode = 0;
                        if (!canPayLeb) {
                            payMode = 1;
                            payType = 2;
                            // Turning the balance on cleared the card; the first is picked again,
                            // as when the page opened.
                            if (cardAdapter != null && memberCards.size() > 0) {
                                cardAdapter.selectedPosition = 0;
                                selectedCard = cardAdapter.getEntity(0);
                                cardAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case R.id.rl_to_leshop_way:
                        payMode = 6;
                        payType = 1;
                        canPayLeb = false;
                        break;
                }
            } else {
                payMode = 1;
                payType = 2;
                canPayLeb = false;
            }

            // The balance covers the order when its getIntPrice is at least the total's; vouchers
            // are not subtracted here. For example, a balance of 30 and a total of 45.5 is not
            // enough, so the external group stays visible.
            boolean lebAvaliable = balancePrice.getIntPrice() >= totalPrice
                    .getIntPrice();
            updateOutpayVisibility(!lebAvaliable);

            cardSwitch
                    .setImageResource(payMode == 1 ? R.drawable.forms_list_radio_select
                            : R.drawable.forms_list_radio_normal);
            weixin
                    .setImageResource(payMode == 3 ? R.drawable.forms_list_radio_select
                            : R.drawable.forms_list_radio_normal);
            alipay
                    .setImageResource(payMode == 4 ? R.drawable.forms_list_radio_select
                            : R.drawable.forms_list_radio_normal);
            union
                    .setImageResource(payMode == 5 ? R.drawable.forms_list_radio_select
                            : R.drawable.forms_list_radio_normal);
            payToleshop_rd
                    .setImageResource(payMode == 6 ? R.drawable.forms_list_radio_select
                            : R.drawable.forms_list_radio_normal);
            leb_ck
                    .setImageResource(canPayLeb ? R.drawable.button_les_round_pressing
                            : R.drawable.button_les_round_nomarl_sigle);


            // The hint shows only while the balance is both on and short. For example, balance 30
            // and total 45.5 give |30 − 45.5| = 15.5, so it reads 还需支付15.5元.
            if (!lebAvaliable) {
                leb_tv.setVisibility(canPayLeb ? View.VISIBLE : View.GONE);
                WeilePrice tem = balancePrice.subtract(totalPrice);
                leb_tv.setText("还需支付" + Math.abs(tem.getDoubleYuanPrice()) + "元，可选择支付宝、微信、银联支付补充");
            } else {
                leb_tv.setVisibility(View.GONE);
            }

            // The buy-card prompt and the card row are shown only when there are no member cards.
            listLayout.setVisibility(memberCards.size() == 0 ? View.VISIBLE : View.GONE);

            layoutCardPay.setVisibility(memberCards.size() == 0 ? View.VISIBLE : View.GONE);
            clearCardSelection();
        }

    }


    /**
     * With the balance on, the external-channel group shows only when canPay is true
     * (onPayModeChanged passes it when the balance is short). With the balance off the group is
     * always visible.
     */
    private void updateOutpayVisibility(boolean canPay) {
        if (canPayLeb) {

            if (canPay) {
                ll_is_cardPay.setVisibility(View.VISIBLE);
            } else {
                ll_is_cardPay.setVisibility(View.GONE);
            }

        } else {
            ll_is_cardPay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies when the merchant's payment state is 1, or when no cards are shown and none exist.
     * It clicks the balance row if any usable money exists, otherwise the WeChat row, both after
     * the 500 ms delay. In all other cases the card default set by resetPayMode stays.
     */
    private void autoSelectPay() {
        int state = SafetyUitl.tryInt(menuGoods.getPayment());
        if (state == 1
                || (!showCard && (memberCards == null || memberCards.size() <= 0))) {
            double tem = UserInfoManager.getUserInfoForPay()
                    .getUsefulMoney().getDoubleYuanPrice();
            if (tem > 0.0) {
                clickDelayed(layoutpay_leb);
            } else {
                clickDelayed(layoutPayWx);

            }
        }

    }

    /**
     * Runs after initViews, because every view bound here is looked up there. The voucher row gets
     * its listener inside initViews.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        sendTimeLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        gotoBuyCard.setOnClickListener(this);
        layoutCardPay.setOnClickListener(this);
        layoutOuterPay.setOnClickListener(this);
        layoutPayWx.setOnClickListener(this);
        layoutPayAli.setOnClickListener(this);
        layoutPayUnion.setOnClickListener(this);
        layoutpay_leb.setOnClickListener(this);
    }

    private void resetPayMode() {
        onPayModeChanged(null);
    }

    /**
     * With cards the channel becomes card and the prompt is hidden. Without cards the prompt shows
     * and the channel becomes pay at shop. In onCreate, resetPayMode runs right after initViews
     * and sets payType to 2 again.
     */
    private void updateCardSection() {

        if (memberCards.size() > 0) {
            payType = 2;
            listLayout.setVisibility(View.GONE);
        } else {
            // 暂无会员卡
            listLayout.setVisibility(View.VISIBLE);
            payType = 1;
        }

    }

    /**
     * Drops the card highlight, using position −1 for no row, whenever the channel is not card.
     * With card selected the current row stays highlighted.
     */
    private void clearCardSelection() {

        if (cardAdapter != null && payType != 2) {
            cardAdapter.selectedPosition = -1;
            selectedCard = cardAdapter.getEntity(-1);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts reserveDays by date in place, then keeps only entries with both a time and a day. For
     * example, after sorting, entries [A, B with empty time, C] give two options, with
     * timeSourceIndexes [0, 2]. Later lookups index the same sorted list.
     */
    private String[] buildTimeOptions() {
        Collections.sort(reserveDays, timeComparator);
        int validSlots = 0;
        for (int i = 0; i < reserveDays.size(); i++) {

            if (!TextUtils.isEmpty(reserveDays.get(i).getTime())
                    && !TextUtils.isEmpty(reserveDays.get(i).getDay())) {
                validSlots++;
            }
        }

        String[] timeOptions = new String[validSlots];
        timeLabels = new String[validSlots];
        timeSourceIndexes = new int[validSlots];
        int cursor = 0;
        for (int i = 0; i < reserveDays.size(); i++) {

            if (!TextUtils.isEmpty(reserveDays.get(i).getTime())
                    && !TextUtils.isEmpty(reserveDays.get(i).getDay())) {
                timeOptions[cursor] = reserveDays.get(i).getTime();
                timeSourceIndexes[cursor] = i;
                timeLabels[cursor] = DateUtil.getFriendTime(reserveDays.get(i)
                        .getDay());
                cursor++;
            }
        }

        return timeOptions;
    }

    /**
     * Orders time entries by their day parsed as yyyy-MM-dd, earliest first. The raw Comparator
     * casts both arguments to LeShopMenuTimeEntity.
     */
    Comparator timeComparator = new Comparator() {
        public int compareTimes(LeShopMenuTimeEntity a, LeShopMenuTimeEntity b) {
            long l = DateUtil.getLongTime4String(a.getDay(), "yyyy-MM-dd");
            long r = DateUtil.getLongTime4String(b.getDay(), "yyyy-MM-dd");
            return l > r ? 1 : -1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTimes((LeShopMenuTimeEntity) lhs,
                    (LeShopMenuTimeEntity) rhs);
        }

    };

    /**
     * Sums price × cart_nums in BigDecimal, with no voucher applied, and treats a negative result
     * as zero. For example, "12.5"×2 + "3"×1 gives 28.
     */
    private WeilePrice calcTotalPrice() {
        WeilePrice total = new WeilePrice("0");
        for (int i = 0; i < menuItems.size(); i++) {
            total = total.add(new BigDecimal(menuItems.get(i).getPrice()).multiply(new BigDecimal(menuItems.get(i).cart_nums)));
        }
        if (total.getDoubleYuanPrice() < 0.0) {
            total = new WeilePrice("0");
        }

        return total;
    }

    /**
     * Total item count across cart lines, shown in the goods count text.
     */
    private int countItems() {
        int totalCount = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            totalCount += menuItems.get(i).cart_nums;
        }
        return totalCount;
    }

    /**
     * Entry point of the pay button. In order it checks readiness, an existing order id, and a
     * retry of an external payment. It then validates address, delivery time, card, card amount,
     * lent state and balance, builds the request fields, and creates the order for the current
     * channel.
     */
    private void doSubmit() {
        if (!isReadyLoadData()) {
            MyToast.showToast(appContext, R.string.toast_waring_for_data_loading);
        } else if (!CommonStringUtils.isBlank(orderId)) {
            gotoOrderList();
        }else if(payType !=2 && isSubmitting && isGetoutpay){
            if(payType==4){
                DialogUitl.showDialog("跳转微信支付中，请稍等",appContext);
            }
            payOutside(outsidePay);

        } else {
            // Disabled for the whole request. Every early return below enables it again, and
            // payHandler enables it on each reply.
            payButton.setClickable(false);
            remark = buyerEdit.getText().toString();
            if (deliveryAddress == null) {
                Toast.makeText(this, "请选择收货地址！", Toast.LENGTH_SHORT).show();
                payButton.setClickable(true);
                return;
            }
            // No time picked: the options are built and the first slot of the earliest day is
            // used. With no valid days the submit stops.
            if (timeIndexes[0] == -1 || timeIndexes[1] == -1) {
                buildTimeOptions();
                if (timeSourceIndexes.length == 0) {
                    Toast.makeText(this, "当前无配送时间！", Toast.LENGTH_SHORT).show();
                    payButton.setClickable(true);
                    return;
                }
                timeIndexes[0] = 0;
                timeIndexes[1] = 0;
            }
            if (selectedCard == null && (payType == 0 || payType == 2)) {
                Toast.makeText(this, "您还没有会员卡，请前去购买!", Toast.LENGTH_SHORT).show();
                payButton.setClickable(true);
                return;
            }
            if (selectedCard != null && payType == 2) {
                // The card must hold at least the voucher-reduced total. The card amount is parsed
                // from its string and compared with getIntPrice of that total.
                WeilePrice real = calcTotalPrice().subtract(vouchersValue);
                if (SafetyUitl.trydouble(selectedCard.getAmount()) < real.getIntPrice()) {
                    Toast.makeText(this, "您当前卡内金额不足,请去充值！", Toast.LENGTH_LONG).show();
                    payButton.setClickable(true);
                    return;
                }
                if (selectedCard != null && payType == 2
                        && !TextUtils.isEmpty(orderId)) {

                    new UIDailogTipUitl(this, "消息提醒",
                            "订单已创建，请去乐商订单中付款", 20, payHandler);
                    payButton.setClickable(true);
                    return;
                } else if (selectedCard != null && payType == 2
                        && "1".equals(selectedCard.getIsLent())) {
                    Toast.makeText(this, "会员卡外借期间无法使用", Toast.LENGTH_SHORT).show();
                    payButton.setClickable(true);
                    return;
                }

            }

            // 乐币支付时检查账户余额
            if (payType == 6)
            {
                WeilePrice real = calcTotalPrice().subtract(vouchersValue);
                if (UserInfoManager.getUserInfoForPay().getUsefulMoney().getDoubleYuanPrice() < real
                        .getDoubleYuanPrice()) {
                    Toast.makeText(this, "您的账户余额余额不足，请再选择一种支付方式进行补充!",
                            1).show();


                    payButton.setClickable(true);
                    return;
                }
            }

            address = deliveryAddress.getAddress();
            persName = deliveryAddress.getPersName();
            persMobile = deliveryAddress.getPersMobile();

            // Cleared first so that repeated presses do not append the goods twice.
            goodsIds = "";
            goodsNums = "";
            goodsPrices = "";
            for (int i = 0; i < menuItems.size(); i++) {
                goodsIds += menuItems.get(i).getGoodsId() + ",";
                goodsNums += menuItems.get(i).cart_nums + ",";
                goodsPrices += menuItems.get(i).getPrice() + ",";
            }

            // The picked day's time string is split on spaces into slots. For example, "s1 s2"
            // with timeIndexes {0, 1} gives day + " s2" as the delivery time.
            LeShopMenuTimeEntity dataSource = reserveDays.get(timeSourceIndexes[timeIndexes[0]]);
            String data = dataSource.getTime();
            String day = dataSource.getDay();
            String[] detailTime = data.split(" ");
            deliveryTime = day + " " + detailTime[timeIndexes[1]];
            // Card: the order is created with the card's shown number and no balance. payHandler
            // then charges it through useCard or PasswordDialog.
            if (payType == 2) {
                DialogUitl.showDialog("提交订单中", appContext);
                LeShopMenuUrlUtils
                        .addMerchantMenuOrder(payHandler, merchantId, persName,
                                address, persMobile, deliveryTime, payType,
                                remark, goodsIds, goodsNums, goodsPrices,
                                selectedCard.getShowVcardsNo(), 0, null, vouchersFlowId);
            } else if (payType == 6 && payMode == 0) {

                // 判断是否设置交易密码
                if (UserInfoManager.getUserInfo().passwordBind == 0) {
                    DialogUitl.dismissDialog();
                    payButton.setClickable(true);
                    new FundsPasswordDialog(activityContext,
                            "您未设置交易密码，需要设置交易密码后才可以进行支付操作？",
                            "继续进行支付，请点击确认");
                } else {
                    // 判断金额是否在小额免密范围内
                    if (UserInfoManager.getUserInfo().littleLimitEntity
                            .isLittleLimitOpen() && isLittleLimitMatch()) {
                        submitOrder(false, null);

                    } else {
                        new CardPasswordDialog(activityContext);
                    }

                }

            } else {
                DialogUitl.showDialog("提交订单中", appContext);
                LeShopMenuUrlUtils
                        .addMerchantMenuOrder(payHandler, merchantId, persName,
                                address, persMobile, deliveryTime, payType,
                                remark, goodsIds, goodsNums, goodsPrices, "",
                                canPayLeb ? 1 : 0, null, vouchersFlowId);
            }

        }
    }

    private void gotoOrderList() {
        ToBeLeShopOrderActivity.launchOnce(appContext, orderId);
    }

    /**
     * Tells the server that the external order was paid (replies go to payHandler), then opens
     * that order's page.
     */
    private void onPaySuccess() {

        SpecialUrlUtils.requestouterpayConfirm(
                outsidePay.getOrderId(), payHandler, 0);
        ToBeLeShopOrderActivity.launchOnce(appContext, outsidePay.getOrderId());

    }

    /**
     * Password prompt for balance payment. isShowCard is passed to submitOrder as shouldPay: true
     * pays an order that already exists, false creates the order with the password.
     */
    private class CardPasswordDialog extends WeilePayInputPwdDialog {
        boolean isShowCard = false;

        public CardPasswordDialog(Context context) {
            super(context);
        }

        public CardPasswordDialog(Context context, boolean isShowCard) {
            super(context);
            this.isShowCard = isShowCard;
        }

        @Override
        public void cancelMethod() {
            payButton.setClickable(true);
            DialogUitl.dismissDialog();
        }

        @Override
        public void okMethod(String pwd) {
            // Only a password from 6 to 16 characters reaches submitOrder. For example, 5 is
            // refused, 16 is accepted and 17 is refused. Each refusal clears the progress dialog
            // and enables the pay button again.
            if (pwd == null) {
                DialogUitl.dismissDialog();
                payButton.setClickable(true);
                MyToast.showToast(context, "请输您的交易密码！");
            } else if (pwd.length() < 6) {
                DialogUitl.dismissDialog();
                payButton.setClickable(true);
                MyToast.showToast(context, "输入的交易密码必须大于6位数！");
            } else if (pwd.length() > 16) {
                DialogUitl.dismissDialog();
                payButton.setClickable(true);
                MyToast.showToast(context, "密码不能超过十六位");
            } else {
                submitOrder(isShowCard, pwd);
                dismissDialog();
            }
        }
    }

    /**
     * 会员卡支付输入交易密码
     */
    private class PasswordDialog extends WeilePayInputPwdDialog {

        public PasswordDialog(Context context) {
            super(context);
        }

        /**
         * Besides enabling the pay button, this also dismisses the prompt itself, which
         * CardPasswordDialog's cancel does not do.
         */
        @Override
        public void cancelMethod() {
            payButton.setClickable(true);
            dismissDialog();
            DialogUitl.dismissDialog();
        }

        @Override
        public void okMethod(String pwd) {
            if (pwd == null) {
                DialogUitl.dismissDialog();
                payButton.setClickable(true);
                MyToast.showToast(context, "请输您的交易密码！");
            } else if (pwd.length() < 6) {
                DialogUitl.dismissDialog();
                payButton.setClickable(true);
                MyToast.showToast(context, "输入的交易密码必须大于6位数！");
            } else if (pwd.length() > 16) {
                DialogUitl.dismissDialog();
                payButton.setClickable(true);
                MyToast.showToast(context, "密码不能超过十六位");
            } else {
                // Same length rule as CardPasswordDialog, but a valid password charges the created
                // order to the selected member card.
                useCard(pwd);
                dismissDialog();
            }
        }
    }

    // 控件初始化
    protected void initViews() {

        // 选择外送支付
        ll_is_cardPay = (LinearLayout) findViewById(R.id.ll_is_outpay);
        // 乐币可用余额文字
        tv_countLeb = (TextView) findViewById(R.id.tv_leb_count);
        // Hint below the balance row. onPayModeChanged shows it only when the balance is on but
        // short.
        leb_tv = (TextView) findViewById(R.id.tv_leb);
        //会员卡支付
        ll_card_pay = (LinearLayout) findViewById(R.id.ll_card_pay);
        alipay = (ImageView) findViewById(R.id.iv_pay_alipay);
        union = (ImageView) findViewById(R.id.iv_pay_union);
        weixin = (ImageView) findViewById(R.id.iv_pay_weixing);
        // 乐币
        leb_ck = (ImageView) findViewById(R.id.iv_pay_leb);

        layoutpay_leb = (RelativeLayout) findViewById(R.id.rl_pay_leb);

        layoutCardPay = (RelativeLayout) findViewById(R.id.rl_card_way);
        layoutOuterPay = (RelativeLayout) findViewById(R.id.rl_to_leshop_way);
        layoutPayWx = (RelativeLayout) findViewById(R.id.rl_pay_weixing);
        layoutPayAli = (RelativeLayout) findViewById(R.id.rl_pay_alipay);
        layoutPayUnion = (RelativeLayout) findViewById(R.id.rl_pay_union_special);

        mainLayout = (RelativeLayout) findViewById(R.id.ll_layout_main);
        timeText = (TextView) findViewById(R.id.tv_time);
        listLayout = findViewById(R.id.rl_layout);
        numsText = (TextView) findViewById(R.id.tv_nums);
        merchantNameText = (TextView) findViewById(R.id.tv_leshop_name);
        totalText = (TextView) findViewById(R.id.tv_total);

        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        saveMoneyText = (TextView) findViewById(R.id.tv_save_money);
        ticketNameText = (TextView) findViewById(R.id.tv_ticket_name);
        gotoBuyCard = (Button) findViewById(R.id.bt_to_buy);

        addressLayout = (RelativeLayout) findViewById(R.id.rl_menu_order_address);

        // 计算总金额
        WeilePrice data = calcTotalPrice();
        // The list total before any voucher, formatted by WeilePrice.toWeilePrice.
        totalPriceText.setText("¥" + data.toWeilePrice());


        useVoucherLayout = (RelativeLayout) findViewById(R.id.rl_use_voucher);
        useVoucherLayout.setOnClickListener(this);
        // 计算购物车中的商品数量

        int numsCount = countItems();
        numsText.setText("共" + numsCount + "件商品");
        merchantNameText.setText(menuGoods.getMerchantName() + "");


        // 留言
        buyerEdit = (EditText) findViewById(R.id.edit_to_buyer);
        cardSwitch = (ImageView) findViewById(R.id.rd_card_switch);
        // 会员卡列表
        cardListView = (MyListView) findViewById(R.id.mlv_card_pay);

        payButton = (Button) findViewById(R.id.btn_pay);

        payToleshop_rd = (ImageView) findViewById(R.id.rd_to_pay);

        layoutCardPay = (RelativeLayout) findViewById(R.id.rl_card_way);
        layoutOuterPay = (RelativeLayout) findViewById(R.id.rl_to_leshop_way);
        layoutOuterPay.setOnClickListener(this);
        layoutCardPay.setOnClickListener(this);

        // The merchant's payment state decides the rows. With 1 the channel is pay at shop and all
        // card views are hidden. With 2 the channel is card and the pay-at-shop row is hidden. Any
        // other value leaves the choice to updateCardSection.
        int state = SafetyUitl.tryInt(menuGoods.getPayment());

        listLayout.setVisibility(View.GONE);
        if (state == 1) {
            payType = 1;
            findViewById(R.id.rl_card_way).setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            cardListView.setVisibility(View.GONE);
            findViewById(R.id.layout_card_pay).setVisibility(View.GONE);
        } else if (state == 2) {
            payType = 2;
            findViewById(R.id.rl_to_leshop_way).setVisibility(View.GONE);
            if (memberCards.size() > 0) {
                listLayout.setVisibility(View.GONE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
            }
        } else {
            updateCardSection();
        }

        //是否展示会员卡支付
        ll_card_pay.setVisibility(showCard ? View.VISIBLE : View.GONE);

        // 显示订单列表
        menuListView = (MyListView) findViewById(R.id.mlv_adList_menu);

        // 控制配送时间的布局
        sendTimeLayout = (RelativeLayout) findViewById(R.id.rl_send_time);

        // 返回键
        backButton = (ImageButton) findViewById(R.id.btn_back);

        // Runs before vouchers load, so vouchersValue is still null and only the total line is
        // written.
        refreshPriceText();

        initCardPopup();

        // 广播注册
        IntentFilter intent = new IntentFilter(
                "com.zalnetia.weile.Update_TicketState");
        // Listens for the ticket-state action. updateReceiver further filters on the "type" extra,
        // and onDestroy unregisters it.
        registerReceiver(updateReceiver, intent);

    }

    AddressFragment addressFragment;

    @Override
    public void onAddressSelected(final DeliveryAddressEntity address) {
        // Stored for doSubmit, which refuses to submit while it is null and reads name, phone and
        // address from it.
        this.deliveryAddress = address;
    }


    /**
     * Reads the array stored under this merchant's id. An empty "[]" or a missing key adds
     * nothing. String fields are copied only when present and non-empty, and a voucherRMB or
     * useLimit that is not an int becomes 0. Entries are appended to vouchers without clearing it
     * first.
     */
    public void parseVouchers(JSONObject json) throws JSONException {
        if (json.has(merchantId)
                && !"[]".equals(json.getString(merchantId))) {
            JSONArray array = json.getJSONArray(merchantId);
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = array.getJSONObject(i);
                MineVouchersEntity voucher = new MineVouchersEntity();
                if (ob.has("vouchersFlowId")
                        && !TextUtils.isEmpty(ob.getString("vouchersFlowId"))) {
                    voucher.setVouchersFlowId(ob.getString("vouchersFlowId"));
                }
                if (ob.has("vouchersId")
                        && !TextUtils.isEmpty(ob.getString("vouchersId"))) {
                    voucher.setVouchersId(ob.getString("vouchersId"));
                }
                if (ob.has("vouchersNo")
                        && !TextUtils.isEmpty(ob.getString("vouchersNo"))) {
                    voucher.setVouchersNo(ob.getString("vouchersNo"));
                }
                if (ob.has("vouchersName")
                        && !TextUtils.isEmpty(ob.getString("vouchersName"))) {
                    voucher.setVouchersName(ob.getString("vouchersName"));
                }
                if (ob.has("voucherRMB")) {
                    try {
                        voucher.setVoucherRMB(ob.getInt("voucherRMB"));
                    } catch (Exception e) {
                        voucher.setVoucherRMB(0);
                    }
                }
                if (ob.has("useLimit")) {
                    try {
                        voucher.setUseLimit(ob.getInt("useLimit"));
                    } catch (Exception e) {
                        voucher.setUseLimit(0);
                    }
                }
                vouchers.add(voucher);
            }
        }

    }

    /**
     * True when the voucher's minimum spend is above the cart total. The minimum is converted by
     * StringUtils.getAmout and subtracted from calcTotalPrice, and a positive difference means
     * unusable. For example, a minimum of 50 against a total of 45 gives 5 > 0.
     */
    public boolean isVoucherUnusable(int limit) {
        String l = StringUtils.getAmout(limit + "");
        String r = calcTotalPrice().toString();
        return Float.parseFloat(StringUtils.subtract(l, r)) > 0;
    }

    /**
     * Returns the first usable voucher in list order, or null. After refreshVouchers sorts by
     * amount, that is the largest one.
     */
    public MineVouchersEntity pickBestVoucher(ArrayList<MineVouchersEntity> list) {

        for (int i = 0; i < list.size(); i++) {
            MineVouchersEntity v = list.get(i);
            if (!isVoucherUnusable(v.getUseLimit())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Runs once voucher loading ends. It resets the time choice, builds both adapters, preselects
     * the first card, adds the address fragment and applies the card visibility rules. Any voucher
     * the list shows is already subtracted from the amount given to CardPayAdapter.
     */
    protected void initAdapters() {

        timeIndexes[0] = -1;
        timeIndexes[1] = -1;
        // 初始化会员卡的ListView
        cardAdapter = new CardPayAdapter(this, memberCards, calcTotalPrice().subtract(vouchersValue).getDoubleYuanPrice(),
                menuGoods.getMerchantName());

        // 初始化商品ListView
        menuAdapter = new ShopMenuItemAdapter(this, menuItems);

        if (memberCards.size() > 0) {
            cardAdapter.selectedPosition = 0;
            selectedCard = cardAdapter.getEntity(0);

        }


        cardListView.setAdapter(cardAdapter);

        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                if (isSubmitting) {

                } else {
                    // The payMode set here is overwritten: onPayModeChanged(null) resets to card
                    // with balance off and redraws the radios. Then this row is highlighted, which
                    // clearCardSelection leaves alone because payType is 2.
                    payMode = 0;
                    payType = 2;
                    canPayLeb = false;
                    onPayModeChanged(null);
                    cardAdapter.selectedPosition = position;
                    selectedCard = cardAdapter.getEntity(position);
                    cardAdapter.notifyDataSetChanged();
                }
            }
        });

        menuListView.setAdapter(menuAdapter);

        // 刷新价格
        refreshPriceText();

        // 添加地址选择
        showAddressFragment();

        listLayout.setVisibility(memberCards.size() == 0 ? View.VISIBLE : View.GONE);

        //会员卡添加逻辑
        layoutCardPay.setVisibility(memberCards.size() == 0 ? View.VISIBLE : View.GONE);
        cardListView.setVisibility(memberCards.size() > 0 ? View.VISIBLE : View.GONE);
        ll_card_pay.setVisibility(showCard ? View.VISIBLE : View.GONE);
        // Reloads the small-amount limit data that isLittleLimitMatch reads. Success is only
        // logged.
        LittleLimitUtil.loadLittleLimitData(new LittleLimitUtil.LittleLimitHandler(
                new LittleLimitUtil.LittleLimitLoadListener() {
                    @Override
                    public void onLoadSuccess() {
                        LogUitl.SystemOut("小额免密获取成功");
                    }
                }));

    }


    /**
     * 增加地址选择fragment
     */

    public void showAddressFragment() {
        // payHandler may call this after onDestroy. The destroyed flag stops a fragment
        // transaction on a torn-down activity.
        if (!destroyed) {
            addressFragment = new AddressFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, addressFragment).commitAllowingStateLoss();
        }
    }


    // 获取优惠券数据
    public void loadOrderData() {
        // Without a network the request is skipped and 902 is sent directly, so a second toast
        // about vouchers follows the network one. Failure codes 8000 and −2 get fixed texts and go
        // out as 900. A body that is converted by JSONReadUtils and parses goes through
        // parseVouchers and then 901; a JSON error gives 902.
        try {
            if (!TelephoneUtil.isNetworkAvailable(this)) {
                MyToast.showToast(activityContext, "网络连接失败");
                payHandler.sendEmptyMessage(902);
            } else {

                HttpClient.request(ServiceUrl.getMyVouchersByMerchantUrl(),
                        ApiRequestBuilder.buildMerchantProductsRequest(null, merchantId, "WS"),
                        new HttpCallbacks.ResponseCallback() {

                            @Override
                            public void onFailure(int error, String msg) {
                                if (error == 8000) {
                                    msg = "网络连接失败";
                                } else if (error == -2) {
                                    msg = "未知错误";
                                }
                                Message msg2 = payHandler.obtainMessage();
                                msg2.what = 900;
                                msg2.obj = msg;
                                msg2.sendToTarget();
                            }

                            @Override
                            public void onSuccess(String responseString) {
                                try {
                                    String decrypted = JSONReadUtils
                                            .JsonEnncryptToString(new JSONObject(
                                                    responseString));
                                    JSONObject parent = new JSONObject(
                                            decrypted);
                                    parseVouchers(parent);
                                    payHandler
                                            .sendEmptyMessage(901);
                                } catch (JSONException e) {
                                    payHandler
                                            .sendEmptyMessage(902);
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            // Catches a JSONException thrown while building the request. The network message is
            // then not sent, so the adapters are not built.
            e.printStackTrace();
        }
    }

    /**
     * Drops vouchers whose minimum spend exceeds the total, sorts the rest by amount from highest
     * to lowest, and rebuilds the popup, which also auto-applies the first voucher.
     */
    public void refreshVouchers() {
        removeUnusableVouchers();
        Collections.sort(vouchers, new VoucherComparator());
        initVoucherPopup();
    }

    /**
     * Builds a new wheel popup over the current vouchers. An empty list hides the voucher row.
     * Otherwise the best voucher is applied only when the channel is card. The price text shows it
     * because payHandler's 901 branch calls initAdapters, and so refreshPriceText, right after
     * this.
     */
    public void initVoucherPopup() {
        vouchersWheelView = LayoutInflater.from(this).inflate(
                R.layout.pop_pay_card, null);
        vouchersWheel = (WheelView) vouchersWheelView
                .findViewById(R.id.wv_pay_card);
        wheelCertainBtn = (Button) vouchersWheelView
                .findViewById(R.id.btn_certain);
        wheelCancelBtn = (Button) vouchersWheelView
                .findViewById(R.id.btn_cancel);
        vouchersAdapter = new MineVouchersWheelAdapter(vouchers);
        vouchersWheel.setAdapter(vouchersAdapter);
        vouchersPop = new PopupWindow(vouchersWheelView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0x00000000);// 透明背景
        vouchersPop.setBackgroundDrawable(dw);
        wheelCertainBtn.setOnClickListener(this);
        wheelCancelBtn.setOnClickListener(this);
        if (vouchers.size() == 0) {
            useVoucherLayout.setVisibility(View.GONE);
        } else {
            MineVouchersEntity bestVoucher = pickBestVoucher(vouchers);
            if (bestVoucher != null && payType == 2) {
                vouchersFlowId = bestVoucher.getVouchersFlowId();
                vouchersName = bestVoucher.getVouchersName();
                vouchersValue = StringUtils.getAmout(bestVoucher.getVoucherRMB() + "");
                useVoucherLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void finish() {
        // Result 404 tells the caller that card data was reloaded here. Clearing the static flag
        // lets openOrder start the screen again.
        if (needRefresh)
            setResult(404);
        synchronized (isActivityShow) {
            isActivityShow = false;
        }
        super.finish();
    }

    /**
     * Set in onDestroy and read by showAddressFragment.
     */
    boolean destroyed = false;


    /**
     * Applies the picked day and slot. [−1, −1] means no explicit pick: it shows 尽快送达 and stores
     * the first day with its first slot. A slot index beyond the split time string leaves
     * deliveryTime unchanged, and timeIndexes becomes the picker's own array.
     */
    public class DeliveryTimePicker extends ActionSheetTime {

        @Override
        public void dialogAction(int[] index) {
            if (index[0] == -1 && index[1] == -1) {
                index[0] = 0;
                index[1] = 0;
                timeText.setText("尽快送达");
                timeIndexes = index;
                String[] splitTime = reserveDays.get(timeSourceIndexes[timeIndexes[0]]).getTime().split(" ");
                if (timeIndexes[1] < splitTime.length) {
                    deliveryTime = splitTime[timeIndexes[1]];
                }
            } else {
                timeIndexes = index;
                String[] splitTime = reserveDays.get(timeSourceIndexes[timeIndexes[0]]).getTime().split(" ");
                if (timeIndexes[1] < splitTime.length) {
                    deliveryTime = splitTime[timeIndexes[1]];
                }
                timeText.setText(timeLabels[index[0]] + " " + deliveryTime);
            }
        }
    }

    /**
     * Walks backwards so that removing an entry does not shift the indexes still to be visited.
     */
    public void removeUnusableVouchers() {
        for (int i = vouchers.size() - 1; i >= 0; i--) {
            MineVouchersEntity voucher = vouchers.get(i);
            if (isVoucherUnusable(voucher.getUseLimit())) {
                vouchers.remove(i);
            }
        }
    }

    /**
     * The savings line shows only once a voucher is set. Its green span starts at "省: ¥".length()
     * − 1 = 3, the ¥ sign. The red span on the due line starts at "总计 : ¥ ".length() − 2 = 5,
     * which is the colon in "还需支付 : ¥ …".
     */
    public void refreshPriceText() {
        if (!TextUtils.isEmpty(vouchersValue)) {
            saveMoneyText.setText("省: ¥" + StringUtils.save2Declime(
                    SafetyUitl.trydouble(vouchersValue)));
            ticketNameText.setText(" : " + vouchersName);
            StringUtils.setTextColor(saveMoneyText, "省: ¥".length() - 1,
                    saveMoneyText.getText().toString().length(),
                    getResources().getColor(R.color.greentext));
        }
        if (useVoucherLayout.getVisibility() == View.VISIBLE) {
            // The voucher is subtracted only while its row is visible; otherwise the plain total
            // is shown as a double.
            totalText.setText("还需支付 : ¥ " + calcTotalPrice().subtract(vouchersValue));
        } else {
            totalText.setText("还需支付 : ¥ " + calcTotalPrice().getDoubleYuanPrice());
        }
        StringUtils.setTextColor(totalText, "总计 : ¥ ".length() - 2,
                totalText.getText().toString().length(),
                getResources().getColor(R.color.red_text));
    }

    /**
     * Popup asking the user to buy a card. Its confirm goes to the shop page through onClick's
     * bt_certain, and its cancel closes it through bt_cancel.
     */
    public void initCardPopup() {
        buyCardView = LayoutInflater.from(this).inflate(
                R.layout.pop_buy_card, null);
        buyOkBtn = (Button) buyCardView.findViewById(R.id.bt_certain);
        buyCartBtn = (Button) buyCardView
                .findViewById(R.id.bt_cancel);
        buyCartBtn.setOnClickListener(this);
        buyOkBtn.setOnClickListener(this);
        buyCardPop = new PopupWindow(buyCardView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0x00000000);// 透明背景
        buyCardPop.setBackgroundDrawable(dw);

    }

    /**
     * Request code 51 closes the screen with result 404, and its branch skips super. 2451
     * re-enables pay and then opens the order list, asks before paying, or submits again. 274 (the
     * password-setting screen) only re-enables. 10 with RESULT_OK reads the UnionPay pay_result
     * extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUitl.SystemOut("requestCode = " + requestCode + "      resultCode = " + " " + resultCode);
        if (requestCode == 51) {
            setResult(404);
            finish();
        } else {
            if (requestCode == 2451) {
                payButton.setClickable(true);
                if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen() && isLittleLimitMatch()) {
                    if (!CommonStringUtils.isBlank(orderId)) {
                        gotoOrderList();
                    } else {
                        final ConfirmationDialog dialog = new ConfirmationDialog(this);
                        dialog.setContentText("您的小额免密设置已生效，是否立即付款？");
                        dialog.setConfirmationText("是");
                        dialog.setCancelText("否");
                        dialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
                            @Override
                            public void onCanelClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirmationClick() {
                                doSubmit();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    doSubmit();
                }
            }

            if (requestCode == 274) {
                payButton.setClickable(true);
                DialogUitl.dismissDialog();
            }
            if (requestCode == 10 && resultCode == RESULT_OK) {
                payButton.setClickable(true);
                if (data == null) {
                    return;
                }
                /*
                 * 银联支付返回：
                 * "success" - 支付成功
                 * "fail" - 支付失败
                 * "cancel" - 用户取消
                 */

                String payResult = data.getExtras().getString("pay_result");
                JSONObject json = new JSONObject();

                // A success confirms the external order and opens its page. A failure only shows a
                // toast, and a cancel opens the order page.
                if (payResult.equalsIgnoreCase("success")) {
                    if (outsidePay != null) {
                        try {
                            json.put("result", 0);
                            json.put("info", "支付成功！");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onPaySuccess();
                } else if (payResult.equalsIgnoreCase("fail")) {
                    try {
                        json.put("result", 1);
                        json.put("info", "支付失败！");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(appContext, "支付失败！", Toast.LENGTH_SHORT).show();
                } else if (payResult.equalsIgnoreCase("cancel")) {
                    gotoOrderDetail("取消银联支付");

                }

            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Dispatches every clickable view. bt_certain belongs to the buy-card popup and btn_certain to
     * the voucher wheel, so the two names must not be mixed up.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_certain:
                PageTool.gotoLeShopDetialPage(this, merchantId);
                buyCardPop.dismiss();
                setResult(820);
                finish();
                break;
            case R.id.btn_pay:
                doSubmit();

                break;
            case R.id.rl_menu_order_address:
                // Once a card order exists, address and time changes are blocked and the user is
                // sent to pay it from the order list.
                if (selectedCard != null && payType == 2
                        && !TextUtils.isEmpty(orderId)) {
                    new UIDailogTipUitl(this, "消息提醒",
                            "订单已创建，请去乐商订单中付款", 20, payHandler);

                    break;
                } else if (addressFragment != null) {
                    addressFragment.openAddressList();
                }
                break;
            case R.id.rl_send_time:
                if (selectedCard != null && payType == 2
                        && !TextUtils.isEmpty(orderId)) {
                    new UIDailogTipUitl(this, "消息提醒",
                            "订单已创建，请去乐商订单中付款", 20, payHandler);
                    break;
                }

                String[] times = buildTimeOptions();
                if (times == null || times.length == 0) {
                    Toast.makeText(this, "当前无配送时间！", Toast.LENGTH_SHORT).show();
                } else {
                    DeliveryTimePicker dialog = new DeliveryTimePicker();
                    dialog.showSheet(this, times, timeLabels, positonTime);
                }
                break;
            case R.id.rl_use_voucher:
                vouchersPop.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
                break;
            case R.id.rl_pay_weixing:
            case R.id.rl_pay_alipay:
            case R.id.rl_pay_union_special:
            case R.id.rl_card_way:
            case R.id.rl_to_leshop_way:
                onPayModeChanged(v);
                break;
            case R.id.bt_to_buy:
                buyCardPop.showAtLocation(mainLayout, Gravity.LEFT,
                        0, 0);
                break;
            case R.id.rl_pay_leb:
                // The balance row needs the balance reply first and a nonzero usable amount before
                // it can change the channel.
                if (!isReadyLoadData()) {
                    MyToast.showToast(appContext,
                            R.string.toast_waring_for_data_loading);
                } else if (UserInfoManager.getUserInfoForPay()
                        .getUsefulMoney().getDoubleYuanPrice() == 0.0) {
                    Toast.makeText(this, "余额不足，想赚钱就去【天天赚钱】", Toast.LENGTH_LONG).show();
                } else {
                    onPayModeChanged(layoutpay_leb);
                }
                break;
            case R.id.bt_cancel:
                buyCardPop.dismiss();
                break;
            case R.id.btn_cancel:
                vouchersPop.dismiss();
                break;
            case R.id.btn_certain:
                // Applies the wheel's current voucher when its minimum spend fits the total. The
                // refusal toast shows useLimit divided by 1000 as an integer.
                MineVouchersEntity vouch = vouchers.get(vouchersWheel
                        .getCurrentItem());
                if (isVoucherUnusable(vouch.getUseLimit())) {
                    MyToast.showToast(
                            this,
                            "对不起，该优惠券的最低使用消费为"
                                    + vouch.getUseLimit() / 1000);
                } else {
                    vouchersFlowId = vouch.getVouchersFlowId();
                    vouchersName = vouch.getVouchersName();
                    vouchersValue = StringUtils.getAmout(vouch.getVoucherRMB() + "");
                    refreshPriceText();
                    vouchersPop.dismiss();
                }

                break;
            default:
                break;

        }
    }


    /**
     * The order matters: the extras and non-null lists must exist before initViews, the views
     * before bindListeners and resetPayMode, and the voucher request comes last because its reply
     * builds the adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_leshop_order);
        appContext = this;
        Intent intent = this.getIntent();
        showCard = intent.getBooleanExtra("isCard", false);
        //购物车中商品数据列表
        menuItems = intent.getParcelableArrayListExtra("menuOrderList");

        // 获取店铺id
        merchantId = intent.getStringExtra("merchant_id");
        // menuGoods is dereferenced on the next line, so the extra must be present.
        menuGoods = (LeShopMenuGoodsEntity) intent.getParcelableExtra("leShopMenuGoodsEntity");
        reserveDays = menuGoods.getReserveDay();
        memberCards = menuGoods.getCards();

        vouchers = new ArrayList<MineVouchersEntity>();

        //初始化购物车数据
        if (menuItems == null) {
            menuItems = new ArrayList<LeShopItemEntity>();
        }
        //初始化可选时间段
        if (reserveDays == null) {
            reserveDays = new ArrayList<LeShopMenuTimeEntity>();
        }
        //初始化会员卡数据
        if (memberCards == null) {
            memberCards = new ArrayList<PayStoreCardEntity>();
        }

        // Starts the balance fetch. Replies arrive on FundHandler, which updates views that
        // initViews sets up.
        SpecialUrlUtils.getFundData(FundHandler);

        //初始化控件
        initViews();

        // 控件监听
        bindListeners();

        // 初始化支付方式
        resetPayMode();

        // 请求优惠券
        loadOrderData();
    }

    @Override
    protected void onDestroy() {

        // Marked before the receivers are released. The try keeps a failed unregister from
        // skipping super.onDestroy.
        destroyed = true;
        try {

            if (weixinReceiverRegistered) {
                weixinReceiverRegistered = false;
                unregisterReceiver(weixinPayReceiver);
            }
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Hides the soft keyboard and returns false, so the touch still reaches the view.
        TelephoneUtil.hiddenSoftInputForm(appContext);
        return false;
    }


    /**
     * On the Update_Detail type it reloads the merchant goods into cardHandler and refetches the
     * balance into FundHandler.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(type)) {

                if (type.equals("com.zalnetia.weile.Update_Detail")) {
                    LeShopMenuUrlUtils.requestMerchantMenuGoodsList(cardHandler, 0,
                            merchantId, 1);
                    SpecialUrlUtils.getFundData(FundHandler);

                }
            }
        }
    };


    /**
     * Orders vouchers by voucherRMB from highest to lowest, with ties equal. For example, 5, 20,
     * 10 becomes 20, 10, 5.
     */
    class VoucherComparator implements Comparator {

        public int compareVouchers(MineVouchersEntity l, MineVouchersEntity r) {
            if (l.getVoucherRMB() > r.getVoucherRMB()) {
                return -1;
            } else if (l.getVoucherRMB() < r.getVoucherRMB()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object l, Object r) {
            return compareVouchers((MineVouchersEntity) l,
                    (MineVouchersEntity) r);
        }

    }
    /**
     * Confirming the alert opens FundsPasswordSettingActivity with request 274. onActivityResult's
     * 274 branch then re-enables the pay button.
     */
    private class FundsPasswordDialog extends UiAlertViewDialog {

        public FundsPasswordDialog(Context context, String titl, String mess) {
            super(context, titl, mess);
        }

        @Override
        public void viewActionInit() {
            // 跳转设置交易密码
            Intent intent = new Intent(activityContext, FundsPasswordSettingActivity.class);
            startActivityForResult(intent, 274);
        }
    }

    /*微信支付结果广播*/
    private BroadcastReceiver weixinPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result of the WeChat payment. pay_code "0" confirms and opens the order, "-2" opens
            // the order page, "-1" asks the user to log in to WeChat again, and any other code
            // only clears the dialog.
            payButton.setClickable(true);
            String action = intent.getAction();
            String paycode = intent.getStringExtra("pay_code");
            DialogUitl.dismissDialog();
            LogUitl.SystemOut("payCode = " + intent.getStringExtra("pay_code"));
            if (action.equals("com.zalnetia.weile.WEI_XING_PAY")) {
                if ("0".equals(paycode)) {
                    onPaySuccess();
                } else if ("-2".equals(paycode)) {
                    gotoOrderDetail("取消微信支付");
                } else if ("-1".equals(paycode)) {
                    MyToast.showToast(activityContext, "请检查微信是否已经下线，请重新登录微信后在执行相关支付操作");
                }
            }
        }
    };

    /*注册微信支付接收广播*/
    private boolean weixinReceiverRegistered = false;

    /**
     * Registers at most once. The flag also tells onDestroy whether there is anything to
     * unregister.
     */
    public void registerWeixinReceiver() {
        if (weixinReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnetia.weile.WEI_XING_PAY");
        registerReceiver(weixinPayReceiver, filter);
        weixinReceiverRegistered = true;
    }

}
