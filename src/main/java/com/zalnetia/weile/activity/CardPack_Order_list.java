/*
 * Lists card-pack orders of one state page by page, with pull-to-refresh. The state comes from the
 * Intent extra "state" and is read in onCreate before initViews, because the adapter and the title
 * depend on it. loadOrders asks CardPackRequestUtil for the current page. Results arrive as
 * messages to handler, which appends orders, advances the page and switches LoadDataView between
 * loaded, failed and empty views. The same handler is given to the adapter, and cancel results
 * (904/905) are handled there too. Pulling down, or the "Update_OrderList" broadcast, resets to
 * page 1 and reloads; pulling up loads the next page only while hasNextPage is true.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CardPackOrderAdapter;
import com.zalnetia.weile.entity.CardPackOrderEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

public class CardPack_Order_list extends BaseActivity {
	private ScrollView scrollView;
	private LinearLayout innerLayout;
	private PullToRefresh pullToRefresh;
	private CardPackOrderAdapter adapter;
	private MyListView listView;
	private int orderState;
	private ArrayList<CardPackOrderEntity> orders;
	/**
	 * The next page to request, starting at 1. It advances only after a loaded page is reported to
	 * have a successor.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Stays false until the first page answers, so a footer pull before then only shows the
	 * last-page toast.
	 */
	private boolean hasNextPage = false;
	private LoadDataView loadView;
	private View emptyView;

	private void initViews() {
		orders = new ArrayList<CardPackOrderEntity>();
		// Shown through LoadDataView's custom state when message 903 arrives while no orders are
		// held.
		emptyView = getLayoutInflater().inflate(R.layout.cardpack_noconsumption, null);
		((TextView) emptyView.findViewById(R.id.tv_text)).setText("您还没有订单,快去下单吧!");
		
		scrollView = (ScrollView) findViewById(R.id.scroll_all);
		loadView = (LoadDataView) findViewById(R.id.loadView);
		loadView.setLoadSucessView(scrollView);
		loadView.setCustomView(emptyView);
		
		innerLayout = (LinearLayout) findViewById(R.id.layout_inner);
		listView = (MyListView) findViewById(R.id.list);
		adapter = new CardPackOrderAdapter(CardPack_Order_list.this, orders, handler, orderState);
		listView.setAdapter(adapter);
		pullToRefresh = new PullToRefresh(scrollView, innerLayout, this);
		pullToRefresh.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

			@Override
			public void onHeaderUpdating(PullToRefresh view) {
				// Clearing before reloading keeps a fresh page 1 from being appended after the old
				// rows.
				page = 1;
				orders.clear();
				adapter.notifyDataSetChanged();
				loadOrders();
			}

			@Override
			public void onFooterUpdating(PullToRefresh view) {
				if (hasNextPage) {
					loadOrders();
				} else {
					pullToRefresh.finshRefresh();
					Toast.makeText(CardPack_Order_list.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (orderState == 1) {
			((TextView) findViewById(R.id.tv_title)).setText("待付款订单");
		} else if (orderState == 3) {
			((TextView) findViewById(R.id.tv_title)).setText("付款中订单");
		} else if (orderState == 5) {
			((TextView) findViewById(R.id.tv_title)).setText("已完成订单");
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void loadOrders() {
		// State 0, which means the extra was missing, sends no request, so the loading view is
		// never closed.
		if (orderState != 0) {
			CardPackRequestUtil.searchMerchantCardOrderList(page, pageSize, orderState, handler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200) {
			finish();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 901: // order list page loaded
				if (msg.obj != null) {
					pullToRefresh.finshRefresh();
					loadView.closed(LoadDataView.LoadResponse.Success);
					ArrayList<CardPackOrderEntity> newOrders = (ArrayList<CardPackOrderEntity>) msg.obj;
					// Example: page 1 reports a next page, so page becomes 2 and the next footer
					// pull requests page 2. When no next page is reported, page stays put and
					// later footer pulls only show the toast.
					hasNextPage = CardPackRequestUtil.measureHasNextPage(newOrders, pageSize);
					if (hasNextPage) {
						page++;
					}
					orders.addAll(newOrders);
					adapter.notifyDataSetChanged();

				} else {
					pullToRefresh.finshRefresh();
					loadView.closed(LoadDataView.LoadResponse.Fail);
					Toast.makeText(CardPack_Order_list.this, "加载订单列表失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 902: // order list request failed
				pullToRefresh.finshRefresh();
				loadView.closed(LoadDataView.LoadResponse.Fail);
				Toast.makeText(CardPack_Order_list.this, "加载订单列表失败", Toast.LENGTH_SHORT).show();
				break;
			case 903: // no more orders
				pullToRefresh.finshRefresh();
				if (orders.size() == 0) {
					loadView.closed(LoadDataView.LoadResponse.Custom);
				}
				break;
			case 904: // order cancelled, obj is its id
				if (msg.obj != null) {
					String orderId = (String) msg.obj;
					for (int i = 0; i < orders.size(); i++) {
						if (orders.get(i).getOrderId().equals(orderId)) {
							orders.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(CardPack_Order_list.this, "取消订单成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case 905: // cancelling failed
				Toast.makeText(CardPack_Order_list.this, "取消订单失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/*
	 * 刷新订单列表广播
	 */

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast starts the same reset-and-reload as a header pull, skipping it while the
			// list is not yet created.
			if (orders != null) {
				page = 1;
				orders.clear();
				adapter.notifyDataSetChanged();
				loadOrders();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_order_list);
		// Read before initViews, which passes orderState to the adapter and uses it to choose the
		// title.
		orderState = getIntent().getIntExtra("state", 0);
		initViews();
		loadView.show();
		loadOrders();
		// Registered here and unregistered in onDestroy. Exceptions from unregistering are logged
		// so that super.onDestroy still runs.
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.Update_OrderList");
		this.registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		try {
			if (refreshReceiver != null)
				unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


}
