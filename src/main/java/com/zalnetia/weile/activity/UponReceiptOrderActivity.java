/*
 * Lists orders of status "4" fetched by SpecialUrlUtils.getGoodOrderStatusList into an expandable
 * list backed by PendingPayOrderAdapter, with replies going to UponReceiptOrderHandler. Group,
 * child, item and pull-to-refresh events go to separate listener classes built with this activity,
 * which can read its package-private pageNumber and isRefreshing. Page 1 is requested in onCreate
 * and again when a started screen returns 200 or the shared "RefreshDataMark" flag is set on
 * resume. Destroying the screen stops the TimerUtil instance's timer.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.TimerUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyExpandableListView;

import java.util.ArrayList;

public class UponReceiptOrderActivity extends SpecialFragmetActivity {

	private ImageButton backButton;
	MyExpandableListView orderListView;

	PendingPayOrderAdapter orderAdapter;
	PendingPaymentEntity pendingOrder;
	LoadDataView loadDataView;
	PullToRefresh pullToRefresh;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private View emptyView;
	private final int firstPage = 0;
	/**
	 * The page loadData requests; onResume sets it back to 1 when the refresh flag is found.
	 */
	int pageNumber = 1;
	boolean isRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_upon_receipt_of_goods_layout);
		setupViews();
		// The first page is requested only after setupViews has created orderList and the adapter.
		SpecialUrlUtils.getGoodOrderStatusList(handler, "4", 1, 0);

	}

	/**
	 * As a field initializer it is assigned before onCreate runs, although declared below it, so
	 * the request made there already has a handler.
	 */
	public Handler handler = new UponReceiptOrderHandler(this);

	protected void setupViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		orderListView = (MyExpandableListView) findViewById(R.id.child_questions_list);
		emptyView = findViewById(R.id.empty_view);
		ImageView img = (ImageView) emptyView
				.findViewById(R.id.img);
		TextView dispTxt = (TextView) emptyView
				.findViewById(R.id.prop);
		dispTxt.setText("暂无待收货订单");
		img.setImageResource(R.drawable.recived_img);
		loadDataView = (LoadDataView) emptyView
				.findViewById(R.id.emptyLoadDateView);
		loadDataView.setLoadSucessView(findViewById(R.id.frame_layout));
		// The loading view inside the empty view is shown at start, with frame_layout given as its
		// success view.
		loadDataView.show();
		orderListView.setEmptyView(emptyView);
		orderListView.setOnGroupClickListener(new UponReceiptGroupClickListener(this));
		orderListView.setOnChildClickListener(new UponReceiptChildClickListener(this));
		// Besides group and child clicks, plain item clicks get their own listener.
		orderListView.setOnItemClickListener(new UponReceiptItemClickListener(this));
		backButton.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		pullToRefresh = new PullToRefresh(scrollView, contentLayout, this);
		pullToRefresh.setOnHeaderUpdatingListener(new UponReceiptRefreshListener(this));

		orderList = new ArrayList<OrderList>();
		// orderList is the inherited list the adapter reads; it starts empty.
		orderAdapter = new PendingPayOrderAdapter(this, orderList, 3, orderListView);
		orderListView.setAdapter(orderAdapter);

	}

	/** 请求第 pageNumber 页 */
	protected void loadData() {
		SpecialUrlUtils.getGoodOrderStatusList(handler, "4", pageNumber, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 200 result reloads page 1 but leaves pageNumber and isRefreshing as they are, unlike
		// the reload in onResume.
		if (200 == resultCode) {
			LogUitl.LogD("weile", "=====确认收货成功，有回调===========");
			SpecialUrlUtils.getGoodOrderStatusList(handler, "4", 1, 0);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		System.out.println("-----------------------------------------");
		// Stops the timer of the shared TimerUtil instance when this screen is destroyed.
		TimerUtil.getInstance().stopTimer();
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		SharedPreferences share = getSharedPreferences(
				"RefreshDataMark", Context.MODE_PRIVATE);
		boolean isRefresh = share.getBoolean(
				"RefreshDataMark", false);
		// The same one-shot "RefreshDataMark" flag as the to-be-shipped screen: a set flag resets
		// paging, reloads page 1 and is then cleared.
		if (isRefresh) {
			pageNumber = 1;
			isRefreshing = false;
			SpecialUrlUtils.getGoodOrderStatusList(handler, "4", 1, 0);
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean("RefreshDataMark", false);
			editor.commit();
		}
		System.out.println("-------------------刷新---");
		super.onResume();
	}
}
