/*
 * Shows a pull-to-refresh list of chain shops that is paged eight rows at a time. When the
 * activity is created, the fragment reads search parameters from the intent and registers a
 * refresh receiver. It then hands any cached sellers to the host activity and starts a network
 * refresh. Each refresh checks the network, waits for a location attempt to succeed or fail, and
 * then posts a page request. The response callback parses the page into pendingItems and posts a
 * message to messageHandler, which merges that page into items on the handler's thread and updates
 * the page counters and the adapter. The hasLoaded flag, pendingItems and the temp and current
 * page fields of searchParams are shared between the network callbacks and the handler.
 */
package com.zalnetia.weile.activity.leshop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopAllMapActivity;
import com.zalnetia.weile.activity.PinnedSectionListActivity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.adapter.leshop.LeShopChainAdapter;
import com.zalnetia.weile.base.BaseStateFragment;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.asyncload.TaskRunner;
import com.zalnetia.weile.asyncload.WeakActivityResult;
import com.zalnetia.weile.asyncload.WeakActivityTask;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopChainItemGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopChainListEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.AnimationUtil;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeShopChainFragment extends BaseStateFragment implements View.OnClickListener {
	private Context context; // 传入的Context
	public LeShopChainAdapter adapter;
	private PullToRefreshListView listView;
	private View rootView;
	private View emptyView;// 空背景
	private LeShopSearchEntity searchParams;	// 乐商搜索查询参数
	/**
	 * Accumulated rows shown by the adapter and passed to the map screen; it is cleared when page
	 * 1 arrives and appended to for later pages.
	 */
	private List<LeShopChainItemGsonEntity> items;// 结果集
	/**
	 * Holds the latest parsed page until the handler appends it to items and clears it, so a page
	 * is never added twice.
	 */
	private List<LeShopChainItemGsonEntity> pendingItems;// 临时结果集
	private boolean hasMore;						// 每次翻页参数，设置为false,停止加载；当重新筛选，则设置为true
	// 标明是否加载过数据，如果是加载过，或者正在加载数据，那么不执行如下操作：updateItems(list)
	private boolean hasLoaded;
	private final int MSG_CHECK_LIST = 0x1;	//检测列表
	private final int MSG_REFRESH_DONE = 0x2;// 下拉刷新完成
	private final int MSG_DATA_LOADED = 0x3;// 数据已经加载好了
	private final int MSG_EMPTY = 0x4;				// 无结果
	private final int MSG_LOAD_FAILED = 0x5;		// 加载失败
	/**
	 * Page number sent to the server; it is reset to 1 on pull-down and set to currentPage + 1 on
	 * pull-up.
	 */
	private int pageNumber = 1;
	private int pageSize = 8;

	// receiver内部类实例对象
	public RefreshReceiver receiver;

	/**
	 * Android re-creates fragments through a public no-argument constructor, and in that case
	 * context is filled in by onCreateView.
	 */
	public LeShopChainFragment() {

	}

	/**
	 * context is used to register and unregister the receiver and for toasts. If it is null,
	 * onCreateView sets it to the host activity.
	 */
	@SuppressLint("ValidFragment")
	public LeShopChainFragment(Context context) {
		this.context = context;
	}

	// 解析数据
	private List<LeShopItemGsonEntity> parseSellerList(String res) {
		List<LeShopItemGsonEntity> listSellerList = null;
		try {
			if (!CommonStringUtils.isBlank(res)) {
				LeShopItemCollectionGsonEntity entity = MyGsonUitl.fromJson(res,
						LeShopItemCollectionGsonEntity.class);
				if (entity != null) {
					listSellerList = entity.getSellerList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listSellerList;
	}

	// 从Intent中取查询参数
	private void loadIntentParams() {
		// Falls back to a default search entity so later code can call its setters without null
		// checks.
		Intent intent = getActivity().getIntent();
		try {
			searchParams = (LeShopSearchEntity) intent
					.getSerializableExtra("");
			if (searchParams == null) {
				searchParams = new LeShopSearchEntity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initFragmentData() {
		// 注册广播
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
		// Registered on context, so onDestroy must unregister on the same context.
		context.registerReceiver(receiver, filter);

		items = new ArrayList<LeShopChainItemGsonEntity>();
		pendingItems = new ArrayList<LeShopChainItemGsonEntity>();
		// Must run before the next two calls, because both rely on listView and the adapter being
		// set.
		initListView(); // 调用此方法之后，会设置Adapter
		hasLoaded = false;// 初始化标识。
		// Loads cached data asynchronously; if it finishes after a real response, the hasLoaded
		// check discards it.
		requestSellerList();// 显示旧数据
		listView.setRefreshing(false);// 直接刷新加载最新数据
	}

	// 获取缓存的旧数据
	private void requestSellerList() {
		// Reads the cache under the key built from searchParams, which is the same key
		// fetchChainData uses when it saves page 1. Any exception gives a null list.
		TaskRunner.runAsync(null, new WeakActivityTask(getActivity()) {

			public List<LeShopItemGsonEntity> loadCachedSellers() throws Exception {
				List<LeShopItemGsonEntity> list = null;
				if (getActivity() != null) {
					try {
						RequestInfo entity = CacheManager.getInstance()
								.loadTouristByKey(RequestType.LeShopList_Chain,
										ApiRequestBuilder.buildLeShopQueryJson(searchParams));
						if (entity != null && entity.getSubtitle() != null) {
							try {
								list = parseSellerList(entity.getSubtitle());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
					}
				}
				return list;
			}

			@Override
			public Object compute() throws Exception {
				return loadCachedSellers();
			}
		}, new WeakActivityResult<List<LeShopItemGsonEntity>>(getActivity()) {

			@Override
			public void onResult(List<LeShopItemGsonEntity> list) {
				// Casts the host to LeShopHomeActivity, so this fragment assumes that activity as
				// its host.
				if ((getActivity() != null) && (!hasLoaded)) {
					((LeShopHomeActivity) getActivity()).updateItems(list);
				}
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initListView() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_leShopList);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down restarts paging: hasMore is set to true, and pageNumber, tempPage
				// and currentPage are all set to 1.
				hasMore = true;							// 重新筛选条件，设置hasMore标志
				pageNumber = 1;
				searchParams.setTempPage(1);
				searchParams.setCurrentPage(searchParams.getTempPage());
				refreshChains();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载下一页数据
				if (hasMore) {
					// The next page comes from currentPage, which advances only when a non-empty
					// page arrives; for example, if current is 2, page 3 is requested.
					pageNumber = searchParams.getCurrentPage() + 1;
					searchParams.setTempPage(pageNumber);
					refreshChains();
				} else {
					MyToast.showToast(getActivity(), "已经是最后一页了");
					// Ends the refreshing state through the handler without making a request.
					messageHandler.sendEmptyMessageDelayed(MSG_EMPTY, 20);
				}
			}
		});
		adapter = new LeShopChainAdapter();
		listView.setAdapter(adapter);
		// The empty view is attached only once the handler processes a result, and tapping it
		// starts a new refresh.
		emptyView = getActivity().getLayoutInflater().inflate(R.layout.include_no_leshop, null);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setRefreshing(false);
			}
		});
	}

	// 在主线程中更新列表
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_LIST:// 核查列表
				if (listView != null) {
				}
				break;
			case MSG_REFRESH_DONE:// 下拉完成后刷新UI
				listView.onRefreshComplete();
				break;
			case MSG_DATA_LOADED:// 数据加载好了
				listView.onRefreshComplete();
				listView.setEmptyView(emptyView);
				// On page 1, old rows are dropped so the refresh replaces the list instead of
				// appending to it.
				if (searchParams.getTempPage() == 1) {// 如果是第一页，并且查询出新列表数据，则清空当前数据信息
					if (pendingItems != null) {// 临时存储有数据，则清空
						items.clear();
					}
				}
				// For a later page, an empty result stops paging and currentPage keeps its value;
				// a non-empty result moves currentPage to the requested page, for example from 2
				// to 3.
				if (searchParams.getTempPage() > 1) {// 如果不是第一页，证明是翻页
					if ((pendingItems == null) || (pendingItems.size() == 0)) {// 表明是尾页
						hasMore = false;
						MyToast.showToast(getActivity(), "已经是最后一页了");
					} else {
						// 设置当前页码为缓存页码
						searchParams.setCurrentPage(searchParams.getTempPage());
					}
				} else {
					searchParams.setCurrentPage(searchParams.getTempPage());
				}
				if (pendingItems != null) {
					items.addAll(pendingItems);
					pendingItems.clear();
				}
				android.util.Log.d("httpParams","乐商列表页->乐商个数：" + (items !=null ? items.size() : 0));
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				break;
			case MSG_EMPTY:// 无结果或数据已经加载完毕
				listView.onRefreshComplete();
				listView.setEmptyView(emptyView);
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_FAILED:// 由于网络或者其它原因，加载失败
				listView.setEmptyView(emptyView);
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				MyToast.showToast(getActivity(), "加载失败");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Resets currentPage and sets the region ids. Switching to pull-from-start before
	 * setRefreshing makes the refresh the pull-down kind, which also resets the temp page and
	 * pageNumber to 1.
	 */
	public void setRegion(String regionCode, String areaCode) {
		// 设置城市区县到查询参数中
		searchParams.setCurrentPage(1);// 设置城市区县切换，第几页
		searchParams.setCityId(regionCode);
		searchParams.setRegionId(areaCode);

		if (listView != null) {
			listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setRefreshing(true);
		}
	}

	@Override
	public void loadData() {
	}

	@Override
	public void updateViews() {

	}

	public void refreshChains() {
		// With no network, it shows a toast and ends the refresh spinner after 20 ms.
		if(!TelephoneUtil.isNetworkAvailable(getActivity())) {
			MyToast.showToast(context, "网络未连接");
			messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_DONE, 20);
		} else {
			// Both location outcomes fetch data, so a failed location attempt still loads the
			// list; the location result itself is not used here.
			LocationHelper.getInstance().requestLocation(1000 * 60 * 5, 0, new LocationHelper.LocationListener() {
				@Override
				public void onLocated(LocationInfo e) {

					fetchChainData();
				}

				@Override
				public void onLocateFailed(LocationInfo e) {

					fetchChainData();
				}
			});
		}
	}

	private void fetchChainData() {
		try {
			
			String cityCode = UserCityCacher.getCityCacher().getCityId();
			// Before each request, the city id is replaced with the user's cached city, overriding
			// any value set by setRegion.
			searchParams.setCityId(cityCode);
			HttpClient.request(ServiceUrl.getChainListUrl(), 
					ApiRequestBuilder.buildCityPageRequest(cityCode, pageNumber+"", pageSize+""), 
					new ResponseCallback() {

				@Override
				public void onFailure(int code, String errorMessage) {
					messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
				}

				@Override
				public void onSuccess(String res) {
					try {
						JSONObject jsonObj = new JSONObject(res);
						// A data value equal to the string "[]" is handled as no results.
						if (!(jsonObj.get("data").equals("[]"))) {
							// The response is replaced by this converted string. hasLoaded is set
							// before parsing, so the cache callback is skipped even if parsing
							// fails.
							res = JSONReadUtils.JsonEnncryptToString(jsonObj);
							hasLoaded = true;
							if (res == null) {
								messageHandler.sendEmptyMessage(MSG_EMPTY);
							} else {
								// 解析这个Json
								try {
									// A parse failure leaves pendingItems unchanged and still
									// posts MSG_DATA_LOADED.
									LeShopChainListEntity listEntity = MyGsonUitl.fromJson(res,
											LeShopChainListEntity.class);
									pendingItems = listEntity.getChainList();
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								messageHandler.sendEmptyMessage(MSG_DATA_LOADED);
								// Only a non-empty first page is cached, and the current date is
								// stored in the url field.
								if ((pendingItems != null) && (pendingItems.size() > 0)
										&& (searchParams.getTempPage() == 1)) {
									// 缓存第一页的数据
									RequestInfo requestInfo = new RequestInfo();
									requestInfo.setType(RequestType.LeShopList_Chain);
									requestInfo.setTitle(ApiRequestBuilder.buildLeShopQueryJson(searchParams));
									requestInfo.setSubtitle(res);
									requestInfo.setUrl(DateUtil.getCurrentDate() + "");
									CacheManager.getInstance().saveTouristByKey(requestInfo);
								}
							}
						} else {
							// 表明返回结果无数据
							messageHandler.sendEmptyMessage(MSG_EMPTY);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON is reported as a load failure; other exceptions from the
						// request call are only printed.
						messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Parameters must be loaded first, because the cache key and the paging listeners in
		// initFragmentData read searchParams.
		loadIntentParams();
		initFragmentData();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 跳转到选择城市界面
		case R.id.rl_city:
			Intent intent = new Intent();
			intent.setClass(getActivity(), PinnedSectionListActivity.class);
			AnimationUtil.setLayout(R.anim.push_bottom_in_activity, R.anim.push_bottom_out_activity);
			// Below KitKat, the city picker is brought to the front if it already exists, instead
			// of starting a new copy; the result comes back with request code 0.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
			startActivityForResult(intent, 0);
			break;
		// 点击地图
		case R.id.btn_allLeShopLocation:
			Intent mapIntent = new Intent(context, LeShopAllMapActivity.class);
			// items is the ArrayList created in initFragmentData, which is Serializable.
			mapIntent.putExtra("list_allLeShop", (Serializable) items);
			startActivity(mapIntent);

			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 绘制视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		if (context != null) {
			// rootView is inflated only when a context is available; otherwise this returns null.
			rootView = inflater.inflate(R.layout.activity_leshop_chain_fragment, null);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		try {
			// 注销广播
			if (receiver != null) {
				// Unregisters on the same context used for registration, and any exception is
				// caught so destruction continues.
				context.unregisterReceiver(receiver);// 注销广播
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 收到广播后重新刷新列表
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the filter's action starts a list refresh.
			listView.setRefreshing(false);
		}
	}
}
