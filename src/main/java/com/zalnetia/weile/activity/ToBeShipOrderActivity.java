/*
 * Lists orders of status "2,8" fetched by SpecialUrlUtils.getGoodOrderStatusList into an
 * expandable list backed by PendingPayOrderAdapter, with replies going to ToBeShipOrderHandler.
 * Group, child and pull-to-refresh events go to separate listener classes built with this
 * activity, which can read its package-private pageNumber and isRefreshing. The first page is
 * requested in onCreate, and paging resets to page 1 when a started screen returns 200 or the
 * shared "RefreshDataMark" flag is set on resume.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.PendingPayOrderAdapter;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

public class ToBeShipOrderActivity extends SpecialFragmetActivity {

	private ImageButton backButton;
	ExpandableListView orderListView;

	PendingPayOrderAdapter orderAdapter;
	PendingPaymentEntity pendingOrder;
	LoadDataView loadDataView;
	PullToRefresh pullToRefresh;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private View emptyView;
	private final int firstPage = 0;
	/**
	 * The page loadData requests; set back to 1 whenever the list is reloaded from the start.
	 */
	int pageNumber = 1;
	boolean isRefreshing = false;
	Handler handler = new ToBeShipOrderHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_shipped_layout);
		// 初始化视图
		setupViews();
		initExtra();

		// The first page is requested only after setupViews has created orderList and the adapter.
		SpecialUrlUtils.getGoodOrderStatusList(handler, "2,8", 1, 0);
	}

	protected void setupViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		orderListView = (ExpandableListView) findViewById(R.id.to_be_shipped_list);
		emptyView = findViewById(R.id.empty_view);
		ImageView img = (ImageView) emptyView
				.findViewById(R.id.img);
		TextView dispTxt = (TextView) emptyView
				.findViewById(R.id.prop);
		dispTxt.setText("暂无待发货订单");
		img.setImageResource(R.drawable.to_be_shipped_img);
		loadDataView = (LoadDataView) emptyView
				.findViewById(R.id.emptyLoadDateView);
		// The loading view inside the empty view is shown at start, with frame_layout given as its
		// success view.
		loadDataView.setLoadSucessView(findViewById(R.id.frame_layout));
		loadDataView.show();
		orderListView.setEmptyView(emptyView);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		backButton.setOnClickListener(this);
		pullToRefresh = new PullToRefresh(scrollView, contentLayout, this);

		orderListView.setOnGroupClickListener(new ToBeShipGroupClickListener(this));
		orderListView.setOnChildClickListener(new ToBeShipChildClickListener(this));
		pullToRefresh.setOnHeaderUpdatingListener(new ToBeShipRefreshListener(this));

		orderList = new ArrayList<OrderList>();
		// orderList is the inherited list the adapter reads; it starts empty.
		orderAdapter = new PendingPayOrderAdapter(this, orderList, 2, orderListView);
		orderListView.setAdapter(orderAdapter);
	}

	protected void initExtra() {
	}

	/** 请求第 pageNumber 页 */
	protected void loadData() {
		SpecialUrlUtils.getGoodOrderStatusList(handler, "2,8", pageNumber, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 200) {
			pageNumber = 1;
			isRefreshing = false;
			SpecialUrlUtils.getGoodOrderStatusList(handler, "2,8", 1, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		SharedPreferences share = getSharedPreferences(
				"RefreshDataMark", Context.MODE_PRIVATE);
		// The flag is cleared after use, so one set flag causes one reload on the next resume of
		// either order screen that reads it.
		boolean isRefresh = share.getBoolean(
				"RefreshDataMark", false);
		if (isRefresh) {
			pageNumber = 1;
			isRefreshing = false;
			SpecialUrlUtils.getGoodOrderStatusList(handler, "2,8", 1, 0);
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean("RefreshDataMark", false);
			editor.commit();
		}

		super.onResume();
	}
}
