/*
 * Shows a pull-to-refresh, paged list of LeShop sellers filtered by type, area, sort mode, search
 * text and an optional chain id, all held in one LeShopSearchEntity that becomes each request. On
 * creation it reads optional intent extras, builds the views and popups, shows any cached first
 * page, then starts a pull-down refresh. A refresh or filter change goes through the
 * OnRefreshListener2 to loadLeShopList, which asks for a location fix and then requests the
 * network list. The HTTP callback parses the page into newPageItems and posts a message, and the
 * Handler applies it to shopItems and the adapter. Paging uses tempPage for the page being asked
 * for and currentPage for the last page that arrived, and hasMorePages stops pull-up loads.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SearchAdapter;
import com.zalnetia.weile.adapter.leshop.LeShopItemAdapter;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.asyncload.TaskRunner;
import com.zalnetia.weile.asyncload.WeakActivityResult;
import com.zalnetia.weile.asyncload.WeakActivityTask;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.im.storage.SearchHistoryDb;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.popupwindow.CityPopupView;
import com.zalnetia.weile.popupwindow.LeShopListTypePopupWindow;
import com.zalnetia.weile.popupwindow.MultiSourceSortPopupView;
import com.zalnetia.weile.popupwindow.SearchFilterPopup;
import com.zalnetia.weile.entity.SearchItemEntity;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopJoinShopGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DisplayUtils;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.FlippingImageView;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeShopActivity extends BaseActivity implements OnClickListener {
	/**
	 * Loading overlay shown in initListView; the first Handler message of any kind closes it.
	 */
	private LoadDataView loadView;
	/**
	 * Set true once a network response with string data arrives; after that, a late cached result
	 * from loadItemsAsync is ignored so it cannot overwrite fresher items.
	 */
	private boolean responseReceived;
	private final int MSG_LOCATED = 1;
	private final int MSG_LOCATE_FAILED = 2;
	private final int MSG_LIST_LOADED = 3;
	private final int MSG_LIST_EMPTY = 4;
	private final int MSG_LOAD_FAILED = 5;
	private LeShopTypeGsonEntity typeEntity;
	private LeShopJoinShopGsonEntity joinShopEntity;

	/**
	 * Points at shopItems, or at the empty newPageItems when a first page comes back with no
	 * items.
	 */
	public LeShopItemAdapter listAdapter;
	private View emptyView;
	private View headerView;

	/**
	 * Items currently listed, accumulated page by page; the map button also passes this list on.
	 */
	private List<LeShopItemGsonEntity> shopItems;
	/**
	 * Items of the page just fetched; filled in the HTTP callback and moved into shopItems by
	 * MSG_LIST_LOADED.
	 */
	private List<LeShopItemGsonEntity> newPageItems;
	private RelativeLayout titleLayout;
	private RelativeLayout popupAnchorLayout;
	private RelativeLayout typeLayout;
	private RelativeLayout areaLayout;
	private RelativeLayout sortLayout;
	private RelativeLayout searchLayout;
	private TextView typeText;
	private TextView areaText;
	private TextView sortText;
	private TextView searchText;
	private TextView locationText;
	private FlippingImageView refreshIcon;
	private ListView searchHistoryListView;
	private ArrayList<SearchItemEntity> searchHistoryItems;
	private LinearLayout clearAllButtonLayout;

	private View areaLayer;

	private ViewGroup searchBarLayout;
	private EditText searchEditText;
	private Button searchCancelButton;
	private ImageButton searchCloseButton;
	private ImageButton searchLeShopButton;

	private TextView titleText;
	private ImageButton backButton;

	private PullToRefreshListView listView;

	private LeShopListTypePopupWindow typePopup;
	private CityPopupView areaPopup;
	private MultiSourceSortPopupView sortPopup;
	private SearchFilterPopup searchPopup;

	private int screenWidth;
	/**
	 * Three fifths of the screen height left after 148 dp; set in initDisplayMetrics.
	 */
	private int listHeight;
	private int maxListHeight;

	/**
	 * Filters and paging state sent with every list request; readIntentExtras always leaves it
	 * non-null.
	 */
	private LeShopSearchEntity searchEntity;
	/**
	 * True when the search came in the intent; the search bar then neither prefills nor drops that
	 * query.
	 */
	private boolean hasSearchExtra;

	/**
	 * Cleared when a later page returns nothing; blocks pull-up loads until the next pull-down
	 * sets it again.
	 */
	private boolean hasMorePages;

	/**
	 * Shows the pressed arrow drawable under a filter tab while its popup is open, and the normal
	 * one otherwise.
	 */
	private void setArrowState(RelativeLayout layout, boolean arrowDown) {
		ImageView ivArrow = (ImageView) layout.findViewById(R.id.iv_tip);
		if (arrowDown) {
			ivArrow.setBackgroundResource(R.drawable.icon_les_drop_down_pressing);
		} else {
			ivArrow.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
		}
	}

	private ActivityTracker activityTracker;

	/**
	 * Returns null for blank input, a null parse result or any exception, so callers must handle
	 * null as well as an empty list.
	 */
	private List<LeShopItemGsonEntity> parseSellerList(String jsonData) {
		try {
			if (!CommonStringUtils.isBlank(jsonData)) {
				LeShopItemCollectionGsonEntity itemsEntity = MyGsonUitl.fromJson(jsonData,
						LeShopItemCollectionGsonEntity.class);
				if (itemsEntity != null) {
					return itemsEntity.getSellerList();
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * Stores the query with a timestamp under the user's uid and the "LeShop" key, the same key
	 * LoadSearchHistoryTask reads and the clear-all button deletes.
	 */
	private void saveSearchHistory(LeShopSearchEntity search) {
		SearchItemEntity item = new SearchItemEntity();
		item.setSearchName(search.getSearch());
		item.setTime(System.currentTimeMillis());

		SearchHistoryDb.saveSearch(item, UserInfoManager.getUserInfo().uid, "LeShop");
	}

	/**
	 * Runs before initViews, so listView is still null and setType here only stores the type in
	 * searchEntity without starting a refresh. Any exception, such as a failed cast, is printed
	 * and leaves the later fields unread.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		try {
			searchEntity = (LeShopSearchEntity) intent.getSerializableExtra("leshop_search");
			if (searchEntity == null) {
				searchEntity = new LeShopSearchEntity();
				hasSearchExtra = false;
			} else {
				hasSearchExtra = true;
			}
			typeEntity = (LeShopTypeGsonEntity) intent.getSerializableExtra("leshop_type");
			if (typeEntity != null) {
				setType(Long.valueOf(typeEntity.getClassId()));
			}
			joinShopEntity = (LeShopJoinShopGsonEntity) intent.getSerializableExtra("leshop_join_shop");
			if (joinShopEntity != null) {
				// A chain extra narrows every request to that chain merchant id.
				searchEntity.setChainMerchantId(joinShopEntity.getChainId());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		popupAnchorLayout = (RelativeLayout) findViewById(R.id.popu_id);
		popupAnchorLayout.setOnClickListener(this);

		typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
		areaLayout = (RelativeLayout) findViewById(R.id.rl_area);
		sortLayout = (RelativeLayout) findViewById(R.id.rl_sort);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);

		typeText = (TextView) findViewById(R.id.tv_type);
		areaText = (TextView) findViewById(R.id.tv_area);
		sortText = (TextView) findViewById(R.id.tv_mode);
		searchText = (TextView) findViewById(R.id.tv_search);
		titleText = (TextView) findViewById(R.id.tv_title);

		backButton = (ImageButton) findViewById(R.id.btn_back);

		searchHistoryListView = (ListView) findViewById(R.id.search_list);
		View clearAllView = this.getLayoutInflater().inflate(R.layout.clear_search_view, null);
		clearAllButtonLayout = (LinearLayout) clearAllView.findViewById(R.id.btn_clear_all);
		// The clear-all footer is added before setAdapter, which older ListView versions require.
		searchHistoryListView.addFooterView(clearAllView);
		searchHistoryItems = new ArrayList<SearchItemEntity>();
		searchHistoryAdapter = new SearchAdapter(this, searchHistoryItems);
		searchHistoryListView.setAdapter(searchHistoryAdapter);

		searchHistoryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes searchHistoryItems directly; the footer sits after the last
				// entry and has its own click listener.
				searchEditText.setText(searchHistoryItems.get(position).getSearchName());
				doSearch();
			}
		});

		clearAllButtonLayout.setOnClickListener(this);

		typeLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);

		backButton.setOnClickListener(this);

		areaLayer = findViewById(R.id.area_layer);

		searchBarLayout = (ViewGroup) findViewById(R.id.rl_search_bar);
		searchCloseButton = (ImageButton) findViewById(R.id.btn_search_close);
		searchEditText = (EditText) findViewById(R.id.et_search);
		searchCancelButton = (Button) findViewById(R.id.bt_search_cancel);

		searchLeShopButton = (ImageButton) findViewById(R.id.btn_searchLeShop);

		areaLayer.setOnClickListener(this);
		areaLayer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only takes focus; returning false lets the click listener still run and close
				// the search bar.
				areaLayer.requestFocus();
				return false;
			}
		});

		searchLeShopButton.setOnClickListener(this);
		findViewById(R.id.btn_allLeShopLocation).setOnClickListener(this);

		searchCloseButton.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button label follows the field, "搜索" with text and "取消" when empty; onClick
				// reads this label to choose between doSearch and closeSearchBar.
				if (s != null && s.length() > 0) {
					searchCancelButton.setText("搜索");
					searchCloseButton.setVisibility(View.VISIBLE);
				} else {
					searchCancelButton.setText("取消");
					searchCloseButton.setVisibility(View.GONE);
				}
			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					DisplayUtils.hideSoftInput(LeShopActivity.this);
					// Routes the keyboard's search key through the button, so it takes the same
					// label-based choice.
					searchCancelButton.performClick();
				}
				return false;
			}
		});

		// Unregistered in onDestroy.
		switchReceiver = new ConnectAccountSwitchReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
		registerReceiver(switchReceiver, filter);
		shopItems = new ArrayList<LeShopItemGsonEntity>();
		newPageItems = new ArrayList<LeShopItemGsonEntity>();
		activityTracker = new ActivityTracker(getApplicationContext());
		// initListView must run before refreshLocation, which writes into the header's
		// locationText, and initDisplayMetrics must run before initPopups, which sizes popups by
		// screenWidth.
		initListView();
		initDisplayMetrics();
		initPopups();
		refreshLocation();
		updateTitle();
		updateTypeTitle();
		doNothing();
		// Reset before the cached load, so its result shows unless a network response arrives
		// first.
		responseReceived = false;
		loadItemsAsync();
		// In this pull-to-refresh library, setRefreshing runs the registered refresh listener,
		// here onPullDownToRefresh, which loads page 1 from the network.
		listView.setRefreshing(false);
	}

	/**
	 * Shows the cached first page for the current filters while the network load runs. The cache
	 * key is the query JSON from buildLeShopQueryJson, the same value requestNetworkList stores as
	 * the title when it caches page 1, so only an identical filter set hits.
	 */
	private void loadItemsAsync() {
		TaskRunner.runAsync(null, new WeakActivityTask(this) {
			@Override
			public Object compute() throws Exception {
				return loadSellers();
			}

			public List<LeShopItemGsonEntity> loadSellers() throws Exception {
				// When the activity is gone, there is no entry or subtitle, or anything throws,
				// null is returned, and showItems then empties the list.
				if (getActivity() != null) {
					try {
						RequestInfo info = CacheManager.getInstance().loadTouristByKey(RequestType.LeShopList_Ticket,
								ApiRequestBuilder.buildLeShopQueryJson(searchEntity));
						if (info != null && info.getSubtitle() != null) {
							try {
								return parseSellerList(info.getSubtitle());
							} catch (Exception exc) {
								exc.printStackTrace();
								return null;
							}
						} else {
							return null;
						}
					} catch (Exception exc) {
						return null;
					}
				} else {
					return null;
				}
			}
		}, new WeakActivityResult<List<LeShopItemGsonEntity>>(this) {
			@Override
			public void onResult(List<LeShopItemGsonEntity> result) {
				// Skipped once responseReceived is true, so a slow cache read never replaces
				// network data.
				if (getActivity() != null && !responseReceived) {
					((LeShopActivity) getActivity()).showItems(result);
				}
			}
		});
	}

	private void doNothing() {

	}

	/**
	 * Title order: type name, then chain name, then the search's display title, falling back to
	 * the raw search text.
	 */
	private void updateTitle() {
		if (typeEntity != null) {
			CommonTool.setTextViewContent(titleText, typeEntity.getNameAsTitle());
		} else if (joinShopEntity != null) {
			CommonTool.setTextViewContent(titleText, joinShopEntity.getChainName());
		} else if (searchEntity != null) {
			if (!CommonStringUtils.isBlank(searchEntity.getDisplayTitle())) {
				CommonTool.setTextViewContent(titleText, searchEntity.getDisplayTitle());
			} else {
				CommonTool.setTextViewContent(titleText, searchEntity.getSearch());
			}

		}
	}

	/**
	 * setType runs again here, now with listView built, so this time it also starts a refresh.
	 */
	private void updateTypeTitle() {
		if (typeEntity != null) {
			setType(Long.valueOf(typeEntity.getClassId()));
			typeText.setText(typeEntity.getNameAsTitle());
		}
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.lv_leShopList);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts at page 1 and turns paging back on.
				hasMorePages = true;
				searchEntity.setTempPage(1);// 初始化临时页面
				searchEntity.setCurrentPage(searchEntity.getTempPage());
				loadLeShopList();// 刷新下拉

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasMorePages) {
					// tempPage is the page being requested. currentPage only advances once that
					// page arrives with items (MSG_LIST_LOADED).
					searchEntity.setTempPage(searchEntity.getCurrentPage() + 1);// 自动加1
					loadLeShopList();// 上拉加载
				} else {
					// No request is made; posting MSG_LIST_EMPTY ends the pull-up spinner through
					// the handler, and since paging stopped on a later page, tempPage is above 1
					// and hasMorePages stays false.
					MyToast.showToast(getApplicationContext(), "已经是最后一页了");
					handler.sendEmptyMessageDelayed(MSG_LIST_EMPTY, 20);
				}

			}
		});

		listAdapter = new LeShopItemAdapter();

		headerView = View.inflate(this, R.layout.head_le_shop_list, null);
		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until the locate callback or the offline branch enables it again, so
				// taps cannot stack location requests.
				v.setEnabled(false);
				// 用户主动触发定位请求,打开定位开关
				UserCityCacher.getCityCacher().setUserWantLocation(true);
				locate();
			}
		});

		locationText = (TextView) headerView.findViewById(R.id.tv_location);
		refreshIcon = (FlippingImageView) headerView.findViewById(R.id.iv_update);
		refreshIcon.setRotateType(1, false);
		listView.getRefreshableView().addHeaderView(headerView);
		listView.setAdapter(listAdapter);

		// 无加载结果显示
		emptyView = getLayoutInflater().inflate(R.layout.include_no_leshop, null);
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty view starts a pull-down reload.
				listView.setRefreshing(false);
			}
		});
		listView.setEmptyView(emptyView);

		// 加载框
		loadView = ((LoadDataView) findViewById(R.id.loadDataView));
		loadView.setLoadSucessView(listView);
		loadView.show();
	}

	private void initDisplayMetrics() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		// Example: with heightPixels 1920 and dip2px(148) giving 444, (1920 - 444) * 3 / 5 = 4428
		// / 5 = 885 in integer division.
		listHeight = (metrics.heightPixels - ScreenUtil.dip2px(148)) * 3 / 5;
		maxListHeight = listHeight;

	}

	private void initPopups() {
		// Each popup gets the full screen width, a fixed height in dp, the tab label it updates
		// and the shared anchor layout; the type popup starts on the current type id.
		typePopup = new LeShopListTypePopupWindow(this, screenWidth, ScreenUtil.dip2px(280), typeText,
				popupAnchorLayout, String.valueOf(searchEntity.getLeshopType()));
		areaPopup = new CityPopupView(this, screenWidth, ScreenUtil.dip2px(255), areaText, popupAnchorLayout);
		sortPopup = new MultiSourceSortPopupView(this, screenWidth, ScreenUtil.dip2px(255), sortText, popupAnchorLayout);
		searchPopup = new SearchFilterPopup(this, searchEntity, screenWidth, ScreenUtil.dip2px(330), searchText,
				popupAnchorLayout);

		ViewGroup popupRoot = (ViewGroup) findViewById(R.id.pop_root);
		typePopup.attachTo(popupRoot);
		areaPopup.attachTo(popupRoot);
		sortPopup.attachTo(popupRoot);
		searchPopup.attachTo(popupRoot);
	}

	/**
	 * Copies the city id and coordinates from the shared caches into searchEntity so the next
	 * request uses them; an empty address shows the unknown-location text.
	 */
	private void refreshLocation() {
		String cityId = UserCityCacher.getCityCacher().getCityId();
		searchEntity.setCityId(cityId);

		String addressStr = LocationHelper.getInstance().getAddress();
		if (!TextUtils.isEmpty(addressStr)) {
			locationText.setText(addressStr);
		} else {
			locationText.setText("位置 : 未知");
		}

		searchEntity.setLat(LocationHelper.getLatitude());
		searchEntity.setLng(LocationHelper.getLongitude());
	}

	/**
	 * Closes whichever popups are open and resets their arrows; used by the anchor layer click and
	 * the back key.
	 */
	private void dismissAllPopups() {
		if (typePopup.isShowing()) {
			typePopup.dismiss();
			setArrowState(typeLayout, false);
		}
		if (areaPopup.isShowing()) {
			areaPopup.dismiss();
			setArrowState(areaLayout, false);
		}
		if (sortPopup.isShowing()) {
			sortPopup.dismiss();
			setArrowState(sortLayout, false);
		}
		if (searchPopup.isShowing()) {
			searchPopup.dismiss();
			setArrowState(searchLayout, false);
		}
	}

	/**
	 * Each toggle closes its own popup if it is open; otherwise it closes the other three with
	 * dismissCompat, opens its own and leaves only its own arrow pointing down, keeping one popup
	 * open at a time.
	 */
	private void toggleSearchPopup() {
		if (searchPopup.isShowing()) {
			searchPopup.dismiss();
			setArrowState(searchLayout, false);
		} else {
			if (typePopup.isShowing()) {
				typePopup.dismissCompat();
				setArrowState(typeLayout, false);
			}
			if (areaPopup.isShowing()) {
				areaPopup.dismissCompat();
				setArrowState(areaLayout, false);
			}
			if (sortPopup.isShowing()) {
				sortPopup.dismissCompat();
				setArrowState(sortLayout, false);
			}
			// Opening the search filter popup also hides the search bar and its keyboard.
			hideSearchBar();
			searchPopup.showAnchored(searchLayout);
			setArrowState(typeLayout, false);
			setArrowState(areaLayout, false);
			setArrowState(sortLayout, false);
			setArrowState(searchLayout, true);
		}
	}

	private void toggleSortPopup() {
		if (sortPopup.isShowing()) {
			sortPopup.dismiss();
			setArrowState(sortLayout, false);
		} else {
			if (typePopup.isShowing()) {
				typePopup.dismissCompat();
				setArrowState(typeLayout, false);
			}
			if (areaPopup.isShowing()) {
				areaPopup.dismissCompat();
				setArrowState(areaLayout, false);
			}
			if (searchPopup.isShowing()) {
				searchPopup.dismissCompat();
				setArrowState(searchLayout, false);
			}
			sortPopup.showDropDown(sortLayout);
			setArrowState(typeLayout, false);
			setArrowState(areaLayout, false);
			setArrowState(sortLayout, true);
			setArrowState(searchLayout, false);
		}
	}

	private void toggleAreaPopup() {
		if (areaPopup.isShowing()) {
			areaPopup.dismiss();
			setArrowState(areaLayout, false);
		} else {
			if (typePopup.isShowing()) {
				typePopup.dismissCompat();
				setArrowState(typeLayout, false);
			}

			if (sortPopup.isShowing()) {
				sortPopup.dismissCompat();
				setArrowState(sortLayout, false);
			}
			if (searchPopup.isShowing()) {
				searchPopup.dismissCompat();
				setArrowState(searchLayout, false);
			}
			areaPopup.showDropDown(areaLayout);
			setArrowState(typeLayout, false);
			setArrowState(areaLayout, true);
			setArrowState(sortLayout, false);
			setArrowState(searchLayout, false);
		}
	}

	private void toggleTypePopup() {
		if (typePopup.isShowing()) {
			typePopup.dismiss();
			setArrowState(typeLayout, false);
		} else {
			if (areaPopup.isShowing()) {
				areaPopup.dismissCompat();
				setArrowState(areaLayout, false);
			}
			if (sortPopup.isShowing()) {
				sortPopup.dismissCompat();
				setArrowState(sortLayout, false);
			}
			if (searchPopup.isShowing()) {
				searchPopup.dismissCompat();
				setArrowState(searchLayout, false);
			}
			// Syncs the popup's highlight with searchEntity before showing, as setType or
			// setTypeWithName may have changed it.
			typePopup.setTypeId(String.valueOf(searchEntity.getLeshopType()));// 显示当前分类
			typePopup.showBelow(typeLayout);
			setArrowState(typeLayout, true);
			setArrowState(areaLayout, false);
			setArrowState(sortLayout, false);
			setArrowState(searchLayout, false);
		}
	}

	private void doSearch() {
		if (hasSearchExtra) {
			titleText.setText(searchEditText.getText().toString());
		}
		// The field must be read before hideSearchBar empties it; an empty field keeps the
		// previous query.
		if (searchEditText.getText().toString().length() > 0) {
			searchEntity.setSearch(searchEditText.getText().toString());
		}
		// Saves whatever query searchEntity now holds, which is the previous one when the field
		// was empty.
		saveSearchHistory(searchEntity);
		hideSearchBar();

		listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Triggers onPullDownToRefresh and so a page-1 load with the new query.
		listView.setRefreshing(true);

		titleText.setText(searchEntity.getSearch());

	}

	/**
	 * Hides the bar without touching searchEntity, unlike closeSearchBar.
	 */
	private void hideSearchBar() {
		searchBarLayout.setVisibility(View.INVISIBLE);
		searchEditText.setText("");
		DisplayUtils.hideSoftInput(LeShopActivity.this);
	}

	private void clearSearchText() {
		searchEditText.setText("");

		// A query from the intent is kept; otherwise it is dropped, and the list reloads only if
		// one was active, e.g. "tea" reloads while a blank query does nothing.
		if (!hasSearchExtra && searchEntity != null) {
			String currentSearch = searchEntity.getSearch();
			searchEntity.setSearch(null);
			if (!CommonStringUtils.isBlank(currentSearch)) {
				listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
				listView.setRefreshing(true);
			}
		}
	}

	private void closeSearchBar() {
		searchBarLayout.setVisibility(View.INVISIBLE);

		searchEditText.setText("");

		// Drops a query not given by the intent but starts no reload; the change takes effect on
		// the next refresh.
		if (!hasSearchExtra && searchEntity != null) {
			searchEntity.setSearch(null);
		}

		DisplayUtils.hideSoftInput(LeShopActivity.this);
	}

	/**
	 * Starts the async history load, then shows the bar with the current query filled in and the
	 * cursor at its end; a query from the intent is not filled in.
	 */
	private void openSearchBar() {
		loadSearchHistory();
		searchBarLayout.setVisibility(View.VISIBLE);
		searchCloseButton.setVisibility(View.GONE);
		searchEditText.requestFocus();
		if (!hasSearchExtra) {
			searchEditText.setText(searchEntity.getSearch());
			if (!CommonStringUtils.isBlank(searchEntity.getSearch())) {
				searchEditText.setSelection(searchEntity.getSearch().length());
			}
		}

		DisplayUtils.toggleSoftInput(getApplicationContext());
	}

	/**
	 * Created with the activity on the main thread, so list and view updates posted from network
	 * and location callbacks run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// Every message first closes the loading view.
			if (loadView.isShow()) {
				loadView.closed(LoadResponse.Success);
			}

			switch (msg.what) {
			case MSG_LOCATE_FAILED:
				// Ends any running refresh and the header spinner.
				listView.onRefreshComplete();
				refreshIcon.clearRotateAnimation();
				locationText.setText("位置 : 未知");
				break;
			case MSG_LOCATED:
				refreshIcon.clearRotateAnimation();
				// Applies the new fix to the header and to searchEntity; the list itself reloads
				// only on a later refresh.
				refreshLocation();
				doNothing();

				if (listView != null) {
				}
				break;

			// No new items, or non-string data. On page 1 the adapter is switched to newPageItems,
			// replacing the old list; on a later page paging ends.
			case MSG_LIST_EMPTY:
				if (searchEntity.getTempPage() == 1) {
					// Example: a filter change whose page 1 is empty points the adapter at the
					// empty newPageItems, so the empty view replaces the old results.
					listAdapter.setItems(newPageItems);
				} else {
					// For a later page, e.g. tempPage 4, paging stops and the items already shown
					// stay.
					hasMorePages = false;
				}
				listView.onRefreshComplete();
				listView.setEmptyView(emptyView);
				listAdapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_FAILED:
				listView.setEmptyView(emptyView);
				listView.onRefreshComplete();
				listAdapter.notifyDataSetChanged();
				MyToast.showToast(getApplicationContext(), "加载失败");
				break;
			case MSG_LIST_LOADED:
				listView.onRefreshComplete();
				listView.setEmptyView(emptyView);
				// Page 1 replaces the old items and later pages append. Example: currentPage 2
				// with 40 items, a pull-up sets tempPage 3, 20 items arrive, currentPage becomes 3
				// and the list holds 60.
				if (searchEntity.getTempPage() == 1 && newPageItems != null) {
					shopItems.clear();
				}
				if (searchEntity.getTempPage() > 1 && (newPageItems == null || newPageItems.size() == 0)) {
					hasMorePages = false;
					MyToast.showToast(getApplicationContext(), "已经是最后一页了");
				} else {
					// currentPage advances only here, so after a failed request the next pull-up
					// asks for the same page again.
					searchEntity.setCurrentPage(searchEntity.getTempPage());
				}
				shopItems.addAll(newPageItems);
				// Emptied after copying, so the list object starts empty for the next page.
				newPageItems.clear();
				Log.d("httpParams", "乐商列表页->乐商个数：" + ((shopItems != null) ? shopItems.size() : 0));
				listAdapter.setItems(shopItems);
				listAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		};
	};

	/**
	 * Sends searchEntity to the merchant list URL. A string "data" field is passed through
	 * JsonEnncryptToString and parsed: null or no items posts MSG_LIST_EMPTY, items post
	 * MSG_LIST_LOADED, a non-string "data" posts MSG_LIST_EMPTY, and a JSON error or HTTP failure
	 * posts MSG_LOAD_FAILED.
	 */
	private void requestNetworkList() {
		try {
			HttpClient.request(ServiceUrl.getMerchantListUrl(), ApiRequestBuilder.buildLeShopSearchRequest(searchEntity),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onFailure(int errorNo, String errorMessage) {
							handler.sendEmptyMessage(MSG_LOAD_FAILED);
						}

						@Override
						public void onSuccess(String jsonData) {

							try {
								JSONObject obj = new JSONObject(jsonData);

								if (obj.get("data") instanceof String) {
									String json = JSONReadUtils.JsonEnncryptToString(obj);
									// Set before parsing, so the cached result from loadItemsAsync
									// is ignored from now on.
									responseReceived = true;
									if (json == null) { // 判断是否有数据返回
										handler.sendEmptyMessage(MSG_LIST_EMPTY);
									} else {
										newPageItems = parseSellerList(json);
										if (newPageItems == null) {
											// A parse failure is treated like an empty page, not
											// like a load failure.
											newPageItems = new ArrayList<LeShopItemGsonEntity>();
										}
										if (newPageItems.size() == 0) { // 最后一页
											handler.sendEmptyMessage(MSG_LIST_EMPTY);
										} else {
											handler.sendEmptyMessage(MSG_LIST_LOADED);
											// Only a page 1 with items is cached, under the same
											// query JSON key that loadItemsAsync reads; the
											// current date goes in the url field.
											if (newPageItems != null && newPageItems.size() > 0
													&& searchEntity.getTempPage() == 1) {
												RequestInfo info = new RequestInfo();
												info.setType(RequestType.LeShopList_Ticket);
												info.setTitle(ApiRequestBuilder.buildLeShopQueryJson(searchEntity));
												info.setSubtitle(json);
												info.setUrl("" + DateUtil.getCurrentDate());
												CacheManager.getInstance().saveTouristByKey(info);
											}
										}
									}
								} else {
									handler.sendEmptyMessage(MSG_LIST_EMPTY);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(MSG_LOAD_FAILED);
							}
						}
					});
		} catch (Exception exc) {
			// Exceptions thrown while building or sending the request are only printed; no handler
			// message is posted.
			exc.printStackTrace();
		}
	}

	/**
	 * Every network load passes through here. Offline it reports a failure; otherwise it asks for
	 * a location with 5 * 60 * 1000 = 300000 ms as the first argument and loads the list from
	 * either callback, so a failed fix still loads with whatever coordinates LocationHelper holds.
	 */
	public void loadLeShopList() {
		if (!TelephoneUtil.isNetworkAvailable(getApplicationContext())) {
			MyToast.showToast(getApplicationContext(), "网络未连接");
			// Reported as a failed load, which also ends the refresh.
			handler.sendEmptyMessageDelayed(MSG_LOAD_FAILED, 20);
			return;
		}

		LocationHelper.getInstance().requestLocation(5 * 60 * 1000, 0, new LocationHelper.LocationListener() {
			@Override
			public void onLocated(LocationInfo location) {
				refreshLocation();
				requestNetworkList();
			}

			@Override
			public void onLocateFailed(LocationInfo location) {
				refreshLocation();
				requestNetworkList();
			}
		});
	}

	/**
	 * The filter setters reset to page 1, store the filter and, once the list exists, start a
	 * pull-down refresh that loads page 1 with it.
	 */
	public void setSortMode(int sortMode) {
		searchEntity.setCurrentPage(1);
		searchEntity.setSortMode(sortMode);
		if (listView != null) {
			listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setRefreshing(true);
		}
	}

	public void setType(long typeId) {
		searchEntity.setLeshopType(typeId);
		searchEntity.setCurrentPage(1);
		if (listView != null) {
			listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setRefreshing(true);
		}

	}

	/**
	 * Also syncs the type popup's highlight, the tab label and the title with the chosen type.
	 */
	public void setTypeWithName(long typeId, String typeName) {
		searchEntity.setLeshopType(typeId);
		searchEntity.setCurrentPage(1);
		if (typePopup != null) {
			typePopup.setTypeId(String.valueOf(typeId));
		}
		CommonTool.setTextViewContent(typeText, typeName);
		CommonTool.setTextViewContent(titleText, typeName);
		if (listView != null) {
			listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setRefreshing(true);
		}
	}

	/**
	 * Starts a page-1 refresh that uses the activity's own searchEntity field.
	 */
	public void refreshWithSearch(LeShopSearchEntity searchEntity) {
		if (listView != null) {
			listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setRefreshing(true);
		}

	}

	public void setTitle(String title) {
		if (!CommonStringUtils.isBlank(title)) {
			titleText.setText(title);
		}
	}

	public void setCityAndRegion(String cityId, String regionId) {
		searchEntity.setCurrentPage(1);
		searchEntity.setCityId(cityId);
		searchEntity.setRegionId(regionId);
		if (listView != null) {
			listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setRefreshing(true);
		}
	}

	/** 显示当前城市 (the area filter's label, as the area popup shows a chosen region) */
	public void changeCityText(String cityName) {
		CommonTool.setTextViewContent(areaText, cityName);
	}

	/**
	 * Replaces the listed items with the cached ones; null leaves the list empty.
	 */
	protected void showItems(List<LeShopItemGsonEntity> items) {
		shopItems.clear();
		if (items != null) {
			shopItems.addAll(items);
		}

		listAdapter.setItems(shopItems);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Spins the header icon and asks for a fix: success posts MSG_LOCATED 2000 ms later and
	 * failure posts MSG_LOCATE_FAILED at once. Offline it only resets the header and shows a
	 * toast.
	 */
	public void locate() {
		if (TelephoneUtil.isNetworkAvailable(getApplicationContext())) {
			refreshIcon.setRotateAnimation();
			locationText.setText("位置 : 正在定位...");
			LocationHelper.getInstance().requestLocation(new LocationHelper.LocationListener() {
				@Override
				public void onLocated(LocationInfo location) {
					if (location != null) {
						Message msg = handler.obtainMessage();
						// Handled 2000 ms later.
						msg.what = MSG_LOCATED;
						msg.obj = location.getAddress();
						handler.sendMessageDelayed(msg, 2000);
						headerView.setEnabled(true);
					}
				}

				@Override
				public void onLocateFailed(LocationInfo location) {
					headerView.setEnabled(true);
					handler.sendEmptyMessage(MSG_LOCATE_FAILED);
				}
			});
		} else {
			headerView.setEnabled(true);
			locationText.setText("位置 : 未知");
			MyToast.showToast(getApplicationContext(), "网络未连接");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.popu_id:
			dismissAllPopups();
			break;
		case R.id.btn_searchLeShop:
			openSearchBar();
			break;
		case R.id.rl_type:
			toggleTypePopup();
			break;
		case R.id.rl_area:
			toggleAreaPopup();
			break;
		case R.id.rl_sort:
			toggleSortPopup();
			break;
		case R.id.rl_search:
			toggleSearchPopup();
			break;
		case R.id.btn_allLeShopLocation:

			Intent intent = new Intent(this, LeShopAllMapActivity.class);// 跳转到乐商地图页
			// Passes only the items loaded so far, as the ArrayList shopItems.
			intent.putExtra("list_allLeShop", (Serializable) shopItems);
			startActivity(intent);
			break;

		case R.id.btn_clear_all:
			// Deletes this user's stored history and hides the emptied list.
			SearchHistoryDb.deleteTable(UserInfoManager.getUserInfo().uid, "LeShop");
			searchHistoryItems.clear();
			searchHistoryAdapter.notifyDataSetChanged();
			searchHistoryListView.setVisibility(View.GONE);
			break;
		case R.id.bt_search_cancel:
			// The label set in afterTextChanged decides: "取消" with an empty field closes the bar,
			// otherwise it searches.
			if ("取消".equals(searchCancelButton.getText())) {
				closeSearchBar();
			} else {
				doSearch();
			}
			break;
		case R.id.btn_search_close:
			clearSearchText();
			break;
		case R.id.area_layer:
			closeSearchBar();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_le_shop);

		// Extras must be read before initViews, which builds popups and starts loads from
		// searchEntity.
		readIntentExtras();
		initViews();
	}

	@Override
	protected void onDestroy() {
		try {
			// Pairs with registerReceiver in initViews; a failure to unregister is only printed.
			if (switchReceiver != null) {
				unregisterReceiver(switchReceiver);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes open popups, then the search bar, and only otherwise leaves the
		// screen; requiring repeat count 0 ignores auto-repeat from a held key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (typePopup.isShowing() || areaPopup.isShowing() || sortPopup.isShowing() || searchPopup.isShowing()) {
				dismissAllPopups();
				return true;
			}
			if (searchBarLayout.getVisibility() == View.VISIBLE) {
				closeSearchBar();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page pause and resume are reported to Baidu Mobile Statistics.
		com.baidu.mobstat.StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.baidu.mobstat.StatService.onResume(this);

	}

	/**
	 * Reads the user's "LeShop" history in doInBackground on a background thread and fills the
	 * list in onPostExecute on the UI thread.
	 */
	public class LoadSearchHistoryTask extends AsyncTask<Integer, Integer, ArrayList<SearchItemEntity>> {
		protected ArrayList<SearchItemEntity> loadHistory(Integer... params) {
			return SearchHistoryDb.getSearchHistory(UserInfoManager.getUserInfo().uid, "LeShop");
		}

		protected void showHistory(ArrayList<SearchItemEntity> result) {
			searchHistoryItems.clear();
			searchHistoryItems.addAll(result);
			searchHistoryAdapter.notifyDataSetChanged();
			// The history list is shown only when it has at least one entry.
			if (searchHistoryItems != null && searchHistoryItems.size() > 0) {
				searchHistoryListView.setVisibility(View.VISIBLE);
			} else {
				searchHistoryListView.setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<SearchItemEntity> doInBackground(Integer... params) {
			return loadHistory(params);
		}

		@Override
		protected void onPostExecute(ArrayList<SearchItemEntity> result) {
			showHistory(result);
		}
	}

	public void loadSearchHistory() {
		// Skipped when not logged in, so the history list keeps its previous contents.
		if (LoginUtil.hasLogin()) {
			new LoadSearchHistoryTask().execute();
		}
	}

	private SearchAdapter searchHistoryAdapter;
	public ConnectAccountSwitchReceiver switchReceiver;

	/**
	 * On the account-switch broadcast the list reloads through a pull-down refresh.
	 */
	class ConnectAccountSwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			listView.setRefreshing(false);
		}
	}

}
