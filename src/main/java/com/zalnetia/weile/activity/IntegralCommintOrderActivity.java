/*
 * Shows one score-shop item in one of two modes, chosen by the intent extras. With an "order"
 * extra it shows an existing order read-only and offers logistics lookup and receipt confirmation.
 * Otherwise it shows a "product" for exchange, with a quantity stepper, the user's score balance
 * and a pay button. Network calls go through HttpClient and report back by posting numbered
 * messages to one Handler, which dismisses the progress dialog and updates the UI: 19 and 20 for
 * the balance load, 21 from the confirm dialog, and 904 and 905 for the submit or confirm result.
 * An AddressFragment is added in both modes and passes the chosen address back through
 * onAddressSelected.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.IntegralImages;
import com.zalnetia.weile.entity.IntegralProduct;
import com.zalnetia.weile.entity.MemberScoreOrder;
import com.zalnetia.weile.entity.UserBaseDataEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.fragment.AddressFragment;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.IntegralRecorderFragment;
import com.zalnetia.weile.fragment.IntegralShopFragment;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.view.RatioImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "deprecation", "unchecked"})
public class IntegralCommintOrderActivity extends BaseFragmentActivity implements View.OnClickListener,
        AddressFragment.OnAddressSelectedListener {

    private RatioImageView productImage;
    private TextView productTitle;
    private TextView productPrice;
    // Created in initData; in order mode it is preloaded with the order's receiver details before
    // it is added.
    AddressFragment fragment;

    private ImageView addImage;
    private ImageView reduceImage;
    private TextView useScoreText;
    private TextView totalIntegralText;
    private TextView numText;

    private TextView titleText;
    private TextView orderNumberText;
    private TextView orderTimeText;
    private LinearLayout rightLayout;
    private TextView buyNumText;
    private LinearLayout actionLayout;
    private LinearLayout orderInfoLayout;
    private Button payButton;
    private Button logisticsButton;
    private Button certainButton;
    private ImageButton backButton;

    // Non-null only when the screen is opened with an "order" extra; initData and the handler test
    // it to tell order mode from exchange mode.
    private MemberScoreOrder order;
    // Product being exchanged. Only the exchange-mode methods use it, and in order mode the pay
    // button and stepper that reach them are hidden.
    private IntegralProduct product;
    DeliveryAddressEntity deliveryAddress;
    // Count to exchange, starting at 1. The stepper methods re-read it from numText, and
    // submitExchange sends it with the order.
    private int quantity = 1;
    // Address chosen in the fragment and delivered through onAddressSelected; it stays null until
    // the fragment reports one.
    private DeliveryAddressEntity address;

    // Created while the activity is being constructed on the main thread, so each message is
    // queued and handled there, not inside the network callback that posted it.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Runs for every code, including 21, which then opens a new dialog in confirmReceipt.
            DialogUitl.dismissDialog();
            switch (msg.what) {
                case 19:
                    // Re-enables the pay button that loadUserScore disabled.
                    IntegralCommintOrderActivity.this.payButton.setClickable(true);
                    UserBaseDataEntity data = (UserBaseDataEntity) msg.obj;
                    useScoreText.setText("\u53ef\u7528\u79ef\u5206 : " + data.getScoreBalance());
                    // Colors only the part after the fixed prefix. For a balance of 350, the span
                    // runs from the prefix length to the end of the text and covers just the three
                    // digits.
                    StringUtils.setTextColor(useScoreText, "\u53ef\u7528\u79ef\u5206 : ".length(), useScoreText.getText()
                            .toString().length(), getResources().getColor(R.color.oldtitle_bg));
                    break;
                case 20:
                    IntegralCommintOrderActivity.this.payButton.setClickable(true);
                    MyToast.showToast(IntegralCommintOrderActivity.this, "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
                    break;
                case 21:
                    // Sent by the tip dialog once the user confirms.
                    confirmReceipt();
                    break;
                case 904:
                    // A non-null order means the result came from confirmReceipt; otherwise it
                    // came from submitExchange.
                    if (null != order) {
                        MyToast.showToast(IntegralCommintOrderActivity.this, "\u786e\u8ba4\u6536\u8d27\u6210\u529f");
                        notifyOrderChanged();
                    } else {
                        // Sets two static flags on other classes for them to read later; nothing
                        // in this activity clears them.
                        IntegralShopDetailActivity.needReload = true;
                        IntegralShopFragment.shouldRefresh = true;
                        MyToast.showToast(IntegralCommintOrderActivity.this, "\u5151\u6362\u6210\u529f");
                    }
                    // Both success paths close the screen.
                    finish();
                    break;
                case 905:
                    // Re-enables whichever button was disabled before the request, so the user can
                    // try again.
                    if (null != order) {
                        certainButton.setClickable(true);
                        MyToast.showToast(IntegralCommintOrderActivity.this, "\u786e\u8ba4\u6536\u8d27\u5931\u8d25");
                    } else {
                        payButton.setClickable(true);
                        MyToast.showToast(IntegralCommintOrderActivity.this, "\u5151\u6362\u5931\u8d25");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Picks the mode from the intent extras. It must run after initViews, because both branches
    // touch bound views.
    private void initData() {
        order = (MemberScoreOrder) getIntent().getSerializableExtra("order");
        product = (IntegralProduct) getIntent().getSerializableExtra("product");
        fragment = new AddressFragment();
        if (null != order) {
            rightLayout.setVisibility(View.GONE);
            buyNumText.setVisibility(View.VISIBLE);
            useScoreText.setVisibility(View.GONE);
            orderInfoLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            // States 2 and 3 both show the logistics button. Only state 2 also shows the confirm
            // button, and every other state shows neither.
            if (2 == order.getState()) {
                logisticsButton.setVisibility(View.VISIBLE);
                certainButton.setVisibility(View.VISIBLE);
            } else if (3 == order.getState()) {
                logisticsButton.setVisibility(View.VISIBLE);
                certainButton.setVisibility(View.GONE);
            } else {
                logisticsButton.setVisibility(View.GONE);
                certainButton.setVisibility(View.GONE);
            }
            payButton.setVisibility(View.GONE);
            // Builds an address from the receiver fields stored on the order, so the fragment can
            // display it without the user choosing one.
            deliveryAddress = new DeliveryAddressEntity();
            deliveryAddress.setAddress(order.getReceiverAddr());
            deliveryAddress.setPersName(order.getReceiverName());
            deliveryAddress.setPersMobile(order.getReceiverTel());
            fragment.selectedAddress = deliveryAddress;
            // touchEnabled is static and shared by every AddressFragment, so each branch sets it
            // rather than inheriting the value left by an earlier screen.
            AddressFragment.touchEnabled = false;
            fragment.cached = true;
            showOrderDetail();
        } else {
            // The balance request starts before showProductInfo writes its zero placeholder. Its
            // reply is handled later through the queued message 19, so the real balance replaces
            // the placeholder.
            loadUserScore();
            showProductInfo();
            AddressFragment.touchEnabled = true;
        }
        // The fragment is added only after its fields are set, so it already holds the prefilled
        // address when it attaches.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, fragment).commit();
    }

    // Disables pay until the balance is known. If the response cannot be parsed, the error is
    // logged and message 20 is sent, as for a failed request.
    private void loadUserScore() {
        DialogUitl.showDialog("\u6b63\u5728\u83b7\u53d6\u6570\u636e...", this);
        payButton.setClickable(false);
        try {
            HttpClient.send(ServiceUrl.getMyInformationQueryUrl(),
                    ApiRequestBuilder.buildEncryptedSessionRequest(), new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onFailure(int arg0, String arg1) {
                            handler.sendEmptyMessage(20);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                String userJson = JSONReadUtils.JsonEnncryptToString(jo);
                                UserBaseDataEntity data = MyGsonUitl.fromJson(
                                        new JSONObject(userJson).toString(), UserBaseDataEntity.class);
                                handler.sendMessage(handler.obtainMessage(19, data));
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(20);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showOrderDetail() {
        // order.getProducts() holds a JSON array string, and only its first element is shown. So
        // the order must contain at least one product, and that product at least one image.
        List<IntegralProduct> products = JSONArray.parseArray(order.getProducts(),
                IntegralProduct.class);
        titleText.setText("\u5546\u54c1\u8ba2\u5355");
        if (!TextUtils.isEmpty(order.getCreateTime())) {
            orderTimeText.setText("\u4e0b\u5355\u65f6\u95f4 : " + order.getCreateTime());
        }
        if (!TextUtils.isEmpty(order.getOrderNo())) {
            orderNumberText.setText("\u8ba2\u5355\u53f7 : " + order.getOrderNo());
        }
        if (!TextUtils.isEmpty(order.getOrderTotalPrice())) {
            totalIntegralText.setText(order.getOrderTotalPrice());
        }
        if (!TextUtils.isEmpty(products.get(0).getTitle())) {
            productTitle.setText(products.get(0).getTitle());// 商品名
        }
        List<IntegralImages> imgs = JSONArray.parseArray(products.get(0).getImgs(),
                IntegralImages.class);
        ImageLoaderHelper.displayImageWithPlaceholder(imgs.get(0).getUrl(), productImage,
                R.drawable.non_pic_defaults);
        productPrice.setText(products.get(0).getPrice() + "");
        buyNumText.setText("x " + products.get(0).getNumber() + "");
    }

    // Callback from AddressFragment; the address stored here is the one submitExchange sends.
    @Override
    public void onAddressSelected(DeliveryAddressEntity address) {
        this.address = address;
    }

    public void showProductInfo() {
        // Parses the product's imgs JSON string and shows the first image, with a placeholder
        // while it loads.
        List<IntegralImages> imgs = JSONArray.parseArray(product.getImgs(), IntegralImages.class);
        ImageLoaderHelper.displayImageWithPlaceholder(imgs.get(0).getUrl(), productImage,
                R.drawable.non_pic_defaults);
        // Placeholder balance of 0 in a fixed opaque color, until message 19 replaces both the
        // text and the color.
        useScoreText.setText("\u53ef\u7528\u79ef\u5206 : 0");
        StringUtils.setTextColor(useScoreText, "\u53ef\u7528\u79ef\u5206 : ".length(), useScoreText.getText().length(),
                0xffe62f16);
        if (!TextUtils.isEmpty(product.getTitle())) {
            productTitle.setText(product.getTitle());// 商品名
        }
        // With quantity still 1 the total equals the unit price; for example, a price of 200 gives
        // "200".
        totalIntegralText.setText((quantity * product.getPrice()) + "");
        productPrice.setText(product.getPrice() + "");
    }
    
	/**
	 * 通知我的积分订单页面刷新 
	 */
	public void notifyOrderChanged(){
		// Records keys 0, 2 and 3 in a static map that outlives this activity, then broadcasts.
		// Receivers must register for exactly the action "OrderChangeBroadCast".
		IntegralRecorderFragment.pendingRefresh.put(0,"");
	    IntegralRecorderFragment.pendingRefresh.put(2,"");
	    IntegralRecorderFragment.pendingRefresh.put(3,"");
		Intent intent = new Intent("OrderChangeBroadCast");
		sendBroadcast(intent);
	}

    // Binds every view the other methods use, so it must run first in onCreate.
    public void initViews() {
        productImage = (RatioImageView) this.findViewById(R.id.iv_integral_pic);
        productTitle = (TextView) this.findViewById(R.id.tv_shop_descrip);
        totalIntegralText = (TextView) this.findViewById(R.id.tv_total_integral);
        productPrice = (TextView) this.findViewById(R.id.tv_shop_integral);
        payButton = (Button) this.findViewById(R.id.btn_pay);
        logisticsButton = (Button) this.findViewById(R.id.bt_logistics);
        certainButton = (Button) this.findViewById(R.id.bt_certain);
        rightLayout = (LinearLayout) this.findViewById(R.id.ll_right);
        actionLayout = (LinearLayout) this.findViewById(R.id.ll_action);
        orderInfoLayout = (LinearLayout) this.findViewById(R.id.ll_order_info);
        titleText = (TextView) this.findViewById(R.id.tv_title);
        addImage = (ImageView) this.findViewById(R.id.iv_add);
        reduceImage = (ImageView) this.findViewById(R.id.iv_reduce);
        numText = (TextView) this.findViewById(R.id.tv_num);
        buyNumText = (TextView) this.findViewById(R.id.tv_buy_num);
        useScoreText = (TextView) this.findViewById(R.id.tv_use_score);
        orderNumberText = (TextView) this.findViewById(R.id.tv_order_number);
        orderTimeText = (TextView) this.findViewById(R.id.tv_order_time);
        backButton = (ImageButton) this.findViewById(R.id.btn_back);
    }

    // All six clickable views go to onClick. In order mode some of them are hidden rather than
    // unbound.
    public void setListeners() {
        addImage.setOnClickListener(this);
        reduceImage.setOnClickListener(this);
        payButton.setOnClickListener(this);
        logisticsButton.setOnClickListener(this);
        certainButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    // Re-reads the count from the text view, falling back to 0 if it is not a number. A count that
    // has reached the inventory stays there, with a toast; below it, one is added.
    public void increaseQuantity() {
        quantity = SafetyUitl.tryInt(numText.getText().toString(), 0);
        // Example: with inventory "5", a count of 5 shows the toast; a count of 3 becomes 4 and
        // the total becomes 4 times the price.
        if (quantity >= SafetyUitl.tryInt(product.getInventory())) {
            MyToast.showToast(IntegralCommintOrderActivity.this, "\u5bf9\u4e0d\u8d77\uff0c\u5df2\u8d85\u8fc7\u5e93\u5b58\u6570\u91cf");
        } else {
            quantity = quantity + 1;
            numText.setText(quantity + "");
            totalIntegralText.setText((quantity * product.getPrice()) + "");
        }
    }

    // Re-reads the count from numText like increaseQuantity and stops at 1. A count of 1 is left
    // as it is, while 3 becomes 2 and the total becomes twice the price.
    public void decreaseQuantity() {
        quantity = SafetyUitl.tryInt(numText.getText().toString(), 0);
        if (quantity != 1) {
            quantity = quantity - 1;
            numText.setText(quantity + "");
            totalIntegralText.setText((quantity * product.getPrice()) + "");
        }
    }

    // Creates the exchange order from the product id, the quantity and the selected address.
    // onClick disables pay before calling this, and message 905 enables it again.
    public void submitExchange() {
        DialogUitl.showDialog("\u6b63\u5728\u63d0\u4ea4\u6570\u636e...", this);
        try {
            HttpClient.send(ServiceUrl.getCreateScoreOrderUrl(),
                    ApiRequestBuilder.buildGoodsOrderRequest(product.getId(), quantity, address,
                            ""), new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onFailure(int arg0, String arg1) {
                            handler.sendEmptyMessage(905);
                        }

                        @Override
                        public void onSuccess(String arg0) throws JSONException {
                            // The response body is not read; any successful reply counts as a
                            // completed exchange.
                            handler.sendEmptyMessage(904);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            // Building the request failed, so 905 is sent to dismiss the dialog and re-enable pay.
            handler.sendEmptyMessage(905);
        }
    }

    // Reached only through message 21. The confirm button stays disabled on success, because 904
    // finishes the activity, and is re-enabled on 905.
    public void confirmReceipt() {
        DialogUitl.showDialog("\u6b63\u5728\u63d0\u4ea4\u6570\u636e...", this);
        certainButton.setClickable(false);
        try {
            HttpClient.send(ServiceUrl.getConfirmScoreOrderUrl(), ApiRequestBuilder.buildOrderDetailRequest1(order.getId()),
                    new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onFailure(int arg0, String arg1) {
                            handler.sendEmptyMessage(905);
                        }

                        @Override
                        public void onSuccess(String arg0) throws JSONException {
                            // As in submitExchange, any successful reply counts as confirmed,
                            // whatever the body holds.
                            handler.sendEmptyMessage(904);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(905);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_logistics:
                intent = new Intent(this, LogisticsInfoActivity.class);
                // The logistics code and tracking number are passed as the "type" and "postid"
                // extras.
                intent.putExtra("type", order.getLogisticsCode());
                intent.putExtra("postid", order.getLogisticsNo());
                startActivity(intent);
                break;
            case R.id.bt_certain:
                // the tip dialog sends message 21 to the handler when confirmed
                new UIDailogTipUitl(this, "\u63d0\u793a", "\u662f\u5426\u786e\u8ba4\u6536\u8d27\uff1f",
                        21, handler);
                break;
            case R.id.btn_pay:
                // Tests for strictly greater, because increaseQuantity already stops at the
                // inventory; a count equal to the inventory can still be paid.
                if (quantity > SafetyUitl.tryInt(product.getInventory())) {
                    MyToast.showToast(IntegralCommintOrderActivity.this, "\u5bf9\u4e0d\u8d77\uff0c\u5df2\u8d85\u8fc7\u5e93\u5b58\u6570\u91cf");
                } else {
                    // Disabled before the request so repeated taps cannot submit twice.
                    payButton.setClickable(false);
                    submitExchange();
                }
                break;
            case R.id.iv_reduce:
                decreaseQuantity();
                break;
            case R.id.iv_add:
                increaseQuantity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound first, then initData fills them and adds the
        // fragment, then listeners are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_commit);
        initViews();
        initData();
        setListeners();
    }
}
