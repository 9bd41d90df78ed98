/*
 * Lists shop menu orders for one status tab in a pull-to-refresh list, paging through
 * LeShopMenuUrlUtils with replies sent to the handler. newInstance stores the tab index, onCreate
 * picks that tab's status filter, and the first onCreateView builds the views, listeners and
 * adapter and loads page 1. Later onCreateView calls reuse the cached rootView. Row actions from
 * the adapter reach onAction, which remembers selectedOrder and opens a confirmation dialog or the
 * detail screen; the handler then runs the matching request and reports results by toast and
 * through OnStatusChangeListener. pendingRefresh lets a host queue a refresh that runs when the
 * tab becomes visible.
 */
package com.zalnetia.weile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ShopOrderAdapter;
import com.zalnetia.weile.activity.ToBeLeShopOrderActivity;
import com.zalnetia.weile.entity.LeShopMenuOrderEntity;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.LeShopMenuUrlUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's OrderActionListener, so row buttons call onAction here.
 */
public class LeShopMenuOrderFragment extends Fragment implements ShopOrderAdapter.OrderActionListener {
	private PullToRefreshListView listView;
	/**
	 * This list is created in onCreate and given to the adapter. The handler only clears and
	 * refills it in place.
	 */
	private List<LeShopMenuOrderEntity> orders;
	/**
	 * Holds the last page received. Case 904 reassigns it to msg.obj.
	 */
	private List<LeShopMenuOrderEntity> newOrders;

	private ShopOrderAdapter adapter;
	private Activity activity;
	private LoadDataView loadDataView;
	private View emptyView;
	private TextView emptyText;
	
	/**
	 * 是否已经加载最后一页
	 */
	private boolean reachedEnd;

	/**
	 * Taken from the "pager" argument and used to index statusFilters, so it must be between 0 and
	 * 4. Any other value throws in onCreate.
	 */
	private int tabIndex;
	private int page = 1;

	/**
	 * Each entry is a comma-separated status list sent as the request filter. Tab 0 sends an empty
	 * string.
	 */
	private String[] statusFilters = { "", "1,8", "2,3,4", "5", "6,7" };
	private String statusFilter;
	/**
	 * Set by onAction and read later by handler cases 11, 12 and 15 and by notifyStatusChanged, so
	 * an action must come before its confirmation.
	 */
	private LeShopMenuOrderEntity selectedOrder;

	public interface OnStatusChangeListener {
		void onStatusChanged(int pageIndex, int status, LeShopMenuOrderEntity order);
	}

	private OnStatusChangeListener listener;
	private boolean pendingRefresh;
	private View rootView;

	/**
	 * The index is stored under "pager", which onCreate reads back with a default of 0.
	 */
	public static LeShopMenuOrderFragment newInstance(int pageIndex) {
		LeShopMenuOrderFragment fragment = new LeShopMenuOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("pager", pageIndex);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 初始化页面数据
	 */
	private void setupList() {
		// Requires inflateContent to have filled the view fields and onCreate to have created
		// orders.
		emptyText.setText("您当前没有消费记录");
		newOrders = new ArrayList<>();
		adapter = new ShopOrderAdapter(activity, orders, tabIndex);
		adapter.setActionListener(this);

		listView.setEmptyView(emptyView);
		loadDataView.setLoadSucessView(listView);
		loadDataView.show();
		listView.setAdapter(adapter);
	}

	public View inflateContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_deliver, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.refreshView);
		emptyView = view.findViewById(R.id.rl_layout);
		loadDataView = (LoadDataView) view.findViewById(R.id.loadDataView1);
		emptyText = (TextView) emptyView.findViewById(R.id.tv_list_view_content);
		return view;
	}

	/**
	 * 获取订单列表
	 */
	public void loadOrders() {
		// A load is starting, so any pending refresh is satisfied. Resetting reachedEnd on page 1
		// lets pull-up work again after a refresh.
		pendingRefresh = false;
		if (page == 1)
			reachedEnd = false;
		if (!TelephoneUtil.isNetworkAvailable(activity)) {
			handler.sendEmptyMessage(901);
		} else {
			LeShopMenuUrlUtils.getMerchantMenuOrderList(handler, statusFilter, page);
		}
	}

	/**
	 * 执行订单具体操作
	 *
	 * @param action 操作类型
	 * @param data   订单实体对象
	 */
	@Override
	public void onAction(int action, LeShopMenuOrderEntity data) {
		// The order is stored first because the dialog's answer reaches the handler later. Action
		// codes other than 11, 12, 13 and 15 are ignored.
		selectedOrder = data;
		switch (action) {
		case 11:
			new UIDailogTipUitl(activity, "您确认要取消订单吗?", 17, handler);
			break;

		case 12:
			new UIDailogTipUitl(activity, "您确认要收货吗?", 16, handler);
			break;

		case 13:
			ToBeLeShopOrderActivity.launchWithPager(activity, data.getId(), tabIndex);
			break;

		case 15:
			new UIDailogTipUitl(activity, "您确认要取消退单吗?", 22, handler);
			break;
		}
	}

	/**
	 * 从列表中移除指定的订单对象
	 *
	 * @param order 订单对象
	 */
	public void removeOrder(LeShopMenuOrderEntity order) {
		// An order matches only when both its id and its merchant id are equal.
		for (LeShopMenuOrderEntity item : orders) {
			if (item.getId().equals(order.getId()) && item.getMerchantId().equals(order.getMerchantId())) {
				orders.remove(item);
				adapter.notifyDataSetChanged();
				// Breaking right after the removal is required, because continuing a for-each over
				// a modified ArrayList throws ConcurrentModificationException.
				break;
			}
		}
	}

	public void setListener(OnStatusChangeListener listener) {
		this.listener = listener;
	}

	public void setPendingRefresh(boolean pendingRefresh) {
		this.pendingRefresh = pendingRefresh;
	}

	/**
	 * 按钮监听事件处理
	 */
	public void bindListeners() {
		loadDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when the loading view is hidden, that is, after a failed or offline
				// load.
				if (!loadDataView.isShow()) {
					loadDataView.show();
					page = 1;
					loadOrders();
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadOrders();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (reachedEnd) {
					MyToast.showToast(activity, "已经是最后一页了");
					// The handler has no case for 0, so this message only dismisses the dialog,
					// resets the empty view and ends the pull-up.
					handler.sendEmptyMessage(0);
				} else {
					loadOrders();
				}
			}
		});
	}

	/**
	 * 通知更新订单状态
	 *
	 * @param newStatus 订单状态
	 */
	public void notifyStatusChanged(int newStatus) {
		if (null != listener) {
			// selectedOrder is whatever onAction last stored, or null if no action has run.
			listener.onStatusChanged(tabIndex, newStatus, selectedOrder);
		}
	}

	public void reload() {
		page = 1;
		loadOrders();
	}

	public void refreshIfPending() {
		if (pendingRefresh) {
			// Forcing the pull-from-start mode makes setRefreshing run onPullDownToRefresh, which
			// loads page 1 and clears pendingRefresh.
			listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setRefreshing();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyToast.showToast(activity, "myfragment");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		// Cached for toasts, dialogs and the adapter.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requires the arguments set by newInstance; getArguments is null otherwise.
		tabIndex = getArguments().getInt("pager", 0);
		statusFilter = statusFilters[tabIndex];
		orders = new ArrayList<>();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is reused when Android asks for it again. It is detached from its old parent
		// first, because a view that still has a parent cannot be added to another one.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		} else {
			rootView = inflateContent(inflater, container);
			bindListeners();
			setupList();
			loadOrders();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			refreshIfPending();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message first dismisses the current progress dialog. Cases that start a request
			// then show a new one.
			DialogUitl.dismissDialog();
			switch (msg.what) {
			// Cases 11, 12 and 15 send a request for selectedOrder; its reply comes back under
			// another code.
			case 11:
				DialogUitl.showDialog("数据请求中，请稍后...", getActivity());
				LeShopMenuUrlUtils.cancelMerchantMenuOrder(handler, selectedOrder.getMerchantId(), selectedOrder.getId());
				break;

			// Codes 7, 9 and 16 toast the returned text and notify the listener with that code.
			// Codes 8, 10 and 17 only toast.
			case 7:
				MyToast.showToast(activity, (String) msg.obj);
				notifyStatusChanged(7);
				break;

			case 8:
				MyToast.showToast(activity, (String) msg.obj);
				break;

			case 9:
				MyToast.showToast(activity, (String) msg.obj);
				notifyStatusChanged(9);
				break;

			case 10:
				MyToast.showToast(activity, (String) msg.obj);
				break;

			case 12:
				DialogUitl.showDialog("数据请求中，请稍后...", getActivity());
				LeShopMenuUrlUtils.submitMerchantMenuOrder(handler, 1, selectedOrder.getId());
				break;

			case 15:
				DialogUitl.showDialog("数据请求中，请稍后...", getActivity());
				// Passes this handler itself, which is the same object as the handler field.
				LeShopMenuUrlUtils.applyOrCancelBackMerchantMenuOrder(this, selectedOrder.getId(), "0",
						selectedOrder.getMerchantId());
				break;

			case 16:
				MyToast.showToast(activity, (String) msg.obj);
				notifyStatusChanged(16);
				break;

			case 17:
				MyToast.showToast(activity, (String) msg.obj);
				break;

			case 901:
				// Codes 901 and 903 fill the loading view with the error only when the list is
				// empty. Otherwise a toast appears and the existing rows stay.
				if (orders.size() == 0) {
					loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
				} else {
					MyToast.showToast(activity, "网络连接失败");
				}
				break;

			case 902:
				// Code 902 marks the last page reached, and on page 1 it also empties the list.
				reachedEnd = true;
				if (orders.size() == 0) {
					loadDataView.closed(LoadDataView.LoadResponse.Success);
				}
				if (page == 1) {
					orders.clear();
					adapter.notifyDataSetChanged();
				}
				break;

			case 903:
				if (orders.size() == 0) {
					loadDataView.closed(LoadDataView.LoadResponse.Fail);
				} else {
					MyToast.showToast(activity, "未知错误");
				}
				break;

			case 904:
				// orders already holds references to the previous page's items, so clearing the
				// old list before the reassignment does not touch the rows shown.
				newOrders.clear();
				newOrders = (List<LeShopMenuOrderEntity>) msg.obj;

				if (page == 1)
					orders.clear();
				orders.addAll(newOrders);
				adapter.notifyDataSetChanged();
				// The page advances after every 904 whatever its size. The end is only detected
				// when a 902 arrives.
				page++;
				loadDataView.closed(LoadDataView.LoadResponse.Success);
				break;
			}
			// After every message the empty view is set again and the pull refresh is ended.
			listView.setEmptyView(emptyView);
			listView.onRefreshComplete();
			super.handleMessage(msg);
		};
	};
}
