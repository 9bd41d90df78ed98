/*
 * Shows the shop's order dashboard: six order-category rows with count fields and a back button,
 * each row opening its own order-list screen. onCreate hides the title bar, inflates the layout
 * and runs bindViews. bindViews finds the views, sets this activity as the click listener and,
 * when the screen is launched with intent type "RefundmentState", opens the refund list at once.
 * Every onResume posts a shop-info request answered through ShopInfoCallback, so the data is
 * fetched again each time the screen comes back to the front.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiClient;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.JsonBuilder;

import org.json.JSONException;

/**
 * 我的店铺
 * 
 */
public class ShopMyShop extends BaseActivity implements View.OnClickListener {
	String shopName,shopPhone,shopAddress,shopLogo,shopStatus,shopDescription;
	/** 待付订单总数 **/
	TextView pendingPayCount;
	/** 待发货订单总数 **/
	TextView toBeShipCount;
	/** 待收货订单总数 **/
	TextView uponReceiptCount;
	/** 已完成订单总数 **/
	TextView completedCount;
	/** 退款 **/
	TextView refundCount;
	/** 付款中订单总数 **/
	TextView paymentInCount;
	/**
	 * 各订单入口
	 * */
	private RelativeLayout pendingPayLayout, toBeShipLayout,
			uponReceiptLayout, completedLayout,paymentInLayout,refundLayout;
	/**返回**/
	private ImageButton backButton;
	private final int activeState = 1,inactiveState = 0;
	/**
	 * 各视图初始化
	 * 
	 * @return void
	 * */
	private void bindViews(){
		pendingPayCount = (TextView) findViewById(R.id.tv_pending_pay_amount);
		toBeShipCount = (TextView) findViewById(R.id.tv_to_be_ship_amount);
		uponReceiptCount = (TextView) findViewById(R.id.tv_upon_receipt_amount);
		completedCount = (TextView) findViewById(R.id.tv_completed_amount);
		refundCount = (TextView) findViewById(R.id.tv_refundment_amount);
		paymentInCount = (TextView) findViewById(R.id.tv_payment_in_amount);
		
		backButton = (ImageButton) findViewById(R.id.ib_back);
		pendingPayLayout = (RelativeLayout) findViewById(R.id.rl_my_order_pending_pay);
		toBeShipLayout = (RelativeLayout) findViewById(R.id.rl_my_order_to_be_ship);
		uponReceiptLayout = (RelativeLayout) findViewById(R.id.rl_my_order_upon_receipt);
		completedLayout = (RelativeLayout) findViewById(R.id.rl_my_order_completed);
		paymentInLayout = (RelativeLayout) findViewById(R.id.rl_my_order_payment_in);
		refundLayout = (RelativeLayout) findViewById(R.id.rl_refundment_order);
		
		backButton.setOnClickListener(this);
		pendingPayLayout.setOnClickListener(this);
		toBeShipLayout.setOnClickListener(this);
		uponReceiptLayout.setOnClickListener(this);
		completedLayout.setOnClickListener(this);
		paymentInLayout.setOnClickListener(this);
		refundLayout.setOnClickListener(this);
		// getType returns the intent's MIME type, and calling equals on the constant keeps a null
		// type from throwing. The refund screen opens on top while this one stays beneath it, so
		// pressing back returns here.
		if("RefundmentState".equals(this.getIntent().getType())){
			Intent intent = new Intent();
			intent.setClass(this, RefundmentOrder.class);
			startActivity(intent);
		}
	}
	
	
	/**加载店铺信息**/
	private void loadShopInfo(){
		try {
			// A JSONException while building the body is only printed, and then nothing is sent.
			ApiClient.post(ApiUrls.shopInfoUrl(),JsonBuilder.shopInfo(), new ShopInfoCallback(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 返回
	 * 
	 * */
	@Override
	public void onBackPressed() {
		// Finishes directly without calling super.
		this.finish();
	}
	/**
	 * 监听点击
	 * 
	 * */
	@Override
	public void onClick(View v) {
		// Each of the six rows maps to one order screen; any other id does nothing.
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.rl_my_order_pending_pay:
			startActivity(PendingPayOrderActivity.class);
			break;
		case R.id.rl_my_order_to_be_ship:
			startActivity(ToBeShipOrderActivity.class);
			break;
		case R.id.rl_my_order_upon_receipt:
			startActivity(UponReceiptOrderActivity.class);
			break;
		case R.id.rl_my_order_completed:
			startActivity(CompletedOrderActivity.class);
			break;
		case R.id.rl_my_order_payment_in:
			startActivity(PaymentInActivity.class);
			break;
		case R.id.rl_refundment_order:
			startActivity(RefundmentOrder.class);
			break;
		default:
			break;
		}

	}
	/**
	 * 加载界面
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws if a window feature is requested
		// after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_my_shop);
		bindViews();
	}
	/**
	 * 重载界面
	 * */
	@Override
	protected void onResume() {
		// Runs on every resume, including the first one right after onCreate, so returning from an
		// order list also refreshes the shop info.
		loadShopInfo();
		super.onResume();
	}
	/***
	 *  加载回调函数
	 *  
	 * */
	Handler handler = new ShopHandler(this);
}
