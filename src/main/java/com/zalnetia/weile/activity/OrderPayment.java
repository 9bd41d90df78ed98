/*
 * Runs the checkout-and-pay screen: it reads sellers, order, address, order type and total from
 * the launching intent, lays out an address fragment header, a seller list and a payment-method
 * fragment footer, and keeps the payable amount shown. A server reply to a pay request reaches
 * resultHandler as message 18, and handlePayResponse then branches on payType to start a payment
 * flow or open the result screen. Payment outcomes return through the broadcast receiver, the
 * handler given to PayUtil.payOrder, or onActivityResult. Success paths confirm the shared static
 * payId with the server and open OrderPaymentSuccess, whose result code 2 closes this screen. Each
 * outcome path re-enables submitButton.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.OrderAdapter;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.OrderEntity_test;
import com.zalnetia.weile.entity.PayOrderEntity;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.entity.WeilePrice;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.entity.specialty.FreightEntity;
import com.zalnetia.weile.fragment.AddressFragment;
import com.zalnetia.weile.fragment.OrderPayFragment;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.ParameterizedTypeX;
import com.zalnetia.weile.utils.PayType;
import com.zalnetia.weile.utils.PayUtil;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.MyRelativeLayout;
import com.zalnetia.weile.weixingpay.PayOrder;
import com.zalnetia.weile.weixingpay.WxPay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付页面
 */

public class OrderPayment extends SpecialFragmetActivity implements View.OnClickListener, AddressFragment.OnAddressSelectedListener {
    /**
     * 展示订单支付点UI布局
     **/
    private RelativeLayout rootLayout;

    /**
     * 展示结算点UI布局
     **/
    public MyRelativeLayout confirmationLayout;

    /**
     * 返回点UI
     **/
    private ImageButton backButton;

    /**
     * 总计价格 UI
     **/
    public TextView totalPriceView;

    /**
     * 展示商品列表
     **/
    public ExpandableListView orderListView;

    /**
     * 成功结算数据提交按钮
     **/
    public Button submitButton;
    /**
     * 供货商列表
     **/
    private ArrayList<SellersList> sellersList;
    /**
     * 适配器
     **/
    public OrderAdapter orderAdapter;

    public String lastCounty = null;

    /**
     * 数据暂存
     **/

    public DeliveryAddressEntity deliveryAddress;
    public OrderEntity_test orderEntity;
    /**
     * Starts from the intent's double extra, then calculateTotal rebuilds it from the adapter's
     * sellers.
     */
    public WeilePrice totalPrice;
    public View payLayoutView;
    public OrderPayFragment payMethodFragment;
    public AddressFragment addressFragment;

    /**
     * 是否可编辑
     */
    public boolean addressEditable = true;
    /**
     * 是否显示运费信息
     */
    public boolean showFreight = true;
    /**
     * 目前暂存的地址名称
     */
    public String countyName = null;

    /**
     * Comma-joined dispatch ids built by buildOrderIds; stays null when no OrderEntity_test came
     * in the intent.
     */
    public String orderIds = null;
    public String orderType = null;
    /**
     * Amount that calculateTotal subtracts from the total when payMode is 1; starts at zero.
     */
    public WeilePrice discountPrice = new WeilePrice("0");

    public boolean useCredit;
    public boolean useBalance;
    public boolean useVoucher;

    public boolean showPayButton = true;

    /**
     * Defaults to 1, meaning the discount is applied; setupViews sets 0 for order type "7", which
     * shows the total with no discount taken off.
     */
    public int payMode = 1;

    /**
     * 支付方式
     */
    public int payType = 0;
    public static String payIdDefault = "";

    public boolean showSummary = true;
    /**
     * True for order types "7" and "1"; it makes updatePriceDisplay also subtract the first
     * seller's payedAmount.
     */
    public boolean isFreightOrder = false;

    /**
     * 读取传入的数据
     **/
    @Override
    protected void loadData() {
        Intent intent = getIntent();
        sellersList = (ArrayList<SellersList>) intent.getSerializableExtra("SellersList");
        orderEntity = (OrderEntity_test) intent.getSerializableExtra("OrderEntity_test");
        deliveryAddress = (DeliveryAddressEntity) intent.getSerializableExtra("DeliveryAddressEntity");
        orderType = intent.getStringExtra("Type");
        // Defaults to 0 when the extra is absent; going through String.valueOf keeps the decimal
        // form, so 12.5 becomes "12.5".
        double totalPri = intent.getDoubleExtra("totalPrice", 0);
        totalPrice = new WeilePrice(String.valueOf(totalPri));
        // Runs last because it needs orderEntity, which is read just above.
        buildOrderIds();
    }


    /**
     * Static so that the receiver, the payment handler and onActivityResult can all read the id
     * that handlePayResponse stored from the server reply when the outcome arrives later.
     */
    public static String payId;
    /**
     * Registered only by initData, which is called from the payType 5 branch of handlePayResponse.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            submitButton.setClickable(true);   //防止多次点击
            String action = intent.getAction();
            String payCode = intent.getStringExtra("pay_code");
            DialogUitl.dismissDialog();
            LogUitl.SystemOut("payCode = " + intent.getStringExtra("pay_code"));
            // Only this action is acted on; pay codes other than "0", "-2" and "-1" just close the
            // dialog.
            if (action.equals("com.zalnetia.weile.WEI_XING_PAY")) {

                // On success the server is told through resultHandler. The result screen gets
                // weixingPay "0", which forces it to show success, and request code 0 lets its
                // result 2 finish this activity.
                if ("0".equals(payCode)) {
                    //支付成功（发货通知）
                    SpecialUrlUtils.requestouterpayConfirm(payId, resultHandler, 0);
                    Intent it = new Intent(OrderPayment.this, OrderPaymentSuccess.class);
                    it.putExtra("weixingPay", "0");
                    startActivityForResult(it, 0);

                } else if ("-2".equals(payCode)) {
                    MyToast.showToast(OrderPayment.this, "取消微信支付成功");

                } else if ("-1".equals(payCode)) {
                    MyToast.showToast(OrderPayment.this, "请检查微信是否已经下线，请重新登录微信后在执行相关支付操作");
                }


            }
        }
    };

    public void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnetia.weile.WEI_XING_PAY");
        registerReceiver(payResultReceiver, filter);
    }

    /**
     * Each seller adds totalPriceFreight minus vochersMoney. For example, 30−5 and 40−0 give 65.
     * The price text is then set according to payMode.
     */
    public void calculateTotal() {

        // Reset first so that repeated calls do not add onto an earlier sum.
        totalPrice = new WeilePrice("0");
        if (orderAdapter.sellers == null) {
            totalPrice = new WeilePrice("0");

        } else {

            for (SellersList seller : orderAdapter.sellers) {

                BigDecimal subTotal = new BigDecimal(0);

                // Passing the doubles through String.valueOf keeps their decimal text, while new
                // BigDecimal(double) would carry the binary expansion.
                subTotal = subTotal.add(new BigDecimal(String.valueOf(seller.totalPriceFreight)));
                subTotal = subTotal.subtract(new BigDecimal(String.valueOf(seller.vochersMoney)));

                totalPrice = totalPrice.add(subTotal);
            }
        }
        if (payMode == 0) {
            updatePriceDisplay(new WeilePrice("0"));
        } else if (payMode == 1) {
            // The comparison uses getIntPrice on both prices. A discount at or above the total
            // shows zero instead of a negative amount.
            if (discountPrice.getIntPrice() >= totalPrice.getIntPrice()) {
                totalPriceView.setText("¥0.00");
            } else {
                updatePriceDisplay(discountPrice);

            }
        }
    }

    /**
     * 界面展示
     **/
    @Override
    protected void setupViews() {


        // The adapter is built before the type flags so that freight entities can be attached to
        // it below.
        orderAdapter = new OrderAdapter(this, sellersList);
        LogUitl.SystemOut("Type = " + orderType);
        // Type "7" hides freight and the summary, turns off the discount, and locks the address.
        // Type "1" only locks the address and marks the order as a freight order. Both give the
        // adapter a fresh FreightEntity.
        if ("7".equals(orderType)) {
            showFreight = false;
            payMode = 0;
            showSummary = false;
            addressEditable = false;
            isFreightOrder = true;
            orderAdapter.freight = new FreightEntity();

        } else if ("1".equals(orderType)) {
            isFreightOrder = true;
            addressEditable = false;
            orderAdapter.freight = new FreightEntity();
        }


        totalPriceView = (TextView) findViewById(R.id.total_price);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        confirmationLayout = (MyRelativeLayout) findViewById(R.id.rl_order_confirmation);
        submitButton = (Button) findViewById(R.id.submit_order_form);
        orderListView = (ExpandableListView) findViewById(R.id.elv_orders);

        // The header and footer views are added before setAdapter, which older ListView versions
        // require.
        View addressHeaderView = LayoutInflater.from(this).inflate(R.layout.address_fragment, null);
        addressFragment = new AddressFragment();
        addressFragment.selectedAddress = deliveryAddress;
        addressFragment.touchEnabled = addressEditable;
        // Tells the fragment whether an address already came in the intent.
        addressFragment.cached = deliveryAddress != null;
        getSupportFragmentManager().beginTransaction().add(R.id.content, addressFragment).commit();


        orderListView.addHeaderView(addressHeaderView);

        payLayoutView = LayoutInflater.from(this).inflate(R.layout.pay_layout, null);
        payMethodFragment = new OrderPayFragment(this);
        getSupportFragmentManager().beginTransaction().add(R.id.pay_ll, payMethodFragment).commit();
        orderListView.addFooterView(payLayoutView);

        // Returning false hides the keyboard on touch-down but still lets the list scroll and
        // handle the touch.
        orderListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });


        // Consuming every group click stops taps from collapsing groups, so the groups expanded
        // below stay open.
        orderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });

        orderListView.setAdapter(orderAdapter);
        calculateTotal();

        submitButton.setText("确认支付");
        // Shows the total with nothing subtracted, replacing the text calculateTotal just set; for
        // freight orders the first seller's payedAmount is still taken off.
        updatePriceDisplay(new WeilePrice("0"));
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Consumes every touch on the root so that it does not reach views underneath.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // 展开所有组
        for (int i = 0, count = orderAdapter.getGroupCount(); i < count; i++) {
            orderListView.expandGroup(i);
        }

    }


    /**
     * 初始化orderId
     */
    public void buildOrderIds() {
        // Joins each provider's dispatch id with commas and no trailing separator. For example,
        // ids 11 and 12 give "11,12".
        if (orderEntity != null) {
            StringBuffer sb = null;
            for (int i = 0; i < orderEntity.getProvider().size(); i++) {
                if (sb == null) {
                    sb = new StringBuffer();
                } else {
                    sb.append(",");
                }
                sb.append(orderEntity.getProvider().get(i).getDispatchId());
            }
            orderIds = sb.toString();
            LogUitl.SystemOut("orderId = " + orderIds);

        }

    }

    /**
     * Freight orders show total − sellersList.get(0).payedAmount − price. For example, 100 − 30 −
     * 10 shows ¥70 via toWeilePrice. Other orders show total − price. Freight orders need at least
     * one seller.
     */
    public void updatePriceDisplay(WeilePrice price) {
        WeilePrice weilePrice;
        if (isFreightOrder) {
            weilePrice =
                    totalPrice.subtract(String.valueOf(sellersList.get(0).payedAmount)
                    ).subtract(price);
        } else {
            weilePrice =
                    totalPrice.subtract(price);

        }
        totalPriceView.setText("¥" + weilePrice.toWeilePrice());


    }


    /**
     * 地址回调
     *
     * @param address
     */
    @Override
    public void onAddressSelected(final DeliveryAddressEntity address) {


        // A null address clears the stored one and requests no freight.
        deliveryAddress = address;
        if (address != null) {

            // Freight is fetched again only when the county differs from the one last seen.
            // Picking a different address in the same county reuses the current freight.
            if (!address.getCounty().equals(countyName)) {
                countyName = address.getCounty();
                orderAdapter.requestFreight();
            }
        }

        // Posted to the handler so that the list refresh runs later on that handler's looper
        // rather than inside the fragment callback.
        resultHandler.post(new Runnable() {
            @Override
            public void run() {
                if (orderAdapter != null) {
                    orderAdapter.notifyDataSetChanged();
                }
            }
        });

        LogUitl.SystemOut("地址回调 ： " + new Gson().toJson(address));

    }

    /**
     * 处理支付结果
     *
     * @param retJson
     * @throws JSONException
     */

    private void handlePayResponse(JSONObject retJson) throws JSONException {

        // Called only when the reply's result is 0. payType 2 takes price and payId from the reply
        // into a PayOrderEntity and hands it to PayUtil.payOrder.
        if (payType == 2) {
            String price = retJson.getString("price"); // 订单商品价格
            payId = retJson.getString("payId");  //获取服务器返回过来的订单号
            PayOrderEntity poe = new PayOrderEntity(this);
            poe.setOut_trade_no(payId);
            poe.setTotal_fee(price);


            //商品名称
            if (sellersList != null && sellersList.size() > 1) {
                poe.setSubject("【特产】" + "微乐商品合并支付");
                poe.setBody("【特产】" + "微乐特产合并支付");
            } else if (sellersList != null && sellersList.size() == 1) {
                poe.setSubject("【特产】" + sellersList.get(0).getGoodsList().get(0).getGoodsName());
                poe.setBody("【特产】" + sellersList.get(0).getGoodsList().get(0).getGoodsName());

            }


            PayUtil.payOrder(this, poe, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    submitButton.setClickable(true);
                    Intent intent = new Intent(OrderPayment.this, OrderPaymentSuccess.class);
                    JSONObject json = new JSONObject();
                    // Code 9000 builds a result-0 JSON with msg.obj as info, confirms payId, and
                    // sends the JSON in the intent type that OrderPaymentSuccess parses. Other
                    // codes show PayType.getName for the code.
                    switch (msg.what) {
                        case 9000:
                            try {
                                json.put("result", 0);
                                json.put("info", msg.obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SpecialUrlUtils.requestouterpayConfirm(payId, resultHandler, 0);
                            intent.setType(json.toString());
                            startActivityForResult(intent, 0);
                            super.handleMessage(msg);
                            break;
                        default:
                            submitButton.setClickable(true);
                            MyToast.showToast(OrderPayment.this, PayType.getName(msg.what));
                            break;
                    }
                }
            });
        } else if (payType == 0 && payMode == 1) {
            Intent intent = new Intent(OrderPayment.this, OrderPaymentSuccess.class);
            intent.setType(retJson.toString());
            startActivityForResult(intent, 0);
        } else if (payType == 5) { // 微信支付
            // The receiver is registered before WxPay starts so that the result broadcast is
            // caught.
            initData();
            String price = retJson.getString("price"); // 订单商品价格
            WeilePrice weilePrice = new WeilePrice(price);
            payId = retJson.getString("payId");  //获取服务器返回过来的订单号

            PayOrder payOrder = new PayOrder();
            //商品名称
            if (sellersList != null && sellersList.size() > 1) {
                payOrder.setBody("【特产】" + "微乐商品合并支付");
            } else if (sellersList != null && sellersList.size() == 1) {
                // Spaces are stripped from the goods name before it is used as the WeChat order
                // body.
                payOrder.setBody("【特产】" + sellersList.get(0).getGoodsList().get(0).getGoodsName().replaceAll(" ", ""));
            }
            payOrder.setOutTradeNo(payId);
            // toWeixinpayPrice converts the price string from the reply into the amount format
            // passed to the WeChat order.
            payOrder.setTotalFee(weilePrice.toWeixinpayPrice());
            new WxPay(this, payOrder);

        } else if (payType == 6) { //银联支付
            //获取订单号
            payId = retJson.getString("payId");
            // An empty unionPayTn cannot start payment, so the user is told and the button is
            // released.
            String unionPayTn = retJson.getString("unionPayTn");
            if (!TextUtils.isEmpty(unionPayTn)) {
                PayUtil.payUnionPayOrder(this, unionPayTn);
            } else {
                MyToast.showToast(this, "支付订单号出错");
                submitButton.setClickable(true);
            }

        }
    }

    /**
     * Message 18 carries a YDHData pay reply and message 19 reports a timeout; other codes are
     * ignored.
     */
    public Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 18:

                    // For WeChat (payType 5) the dialog stays up until the receiver or onResume
                    // closes it.
                    if (payType != 5) {
                        DialogUitl.dismissDialog();
                    }
                    Gson gson = new Gson();
                    String str = gson.toJson(msg.obj);
                    LogUitl.LogI("pay_log", str);
                    YDHData yddData = (YDHData) msg.obj;
                    // A non-zero transport code stops here, with a toast from PayType.getName.
                    if (yddData.getResultCode() != 0) {
                        submitButton.setClickable(true);
                        MyToast.showToast(OrderPayment.this, PayType.getName(yddData.getResultCode()));
                        DialogUitl.dismissDialog();
                        return;
                    }
                    int result;
                    JSONObject retJson;
                    try {
                        retJson = new JSONObject(yddData.getData());
                        //校验成功标志后，再进行其它部分的解析
                        if (!retJson.isNull("result")) {
                            result = Integer.parseInt(retJson.getString("result"));
                            if (result == 0) {
                                // 处理Json
                                handlePayResponse(retJson);

                            } else {
                                submitButton.setClickable(true);
                                // orderError is a JSON map from string to integer code. Only the
                                // first entry's code is shown, and the return skips the generic
                                // result toast.
                                if (!retJson.isNull("orderError")) {
                                    String orderError = retJson.getString("orderError");
                                    ParameterizedTypeX type = new ParameterizedTypeX(Map.class);
                                    type.addParameterizedTypeX(String.class);
                                    type.addParameterizedTypeX(Integer.class);
                                    Map<String, Integer> orderErrorMap = new Gson().fromJson(orderError, type);
                                    Set<Map.Entry<String, Integer>> set = orderErrorMap.entrySet();
                                    for (Iterator<Map.Entry<String, Integer>> it = set.iterator(); it.hasNext(); ) {
                                        Map.Entry<String, Integer> entry = it.next();
                                        int errorCode = entry.getValue();
                                        MyToast.showToast(OrderPayment.this, PayType.getName(errorCode));
                                        return;
                                    }

                                }
                                // Reached when there is no orderError, and shows the name for the
                                // result code itself.
                                MyToast.showToast(OrderPayment.this, PayType.getName(result));
                            }
                        } else {
                            MyToast.showToast(OrderPayment.this, "服务器数据异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 19:
                    submitButton.setClickable(true);
                    DialogUitl.dismissDialog();
                    MyToast.showToast(OrderPayment.this, "连接超时,网络异常");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onClick(View v) {
        // Only the back button has a case: it hides the keyboard, returns result 200 and closes.
        switch (v.getId()) {
            case R.id.btn_back: {
                hideKeyboard();
                setResult(200);
                finish();
            }
            break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadData must run before setupViews, which reads sellersList, orderType and
        // deliveryAddress from the fields it fills.
        setContentView(R.layout.activity_special_orderc_confirmation);
        super.onCreate(savedInstanceState);
        loadData();
        setupViews();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press sets result 200 and finishes; the event still
        // goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(200);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        // Returning from the WeChat app closes the waiting dialog. submitButton, set in setupViews
        // during onCreate, is released on every resume.
        if (payType == 5) {
            DialogUitl.dismissDialog();
        }
        submitButton.setClickable(true);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUitl.SystemOut("requestCode = " + requestCode + "      resultCode =  " + resultCode);
        // Result code 2 is what OrderPaymentSuccess returns from both its button and back key, so
        // the payment screen closes behind it.
        if (requestCode == 0 && resultCode == 2) {  //支付成功
            finish();
        }

        // Reads the pay_result extra. "success" confirms payId and shows result 0, while "fail"
        // shows result 1 with its info text; both open the result screen and finish. "cancel" only
        // shows a toast, and any other value does nothing.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            submitButton.setClickable(true);
            if (data == null) {
                return;
            }
            String resultStr = data.getExtras().getString("pay_result");
            JSONObject json = new JSONObject();
            if (resultStr.equalsIgnoreCase("success")) {
                //支付成功（发货通知）
                SpecialUrlUtils.requestouterpayConfirm(payId, resultHandler, 0);
                try {
                    json.put("result", 0);
                    json.put("info", "支付成功！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(OrderPayment.this, OrderPaymentSuccess.class);

                intent.setType(json.toString());
                startActivityForResult(intent, 0);
                finish();
            } else if (resultStr.equalsIgnoreCase("fail")) {
                try {
                    json.put("result", 1);
                    json.put("info", "支付失败！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(OrderPayment.this, OrderPaymentSuccess.class);
                intent.setType(json.toString());
                startActivityForResult(intent, 0);
                finish();
            } else if (resultStr.equalsIgnoreCase("cancel")) {
                MyToast.showToast(OrderPayment.this, "用户取消了支付");
            }
        }

        // After the no-password setup screen returns, the user is asked to confirm if small
        // no-password payment is on and the amount is within its limit; otherwise the order is
        // submitted directly.
        if (requestCode == 2451) {  //免密设置
            submitButton.setClickable(true);

            if (UserInfoManager.getUserInfo().littleLimitEntity.isLittleLimitOpen() && payMethodFragment.isWithinLittleLimit()) {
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
                        payMethodFragment.submitOrder();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                payMethodFragment.submitOrder();
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }
}
