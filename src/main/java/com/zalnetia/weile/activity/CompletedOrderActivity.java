/*
 * Shows the completed orders as an expandable list and keeps it in step with the server through
 * one Handler. setupViews wires the list, its empty/loading view and pull-to-refresh, and onCreate
 * then requests page 1; every later request (pull-down, loadData, return from the detail screen)
 * goes through SpecialUrlUtils.getGoodOrderStatusList with this Handler. handleMessage is the only
 * place that changes groupList and pageNo. Each page received is appended to the list shared with
 * OrderListAdapter, and the adapter is then notified.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.OrderListAdapter;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.utils.ConstantValues;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.Utils;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：全部订单的“已完成”订单界面
 */

public class CompletedOrderActivity extends SpecialFragmetActivity {

	private ImageButton backButton; // 返回按钮
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	/**
	 * Holds the icon, the text and the LoadDataView; the list shows it whenever the adapter has no
	 * rows, and handleMessage switches it between its loading, empty and fail states.
	 */
	private View emptyView; // listView 没有数据时显示的界面
	/** DATA */
	private final int initialPage = 0;
	PendingPaymentEntity pendingPayment;
	LoadDataView loadDataView; // 加载数据视图
	MyExpandableListView orderListView;
	OrderListAdapter orderAdapter;
	PullToRefresh pullToRefresh;
	/**
	 * Next page to request: it starts at 1, pull-down and a reload from the detail screen set it
	 * back to 1, and handleMessage advances it only after a non-empty page arrives.
	 */
	int pageNo = 1;

	boolean loading = false;
	/** 已完成的商品订单（列表适配器的数据） */
	ArrayList<PendingPaymentEntity> groupList;

	protected void setupViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		orderListView = (MyExpandableListView) findViewById(R.id.listview_order_all);
		emptyView = findViewById(R.id.empty_list_view);
		ImageView mark = (ImageView) emptyView
				.findViewById(R.id.iv_empty_listview_icon);
		TextView noOrderText = (TextView) emptyView
				.findViewById(R.id.tv_empty_listview_text);
		noOrderText.setText("暂无已完成订单");
		mark.setImageResource(R.drawable.shopping_empty_icon);
		loadDataView = (LoadDataView) emptyView.findViewById(R.id.load_data_1);
		loadDataView.setLoadSucessView(findViewById(R.id.layout_challenge));
		// Shown before any request is sent, so the loading state covers the wait for the first
		// reply.
		loadDataView.show();
		orderListView.setEmptyView(emptyView);
		// Returning true consumes the group click, so ExpandableListView never toggles a group
		// open or shut.
		orderListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});
		orderListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int groupPosition, int childPosition, long arg4) {
				// Only groupPosition is used: the whole order is read from groupList, so
				// childPosition does not change which order is opened. The detail screen is
				// started with request code 200.
				pendingPayment = groupList.get(groupPosition);
				Intent intent = new Intent();
				intent.setClass(CompletedOrderActivity.this,
						MerchantDetailActivity.class);
				intent.putExtra("OID", pendingPayment.oid);
				intent.putExtra("orderNO", pendingPayment.order_no); // 订单编号
				intent.putExtra("good_id", pendingPayment.good_id);
				intent.putExtra("good_stock_id", pendingPayment.good_stock_id);
				intent.putExtra("goodsOrderId", pendingPayment.id); // 商品订单编号id
				intent.putExtra("bright", pendingPayment.is_bc_good);
				intent.putExtra("orderStatus", "6");
				intent.putExtra("where", "fromcompleted"); // 区分从哪个列表跳转
				CompletedOrderActivity.this
						.startActivityForResult(intent, 200);
				return true;
			}
		});

		orderListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.i("Msg", "childPosition" + position);
					}
				});
		backButton.setOnClickListener(this);
		/** 下拉刷新或上拉加载数据 */
		// 下拉刷新
		scrollView = (ScrollView) findViewById(R.id.scroll_list);
		contentLayout = (LinearLayout) findViewById(R.id.content_list);
		pullToRefresh = new PullToRefresh(scrollView, contentLayout,
				CompletedOrderActivity.this);
		pullToRefresh.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

					@Override
					public void onUpdating() {
						// Setting pageNo back to 1 makes handleMessage clear groupList before
						// adding the fresh first page, instead of appending to the old rows.
						pageNo = 1;
						SpecialUrlUtils.getGoodOrderStatusList(handler, "6",
								pageNo, initialPage);
					}
				});

		// The same list object is handed to OrderListAdapter; handleMessage changes it in place
		// and then notifies, so it must not be replaced by a new list.
		groupList = new ArrayList<PendingPaymentEntity>();
		orderAdapter = new OrderListAdapter(
				CompletedOrderActivity.this, groupList, 4,
				orderListView);
		orderListView.setAdapter(orderAdapter);
	}

	/** 请求第 pageNo 页已完成订单 */
	protected void loadData() {
		SpecialUrlUtils.getGoodOrderStatusList(handler, "6", pageNo, initialPage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tests resultCode, not requestCode: a result of 200 from the detail screen means reload.
		// The list then shows the loading view and restarts from page 1.
		if (resultCode == 200) {
			loadDataView.setLoadSucessView(findViewById(R.id.layout_challenge));
			loadDataView.show();
			loading = false;
			pageNo = 1;
			SpecialUrlUtils.getGoodOrderStatusList(handler, "6", pageNo,
					initialPage);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_common);
		setupViews();
		SpecialUrlUtils.getGoodOrderStatusList(handler, "6", 1, initialPage);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Runs for every reply, error or empty included, so the pull-down header always stops
			// spinning.
			if (pullToRefresh != null) {
				pullToRefresh.onHeaderRefreshComplete(R.string.complete, Utils
						.getTime(CompletedOrderActivity.this));
			}

			switch (msg.what) {
			case ConstantValues.MSG_WHAT_OK:

				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					if (map.containsKey("c")) {

						@SuppressWarnings("unchecked")
						ArrayList<PendingPaymentEntity> orders = (ArrayList<PendingPaymentEntity>) map
								.get("c");
						if (orders != null && orders.size() > 0) {
							// Example: with pageNo 1 and 10 orders, the old rows are dropped, the
							// 10 orders are added and pageNo becomes 2. A following page of 10 is
							// appended, and pageNo becomes 3. An empty or missing "c" list leaves
							// both the rows and pageNo unchanged.
							if (pageNo == 1) {
								groupList.clear();
							}
							groupList.addAll(orders);
							pageNo += 1;
						}
					}
				}
				break;
			case ConstantValues.MSG_WHAT_EMPTY_LIST:
				loadDataView.setLoadEmptyView(emptyView);
				loadDataView.show();
				break;
			case ConstantValues.MSG_WHAT_ERROR:
				loadDataView.setLoadFailView(emptyView); // 更改界面显示信息
				loadDataView.show();
				break;
			}
			// An empty list after any other message ends on the fail view; MSG_WHAT_EMPTY_LIST
			// keeps the empty view set above.
			if (msg.what != ConstantValues.MSG_WHAT_EMPTY_LIST
					&& (groupList == null || groupList.size() == 0)) {
				loadDataView.setLoadFailView(emptyView);
				loadDataView.show();
			}
			// The adapter is notified only when rows exist; an empty list is handled by the list's
			// empty view.
			if (orderAdapter != null && groupList != null && groupList.size() > 0)
				orderAdapter.notifyDataSetChanged();
		}
	};
}
