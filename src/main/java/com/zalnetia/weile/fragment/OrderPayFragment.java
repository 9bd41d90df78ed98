/*
 * Lets the user pick how to pay for an order and then creates and pays it, keeping every payment
 * setting on the host OrderPayment activity (payType, payMode, the three use flags, discountPrice,
 * totalPrice, orderIds). onCreateView binds the views, turns the pay switch on and asks for the
 * account funds, which fundHandler turns into discountPrice. Tapping submit runs submitOrder,
 * which validates and checks the balance and then either creates the order (answered on
 * orderHandler) or, when orderIds already exist, goes straight to checkPasswordAndPay. That step
 * may send the user to set a password, pay without one, or ask for one through
 * PayPasswordInputDialog. Both pay paths report to the host's resultHandler.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FundsPasswordSettingActivity;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.entity.OrderEntity_test;
import com.zalnetia.weile.entity.WeilePrice;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.LittleLimitUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.UISwitchButton;
import com.zalnetia.weile.view.UiAlertViewDialog;
import com.zalnetia.weile.view.WeilePayInputPwdDialog;

import java.math.BigDecimal;

/**
 * Must be attached to an OrderPayment activity: with the no-arg constructor, onCreateView takes
 * the host from getActivity() instead.
 */
@SuppressLint("ValidFragment")
public class OrderPayFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private UISwitchButton payCheckedSwitch;

    private ImageView alipayCheckIcon, weixinCheckIcon,
            unionCheckIcon;
    private RelativeLayout alipayLayout, weixinLayout,unionLayout;

    private LinearLayout leLayout;

    private TextView accountBalanceText;

    private View lebView;

    private Context context;

    private OrderPayment orderPayment;

    private View rootView;

    public OrderPayFragment() {
    }

    @SuppressLint("ValidFragment")
    public OrderPayFragment(Context context) {

        super();
        this.context = context;

        // context must be an OrderPayment, or this cast throws. This constructor or onCreateView
        // sets orderPayment, and nearly every method uses it.
        orderPayment = ((OrderPayment) context);
    }

    /**
     * 支付方式选择切换
     */
    private void selectPayMethod(int id) {
        // Tapping the selected row clears it back to payType 0. Tapping another row leaves exactly
        // one of useVoucher, useBalance and useCredit true, with payType 5, 2 or 6.
        switch (id) {
            case R.id.rl_pay_weixing:
                if (orderPayment.useVoucher) {
                    orderPayment.useVoucher = false;
                    orderPayment.payType = 0;
                    weixinCheckIcon
                            .setImageResource(R.drawable.forms_list_radio_normal);
                } else {
                    resetPayMethodIcons();
                    orderPayment.useVoucher = true;
                    orderPayment.payType = 5;
                    weixinCheckIcon
                            .setImageResource(R.drawable.forms_list_radio_select);

                }
                break;
            case R.id.rl_pay_alipay:
                if (orderPayment.useBalance) {
                    orderPayment.payType = 0;
                    orderPayment.useBalance = false;
                    alipayCheckIcon
                            .setImageResource(R.drawable.forms_list_radio_normal);
                } else {
                    resetPayMethodIcons();
                    orderPayment.payType = 2;
                    orderPayment.useBalance = true;
                    alipayCheckIcon
                            .setImageResource(R.drawable.forms_list_radio_select);

                }
                break;
            case R.id.rl_pay_union_special:
                if (orderPayment.useCredit) {
                    orderPayment.payType = 0;
                    orderPayment.useCredit = false;
                    unionCheckIcon
                            .setImageResource(R.drawable.forms_list_radio_normal);
                } else {
                    resetPayMethodIcons();
                    orderPayment.useCredit = true;
                    orderPayment.payType = 6;
                    unionCheckIcon
                            .setImageResource(R.drawable.forms_list_radio_select);

                }
                break;

            default:
                break;
        }

    }

    /**
     * Counts down on each what-902 message handled by fundHandler, allowing up to three refetches
     * for the fragment's whole life; it is never reset.
     */
    private int retryCount = 3;

    /**
     * Handles the funds lookup started in onCreateView: 901 reads the cached pay user info and 902
     * is treated as a failure and retried.
     */
    Handler fundHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 901:
                    String weileStr = UserInfoManager.getUserInfoForPay().user_rechargeBalance;
                    String balanceStr = UserInfoManager.getUserInfoForPay().user_balance_afterTax;
                    // Both strings must be present, otherwise discountPrice and the balance text
                    // are left as they were.
                    if (!TextUtils.isEmpty(weileStr) && !TextUtils.isEmpty(balanceStr)) {
                        // 平台余额的微乐价值
                        WeilePrice wPrice = new WeilePrice(weileStr);

                        // 余额转化成微乐价值
                        orderPayment.discountPrice = wPrice.add(new BigDecimal(balanceStr));
                        accountBalanceText.setText("¥"
                                + orderPayment.discountPrice.toWeilePrice());
                        // The switch-driven visibility check runs here only when showFreight is
                        // set.
                        if (orderPayment.showFreight) {
                            updateLebVisibility();
                        }
                    }
                    break;
                case 902:
                    if (retryCount > 0) {
                        LogUitl.LogW("userAccountLoad",
                                "获取账户失败，尝试刷新，第" + (3 - retryCount) + "刷新");
                        SpecialUrlUtils.getFundData(fundHandler);
                        retryCount--;
                    } else {
                        MyToast.showToast(getActivity(), "无法获得账户余额");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the result of CreateGoodsOrderServiceCart: 18 carries the created order, while 22
     * (a message string) and 19 (YDHData) end the attempt and re-enable submit.
     */
    private Handler orderHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // Built anew on each call because a Message can be queued only once; it is posted to
            // fundHandler 300 ms later on every failure path.
            Message message = new Message();
            message.what = Integer.MAX_VALUE;

            switch (msg.what) {
                case 18:
                    if (msg.obj == null) {
                        MyToast.showToast(getActivity(), "创建订单请求失败");
                        fundHandler.sendMessageDelayed(message, 300);
                        orderPayment.submitButton.setClickable(true);
                        return;
                    }

                    // From here on the host holds the order, address editing is locked and the
                    // list is redrawn before the pay step starts.
                    orderPayment.orderEntity = (OrderEntity_test) msg.obj;
                    orderPayment.buildOrderIds();
                    orderPayment.addressEditable = false;
                    orderPayment.addressFragment.setTouchEnabled(orderPayment.addressEditable);
                    orderPayment.orderAdapter.notifyDataSetChanged();

                    // checkPasswordAndPay returns true only when a payment password must be set
                    // first; that path returns early and skips super.handleMessage.
                    if (checkPasswordAndPay()) {
                        return;
                    }
                    break;
                case 22:
                    orderPayment.submitButton.setClickable(true);
                    fundHandler.sendMessageDelayed(message, 300);
                    String msgStr = (String) msg.obj;
                    MyToast.showToast(getActivity(), msgStr);
                    // 继续执行下一分支
                case Integer.MAX_VALUE:
                    orderPayment.submitButton.setClickable(true);
                    break;
                case 19:
                    // msg.obj may be null here, in which case no toast is shown but submit is
                    // still re-enabled.
                    YDHData ydhData = (YDHData) msg.obj;
                    orderPayment.submitButton.setClickable(true);
                    fundHandler.sendMessageDelayed(message, 300);
                    if (ydhData != null)
                        MyToast.showToast(getActivity(), ydhData.getMsg());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 执行支付操作
     */
    private void payOrder(String userPassWord) {
        // Shared by the small-amount path (null password) and the password dialog; the server
        // answer goes to the host's resultHandler, not to this fragment.
        DialogUitl.showDialog("确认支付中,请稍等...", getActivity());
        SpecialUrlUtils.PayGoodsOrder(orderPayment.orderIds,
                orderPayment.payMode, userPassWord, orderPayment.payType,
                orderPayment.resultHandler);
    }


    private boolean checkBalanceEnough(WeilePrice weilePrice) {
        boolean isEnough = false;
        try {

            // Neither a method nor the balance switch is selected, so nothing can pay.
            if (orderPayment.payType == 0 && orderPayment.payMode == 0) {
                MyToast.showToast(getActivity(), "请选择正确的支付方式");
            } else if (orderPayment.payMode == 1) {
                // No other method chosen, so the balance alone has to cover the full total.
                if (orderPayment.payType == 0) {
                    if (orderPayment.discountPrice.getIntPrice() >= weilePrice.getIntPrice()) {
                        isEnough = true;
                    } else {
                        MyToast.showToast(getActivity(), "您的微乐账户余额不足,请使用其他的支付方式进行支付");
                    }
                } else {
                    if (orderPayment.discountPrice.getIntPrice() >= weilePrice.getIntPrice()) {
                        orderPayment.payType = 0;
                    }
                    isEnough = true;
                }
            } else {
                // With the switch off and a method chosen, no balance check is needed.
                isEnough = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MyToast.showToast(getActivity(), "数据异常");
        }
        return isEnough;

    }

    /**
     * 验证密码并支付
     */
    private boolean checkPasswordAndPay() {
        // 验证该用户是否设置了支付密码
        if (orderPayment.payMode == 1
                && UserInfoManager.getUserInfo().passwordBind == 0) {
            // Submit is re-enabled before the prompt because no payment can happen until a
            // password exists.
            orderPayment.submitButton.setClickable(true);
            new PasswordSetupDialog(getActivity(), "您未设置交易密码，需要设置交易密码后才可以进行支付操作？",
                    "继续进行支付，请点击确认");
        } else {
            // Switch off: pays with the chosen method and sends no password.
            if (orderPayment.payMode == 0) {
                orderPayment.submitButton.setClickable(false);
                DialogUitl.showDialog("确认支付中,请稍等...", getActivity());
                SpecialUrlUtils.PayGoodsOrder(orderPayment.orderIds, orderPayment.payMode, null, orderPayment.payType, orderPayment.resultHandler);
            } else {
                // 如果小额免密开启，且支付额不超过免密额度则不弹出密码输入框
                orderPayment.submitButton.setClickable(false);
                // Skips the password prompt only when small-amount mode is on and
                // isWithinLittleLimit passes.
                if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen() && isWithinLittleLimit()) {
                    payOrder(null);
                } else {
                    new PayPasswordInputDialog(getActivity());
                }
            }
            // False means a payment or password prompt is under way; true only for the
            // password-setup path.
            return false;
        }
        return true;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Must run before bindListeners, which calls onCheckedChanged and so touches lebView.
        lebView = rootView.findViewById(R.id.vvvvv);
        unionCheckIcon = (ImageView) rootView.findViewById(R.id.iv_pay_union);
        alipayCheckIcon = (ImageView) rootView.findViewById(R.id.iv_pay_alipay);
        weixinCheckIcon = (ImageView) rootView.findViewById(R.id.iv_pay_weixing);
        alipayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pay_alipay);
        weixinLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pay_weixing);
        accountBalanceText = (TextView) rootView
                .findViewById(R.id.tv_account_balance);
        payCheckedSwitch = (UISwitchButton) rootView
                .findViewById(R.id.pay_checked);
        unionLayout = (RelativeLayout)rootView.findViewById(R.id.rl_pay_union_special);
        leLayout = (LinearLayout) rootView.findViewById(R.id.ll_le_layout);
        // The balance section is removed when the host says not to show the summary.
        if (!orderPayment.showSummary)
            leLayout.setVisibility(View.GONE);
    }

    /**
     * 添加事件监听
     */
    private void bindListeners() {
        // 默认开启
        payCheckedSwitch.setChecked(true);
        // The switch is set before its listener is attached, so this direct call applies the
        // initial on state (payMode, lebView, totals) once.
        onCheckedChanged(null, true);
        payCheckedSwitch.setOnCheckedChangeListener(this);
        alipayLayout.setOnClickListener(this);
        unionLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        // The host's submit button is routed to this fragment's onClick, which calls submitOrder.
        orderPayment.submitButton.setOnClickListener(this);
    }

    /**
     * 恢复支付方式图标为未选择状态
     */
    private void resetPayMethodIcons() {
        // Clears all three flags but leaves payType alone; selectPayMethod sets the new payType
        // right after calling this.
        orderPayment.useBalance = false;
        orderPayment.useCredit = false;
        orderPayment.useVoucher = false;
        alipayCheckIcon.setImageResource(R.drawable.forms_list_radio_normal);
        unionCheckIcon.setImageResource(R.drawable.forms_list_radio_normal);
        weixinCheckIcon.setImageResource(R.drawable.forms_list_radio_normal);
    }

    private boolean isOrderEditing() {
        boolean isEditing = false;
        // A missing host or seller list counts as editing, which blocks submitOrder from creating
        // an order.
        if (orderPayment == null)
            return true;
        if (orderPayment.orderAdapter.sellers == null)
            return true;
        for (int i = 0; i < orderPayment.orderAdapter.sellers.size(); i++) {
            // Any single seller with isEdit set is enough to block submission.
            if (orderPayment.orderAdapter.sellers.get(i).isEdit)
                return true;
        }

        return isEditing;

    }

    /**
     * 提交订单
     */
    public void submitOrder() {
        // An order already exists (for example after an earlier failed payment), so it is not
        // created again; only the balance check and pay step are repeated.
        if (orderPayment.orderIds != null) {
            orderPayment.addressEditable = false;
            orderPayment.orderAdapter.notifyDataSetChanged();
            if (checkBalanceEnough(orderPayment.totalPrice)) {
                checkPasswordAndPay();
            }
        } else if (isOrderEditing()) {
            MyToast.showToast(getActivity(), "当前订单处于编辑状态,请保存后在确认支付");
        } else if (orderPayment.deliveryAddress == null) {
            MyToast.showToast(getActivity(), "请选择收货地址");
        } else if (TextUtils
                .isEmpty(orderPayment.deliveryAddress.getCounty())) {
            MyToast.showToast(getActivity(), "请选择收货地址");
        } else {
            // The balance check runs before the order is created, so a failed check leaves no
            // order behind.
            if (checkBalanceEnough(orderPayment.totalPrice)) {
                orderPayment.submitButton.setClickable(false);
                // Submit stays disabled until orderHandler receives 18 with null, 22 or 19. After
                // a successful 18 it stays disabled through the pay step, unless a payment
                // password must be set first.
                SpecialUrlUtils.CreateGoodsOrderServiceCart(orderPayment.orderAdapter.sellers, orderHandler, getActivity(), orderPayment.deliveryAddress.getAddressId());

            }
        }

    }

    /**
     * 根据总价与余额控制 lebView 的显示与隐藏
     */
    public void updateLebVisibility() {

        // With the switch off the view is always hidden, whatever the balance.
        if (!orderPayment.showPayButton) {
            lebView.setVisibility(View.GONE);
        } else {
            LogUitl.SystemOut("orderPayment.totalPrice = " + orderPayment.totalPrice);
            LogUitl.SystemOut("orderPayment.leb = " + orderPayment.discountPrice);
            // Balance covers the total: shown only while payMode is nonzero; with payMode 0 the
            // current visibility is kept.
            if (orderPayment.totalPrice.getIntPrice() <= orderPayment.discountPrice
                    .getIntPrice()) {
                if (orderPayment.payMode != 0){
                    lebView.setVisibility(View.VISIBLE);
                    LogUitl.SystemOut("vvvvv = VISIBLE");
                }

            } else {
                lebView.setVisibility(View.GONE);
                LogUitl.SystemOut("vvvvv = GONE");
            }
        }

    }

    /**
     * Confirming opens the funds password screen with request code 0; the two strings are passed
     * to the parent dialog as given.
     */
    private class PasswordSetupDialog extends UiAlertViewDialog {

        public PasswordSetupDialog(Context context, String btn_left,
                                   String btn_right) {
            super(context, btn_left, btn_right);
        }

        @Override
        public void viewActionInit() {
            OrderPayFragment.this.startActivityForResult(new Intent(OrderPayFragment.this.getActivity(),
                    FundsPasswordSettingActivity.class), 0);
        }

    }

    /**
     * Collects the payment password; every reject path re-enables submit and leaves the dialog
     * open.
     */
    private class PayPasswordInputDialog extends WeilePayInputPwdDialog{
        public PayPasswordInputDialog(Context context) {
            super(context);
        }

        @Override
        public void cancelMethod() {
            orderPayment.submitButton.setClickable(true);
        }

        @Override
        public void okMethod(String password) {
            // Accepted lengths run from 6 to 16 characters inclusive: a 5-character password is
            // rejected and a 6-character one is sent.
            if (password == null) {
                MyToast.showToast(OrderPayFragment.this.getActivity(), "请输您的交易密码！");
                orderPayment.submitButton.setClickable(true);
            } else if (password.length() < 6) {
                MyToast.showToast(OrderPayFragment.this.getActivity(), "输入的交易密码必须大于6位数！");
                orderPayment.submitButton.setClickable(true);
            }else if( password.length() > 16){
            	MyToast.showToast(OrderPayFragment.this.getActivity(), "密码不能超过十六位");
                orderPayment.submitButton.setClickable(true);
            }else {
                // The dialog is dismissed only after the payment request has been sent.
                payOrder(password);
                dismissDialog();
            }
        }
    }

    public boolean isWithinLittleLimit() {
        // Compares the smaller of balance value and order total in yuan: balance 30.00, total
        // 120.00 and limit 50 gives min 30 <= 50, so no password is asked.
        double doubleYuanPrice = Math.min(orderPayment.discountPrice.getDoubleYuanPrice(), orderPayment.totalPrice.getDoubleYuanPrice());
        boolean result = doubleYuanPrice <= UserInfoManager.getUserInfo().littleLimitEntity.getLittleLimitValue();
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // On: payMode becomes 1 only when showFreight is set, otherwise it keeps its current
        // value.
        if (isChecked) {
            orderPayment.showPayButton = true;
            if (orderPayment.showFreight) {
                orderPayment.payMode = 1;
            }
            updateLebVisibility();
        } else {
            // Off: payMode 0 means the balance is not used and the pay view is hidden.
            lebView.setVisibility(View.GONE);
            orderPayment.showPayButton = false;
            orderPayment.payMode = 0;
        }
        orderPayment.orderAdapter.notifyDataSetChanged();
        // Totals are recalculated after every switch change, including the initial call from
        // bindListeners.
        orderPayment.calculateTotal();
    }

    @Override
    public void onClick(View v) {
        // The submit button also falls through to selectPayMethod, where its id reaches the
        // default case and changes nothing.
        if (v.getId() == R.id.submit_order_form) {
            submitOrder();
        }
        selectPayMethod(v.getId());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.order_pay_layout, null);
        // Set when the no-arg constructor was used, for example when the system recreates the
        // fragment.
        if (orderPayment == null) {
            context = getActivity();
            orderPayment = (OrderPayment) getActivity();
        }
        initViews();
        bindListeners();
        // Started after the views exist, because the 901 handler writes to accountBalanceText.
        SpecialUrlUtils.getFundData(fundHandler);
        // Loads the small-amount limit that checkPasswordAndPay reads from UserInfoManager;
        // success is only logged.
        LittleLimitUtil.loadLittleLimitData(new LittleLimitUtil.LittleLimitHandler(new LittleLimitUtil.LittleLimitLoadListener() {
            @Override
            public void onLoadSuccess() {
                LogUitl.SystemOut("小额免密获取成功");
            }
        }));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
