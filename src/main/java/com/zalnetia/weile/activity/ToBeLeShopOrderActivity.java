/*
 * Shows one delivery order's details and runs the buyer's follow-up actions on it: cancel, pay,
 * confirm receipt, and apply for or withdraw a refund request. onCreate asks LeShopMenuUrlUtils
 * for the order, and the reply reaches messageHandler as message 1, which stores it in order and
 * calls bindData to fill every view. Confirm dialogs, network replies, payment results and
 * countdown ticks all come back through the same messageHandler. After any change to the order it
 * fetches the order again and rebinds the views. The status string in status ("1" to "8") picks
 * which buttons, reasons and countdown texts are shown.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.specialty.SpecialtyApi;
import com.zalnetia.weile.adapter.GoodsAdapter;
import com.zalnetia.weile.adapter.ListDialogAdapter;
import com.zalnetia.weile.adapter.VCardAdapter;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.entity.LeShopPendingPaymentEntity;
import com.zalnetia.weile.entity.OutsidePayEntity;
import com.zalnetia.weile.entity.PayOrderEntity;
import com.zalnetia.weile.entity.PayStoreCardEntity;
import com.zalnetia.weile.entity.WeilePrice;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DeliverTimerUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.LeShopMenuUrlUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PayType;
import com.zalnetia.weile.utils.PayUtil;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.SimpleListDialog;
import com.zalnetia.weile.view.UiAlertViewDialog;
import com.zalnetia.weile.view.WeilePayInputPwdDialog;
import com.zalnetia.weile.weixingpay.PayOrder;
import com.zalnetia.weile.weixingpay.WxPay;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToBeLeShopOrderActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;//订单状态标题
    private ImageView phoneImage;

    private TextView leShopNameView;//商家名
    private TextView extraInfoView;//备注
    private MyListView menuList;
    private TextView orderIdView;
    private TextView payWayView;
    private TextView sendTimeView;
    private TextView addressView;
    private TextView phoneView;
    private TextView consignorView;
    private TextView totalPriceView;
    private TextView orderTimeView;
    private TextView totalNumsView;

    private TextView reasonView;//拒绝退款原因、取消原因

    private TextView countdownView;//倒计时

    private LinearLayout voucherLayout;
    private TextView voucherNameView;
    private TextView voucherPriceView;

    private RelativeLayout leShopLayout;
    private LinearLayout topLayout;//有倒计时或拒绝原因时显示
    private LinearLayout bottomLayout;//取消订单、付款、确认收货等

    private Button actionButton; //取消订单、取消退单、申请退单
    private Button confirmButton;//确认收货、立即付款

    private ListView cardPayList;

    private ScrollView scrollView;
    private LoadDataView loadDataView;

    /**
     * Maps each numeric status to its title, from 1 awaiting confirmation to 8 awaiting payment;
     * bindData looks the title up with SafetyUitl.tryInt(status).
     */
    public static HashMap<Integer, String> orderStatusNames = new HashMap<Integer, String>();
    private List<LeShopItemEntity> goodsItems;//外卖菜单菜品列表
    private GoodsAdapter menuAdapter;//外卖菜单适配器

    /**
     * Null until the first fetch reply arrives; every reply with an order replaces it, so fields
     * read from it are only current after the latest bindData.
     */
    private LeShopPendingPaymentEntity order;//外卖订单记录

    private VCardAdapter cardAdapter;//会员卡适配器
    private List<PayStoreCardEntity> cards;

    private DeliverTimerUtil timer;//倒计时

    /**
     * Remaining countdown time; computeCountdown sets it from the order's auto-processing time,
     * and tickCountdown lowers it by 1000 on each tick.
     */
    private long countdownMillis;//毫秒
    /**
     * Read from EXTRA_PAGER_INDEX in bindData, and -1 when the extra is missing, which is the case
     * when the screen was opened with launchOnce.
     */
    private int pagerIndex;//列表页pager索引，-1时不通知列表

    private String orderId;
    private String status;
    private double totalPrice;

    //保护是否重复打开进入外卖订单详情的静态标量
    private static Boolean sLaunched = false;

    static {
        orderStatusNames.put(1, "等待确认");
        orderStatusNames.put(2, "等待收货");
        orderStatusNames.put(3, "送货中");
        orderStatusNames.put(4, "已送达");
        orderStatusNames.put(5, "订单完成");
        orderStatusNames.put(6, "订单关闭");
        orderStatusNames.put(7, "订单取消");
        orderStatusNames.put(8, "等待付款");
    }

    /**
     * Opens the detail screen unless the static sLaunched flag shows one is already open; finish
     * clears the flag again. The context is cast to Activity because the screen is started for a
     * result with request code 51, and the caller gets result 10 when the order changed.
     */
    public static void launchOnce(Context context, String orderId) {
        synchronized (sLaunched) {
            if (sLaunched == false) {
                Intent intent = new Intent(context,
                        ToBeLeShopOrderActivity.class);
                intent.putExtra("EXTRA_ORDER_ID", orderId);
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 51);
                sLaunched = true;
            }
        }
    }

    /**
     * Unlike launchOnce, this neither checks nor sets sLaunched and does not ask for a result; the
     * pager index lets notifyListActivity tell the list which pager's entry changed.
     */
    public static void launchWithPager(Context context, String orderId, int pagerIndex) {
        Intent intent = new Intent(context, ToBeLeShopOrderActivity.class);
        intent.putExtra("EXTRA_ORDER_ID", orderId);
        intent.putExtra("EXTRA_PAGER_INDEX", pagerIndex);
        context.startActivity(intent);
    }

    /**
     * Only looks up views and sets up the empty goods list; order data comes later through
     * bindData. loadDataView shows its loading state and shows scrollView only after
     * messageHandler reports success.
     */
    protected void initViews() {
        goodsItems = new ArrayList<LeShopItemEntity>();
        backButton = (ImageButton) findViewById(R.id.btn_back);

        menuList = (MyListView) findViewById(R.id.mlv_menu_list);
        totalNumsView = (TextView) findViewById(R.id.tv_total_nums);

        orderIdView = (TextView) findViewById(R.id.tv_menu_id);
        payWayView = (TextView) findViewById(R.id.tv_pay_way);
        sendTimeView = (TextView) findViewById(R.id.tv_send_time);
        addressView = (TextView) findViewById(R.id.tv_send_address);
        extraInfoView = (TextView) findViewById(R.id.tv_extra_info);
        phoneView = (TextView) findViewById(R.id.tv_send_phone);
        consignorView = (TextView) findViewById(R.id.tv_send_name);

        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        orderTimeView = (TextView) findViewById(R.id.tv_order_time);
        leShopNameView = (TextView) findViewById(R.id.tv_leshop_name);
        voucherPriceView = (TextView) findViewById(R.id.tv_voucher_price);
        voucherNameView = (TextView) findViewById(R.id.tv_voucher_name);
        reasonView = (TextView) findViewById(R.id.tv_reason);
        countdownView = (TextView) findViewById(R.id.tv_count_down);
        leShopLayout = (RelativeLayout) findViewById(R.id.rl_to_leshop);
        voucherLayout = (LinearLayout) findViewById(R.id.ll_voucher);

        titleView = (TextView) findViewById(R.id.tv_title);
        actionButton = (Button) findViewById(R.id.bt_order_action);
        confirmButton = (Button) findViewById(R.id.bt_order_confirm);

        loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
        scrollView = (ScrollView) findViewById(R.id.scroll_all);
        cardPayList = (ListView) findViewById(R.id.mlv_card_pay);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);

        // Registers scrollView as the content view that loadDataView reveals when closed with
        // LoadResponse.Success.
        loadDataView.setLoadSucessView(scrollView);
        loadDataView.show();//显示加载视图

        menuAdapter = new GoodsAdapter(this, goodsItems);
        menuList.setAdapter(menuAdapter);
        phoneImage = (ImageView) findViewById(R.id.iv_phone);
    }

    /**
     * Broadcasts the handler code that caused a change, so the order list on pager pagerIndex can
     * update its entry for this merchant and order; nothing is sent when pagerIndex is -1. order
     * must already be loaded because its merchant and order IDs are read.
     */
    public void notifyListActivity(int tag) {
        if (pagerIndex != -1) {
            Intent broadIntent = new Intent();
            broadIntent.putExtra("tag", tag);//状态码
            broadIntent.putExtra("pager", pagerIndex);//删除哪个pager上订单
            broadIntent.putExtra("MerchantID", order.getMerchantID());//商家ID
            broadIntent.putExtra("ID", order.getOrderId());//订单ID
            broadIntent.setAction("LeShopMenuOrderActivity");
            sendBroadcast(broadIntent);
        }
    }

    /**
     * Colours only the first occurrence of the countdown text red. For "系统将在02分05秒后…" the span
     * covers the characters of "02分05秒" from the index where it starts up to that index plus its
     * length.
     */
    public void highlightText(TextView textView, String countdown) {
        int start, end;
        String buf = textView.getText().toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                buf);
        start = buf.indexOf(countdown);
        end = start + countdown.length();

        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Does nothing when there is no voucher or it has no name, and voucherValue then stays as it
     * was. Otherwise it stores the voucher's RMB value for calcPayPrice and shows the saving.
     */
    public void showVoucher(LeShopPendingPaymentEntity.Voucher voucher) {
        if (voucher == null || TextUtils.isEmpty(voucher.getVouchersName())) {
            return;
        }
        voucherLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_line).setVisibility(View.VISIBLE);

        voucherValue = voucher.getRmbValue();
        voucherPriceView.setText("省: ¥" + String.format("%.2f", SafetyUitl.trydouble(StringUtils.getAmout(voucher.getRmbValue() + ""))));
        voucherNameView.setText(":" + voucher.getVouchersName());
        // The colour starts at "省: ¥".length() - 1 = 3, the ¥ sign, and runs to the end of the
        // text, so the currency sign and the amount turn green.
        StringUtils.setTextColor(voucherPriceView, "省: ¥".length() - 1, voucherPriceView.getText().toString().length(),
                getResources().getColor(R.color.greentext));
    }


    /**
     * Routes every payment success (Alipay, WeChat broadcast, UnionPay result) into messageHandler
     * case 905, so they all share one refresh path.
     */
    private void sendPaySuccess() {
        Message message = new Message();
        message.what = 905;
        messageHandler.sendMessage(message);
    }

    /**
     * Fills all views from order. The order of steps matters: status and pagerIndex are set first,
     * updateTotals sets totalPrice before getPaymentLabel reads it, cards are resolved before the
     * payment switch reads matchedCard, and countdownMillis is computed before
     * updateReasonAndTimer decides whether to start the timer.
     */
    protected void bindData() {
        leShopNameView.setText(order.getMerchantName());
        String comments = order.getComments();
        if (TextUtils.isEmpty(comments)) {
            comments = "无";
        }
        extraInfoView.setText(comments);
        orderIdView.setText(order.getOrderId());

        addressView.setText(order.getAddress());
        orderTimeView.setText("订单时间:"
                + order.getCreate_time());
        phoneView.setText(order.getSmsPhone());
        sendTimeView.setText(order.getExpectedTime());

        consignorView.setText(order.getConsignor());
        //获取挂载的参数
        Intent intent = getIntent();
        status = order.getStatus();
        // The pager index is read again on every rebind; it comes from the launch intent, so it
        // does not change between fetches.
        pagerIndex = intent.getIntExtra("EXTRA_PAGER_INDEX", -1);
        String statusName = orderStatusNames.get(SafetyUitl.tryInt(status));
        titleView.setText(statusName + "");
        if (status.equals("3") || status.equals("2")) {
            // For statuses 2 and 3 the expected time must be a day, one space, then a range split
            // by '-', such as "<day> 11:00-11:30", which gives start text "<day> 11:00" and end
            // text "<day> 11:30". A value without a space or dash throws an
            // ArrayIndexOutOfBoundsException here.
            String[] expctedTimeStr = order.getExpectedTime().split(" ");
            String[] timeRange = expctedTimeStr[1].split("-");
            String startText = expctedTimeStr[0] + " " + timeRange[0];
            String endText = expctedTimeStr[0] + " " + timeRange[1];
            // The start of the delivery window is moved 30 minutes earlier: 30 * 60 * 1000 =
            // 1,800,000 ms.
            long startTime = DateUtil.getLongTime4String(startText, "yyyy-MM-dd HH:mm") - 30 * 60 * 1000;
            long endTime = DateUtil.getLongTime4String(endText, "yyyy-MM-dd HH:mm");
            long curTime = DateUtil.getCurrentDate();
        }

        List<LeShopItemEntity> menuItems = order.getGoodsList();
        // Without a goods list the totals stay unset, totalPrice keeps its old value, and the card
        // adapter below is given 0 as the goods total.
        if (menuItems != null) {
            menuAdapter.updateItems(menuItems);
            updateTotals();
        }

        //vcards
        cards = order.getCards();
        if (cards == null) {
            cards = new ArrayList<PayStoreCardEntity>();
        }

        cardAdapter = new VCardAdapter(this, cards, menuItems != null ? calcGoodsTotal() : 0, order.getMerchantName());
        // Finds the card the order was placed with (getShowVcard) in the order's card list;
        // matchedCard holds it, or whatever cardAt returns for that index.
        int matchedIndex = cardAdapter.indexOfVcard(order.getShowVcard());
        cardAdapter.selectedIndex = matchedIndex;
        matchedCard = cardAdapter.cardAt(matchedIndex);

        // When the order already has a matching card and is not awaiting payment, the card was
        // already used, so the picker is hidden. Otherwise the list is shown and the pre-selected
        // card becomes selectedCard, the one later used by useVCard.
        if (matchedCard != null && !status.equals("8")) {
            cardPayList.setVisibility(View.GONE);
        } else {
            cardPayList.setVisibility(View.VISIBLE);
            selectedCard = cardAdapter.cardAt(matchedIndex);
            cardPayList.setAdapter(cardAdapter);
            cardPayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //选择使用的商家会员卡
                    cardAdapter.selectedIndex = i;
                    // The row the user taps becomes the card used for payment; matchedCard is not
                    // changed by this.
                    selectedCard = cardAdapter.cardAt(i);
                    cardAdapter.notifyDataSetChanged();
                }
            });
        }

        if (order != null) {
            // Payment codes: 1 pay on delivery, 2 membership card, 3 Alipay, 4 WeChat, 5 UnionPay,
            // 6 Weile account. Every code except 2 hides the card picker again, overriding the
            // visibility chosen above.
            switch (order.getPayment()) {
                case "1"://到货付款
                    payWayView.setText("到货付款");
                    cardPayList.setVisibility(View.GONE);
                    break;
                case "2"://会员卡支付
                    if (matchedCard != null) {
                        payWayView.setText("会员卡支付\n" + matchedCard.getName() + "(NO." + matchedCard.getShowVcardsNo() + ")");
                    } else {
                        payWayView.setText("会员卡支付\n(NO." + order.getShowVcard() + ")");
                    }
                    // Awaiting payment: no card has been charged yet, so only the method name is
                    // shown, replacing the card number set just above.
                    if ("8".equals(status)) {
                        payWayView.setText("会员卡支付");
                    }
                    break;
                case "3"://支付宝
                case "4"://微信
                case "5"://银联
                    // getPaymentLabel may return null for these codes when the order is not a
                    // mixed payment; TextView treats a null text as empty.
                    payWayView.setText(getPaymentLabel(order.getPayment()));
                    cardPayList.setVisibility(View.GONE);
                    break;
                case "6"://微乐账户支付
                    payWayView.setText("微乐账户支付");
                    cardPayList.setVisibility(View.GONE);
                    break;
            }
        }

        String merchantMemberId = order.getMerchantMemberId();
        // The countdown has to be set before updateReasonAndTimer, which starts the timer only
        // when it is above zero.
        countdownMillis = computeCountdown();
        updateReasonAndTimer();
        updateActionButtons();
        showVoucher(order.getVouchers());
    }

    /**
     * Gets the remaining time as the order's auto-processing time minus the server's system time,
     * both parsed by DateUtil. Using the server time makes it independent of the phone clock. A
     * parse failure or a missing auto time gives 0, and a time already past is clamped to 0.
     */
    public long computeCountdown() {
        long time = 0;
        long now;
        //自动处理时间与系统时间之差
        if (!TextUtils.isEmpty(order.getAutoTime())) {
            try {
                now = DateUtil.string2Time(order.getAutoTime()).getTime();
                Timestamp nowTime = DateUtil.string2Time(order.getSystemTime());
                time = now - nowTime.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        return time < 0 ? 0 : time;
    }

    /**
     * Runs once per timer message. Because it subtracts 1000 before formatting, a remainder of
     * 1500 ms becomes 500 ms, i.e. 0 seconds, and formatCountdown returns "". That empty result
     * stops the timer, hides the text and fetches the order again, since the server will have
     * acted on it.
     */
    public void tickCountdown() {
        countdownMillis -= 1000;
        StringBuffer countdownText = new StringBuffer();
        String countdown = formatCountdown(countdownMillis / 1000);
        if (TextUtils.isEmpty(countdown)) {
            timer.stopTimer();
            countdownView.setVisibility(View.GONE);
            //倒计时结束，刷新订单信息
            LeShopMenuUrlUtils.getMerchantMenuOrderInfo(messageHandler, 1, orderId);
        } else {
            // getIsApplyBackOrder: 0 no refund request, 1 request pending, 2 request answered. In
            // state 2 the countdown keeps running only when the request was rejected (apply result
            // "2").
            switch (order.getIsApplyBackOrder()) {
                case 0:
                    if (status.equals("1") || status.equals("8")) {//等待确认或等待付款
                        countdownText.append("下单成功，商家最晚在");
                        countdownText.append(countdown);
                        countdownText.append("内处理。如超时未处理，系统自动取消订单并返还金额。");
                    } else if (status.equals("2") || status.equals("3") || status.equals("4")) {//已下单成功或送货时
                        countdownText.append("系统将在");
                        countdownText.append(countdown);
                        countdownText.append("后自动“确认收货”。长时间未收到商品，请在此时间段内“申请退单”");
                    }

                    countdownView.setText(countdownText);
                    highlightText(countdownView, countdown);
                    break;
                case 1:
                    countdownText.append("退单申请已提交，商家最晚在").append(countdown).append("内处理。如超时未处理，系统自动退单。");
                    countdownView.setText(countdownText);
                    highlightText(countdownView, countdown);
                    break;
                case 2:
                    if ("2".equals(order.getApplyResult())) {//退单被拒，显示倒计时
                        countdownText.append("系统将在").append(countdown).append("后自动“确认收货”。长时间未收到商品，请在此时间段内“申请退单”");
                        countdownView.setText(countdownText);
                        highlightText(countdownView, countdown);
                    } else {
                        countdownView.setVisibility(View.GONE);
                        timer.stopTimer();
                    }
                    break;
            }
        }
    }

    //00时00分00秒
    public String formatCountdown(long s) {
        // Converts whole seconds to "MM分SS秒" under an hour, or "HH时MM分SS秒" from an hour up; e.g.
        // 125 gives "02分05秒", and 3725 gives hour 1, minute 62 % 60 = 2, second 3725 - 3600 - 120
        // = 5, so "01时02分05秒". Zero or negative gives "", which tickCountdown treats as finished.
        String buffer;
        if (s <= 0) {
            buffer = "";
        } else if (s / 60 < 60) {
            long minute = s / 60;
            long second = s % 60;
            buffer = padTwoDigits(minute) + "分" + padTwoDigits(second) + "秒";
        } else {
            long hour = (s / 60) / 60;
            long minute = (s / 60) % 60;
            long second = s - hour * 3600 - minute * 60;
            buffer = padTwoDigits(hour) + "时" + padTwoDigits(minute) + "分" + padTwoDigits(second) + "秒";
        }
        return buffer;
    }

    /**
     * Pads only 0 to 9 with a leading zero; 7 gives "07". Larger values, such as 120 hours, and
     * negative values are returned unchanged.
     */
    public String padTwoDigits(long n) {
        if (n >= 0 && n < 10) {
            return "0" + Long.toString(n);
        }
        return n + "";
    }

    /**
     * Statuses 5 done, 6 closed and 7 cancelled allow no further action; updateActionButtons and
     * updateReasonAndTimer both use this test.
     */
    public boolean isOrderClosed() {
        return ("5".equals(status) || "6".equals(status) || "7".equals(status));
    }

    /**
     * Hides everything first, then shows only what the status allows, and stores each button's
     * meaning in its tag for the click handlers. actionButton tag 1 cancel order, 2 withdraw
     * refund request, 3 apply for refund; confirmButton tag 2 pay now, 1 confirm receipt.
     */
    public void updateActionButtons() {
        bottomLayout.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        if (!isOrderClosed()) {
            bottomLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            if ("1".equals(status) || "8".equals(status)) {
                actionButton.setTag(1);
                actionButton.setText("取消订单");
                if ("8".equals(status)) {
                    confirmButton.setTag(2);
                    confirmButton.setText("立即付款");
                    confirmButton.setVisibility(View.VISIBLE);
                }
            } else {
                // While a refund request is pending the title is overwritten with "申请退单" and
                // receipt cannot be confirmed; the only action is to withdraw the request.
                if (order.getIsApplyBackOrder() == 1) {//退单正在处理中
                    actionButton.setTag(2);
                    actionButton.setText("取消退单");
                    titleView.setText("申请退单");
                    confirmButton.setVisibility(View.GONE);
                } else {
                    actionButton.setTag(3);
                    actionButton.setText("申请退单");
                    confirmButton.setTag(1);
                    confirmButton.setText("确认收货");
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Result 10 tells the activity that started this one with launchOnce that the order
        // changed and its list should be reloaded.
        if (resultChanged) {
            setResult(10);
        }
        // Clears the flag so launchOnce can open the screen again; it is reset in finish, so
        // closing with the back button or in code both release it.
        synchronized (sLaunched) {
            sLaunched = false;
        }
        super.finish();
    }

    /**
     * Relies on the tag set by updateActionButtons. Each action opens a confirm dialog with its
     * own code (17, 22 or 21) and messageHandler, which receives what happens next.
     */
    public void onActionClick() {
        int tag = (Integer) actionButton.getTag();
        switch (tag) {
            case 1://取消订单
                new UIDailogTipUitl(ctx, "您确认要取消订单吗?", 17, messageHandler);
                break;
            case 2://取消退单
                new UIDailogTipUitl(ctx, "您确认要取消退单吗?", 22, messageHandler);
                break;
            case 3://申请退单
                new UIDailogTipUitl(ctx, "您确认要申请退单吗?", 21, messageHandler);
                break;
        }
    }

    /**
     * Closed or awaiting-payment orders get no countdown. Of these, only a closed order (6) that
     * has a merchant reason shows the reason box. Open orders always show the top box, with the
     * refund rejection reason when there is one and the countdown when time is left.
     */
    public void updateReasonAndTimer() {
        if (isOrderClosed() || status.equals("8")) {
            if (timer != null) {
                timer.stopTimer();
            }
            if ("6".equals(status) && !TextUtils.isEmpty(order.getReasonMerchant())) {//订单关闭
                reasonView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                reasonView.setText("订单被取消,原因:" + order.getReasonMerchant());
            } else {
                topLayout.setVisibility(View.GONE);
            }
        } else {
            // The top box is shown even when neither the reason nor the countdown is shown inside
            // it.
            topLayout.setVisibility(View.VISIBLE);
            //退单被拒绝
            if ("2".equals(order.getApplyResult()) && !TextUtils.isEmpty(order.getReason())) {
                reasonView.setVisibility(View.VISIBLE);
                reasonView.setText("退单申请被拒绝，原因:" + order.getReason());
            } else {
                reasonView.setVisibility(View.GONE);
            }

            //开始倒计时
            if (countdownMillis > 0) {
                // DeliverTimerUtil is obtained with getInstance, and its callback is set to this
                // screen's handler, which treats message 18 as a tick; onDestroy stops it so no
                // ticks arrive after the screen is gone.
                timer = DeliverTimerUtil.getInstance();
                timer.setCallBack(messageHandler);
                timer.startTimer();
                countdownView.setVisibility(View.VISIBLE);
            } else {
                countdownView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the WeChat pay receiver from being registered twice when several payments are started,
     * and lets onDestroy unregister it only when it was registered.
     */
    private boolean payReceiverRegistered = false;

    /**
     * Called just before a WeChat payment starts, so the result broadcast sent back with action
     * WEI_XING_PAY is received.
     */
    public void registerPayReceiver() {
        if (payReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnetia.weile.WEI_XING_PAY");
        registerReceiver(payReceiver, filter);
        payReceiverRegistered = true;
    }

    /**
     * Shows the shared progress dialog only if none is showing, so repeated requests do not stack
     * dialogs; messageHandler dismisses it on most replies.
     */
    public void showLoading() {
        if (!DialogUitl.isDialogShow()) {
            DialogUitl.showDialog("数据请求中，请稍后...", this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_phone:
                showContactDialog();
                break;
            case R.id.rl_to_leshop:
                if (order != null) {
                    Intent intent = new Intent();
                    intent.setClass(ToBeLeShopOrderActivity.this, LeShopDetailActivity.class);
                    intent.putExtra("merchantId", order.getMerchantID());
                    startActivity(intent);
                }
                break;
            case R.id.bt_order_action:
                onActionClick();
                break;
            case R.id.bt_order_confirm:
                // The tag comes from updateActionButtons: 2 means pay now (status 8) and any other
                // value means confirm receipt.
                int tag = (Integer) confirmButton.getTag();
                if (tag == 2) {//立即支付
                    // A card that is lent out (isLent "1") or a deleted merchant stops payment
                    // before the confirm dialog; for a deleted merchant the server's message in
                    // the order is shown.
                    if (selectedCard != null && "1".equals(selectedCard.getIsLent())) {
                        Toast.makeText(ctx, "会员卡外借期间无法使用", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else if (order.isMerchantIsDel()) {
                        MyToast.showToast(ctx, order.getMsg());
                        return;
                    }
                    new UIDailogTipUitl(ctx, "您确认要付款吗?", 18,
                            messageHandler);
                } else {//确认收货
                    new UIDailogTipUitl(ctx, "您确认要收货吗?", 16,
                            messageHandler);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 联系卖家、在线联系客服、投诉卖家的选择对话框
     */
    private void showContactDialog() {
        // Positions 0 to 2 of these labels are the positions ContactItemClickListener switches on,
        // so changing the order of the array changes which action runs.
        String[] items = {"联系卖家", "在线联系客服", "投诉卖家"};
        SimpleListDialog dialog = new SimpleListDialog(ctx);
        dialog.setAdapter(new ListDialogAdapter(ctx, 0, items));
        dialog.setOnSimpleListItemClickListener(new ContactItemClickListener());
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private class ContactItemClickListener implements SimpleListDialog.onSimpleListItemClickListener {
        public ContactItemClickListener() {
        }

        @Override
        public void onItemClick(int position) {
            // Position 0 dials the merchant, 1 opens the merchant chat, 2 files or views a
            // complaint.
            switch (position) {
                case 0:
                    callMerchant();
                    break;
                case 1:
                    openMerchantChat();
                    break;
                case 2:
                    //投诉
                    openComplaint();
                    break;
            }
        }
    }

    /**
     * An order without a complaint ID opens a new complaint (type 3, source set to the order ID)
     * with request code 200. When a complaint exists, its state and ID are passed to
     * CancelComplaints. onActivityResult fetches the order again when a result code of 200 comes
     * back.
     */
    private void openComplaint() {
        if (order != null) {
            if (TextUtils.isEmpty(order.getComplaintId())) {
                Intent intent = new Intent(this, ComplaintsActivity.class);
                intent.putExtra("complaintType", 3);
                intent.putExtra("complaintSource", order.getOrderId());
                startActivityForResult(intent, 200);
            } else {
                Intent intent = new Intent(this, CancelComplaints.class);
                intent.putExtra("complaintState", SafetyUitl.tryInt(order.getComplaintState()));
                intent.putExtra("complaintId", order.getComplaintId());
                intent.putExtra("complaintType", 3);
                startActivity(intent);
            }
        }
    }

    private void callMerchant() {
        // ACTION_DIAL only opens the dialer with the merchant's SMS number filled in; the user
        // must still place the call, so no call permission is needed.
        Uri uri = Uri.parse("tel:" + order.getMerchantSmsNO());
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    private void openMerchantChat() {
        if (order != null) {
            String merchantMemberId = order.getMerchantMemberId();
            SpecialtyApi api = SpecialtyApi.getInstance();
            // The merchant member ID is passed as both arguments of openChat.
            api.openChat(this, merchantMemberId, merchantMemberId);
        }
    }

    //更新。刷新总价格和份数
    private void updateTotals() {
        // Sums quantity × unit price over the goods list and counts the portions; e.g. 2 × 12.5
        // plus 1 × 8 gives totalPrice 33.0 and "3/份". Unparseable values fall back through
        // SafetyUitl, and totalPrice is kept for getPaymentLabel's split.
        totalPrice = 0;
        List<LeShopItemEntity> items = order.getGoodsList();
        int totalNums = 0;
        for (int i = 0; i < items.size(); i++) {
            totalNums = totalNums + SafetyUitl.tryInt(items.get(i).getAmount());
            totalPrice = totalPrice
                    + SafetyUitl.tryInt(items.get(i).getAmount())
                    * SafetyUitl.trydouble(items.get(i).getPrice());
        }
        totalPriceView.setText("\u00A5" + PriceUtil.round2(totalPrice, 2));
        totalNumsView.setText(totalNums + "/份");
    }

    /**
     * Same sum as updateTotals but without touching views or totalPrice; bindData passes it to
     * VCardAdapter only when a goods list exists.
     */
    private double calcGoodsTotal() {
        double total = 0;
        List<LeShopItemEntity> items = order.getGoodsList();
        for (int i = 0; i < items.size(); i++) {
            total += SafetyUitl.tryInt(items.get(i).getAmount()) * SafetyUitl.trydouble(items.get(i).getPrice());
        }
        return total;
    }

    /**
     * Sums the goods with BigDecimal from the raw amount and price strings, subtracts the voucher
     * value stored by showVoucher, and clamps below zero to 0. E.g. goods 33 with a voucher larger
     * than 33 gives 0. Unlike updateTotals it uses new BigDecimal directly, so a malformed amount
     * or price throws NumberFormatException.
     */
    private WeilePrice calcPayPrice() {
        WeilePrice total = new WeilePrice("0");
        List<LeShopItemEntity> items = order.getGoodsList();
        for (int i = 0; items != null && i < items.size(); i++) {
            total = total.add((new BigDecimal(items.get(i).getAmount())).multiply(new BigDecimal(items.get(i).getPrice())));
        }
        total = total.subtract(StringUtils.getAmout(voucherValue + ""));

        if (total.getDoubleYuanPrice() < 0) {
            total = new WeilePrice("0");
        }
        return total;
    }

    /**
     * Registers the click targets and the order-update receiver; onDestroy unregisters
     * updateReceiver.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        leShopLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        phoneImage.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnetia.weile.Update_TicketState");
        registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_be_leshop_order);
        Intent intent = getIntent();
        // The order ID comes only from the launch intent and is reused for every fetch, card
        // payment and refund request.
        orderId = intent.getStringExtra("EXTRA_ORDER_ID");
        initViews();
        bindListeners();
        // Handler code 1 is what messageHandler's success case expects, so the reply goes through
        // bindData.
        LeShopMenuUrlUtils.getMerchantMenuOrderInfo(messageHandler, 1, orderId);
    }

    /**
     * Set by successful payments and order changes; finish turns it into result code 10.
     */
    private boolean resultChanged = false;
    /**
     * Stored by showVoucher and subtracted in calcPayPrice; it stays 0 while the order has no
     * named voucher.
     */
    private int voucherValue = 0;

    /**
     * Decides whether payment may skip the password (the small-limit option): the smaller of the
     * funds source and the amount due must not exceed the user's limit. E.g. card balance 50, due
     * 30, limit 50 gives min 30 ≤ 50, so true. With no selected card the card case is false. The
     * Weile account value is scaled down by 1000, the same factor getPaymentLabel uses to print it
     * in 元.
     */
    private boolean isLittleLimitMatch() {
        boolean is = true;
        int littleLimit = UserInfoManager.getUserInfo().littleLimitEntity.getLittleLimitValue();
        WeilePrice price = calcPayPrice();
        if (order.getPayment().equals("2")) {//会员卡
            is = selectedCard != null && Math.min(SafetyUitl.trydouble(selectedCard.getAmount()), price.getDoubleYuanPrice()) <= littleLimit;
        } else {//余额
            is = Math.min(order.getWeiLeAccount() / 1000, price.getDoubleYuanPrice()) <= littleLimit;
        }
        LogUitl.SystemOut("isLittleLimitMatch:" + is + "ppe.getWeiLeAccount():" + order.getWeiLeAccount());
        return is;
    }

    /**
     * Hands a server-prepared payment to the SDK matching the order's payment code; other codes do
     * nothing. UnionPay needs a transaction number (tn), and its result comes back through
     * onActivityResult. WeChat's result comes through payReceiver. Alipay's result comes through
     * the inline handler below.
     */
    private void startOutsidePay(OutsidePayEntity entity) {
        switch (SafetyUitl.tryInt(order.getPayment())) {
            case 5://银联
                DialogUitl.dismissDialog();
                if (!TextUtils.isEmpty(entity.getTn())) {
                    PayUtil.payUnionPayOrder(ToBeLeShopOrderActivity.this, entity.getTn());
                } else {
                    MyToast.showToast(ctx, "支付订单号出错");
                }
                break;
            case 4://微信支付
                // The receiver must be registered before WxPay starts, or the result broadcast
                // could arrive with nothing listening.
                registerPayReceiver();
                PayOrder payOrder = new PayOrder();
                payOrder.setBody("【外送】微信支付");
                WeilePrice weilePrice = new WeilePrice(entity.getPayprice());
                payOrder.setOutTradeNo(entity.getOrderId());
                // toWeixinpayPrice converts the server's pay price into the amount WeChat expects,
                // which differs from the yuan string passed to Alipay below.
                payOrder.setTotalFee(weilePrice.toWeixinpayPrice());
                new WxPay(this, payOrder);
                DialogUitl.dismissDialog();
                break;
            case 3://支付宝
                DialogUitl.dismissDialog();
                PayOrderEntity payOrderEntity = new PayOrderEntity(ctx);
                payOrderEntity.setOut_trade_no(entity.getOrderId());
                payOrderEntity.setTotal_fee(entity.getPayprice());
                payOrderEntity.setSubject("微乐服务到家订单支付");
                payOrderEntity.setBody("微乐服务到家订单支付");
                PayUtil.payOrder(this, payOrderEntity,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Intent intent = new Intent(ctx, OrderPaymentSuccess.class);
                                JSONObject jso = new JSONObject();
                                // 9000 is the Alipay success status; any other code is shown
                                // through PayType.getName. On success the order is refreshed
                                // through sendPaySuccess, and OrderPaymentSuccess receives the
                                // JSON result in its intent type.
                                switch (msg.what) {
                                    case 9000: {
                                        try {
                                            jso.put("result", 0);
                                            jso.put("info", msg.obj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        sendPaySuccess();
                                        intent.setType(jso.toString());
                                        ToBeLeShopOrderActivity.this.startActivityForResult(intent, 0);
                                        super.handleMessage(msg);
                                    }
                                    break;
                                    default:
                                        MyToast.showToast(ctx, PayType.getName(msg.what));
                                        break;
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Password entry for the Weile account part of a payment. Without a trade password
     * (passwordBind 0) it only offers to set one, and it accepts 6 to 16 characters before calling
     * payWithPassword.
     */
    private class PayPasswordDialog extends WeilePayInputPwdDialog {

        public PayPasswordDialog(Context context) {
            super(context);
        }

        @Override
        public void cancelMethod() {
            DialogUitl.dismissDialog();
        }

        @Override
        public void okMethod(String password) {
            if (UserInfoManager.getUserInfo().passwordBind == 0) {
                new SetPasswordDialog(ctx, "您未设置交易密码，需要设置交易密码后才可以进行支付操作？", "继续进行支付，请点击确认");
            } else if (password == null) {
                MyToast.showToast(context, "请输您的交易密码！");
            } else if (password.length() < 6) {
                MyToast.showToast(context, "输入的交易密码必须大于6位数！");
            } else if (password.length() > 16) {
                MyToast.showToast(context, "密码不能超过十六位");
            } else {
                payWithPassword(password);
                dismissDialog();
            }
        }
    }

    /**
     * Password entry for card payment; accepts 6 to 16 characters, otherwise dismisses the
     * progress dialog and shows a message without closing itself.
     */
    private class VCardPasswordDialog extends WeilePayInputPwdDialog {

        public VCardPasswordDialog(Context context) {
            super(context);
        }

        @Override
        public void cancelMethod() {
            DialogUitl.dismissDialog();
        }

        @Override
        public void okMethod(String password) {
            if (password == null) {
                DialogUitl.dismissDialog();
                MyToast.showToast(context, "请输您的交易密码！");
            } else if (password.length() < 6) {
                DialogUitl.dismissDialog();
                MyToast.showToast(context, "输入的交易密码必须大于6位数！");
            } else if (password.length() > 16) {
                DialogUitl.dismissDialog();
                MyToast.showToast(context, "密码不能超过十六位");
            } else {
                useVCard(password);
                dismissDialog();
            }
        }
    }

    /**
     * Charges the selected card for this order; password is null when isLittleLimitMatch allowed
     * skipping it. The reply goes to messageHandler.
     */
    private void useVCard(String password) {
        if (selectedCard == null) {
            MyToast.showToast(this, "当前无可用会员卡");
            return;
        }
        CardPackRequestUtil.useMerchantVCard(orderId,
                selectedCard.getMemeberCardId(), password, order.getMerchantID(), messageHandler);
    }

    /**
     * When confirmed, opens the trade-password setup screen; the payment is not resumed, so the
     * user must start it again.
     */
    private class SetPasswordDialog extends UiAlertViewDialog {
        public SetPasswordDialog(Context context, String message, String buttonName) {
            super(context, message, buttonName);
        }

        @Override
        public void viewActionInit() {
            Intent intent = new Intent(ctx, FundsPasswordSettingActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Builds the label for Alipay (3), WeChat (4) and UnionPay (5). A cancelled order (7) shows
     * "mixed (Weile account and X)" only when part was paid from the Weile account, else "X支付".
     * Every other status shows "X支付" unless the Weile account was used, in which case it shows a
     * mixed label with the paid or due amounts.
     */
    private String getPaymentLabel(String payment) {
        String pay = null;

        String less = "需付";
        String already = "已付";
        String name = null;
        switch (payment) {
            case "5":
                name = "银联";
                pay = "银联支付";
                break;
            case "4":
                name = "微信";
                pay = "微信支付";
                break;
            case "3":
                name = "支付宝";
                pay = "支付宝支付";
                break;
            default:
                break;
        }

        if (("3".equals(payment) || "4".equals(payment) || "5".equals(payment)) && "7".equals(status)) {
            if (order.getIsWeiLePayment() == 1) {
                pay = "混合支付（微乐账户支付和" + name + "支付)";
            }
        } else {
            StringBuffer buffer = new StringBuffer();
            // The Weile part is "已付" once the account has been charged; the outside part counts as
            // due only while the order awaits payment (8).
            String weiLePayStatus = order.getIsPayWeiLeAccAcount() == 1 ? already : less;
            String typePayStatus = "8".equals(status) ? less : already;
            // The Weile amount is the planned charge until it is taken, then the amount already
            // taken, divided by 1000. E.g. totalPrice 33 with weiLeAmount 10000 gives "微乐账户已付10元"
            // and the outside part 33 - 10 = 23元.
            double weiLeAmount = order.getIsPayWeiLeAccAcount() == 0 ? order.getWeiLeAccount() : order.getAlreadyAccAcount();
            if (order.getIsWeiLePayment() == 1) {
                pay = buffer.append("混合支付 (微乐账户" + weiLePayStatus).append(StringUtils.divide(weiLeAmount + "", "1000"))
                        .append("元,").append(name + typePayStatus)
                        .append(StringUtils.subtract_1(totalPrice + "", StringUtils.divide(weiLeAmount + "", "1000")))
                        .append("元)").toString();
            }
        }
        return pay;
    }

    private void payWithPassword(String password) {
        // password is null on the small-limit route; the order ID is parsed with
        // SafetyUitl.tryLong.
        LeShopMenuUrlUtils.payMenuOrder(messageHandler, SafetyUitl.tryLong(order.getOrderId()), password);
    }

    //处理网络请求、确认对话框及倒计时的消息
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        // Message 18 is a countdown tick and leaves the progress dialog alone. Every other message
        // dismisses it first, and cases that send a new request show it again. Cases 905, 9, 7 and
        // 16 fetch the order again and tell the list activity. Cases 11 to 15 send the cancel,
        // confirm, pay and refund requests.
        @Override
        public void handleMessage(Message msg) {
            int tag = msg.what;
            if (tag == 18) {//倒计时
                tickCountdown();
            } else {
                DialogUitl.dismissDialog();
                switch (msg.what) {
                    case 905://支付成功
                        resultChanged = true;
                        showLoading();
                        Toast.makeText(ToBeLeShopOrderActivity.this, " 付款成功", Toast.LENGTH_SHORT).show();
                        LeShopMenuUrlUtils.getMerchantMenuOrderInfo(messageHandler, 1, orderId);
                        notifyListActivity(msg.what);
                        break;
                    case 1://成功接收网络请求
                        LeShopPendingPaymentEntity result = (LeShopPendingPaymentEntity) msg.obj;
                        if (result != null) {
                            // A null reply keeps the previous order and leaves the loading view as
                            // it is.
                            order = result;
                            bindData();
                            loadDataView.closed(LoadDataView.LoadResponse.Success);
                        }
                        break;
                    case 2://获取订单信息失败
                        loadDataView.closed(LoadDataView.LoadResponse.Fail);
                        break;
                    case 5:
                        Toast.makeText(ToBeLeShopOrderActivity.this, " 提示商家配送成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Toast.makeText(ToBeLeShopOrderActivity.this, " 提示商家配送失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 9:
                        resultChanged = true;
                        showLoading();
                        Toast.makeText(ToBeLeShopOrderActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        LeShopMenuUrlUtils.getMerchantMenuOrderInfo(messageHandler, 1, orderId);
                        notifyListActivity(msg.what);
                        break;
                    case 10:
                        Toast.makeText(ToBeLeShopOrderActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;

                    case 7:
                        resultChanged = true;
                        showLoading();
                        LeShopMenuUrlUtils.getMerchantMenuOrderInfo(messageHandler, 1, orderId);
                        Toast.makeText(ToBeLeShopOrderActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        notifyListActivity(msg.what);
                        break;
                    case 8:
                        Toast.makeText(ToBeLeShopOrderActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;

                    case 11://取消订单
                        DialogUitl.showDialog("数据请求中，请稍后...", ToBeLeShopOrderActivity.this);
                        // A card-paid order with a matched card passes that card's ID on cancel,
                        // so the request names the card to credit back.
                        if ("2".equals(order.getPayment())) {
                            if (matchedCard != null) {
                                LeShopMenuUrlUtils.cancelMerchantMenuOrder(messageHandler, order.getMerchantID(), order.getOrderId(), matchedCard.getVcardId());
                            } else {
                                LeShopMenuUrlUtils.cancelMerchantMenuOrder(messageHandler, order.getMerchantID(), order.getOrderId());
                            }
                        } else {
                            LeShopMenuUrlUtils.cancelMerchantMenuOrder(messageHandler, order.getMerchantID(), order.getOrderId());
                        }
                        break;

                    case 12://确认收货
                        showLoading();
                        LeShopMenuUrlUtils.submitMerchantMenuOrder(messageHandler, 1, order.getOrderId());
                        break;

                    case 13://付款
                        switch (order.getPayment()) {
                            case "2"://卡支付
                                // Card payment: the small-limit setting must be on and
                                // isLittleLimitMatch true to skip the password; otherwise
                                // VCardPasswordDialog asks for it.
                                if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen() && isLittleLimitMatch()) {
                                    useVCard(null);
                                } else {
                                    new VCardPasswordDialog(ctx);
                                }
                                break;
                            default:
                                // Once the outside payment details have been parsed (case 105), a
                                // later pay action reuses them instead of asking the server again;
                                // the return skips super.handleMessage.
                                if (outsidePay != null) {
                                    startOutsidePay(outsidePay);
                                    return;
                                }
                                // A mixed order whose Weile part is still unpaid needs that part
                                // charged first, with or without a password depending on the small
                                // limit. Otherwise the pay request is sent without a password.
                                if (order.getIsWeiLePayment() == 1 && order.getIsPayWeiLeAccAcount() == 0) {//需先扣微乐账户
                                    if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen() && isLittleLimitMatch()) {
                                        payWithPassword(null);
                                    } else {
                                        new PayPasswordDialog(ctx);
                                    }
                                } else {
                                    LeShopMenuUrlUtils.payMenuOrder(messageHandler, SafetyUitl.tryLong(order.getOrderId()), null);
                                }
                                break;
                        }
                        break;
                    case 14://申请退单
                        showLoading();
                        // "1" applies for a refund and "0" withdraws the request; both pass this
                        // handler for the reply.
                        LeShopMenuUrlUtils.applyOrCancelBackMerchantMenuOrder(this, orderId, "1", order.getMerchantID());
                        break;
                    case 15://取消退单
                        showLoading();
                        LeShopMenuUrlUtils.applyOrCancelBackMerchantMenuOrder(this, orderId, "0", order.getMerchantID());
                        break;

                    case 16:
                        showLoading();
                        MyToast.showToast(ToBeLeShopOrderActivity.this, (String) msg.obj);
                        LeShopMenuUrlUtils.getMerchantMenuOrderInfo(messageHandler, 1, orderId);
                        notifyListActivity(msg.what);
                        break;
                    case 17:
                        MyToast.showToast(ToBeLeShopOrderActivity.this, (String) msg.obj);
                        break;

                    case 906:
                        MyToast.showToast(ctx, (String) msg.obj);
                        break;
                    case 1011://取消银联支付
                        MyToast.showToast(ctx, "用户取消了支付");
                        LeShopMenuUrlUtils.getMerchantMenuOrderInfo(messageHandler, 1, orderId);
                        break;

                    case 105://获取第三方支付信息
                        YDHData accountData = (YDHData) msg.obj;
                        try {
                            // The payment details arrive as a JSON string parsed with fastjson.
                            // Any parse or start error is caught and asks the user to retry,
                            // leaving outsidePay as it was.
                            outsidePay = JSON.parseObject(accountData.getData(), OutsidePayEntity.class);
                            startOutsidePay(outsidePay);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyToast.showToast(ctx, "支付信息获取失败，请重试");
                        }
                        break;
                    case 106:
                        YDHData fundPasswordData = (YDHData) msg.obj;
                        MyToast.showToast(ctx, fundPasswordData.getMsg());
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Cached outside payment details from case 105; case 13 reuses them on a later pay attempt.
     */
    private OutsidePayEntity outsidePay;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only broadcasts whose "type" extra is Update_Detail trigger a new fetch; other
            // Update_TicketState broadcasts are ignored.
            String type = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(type) && type.equals("com.zalnetia.weile.Update_Detail")) {
                LeShopMenuUrlUtils.getMerchantMenuOrderInfo(messageHandler, 1, orderId);
            }
        }
    };

    // 接收微信支付结果
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        // pay_code follows the WeChat result codes: "0" success goes to the shared success path,
        // "-2" is user cancel, "-1" is an error shown as a hint to log in to WeChat again. The
        // progress dialog is closed for every code.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String payCode = intent.getStringExtra("pay_code");
            // 关闭对话框
            DialogUitl.dismissDialog();
            LogUitl.SystemOut("payCode = " + intent.getStringExtra("pay_code"));
            if (action.equals("com.zalnetia.weile.WEI_XING_PAY")) {
                // 支付成功的处理逻辑
                if ("0".equals(payCode)) {
                    sendPaySuccess();
                }
                // 取消
                else if ("-2".equals(payCode)) {
                    MyToast.showToast(ctx, "取消微信支付成功");
                } else if ("-1".equals(payCode)) {
                    MyToast.showToast(ctx, "请检查微信是否已经下线，请重新登录微信后在执行相关支付操作");
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks the result code, not the request code, so any screen that returns 200 triggers a
        // fetch.
        if (resultCode == 200)//投诉后刷新订单
        {
            showLoading();
            LeShopMenuUrlUtils.getMerchantMenuOrderInfo(messageHandler, 1, orderId);
        }

        //银联支付结果的处理
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // UnionPay returns its outcome in the pay_result extra as success, fail or cancel,
            // compared without case. Success goes to sendPaySuccess, fail shows a toast, and
            // cancel goes to handler case 1011, which also fetches the order again.
            if (data == null) {
                return;
            }
            String str = data.getExtras().getString("pay_result");
            JSONObject jso = new JSONObject();
            if (str.equalsIgnoreCase("success")) {
                if (outsidePay != null) {
                    // 结果
                    try {
                        jso.put("result", 0);
                        jso.put("info", "支付成功！");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                sendPaySuccess();
            } else if (str.equalsIgnoreCase("fail")) {
                try {
                    jso.put("result", 1);
                    jso.put("info", "支付失败！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(ctx, "支付失败！", Toast.LENGTH_SHORT).show();
            } else if (str.equalsIgnoreCase("cancel")) {
                messageHandler.sendEmptyMessage(1011);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The timer was obtained with getInstance and holds this handler as its callback, so it is
        // stopped here to end the ticks.
        if (timer != null) {
            timer.stopTimer();
        }
        if (payReceiverRegistered) {
            unregisterReceiver(payReceiver);
            payReceiverRegistered = false;
        }
        // The catch keeps onDestroy from failing when the update receiver is not registered.
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * matchedCard is the card recorded on the order (used for the pay-way label and for
     * cancelling); selectedCard is the one chosen in the picker and charged by useVCard.
     */
    PayStoreCardEntity matchedCard, selectedCard;

}
