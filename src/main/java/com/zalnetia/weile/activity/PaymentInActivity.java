/*
 * Lists the orders in the payment-in state in an expandable list with pull-to-refresh. onCreate
 * inflates the layout and setupViews wires the empty view, the loading view, the click and refresh
 * listeners, and an adapter over the empty orderData list. Page 1 is then requested with status
 * "7" and pageType 1, and the results go to PaymentInHandler. pageIndex, isLoading, orderData and
 * the adapter are package-private, so other classes in this package that receive this activity can
 * read and change them.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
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
 * 付款中的订单
 */
public class PaymentInActivity extends SpecialFragmetActivity {
	
	private ImageButton backButton;
	MyExpandableListView orderList;
	/**订单列表适配器**/
	PendingPayOrderAdapter orderAdapter;
	/**正在加载页面**/
	LoadDataView loadView;
	/**待付款订单信息实体类**/
	PendingPaymentEntity pendingPayment;
	/**下拉刷新控制对像**/
	PullToRefresh refreshHelper;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	/**
	 * Passed both to each list request and to the adapter, so both see the same page type.
	 */
	private final int pageType = 1;
	int pageIndex = 1;
	boolean isLoading = false;
	/**付款中订单（列表适配器的数据）**/
	List<OrderList> orderData;
	DeliveryAddressEntity deliveryAddress;
	/**订单详情的来源标记**/
	String pageName;

	/***********************************************************/

	protected void setupViews() {
		// deliveryAddress and orderData are this screen's own and created fresh here.
		this.deliveryAddress = new DeliveryAddressEntity();
		backButton = (ImageButton) findViewById(R.id.ib_back);
		orderList = (MyExpandableListView) findViewById(R.id.mel_payment_in_list);
		View pendingPaymentEmpty = findViewById(R.id.rl_order_empty);
		// The empty view stands in whenever the adapter has no groups, and the loading view is
		// found inside it, so loading shows in that same area.
		orderList.setEmptyView(pendingPaymentEmpty);
		((TextView) pendingPaymentEmpty.findViewById(R.id.tv_empty_info)).setText("暂无付款中订单");
		loadView = (LoadDataView) pendingPaymentEmpty.findViewById(R.id.ldv_loading_view);
		// Tells the loading view which content block to reveal once loading succeeds.
		loadView.setLoadSucessView(findViewById(R.id.ll_order_content));
		loadView.show();
		orderList.setOnGroupClickListener(new PaymentGroupClickListener(this));
		orderList.setOnChildClickListener(new PaymentChildClickListener(this));
		orderList.setOnItemClickListener(new PaymentItemClickListener(this));
		backButton.setOnClickListener(this);
		scrollView= (ScrollView) findViewById(R.id.sv_head);
		contentLayout = (LinearLayout) findViewById(R.id.ll_control);
		refreshHelper = new PullToRefresh(scrollView,contentLayout,this);
		refreshHelper.setOnHeaderUpdatingListener(new PaymentRefreshListener(this));
		this.orderData = new ArrayList<>();
		orderAdapter = new PendingPayOrderAdapter(this, orderData,pageType,orderList);
		orderList.setAdapter(orderAdapter);
	}

	/** 请求第 pageIndex 页付款中订单 */
	protected void loadData() {
		// Requests whatever page pageIndex holds, so a caller wanting another page sets pageIndex
		// first.
		SpecialUrlUtils.getGoodOrderStatusList(handler, "7", pageIndex, pageType);
	}

	protected void setPageName(){
		this.pageName = "PaymentInActivity";
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both must match. A result code of 0 equals Activity.RESULT_CANCELED, which is also what
		// a screen returns when it closes without setting a result; with request code 1 it
		// restarts from page 1 with isLoading cleared.
		if(resultCode==0&&requestCode==1){
			pageIndex = 1;
			isLoading = false;
			SpecialUrlUtils.getGoodOrderStatusList(handler, "7", pageIndex, pageType);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***********************************************************/
	Handler handler = new PaymentInHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_in);
		setupViews();
		// Called after setupViews, so the page name is set only once the views exist.
		setPageName();
		SpecialUrlUtils.getGoodOrderStatusList(handler, "7", pageIndex, pageType);
	}
}
