/*
 * Shows a paged list of card orders filtered by one order state. Pages load through
 * CardPackRequestUtil, and results come back as messages on a Handler that is also given to the
 * list adapter. A pull-down, an update broadcast or a lazy tab becoming visible empties the list
 * and starts again from page 1. A pull-up fetches the next page while hasNextPage is set. The
 * handler merges each page into orders, switches LoadDataView between success, failure and empty
 * views, and removes an order when a cancel succeeds.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_Order;
import com.zalnetia.weile.adapter.CardPackOrderAdapter;
import com.zalnetia.weile.entity.CardPackOrderEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.MyScrollView;

import java.util.ArrayList;

/**
 * 
 * 描述：订单列表
 * @ClassName CardPackOrderFragment
 */
@SuppressLint("ValidFragment")
public class CardPackOrderFragment extends Fragment {
	private View rootView;
	private MyListView listView;
	private MyScrollView scrollView;
	private LinearLayout innerLayout;
	private CardPackOrderAdapter adapter;
	private ArrayList<CardPackOrderEntity> orders = new ArrayList<CardPackOrderEntity>();
	
	private Context context;
	/**
	 * Page number for the next request. It starts at 1 and advances only when a response reports
	 * that more pages exist.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Set from each successful response. The pull-up listener sends a request only while this is
	 * true.
	 */
	private boolean hasNextPage = false;
	/**
	 * onCreate sets this true and every requestOrders call sets it false, so reload() acts only
	 * until this instance sends its first request.
	 */
	private boolean loaded = false;
	
	private LoadDataView loadView;
	private View emptyView;
	private PullToRefresh pullToRefresh;
	
	private int orderState;
	private boolean lazyLoad;
	
	/**
	 * Stores the order state and the lazy-load flag under the keys that onCreate reads back. With
	 * isLazyLoad true, onCreateView sends no request and loading waits for setUserVisibleHint.
	 */
	public static CardPackOrderFragment newInstance(int tag_orderState,boolean isLazyLoad){
		CardPackOrderFragment fragment = new CardPackOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("EXTRA_ORDER_STATE", tag_orderState);		
		bundle.putBoolean("EXTRA_IS_LAZY_LOAD", isLazyLoad);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initViews() {
		// LoadDataView gets this view as its custom view, which it shows when a request ends with
		// no orders.
		emptyView = ((Activity) context).getLayoutInflater().inflate(R.layout.cardpack_noconsumption, null);
		((TextView)emptyView.findViewById(R.id.tv_text)).setText("您还没有订单,快去下单吧!");;
		
		scrollView = (MyScrollView) rootView.findViewById(R.id.scroll_all);
		loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
		loadView.setLoadSucessView(scrollView);
		loadView.setCustomView(emptyView);
		
		innerLayout = (LinearLayout) rootView.findViewById(R.id.layout_inner);
		listView = (MyListView) rootView.findViewById(R.id.list);
		adapter = new CardPackOrderAdapter(getActivity(), orders, handler,orderState);
		listView.setAdapter(adapter);

		// Pull-down resets page to 1 and empties the list before requesting, so the reply rebuilds
		// the list from scratch. Pull-up requests only when hasNextPage is set; otherwise it
		// closes the footer and shows a last-page toast.
		pullToRefresh = new PullToRefresh(scrollView, innerLayout, context);
		pullToRefresh.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {
			@Override
			public void onHeaderUpdating(PullToRefresh view) {
				page = 1;
				orders.clear();
				adapter.notifyDataSetChanged();
				requestOrders();
			}

			@Override
			public void onFooterUpdating(PullToRefresh view) {
				if (hasNextPage) {
					requestOrders();
				} else {
					pullToRefresh.finshRefresh();
					Toast.makeText(context,"已经是最后一页了",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Only states 1, 3 and 5 get a title (pending payment, paying, completed). Any other value
		// keeps the layout's own title text.
		if(orderState == 1){
			((TextView)rootView.findViewById(R.id.tv_title)).setText("待付款订单");
		}else if(orderState == 3){
			((TextView)rootView.findViewById(R.id.tv_title)).setText("付款中订单");
		}else if(orderState == 5){
			((TextView)rootView.findViewById(R.id.tv_title)).setText("已完成订单");
		}
	}
	
	//请求列表数据
	private void requestOrders(){
		loaded = false;
		System.out.println("请求订单");
		// The result is not returned here; it arrives later as messages on handler.
		CardPackRequestUtil.searchMerchantCardOrderList(page, pageSize, orderState, handler);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 901 carries the page's list. A null obj is handled like a failed load.
			case 901:
				if (msg.obj != null) {
					pullToRefresh.finshRefresh();
					loadView.closed(LoadDataView.LoadResponse.Success);
					@SuppressWarnings("unchecked")
					ArrayList<CardPackOrderEntity> list = (ArrayList<CardPackOrderEntity>) msg.obj;
					// Uses the same pageSize as the request. Example: page 1 returns with more
					// pages, so orders is cleared, page becomes 2 and the items are appended; the
					// next pull-up then asks for page 2.
					hasNextPage = CardPackRequestUtil.measureHasNextPage(list,pageSize);
					if (page == 1) {
						orders.clear();
					}
					if (hasNextPage) {
						page++;
					}
					orders.addAll(list);
					// Empties the received list once its items have been added to orders.
					list.clear();
					adapter.notifyDataSetChanged();
				} else {
					pullToRefresh.finshRefresh();
					loadView.closed(LoadDataView.LoadResponse.Fail);
					Toast.makeText(context, "加载订单列表失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 902:
				pullToRefresh.finshRefresh();
				loadView.closed(LoadDataView.LoadResponse.Fail);
				Toast.makeText(context, "加载订单列表失败", Toast.LENGTH_SHORT).show();
				break;
			// 903 marks the end of a request. If orders is still empty, LoadDataView switches to
			// the empty view.
			case 903:// 请求结束
				pullToRefresh.finshRefresh();
				if (orders.size() == 0) {
					loadView.closed(LoadDataView.LoadResponse.Custom);
				}
				break;
			// 904 carries the id of a cancelled order. Matching entries are removed and the host
			// activity reloads its counts, which requires context to be a CardPack_Order.
			case 904:
				if (msg.obj != null) {
					String orderId = (String) msg.obj;					
					for(int i=0;i<orders.size();i++){
						if(orders.get(i).getOrderId().equals(orderId)){
							orders.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
					((CardPack_Order)context).loadOrderCount();//重新加载订单数量
					Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();

				}
				break;
			case 905:
				Toast.makeText(context, "取消订单失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	//切换分页时，重新加载刷新数据
	public void reload(){
        // Clears the list but keeps the current page value before requesting.
        if(loaded){
            orders.clear();
            requestOrders();
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews, the toasts and receiver registration all use context, so it must be set here
		// before onCreateView runs.
		context = getActivity();
		loaded = true;
		if(getArguments() != null){
			orderState = getArguments().getInt("EXTRA_ORDER_STATE");
			lazyLoad = getArguments().getBoolean("EXTRA_IS_LAZY_LOAD");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cardpack_order_list, null);
		initViews();
		loadView.show();
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.Update_OrderList");
		// Any broadcast with this action reloads from page 1. onDestroy unregisters the receiver.
		context.registerReceiver(updateReceiver, filter);
		if(!lazyLoad){
			requestOrders();
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The catch lets onDestroy still reach super.
		try{
		   context.unregisterReceiver(updateReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	//接收订单列表更新的广播，刷新订单列表
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (orders != null) {
				// Same reset as a pull-down: back to page 1 and an empty list, then a new request.
				page = 1;
				orders.clear();
				adapter.notifyDataSetChanged();
				requestOrders();
			}
		}
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only lazy fragments react to becoming visible. If this runs before onCreate, loaded is
		// still false and reload does nothing.
		if(isVisibleToUser && lazyLoad){
			reload();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

}
