/*
 * Lists orders awaiting payment and is built the same way as the payment-in screen, but with
 * status "1", pageType 0, its own empty text and icon, and PendingPayHandler for results. onCreate
 * inflates the layout, runs setupViews and requests page 1. Only group and child clicks are
 * listened to here; no item click listener is set.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.PendingPayOrderAdapter;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待付款的订单
 */
public class PendingPayOrderActivity extends SpecialFragmetActivity  {
	
	private ImageButton backButton;
	MyExpandableListView orderList;
	/**待付订单列表适配器**/
	PendingPayOrderAdapter orderAdapter;
	/**下拉刷新控制对像**/
	PullToRefresh refreshHelper;
	/**待付款订单信息实现类**/
	PendingPaymentEntity pendingPayment;
	/**加载页面**/
	LoadDataView loadView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private final int pageType =0;
	int pageIndex = 1;
	boolean isLoading = false;
	/**待付款订单（列表适配器的数据）**/
	List<OrderList> orderData;
	DeliveryAddressEntity deliveryAddress;

	/**
	 * 初始化视图
	 */
	protected void setupViews() {
		this.deliveryAddress = new DeliveryAddressEntity();
		backButton = (ImageButton) findViewById(R.id.ib_back);
		orderList = (MyExpandableListView) findViewById(R.id.mel_pending_payment_list);
		View pendingPaymentEmpty = findViewById(R.id.rl_order_empty);
		ImageView iv = (ImageView) pendingPaymentEmpty.findViewById(R.id.iv_empty_icon);
		TextView tv =(TextView) pendingPaymentEmpty.findViewById(R.id.tv_empty_info);
		tv.setText("暂无待付款订单");
		iv.setImageResource(R.drawable.load_payment);
		// The text and icon are set before the empty view is attached, so the first empty state
		// already shows them.
		orderList.setEmptyView(pendingPaymentEmpty);
		loadView = (LoadDataView) pendingPaymentEmpty.findViewById(R.id.ldv_loading_view);
		loadView.setLoadSucessView(findViewById(R.id.ll_order_content));
		// The loading view is shown at once, before onCreate makes the first request.
		loadView.show();
		orderList.setOnGroupClickListener(new PendingPayGroupClickListener(this));
		orderList.setOnChildClickListener(new PendingPayChildClickListener(this));
		backButton.setOnClickListener(this);
		scrollView= (ScrollView) findViewById(R.id.sv_head);
		contentLayout = (LinearLayout) findViewById(R.id.ll_control);
		refreshHelper = new PullToRefresh(scrollView,contentLayout,this);
		refreshHelper.setOnHeaderUpdatingListener(new PendingPayRefreshListener(this));
		this.orderData = new ArrayList<>();
		// The adapter gets the literal 1 as its type, while requests use pageType, which is 0
		// here.
		orderAdapter = new PendingPayOrderAdapter(this, orderData,1,orderList);
		orderList.setAdapter(orderAdapter);
	}
	/** 请求第 pageIndex 页待付款订单 */
	protected void loadData() {
		// Sends status "1" with the current pageIndex, so callers set pageIndex before asking for
		// a later page.
		SpecialUrlUtils.getGoodOrderStatusList(handler, "1", pageIndex, pageType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either condition is enough. Request code 1 reloads whatever the result, and result code
		// 1 reloads whatever the request; for example, request 1 with result 0 still resets to
		// page 1 and clears isLoading.
		if(1==resultCode||requestCode==1){
			pageIndex = 1;
			isLoading = false;
			SpecialUrlUtils.getGoodOrderStatusList(handler, "1", pageIndex, pageType);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/***********************************************************/
	Handler handler = new PendingPayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_payment);
		setupViews();
		SpecialUrlUtils.getGoodOrderStatusList(handler, "1", pageIndex, pageType);
	}
}
