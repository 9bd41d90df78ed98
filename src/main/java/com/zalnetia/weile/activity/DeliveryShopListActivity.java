/*
 * Shows a pull-to-refresh list of delivery shops, filtered by type, area, sort order, location and
 * search text, all held in one DeliveryShopSearchEntity. onCreate reads the intent and then calls
 * bindViews, which wires the views, popups and location and starts loadShopList to show a cached
 * page-1 result unless a network reply has already arrived. Pull gestures and filter setters lead
 * to refreshShops, which refreshes the location and posts the query. The reply callback parses one
 * page into pagedShops and posts codes to messageHandler, which merges pages into deliveryShops,
 * tracks the current page and ends the refresh indicator.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SearchAdapter;
import com.zalnetia.weile.adapter.leshop.DeliveryShopAdapter;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.asyncload.TaskRunner;
import com.zalnetia.weile.asyncload.WeakActivityResult;
import com.zalnetia.weile.asyncload.WeakActivityTask;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.SearchItemEntity;
import com.zalnetia.weile.entity.leshop.DeliveryShopSearchEntity;
import com.zalnetia.weile.entity.leshop.gson.DeliveryShopItemCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.DeliveryShopItemGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import com.zalnetia.weile.im.storage.SearchHistoryDb;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.popupwindow.CityPopupView;
import com.zalnetia.weile.popupwindow.DeliveryShopListTypePopupWindow;
import com.zalnetia.weile.popupwindow.LeShopSortPopupView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖商家列表
 */
public class DeliveryShopListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three dropdown tabs; each carries an iv_tip arrow that updateArrowIcon switches between
     * pressed and normal.
     */
    private RelativeLayout typeLayout, areaLayout, sortLayout;
    /**
     * Tab labels handed to the popups in initPopups; typeText and titleText are also set directly
     * by setTypeFilterWithTitle.
     */
    private TextView typeText, areaText, modeText, titleText;
    private PullToRefreshListView pullToRefreshList;
    /**
     * dropdownMask is passed to every popup, and clicking it closes all of them through onClick.
     */
    private RelativeLayout titleLayout, dropdownMask;
    private FlippingImageView updateIcon;
    /**
     * Set in initMetrics; screenWidth is the width of every popup.
     */
    private int screenWidth, listHeight;
    private TextView locationText;
    /**
     * The single query state: filters, city, coordinates, search text and the two page counters.
     * Its query JSON is also the cache key, so any change to it changes which cached reply
     * loadShopList can find.
     */
    private DeliveryShopSearchEntity searchEntity;
    private LeShopTypeGsonEntity typeEntity;
    private DeliveryShopListTypePopupWindow typePopup;
    private CityPopupView areaPopup;
    private LeShopSortPopupView sortPopup;
    private ImageButton backButton;
    /**
     * Created in bindViews.
     */
    private ActivityTracker historyStore;
    private View headerView, emptyView;
    private int popupHeight;
    // 是否已收到网络数据
    private boolean responseReceived;
    public DeliveryShopAdapter shopAdapter;
    /**
     * The accumulated rows shown by shopAdapter and handed to the map screen. It is created once
     * in bindViews and only cleared or appended to after that.
     */
    private List<DeliveryShopItemGsonEntity> deliveryShops;
    /**
     * The most recent page parsed from the network. msgDataLoaded copies it into deliveryShops and
     * then empties it.
     */
    private List<DeliveryShopItemGsonEntity> pagedShops;
    // 是否还有下一页
    private boolean hasMorePages;
    /**
     * Registered in bindViews and unregistered in onDestroy.
     */
    public AccountSwitchReceiver accountReceiver;

    /**
     * 搜索框
     */
    private ViewGroup searchBar;
    /**
     * Its text drives the cancel button's label, and onClick reads that label to choose between
     * closing and searching.
     */
    private EditText searchInput;
    private Button cancelButton;
    private ImageButton clearButton;
    private View dimLayer;
    private ImageButton leShopSearchButton;
    private ListView searchList;
    /**
     * Shows historyItems; SearchHistoryTask refills that list in place, so the adapter keeps the
     * same list object.
     */
    private SearchAdapter historyAdapter;
    private ArrayList<SearchItemEntity> historyItems;
    private LinearLayout clearAllView;

    /**
     * 读取传递过来的参数
     */
    private void readIntent() {
        // This runs before bindViews, so pullToRefreshList is still null here and setTypeFilter
        // only writes to searchEntity without starting a refresh.
        Intent intent = getIntent();
        try {
            // 接收赋值entry
            searchEntity = (DeliveryShopSearchEntity) intent.getSerializableExtra("deliver_shop_search");
            // A missing extra falls back to an empty query, so later code can use searchEntity
            // without null checks.
            if (searchEntity == null) {
                searchEntity = new DeliveryShopSearchEntity();
            }

            // 接受商家类型
            typeEntity = (LeShopTypeGsonEntity) intent.getSerializableExtra("deliver_shop_type");
            // The type's classId becomes the leshopType filter; applyTypeFilter repeats this once
            // the list exists so that a refresh actually starts.
            if (typeEntity != null) {
                // 设置商家类型搜索条件，以id传参
                setTypeFilter(Long.valueOf(typeEntity.getClassId()));


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定所有控件及赋值
     */
    private void bindViews() {
        // Looks up and wires every view, then runs the setup steps in a fixed order and starts the
        // first cache read and network refresh.
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

        // The shared dimming mask passed to all three popups.
        dropdownMask = (RelativeLayout) findViewById(R.id.popu_id);
        dropdownMask.setOnClickListener(this);

        // 导航模块
        typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
        areaLayout = (RelativeLayout) findViewById(R.id.rl_area);
        sortLayout = (RelativeLayout) findViewById(R.id.rl_sort);

        // 导航标签
        typeText = (TextView) findViewById(R.id.tv_type);
        areaText = (TextView) findViewById(R.id.tv_area);
        modeText = (TextView) findViewById(R.id.tv_mode);

        titleText = (TextView) findViewById(R.id.tv_title);

        // 返回按钮
        backButton = (ImageButton) findViewById(R.id.btn_back);

        // 遮罩
        dimLayer = findViewById(R.id.area_layer);

        // 搜索框
        searchBar = (ViewGroup) findViewById(R.id.rl_search_bar);
        clearButton = (ImageButton) findViewById(R.id.btn_search_close);
        searchInput = (EditText) findViewById(R.id.et_search);
        cancelButton = (Button) findViewById(R.id.bt_search_cancel);
        leShopSearchButton = (ImageButton) findViewById(R.id.btn_searchLeShop);
        searchList = (ListView) findViewById(R.id.search_list);
        // The "clear all" footer goes in before setAdapter, which older ListView versions require
        // for footers.
        View clearAll = getLayoutInflater().inflate(R.layout.clear_search_view, null);
        clearAllView = (LinearLayout) clearAll.findViewById(R.id.btn_clear_all);
        // The footer sits after every history row, so row positions index historyItems directly.
        searchList.addFooterView(clearAll);

        // 搜索历史
        historyItems = new ArrayList<SearchItemEntity>();
        historyAdapter = new SearchAdapter(DeliveryShopListActivity.this, historyItems);
        searchList.setAdapter(historyAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a history entry copies its text into the input and runs the same submit
                // path as the search button.
                searchInput.setText(historyItems.get(position).getSearchName());
                submitSearch();
            }
        });
        clearAllView.setOnClickListener(this);

        // 监听遮罩事件
        dimLayer.setOnClickListener(this);
        // Returning false lets the click listener still fire, so a tap on the layer both takes
        // focus and closes the search bar.
        dimLayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dimLayer.requestFocus();
                return false;
            }
        });

        leShopSearchButton.setOnClickListener(this);
        findViewById(R.id.btn_allLeShopLocation).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text relabels the cancel button "搜索" (search), and empty text relabels
                // it "取消" (cancel). onClick compares against that exact label, so the two strings
                // must stay in step.
                if (s != null && s.length() > 0) {
                    cancelButton.setText("搜索");
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setText("取消");
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key hides the soft input and clicks the cancel button. That
                // submits when the button reads "搜索" (search), meaning the text is non-empty, and
                // otherwise closes the bar. Returning false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // search
                    DisplayUtils.hideSoftInput(DeliveryShopListActivity.this);
                    // do search
                    cancelButton.performClick();
                }

                return false;
            }
        });
        typeLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);

        // 返回按钮监听
        backButton.setOnClickListener(this);
        // The receiver restarts the list refresh whenever this action is broadcast while the
        // activity is alive.
        accountReceiver = new AccountSwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
        registerReceiver(accountReceiver, filter);
        // Both lists must exist before loadShopList or any handler message can touch them.
        deliveryShops = new ArrayList<>();
        pagedShops = new ArrayList<>();
        historyStore = new ActivityTracker(getApplicationContext());
        // The order matters. initRefresh creates the header's locationText, which refreshLocation
        // writes to, and it creates pullToRefreshList, which applyTypeFilter needs to start a
        // refresh. initMetrics supplies screenWidth before initPopups.
        initRefresh();
        initMetrics();
        initPopups();
        refreshLocation();
        updateTitle();
        // Now that pullToRefreshList exists, this setTypeFilter call switches to pull-from-start
        // and sets the list refreshing.
        applyTypeFilter();
        onDataReady();
        // Cleared before the cache read, so the cached rows are shown only if no network reply has
        // set this flag by the time the read completes.
        responseReceived = false;
        // 调用后台获取缓存
        loadShopList();
        // Puts the list into the refreshing state without the scroll animation, which in this
        // library calls the refresh listener for the current mode.
        pullToRefreshList.setRefreshing(false);
    }

    /**
     * 后台开启加载进程做缓存与返回数据操作
     */
    private void loadShopList() {
        // The task looks up the cached reply for the current query key and parses it; any failure
        // gives null. The result handler shows the rows only while the activity is still
        // reachable.
        TaskRunner.runAsync(null, new WeakActivityTask(DeliveryShopListActivity.this) {
            @Override
            public Object compute() throws Exception {
                return queryShops();
            }

            public List<DeliveryShopItemGsonEntity> queryShops() throws Exception {
                if (getActivity() != null) {
                    try {
                        // The key is the same query JSON that loadShopListRequest stores under, so
                        // a hit needs identical filters, city, coordinates and search text.
                        RequestInfo info = CacheManager.getInstance()
                                .loadTouristByKey(RequestType.DeliveryShopList_Ticket,
                                        ApiRequestBuilder.buildDeliveryShopQueryJson(searchEntity));
                        // The subtitle field holds the decoded "data" string saved from an earlier
                        // page-1 reply.
                        if (info != null && info.getSubtitle() != null) {
                            try {
                                return parseShops(info.getSubtitle());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Reached when there is no activity, no cache entry or a lookup error; showShops
                // then clears the list.
                return null;
            }
        }, new WeakActivityResult<List<DeliveryShopItemGsonEntity>>(DeliveryShopListActivity.this) {

            @Override
            public void onResult(List<DeliveryShopItemGsonEntity> result) {
                // Skipping the result once a network reply has arrived keeps a late cache read
                // from replacing fresh rows.
                if (getActivity() != null && !responseReceived) {
                    // 缓存数据显示
                    ((DeliveryShopListActivity) getActivity()).showShops(result);
                }
            }
        });
    }

    private void onDataReady() {
    }

    /**
     * The title comes from the first available of: the type's name, the search entity's display
     * title, then its search text.
     */
    private void updateTitle() {
        if (typeEntity != null) {
            CommonTool.setTextViewContent(titleText, typeEntity.getNameAsTitle());
        } else if (searchEntity != null) {
            if (!CommonStringUtils.isBlank(searchEntity.getDisplayTitle())) {
                CommonTool.setTextViewContent(titleText, searchEntity.getDisplayTitle());
            } else {
                CommonTool.setTextViewContent(titleText, searchEntity.getSearch());
            }
        }
    }

    /**
     * Repeats the intent's type filter now that the list exists, so a refresh starts, and shows
     * the type name on the tab.
     */
    private void applyTypeFilter() {
        if (typeEntity != null) {
            setTypeFilter(Long.valueOf(typeEntity.getClassId()));
            typeText.setText(typeEntity.getNameAsTitle());
        }
    }

    /**
     * Sets up the list: the pull listeners that drive paging, the adapter, the location header and
     * the empty-state view.
     */
    private void initRefresh() {
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lv_leShopList);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts at page 1 and sets both counters to 1 before requesting.
                hasMorePages = true;
                searchEntity.setTempPage(1);
                searchEntity.setCurrentPage(searchEntity.getTempPage());
                refreshShops();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMorePages) {
                    // Only tempPage moves ahead; currentPage advances in msgDataLoaded once the
                    // page arrives. For example, with currentPage 3 this requests page 4, and if
                    // page 4 is empty currentPage stays 3.
                    searchEntity.setTempPage(searchEntity.getCurrentPage() + 1);
                    refreshShops();
                } else {
                    MyToast.showToast(getApplicationContext(), "已经是最后一页了");
                    // With tempPage above 1, msgLoadMore only completes the refresh and repaints.
                    messageHandler.sendEmptyMessageDelayed(msgLoadMore, 20);
                }
            }
        });
        shopAdapter = new DeliveryShopAdapter();
        headerView = View.inflate(this, R.layout.head_le_shop_list, null);
        // The header disables itself until locateUser re-enables it, so repeated taps do not start
        // another location request while one is pending.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                UserCityCacher.getCityCacher().setUserWantLocation(true);
                locateUser();
            }
        });
        // These header views show the address and the spinning icon while locating.
        locationText = (TextView) headerView.findViewById(R.id.tv_location);
        updateIcon = (FlippingImageView) headerView.findViewById(R.id.iv_update);
        updateIcon.setRotateType(1, false);
        // Header added before setAdapter, like the search list's footer.
        pullToRefreshList.getRefreshableView().addHeaderView(headerView);
        pullToRefreshList.setAdapter(shopAdapter);
        // The empty view is attached to the list only in messageHandler, after a load finishes or
        // fails, so it never shows before the first result.
        emptyView = getLayoutInflater().inflate(R.layout.include_no_leshop, null);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty placeholder starts a new refresh.
                pullToRefreshList.setRefreshing(false);
            }
        });
    }

    /**
     * @category 初始化窗口大小
     */
    private void initMetrics() {
        // listHeight is three fifths of the screen height minus 148 dp. For example, with a 1920
        // px screen and dip2px(148) returning 444, it is (1920 - 444) * 3 / 5 = 885.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Converted to pixels so that the subtraction is in the same unit as heightPixels.
        int barHeight = ScreenUtil.dip2px(148);
        listHeight = (screenHeight - barHeight) * 3 / 5;
        popupHeight = listHeight;
    }

    /**
     * 初始化popup
     */
    private void initPopups() {
        // 创建下拉菜单
        typePopup = new DeliveryShopListTypePopupWindow(this, screenWidth,
                ScreenUtil.dip2px(280), typeText, dropdownMask, String.valueOf(searchEntity.getLeshopType()));
        // Each popup spans the screen width at a fixed dp height, updates its own tab label and
        // shares dropdownMask. The type popup also starts with the current type id.
        areaPopup = new CityPopupView(this, screenWidth, ScreenUtil.dip2px(255), areaText, dropdownMask);
        sortPopup = new LeShopSortPopupView(this, screenWidth, ScreenUtil.dip2px(255), modeText, dropdownMask);
        // All three popups attach to the same pop_root container.
        ViewGroup root = (ViewGroup) findViewById(R.id.pop_root);
        typePopup.attachTo(root);
        areaPopup.attachTo(root);
        sortPopup.attachTo(root);
    }

    /**
     * 更改location
     */
    private void refreshLocation() {
        // Copies the cached city id and LocationHelper's current address and coordinates into the
        // header and searchEntity. Every request path calls this first, so the query carries the
        // latest position.
        String cityId = UserCityCacher.getCityCacher().getCityId();
        searchEntity.setCityId(cityId);
        LocationHelper.getInstance();
        String address = LocationHelper.getAddress();
        // An empty or null address shows the "位置 : 未知" (location: unknown) label instead.
        if (!TextUtils.isEmpty(address)) {
            locationText.setText(address);
        } else {
            locationText.setText("位置 : 未知");
        }
        searchEntity.setLat(LocationHelper.getLatitude());
        searchEntity.setLng(LocationHelper.getLongitude());
    }

    /**
     * @category 关闭所有popup窗口
     */
    private void closeAllPopups() {
        // Uses dismiss rather than the dismissCompat the toggles use, and resets the arrow only
        // for each popup that was open.
        if (typePopup.isShowing()) {
            typePopup.dismiss();
            updateArrowIcon(typeLayout, false);
        }
        if (areaPopup.isShowing()) {
            areaPopup.dismiss();
            updateArrowIcon(areaLayout, false);
        }
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
            updateArrowIcon(sortLayout, false);
        }
    }

    /**
     * @param status 是否显示下拉图标
     * @category 更改icon状态
     */
    private void updateArrowIcon(RelativeLayout layout, boolean status) {
        // The layout must contain an iv_tip ImageView; the arrow is set as its background, not as
        // its image source.
        ImageView imgView = (ImageView) layout
                .findViewById(R.id.iv_tip);
        if (status) {
            imgView.setBackgroundResource(R.drawable.icon_les_drop_down_pressing);
        } else {
            imgView.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

    /**
     * 关闭和显示商家类型窗口
     */
    private void toggleTypePopup() {
        // Tapping the open popup's tab closes it. Otherwise any other open popup is closed first,
        // so at most one is ever showing.
        if (typePopup.isShowing()) {
            typePopup.dismiss();
            updateArrowIcon(typeLayout, false);
        } else {
            // The other popups are closed with dismissCompat, while closing the popup itself uses
            // dismiss.
            if (areaPopup.isShowing()) {
                areaPopup.dismissCompat();
                updateArrowIcon(areaLayout, false);
            }
            if (sortPopup.isShowing()) {
                sortPopup.dismissCompat();
                updateArrowIcon(sortLayout, false);
            }
            // The current type id is synced on every open, because setTypeFilter and
            // setTypeFilterWithTitle can change it while the popup is hidden.
            typePopup.setTypeId(String.valueOf(searchEntity.getLeshopType()));
            typePopup.showDropDown(typeLayout);
            updateArrowIcon(typeLayout, true);
            updateArrowIcon(areaLayout, false);
            updateArrowIcon(sortLayout, false);
        }
    }

    /**
     * @category 提交搜索
     */
    private void submitSearch() {
        // Saves the text to the query and to history, then starts a pull-from-start refresh, which
        // resets to page 1 through onPullDownToRefresh.
        searchEntity.setSearch(searchInput.getText().toString());
        saveSearchHistory(searchEntity);
        // Switching to pull-from-start makes setRefreshing call onPullDownToRefresh rather than
        // the pull-up handler.
        pullToRefreshList.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshList.setRefreshing(true);
        // This hides the bar but, unlike closeSearchBar, keeps the search text in searchEntity for
        // the request just started.
        hideSearchBar();
    }

    /**
     * @category 隐藏搜索条
     */
    private void hideSearchBar() {
        searchBar.setVisibility(View.INVISIBLE);
        // Clearing the input fires the text watcher, which relabels the button "取消" (cancel) and
        // hides the clear button.
        searchInput.setText("");
        DisplayUtils.hideSoftInput(this);
    }

    /**
     * @category 清空搜索文本
     */
    private void clearSearchText() {
        // Clears both the input and the stored search text, but starts no refresh.
        searchInput.setText("");
        if (searchEntity != null) {
            searchEntity.setSearch(null);
        }
    }

    // 关闭搜索
    private void closeSearchBar() {
        // Drops the search text from the query without starting a refresh, so the rows from the
        // last search stay until the next load.
        searchBar.setVisibility(View.INVISIBLE);
        searchInput.setText("");
        if (searchEntity != null) {
            searchEntity.setSearch(null);
        }
        DisplayUtils.hideSoftInput(this);
    }

    /**
     * Opens our search bar.
     */
    private void openSearchBar() {
        // query search history
        loadSearchHistory();
        // History loads in the background, so the list may appear after the bar is already
        // showing.
        searchBar.setVisibility(View.VISIBLE);
        // This is undone by the setText below whenever a previous search is present, since the
        // watcher then shows the clear button again.
        clearButton.setVisibility(View.GONE);
        searchInput.requestFocus();
        // Prefills the input with the active search, so reopening the bar shows what the list is
        // filtered by.
        searchInput.setText(searchEntity.getSearch());
        DisplayUtils.toggleSoftInput(getApplicationContext());
    }

    /**
     * Posts the query to the merchant-list service. The callback turns the reply into
     * messageHandler codes and caches successful page-1 results.
     */
    private void loadShopListRequest() {
        try {
            // 调用后台获取数据
            HttpClient.post(ServiceUrl.getExpressMerchantListUrl(),
                    ApiRequestBuilder.buildDeliveryShopSearchRequest(searchEntity),
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // The whole reply object is parsed here, and only its "data" field
                                // is examined below.
                                JSONObject j = new JSONObject(response);

                                // Only a String "data" field is decoded. Any other shape, or a
                                // null decode, goes to msgLoadMore, which just ends the refresh. A
                                // reply without a "data" key throws JSONException, which is
                                // logged and reported as a failed load.
                                if (j.get("data") instanceof String) {
                                    // The string is produced from the full reply object by
                                    // JSONReadUtils; a null result is treated as "no data".
                                    String dataStr = JSONReadUtils.JsonEnncryptToString(j);

                                    // Set on any reply with a String "data" field, even when it
                                    // decodes to null, so a later cache read cannot overwrite the
                                    // list.
                                    responseReceived = true;
                                    if (dataStr == null) {
                                        messageHandler.sendEmptyMessage(msgLoadMore);
                                    } else {
                                        // 解析json数据
                                        pagedShops = parseShops(dataStr);
                                        // msgDataLoaded is sent even when parsing gave null, and
                                        // the handler then keeps the current rows.
                                        messageHandler.sendEmptyMessage(msgDataLoaded);
                                        // A null or empty page is never cached, so a cached entry
                                        // always holds at least one shop.
                                        if (pagedShops != null && pagedShops.size() > 0) {
                                            // Only results of a page-1 request (tempPage 1) are
                                            // cached. They are stored under the query JSON of
                                            // searchEntity, the same key loadShopList reads, so a
                                            // cache hit needs identical filters, city and search
                                            // text. The url field holds the save date.
                                            if (searchEntity.getTempPage() == 1) {
                                                // ticket==>缓存唯一索引
                                                RequestInfo info = new RequestInfo();
                                                info.setType(RequestType.DeliveryShopList_Ticket);
                                                info.setTitle(ApiRequestBuilder.buildDeliveryShopQueryJson(searchEntity));
                                                info.setSubtitle(dataStr);
                                                info.setUrl("" + (DateUtil.getCurrentDate()));
                                                CacheManager.getInstance().saveTouristByKey(info);
                                            }
                                        }
                                    }
                                } else {
                                    // A non-String "data" field only ends the refresh.
                                    messageHandler.sendEmptyMessage(msgLoadMore);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse error the user sees the "加载失败" (load failed) toast
                                // through the failure path.
                                messageHandler.sendEmptyMessage(msgLoadFailed);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {

                            // Transport or server failures use the same failed-load path as JSON
                            // errors.
                            messageHandler.sendEmptyMessage(msgLoadFailed);
                        }
                    }
            );
        } catch (Exception e) {
            // Exceptions while building or posting the request are only printed; no handler
            // message is sent for them.
            e.printStackTrace();
        }
    }

    /**
     * 刷新最新的外卖商家列表
     */
    public void refreshShops() {

        // Loads one page into the list, refreshing the location first when the network is
        // available.
        boolean isOpen = TelephoneUtil.isNetworkAvailable(getApplicationContext());
        if (!isOpen) {
            MyToast.showToast(getApplicationContext(), "网络未连接");
            // With no network, the delayed failure message ends the refresh indicator and shows
            // the failed-load toast.
            messageHandler.sendEmptyMessageDelayed(msgLoadFailed, 20);
        } else {

            // 先更新位置信息再请求数据
            LocationHelper.getInstance().requestLocation(5 * 60 * 1000, 0, new LocationHelper.LocationListener() {

                @Override
                public void onLocateFailed(LocationInfo location) {
                    // Both outcomes run the same two steps, so a failed location fix still
                    // searches with whatever position LocationHelper holds.
                    refreshLocation();
                    loadShopListRequest();
                }

                @Override
                public void onLocated(LocationInfo location) {
                    refreshLocation();
                    loadShopListRequest();
                }
            });
        }

    }

    /**
     * Like the other filter setters, this resets currentPage and starts a pull-from-start refresh;
     * the pull-down handler then sets tempPage to 1. The null check covers calls made before
     * initRefresh.
     */
    public void setSortMode(int mode) {
        searchEntity.setCurrentPage(1);
        searchEntity.setSortMode(mode);
        if (pullToRefreshList != null) {
            pullToRefreshList.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshList.setRefreshing(true);
        }
    }

    /**
     * 设置商家搜索类型
     *
     * @param typeFilter 商家的搜索id
     */
    public void setTypeFilter(long typeFilter) {
        // When called from readIntent the list does not exist yet, so only the query changes.
        searchEntity.setLeshopType(typeFilter);
        searchEntity.setCurrentPage(1);
        if (pullToRefreshList != null) {
            pullToRefreshList.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshList.setRefreshing(true);
        }
    }

    /**
     * 设置商家搜索分类及标题，commodityType这里使用的是classId
     */
    public void setTypeFilterWithTitle(long commodityType, String title) {
        // Also syncs the type popup's selection and writes the title into both the tab and the
        // header title.
        searchEntity.setLeshopType(commodityType);
        searchEntity.setCurrentPage(1);
        // typePopup is null if this runs before initPopups.
        if (typePopup != null) {
            typePopup.setTypeId(String.valueOf(commodityType));
        }
        CommonTool.setTextViewContent(typeText, title);
        CommonTool.setTextViewContent(titleText, title);
        if (pullToRefreshList != null) {
            pullToRefreshList.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshList.setRefreshing(true);
        }
    }

    /**
     * Blank titles are ignored, so the current title stays.
     */
    public void setTitle(String title) {
        if (!CommonStringUtils.isBlank(title)) {
            titleText.setText(title);
        }
    }

    /**
     * Changing city or region also restarts at page 1 with a pull-from-start refresh.
     */
    public void setCityAndRegion(String cityId, String regionId) {
        searchEntity.setCurrentPage(1);
        searchEntity.setCityId(cityId);
        searchEntity.setRegionId(regionId);
        if (pullToRefreshList != null) {
            pullToRefreshList.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshList.setRefreshing(true);
        }
    }

    // 属性：公用
    private final int msgLocated = 1;
    /**
     * The message codes run from 1 to 5, each one more than msgLocated.
     */
    private final int msgLocateFailed = msgLocated + 1;
    private final int msgDataLoaded = msgLocated + 2;
    private final int msgLoadMore = msgLocated + 3;
    private final int msgLoadFailed = msgLocated + 4;

    /**
     * 消息传递队列管理
     */
    private Handler messageHandler = new Handler() {

        // Runs on the handler's looper and applies load and location outcomes to the views and
        // paging state.
        @Override
        public void handleMessage(Message msg) {
            // The switch can use these fields as case labels only because they are final ints with
            // constant initializers.
            switch (msg.what) {
                // A successful fix updates the header text and query coordinates but does not
                // reload the list.
                case msgLocated:
                    updateIcon.clearRotateAnimation();
                    refreshLocation();
                    onDataReady();
                    if (pullToRefreshList != null) {
                    }
                    break;
                // A failed fix ends any running refresh and shows the unknown-location label.
                case msgLocateFailed:
                    pullToRefreshList.onRefreshComplete();
                    updateIcon.clearRotateAnimation();
                    locationText.setText("位置 : 未知");
                    break;
                case msgDataLoaded:
                    // For example, with currentPage 2 a pull-up sets tempPage 3. If 10 shops
                    // arrive, nothing is cleared, currentPage becomes 3 and the 10 rows are
                    // appended. If none arrive, hasMorePages becomes false, a toast shows and
                    // currentPage stays 2.
                    pullToRefreshList.onRefreshComplete();
                    pullToRefreshList.setEmptyView(emptyView);
                    // A page-1 result replaces the old rows only when parsing succeeded; a null
                    // page 1 keeps them.
                    if (searchEntity.getTempPage() == 1 && pagedShops != null) {
                        deliveryShops.clear();
                    }
                    // Only an empty or null later page ends paging; an empty page 1 still sets
                    // currentPage to 1.
                    if (searchEntity.getTempPage() > 1 && (pagedShops == null || pagedShops.size() == 0)) {
                        hasMorePages = false;
                        MyToast.showToast(getApplicationContext(), "已经是最后一页了");
                    } else {
                        searchEntity.setCurrentPage(searchEntity.getTempPage());
                    }
                    if (pagedShops != null) {
                        deliveryShops.addAll(pagedShops);
                        // Emptied after copying, so the same rows are never appended twice.
                        pagedShops.clear();
                    }
                    Log.d("httpParams", "乐商列表页->乐商个数：" + (deliveryShops != null ? deliveryShops.size() : 0));
                    // The adapter gets deliveryShops itself, so later in-place changes show after
                    // notifyDataSetChanged.
                    shopAdapter.setItems(deliveryShops);
                    shopAdapter.notifyDataSetChanged();
                    break;
                case msgLoadMore:
                    // On page 1 the adapter is switched to pagedShops, which the previous load
                    // left empty or null. Later pages leave the current rows in place.
                    if (searchEntity.getTempPage() == 1) {
                        shopAdapter.setItems(pagedShops);
                    }
                    pullToRefreshList.onRefreshComplete();
                    pullToRefreshList.setEmptyView(emptyView);
                    shopAdapter.notifyDataSetChanged();
                    break;
                // Failures keep the existing rows and only end the refresh and show a toast.
                case msgLoadFailed:
                    pullToRefreshList.setEmptyView(emptyView);
                    pullToRefreshList.onRefreshComplete();
                    shopAdapter.notifyDataSetChanged();
                    MyToast.showToast(getApplicationContext(), "加载失败");
                    break;
                default:
                    break;
            }
            // Passes the message on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    };

    /**
     * Replaces every row with the cached shops; a null list leaves the list empty.
     */
    protected void showShops(List<DeliveryShopItemGsonEntity> shops) {
        // 选显清空数据
        deliveryShops.clear();
        // Null arrives when the cache had no entry or could not be parsed.
        if (shops != null) {
            deliveryShops.addAll(shops);
        }
        // Re-binds the adapter to deliveryShops in case msgLoadMore had pointed it at pagedShops.
        shopAdapter.setItems(deliveryShops);
        shopAdapter.notifyDataSetChanged();
    }

    /**
     * 更新位置信息
     */
    public void locateUser() {
        // Starts the header's spinning icon and a location request. Success posts msgLocated after
        // 2000 ms; failure posts msgLocateFailed at once.
        boolean isOpen = TelephoneUtil.isNetworkAvailable(getApplicationContext());
        if (isOpen) {
            updateIcon.setRotateAnimation();
            locationText.setText("位置 : 正在定位...");
            // 通过监听得到的位置信息更当前页面显示的
            LocationHelper.getInstance().requestLocation(new LocationHelper.LocationListener() {
                @Override
                public void onLocated(LocationInfo location) {
                    if (location != null) {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = msgLocated;
                        msg.obj = location.getLocation();
                        // Delayed by 2000 ms, so the icon keeps spinning for at least two seconds
                        // after a fix.
                        messageHandler.sendMessageDelayed(msg, 2000);
                        headerView.setEnabled(true);
                    }
                }

                @Override
                public void onLocateFailed(LocationInfo location) {
                    // The header is re-enabled before the failure message is handled.
                    headerView.setEnabled(true);
                    messageHandler.sendEmptyMessage(msgLocateFailed);
                }
            });
        } else {
            // Without a network no request is made, so the header is re-enabled right away.
            headerView.setEnabled(true);
            locationText.setText("位置 : 未知");
            MyToast.showToast(getApplicationContext(), "网络未连接");
        }

    }

    /**
     * @category 保存搜索历史
     */
    private void saveSearchHistory(DeliveryShopSearchEntity entity) {
        // Saves the entry under the current user's uid and the "Delivery" category, the same pair
        // that the history query and clear-all use.
        SearchItemEntity item = new SearchItemEntity();
        item.setSearchName(entity.getSearch());
        item.setTime(System.currentTimeMillis());
        SearchHistoryDb.saveSearch(item, UserInfoManager.getUserInfo().uid, "Delivery");
    }

    /**
     * @param jsonString
     * @return 返回商家列表
     * @category 解析商家列表
     */
    private List<DeliveryShopItemGsonEntity> parseShops(String jsonString) {
        // Returns the seller list from a JSON string, or null when the string is blank, Gson
        // throws or the decoded object is null.
        try {
            if (!CommonStringUtils.isBlank(jsonString)) {
                // The JSON must match DeliveryShopItemCollectionGsonEntity; getSellerList may
                // itself return null.
                DeliveryShopItemCollectionGsonEntity entity = MyGsonUitl.fromJson(jsonString, DeliveryShopItemCollectionGsonEntity.class);
                if (entity != null) {
                    return entity.getSellerList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the user's "Delivery" search history off the UI thread, and onPostExecute refills the
     * history list on it.
     */
    public class SearchHistoryTask extends AsyncTask<Integer, Void, ArrayList<SearchItemEntity>> {

        @Override
        protected ArrayList<SearchItemEntity> doInBackground(
                Integer... params) {
            return queryHistory(params);
        }

        protected ArrayList<SearchItemEntity> queryHistory(
                Integer[] params) {
            // Reads the same uid and category pair that saveSearchHistory writes and clear-all
            // deletes.
            return SearchHistoryDb.getSearchHistory(UserInfoManager.getUserInfo().uid, "Delivery");
        }

        protected void showHistory(
                ArrayList<SearchItemEntity> result) {
            // Refills the existing list in place, because historyAdapter holds this same list.
            historyItems.clear();
            historyItems.addAll(result);
            historyAdapter.notifyDataSetChanged();
            // With no history the whole list hides, and with it the "clear all" footer.
            if (historyItems != null && historyItems.size() > 0) {
                searchList.setVisibility(View.VISIBLE);
            } else {
                searchList.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(
                ArrayList<SearchItemEntity> result) {
            // onPostExecute runs on the UI thread, so touching the views here is allowed.
            showHistory(result);
        }

    }

    /**
     * @category 查询历史
     */
    public void loadSearchHistory() {
        // For a logged-out user nothing is queried, and the list keeps its previous contents and
        // visibility.
        if (LoginUtil.hasLogin()) {
            new SearchHistoryTask().execute();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Every click target registered in bindViews and initRefresh is dispatched here by view
        // id.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.popu_id:
                // Tapping the dim mask behind the dropdowns closes every open popup.
                closeAllPopups();
                break;
            case R.id.btn_searchLeShop:
                openSearchBar();
                break;
            case R.id.rl_type: // 类型列表
                toggleTypePopup();
                break;
            case R.id.rl_area: // 区域列表
                toggleAreaPopup();
                break;
            case R.id.rl_sort: // 排序列表窗口
                toggleSortPopup();
                break;
            case R.id.btn_allLeShopLocation: // 全部商家位置
                // Opens the map screen with all rows loaded so far.
                Intent intent = new Intent(this, LeShopAllMapActivity.class);
                // The cast holds because deliveryShops is always the ArrayList created in
                // bindViews.
                intent.putExtra("list_allLeShop", (Serializable) deliveryShops);
                startActivity(intent);
                break;
            case R.id.btn_clear_all:    // 清除历史
                // Deletes the stored history for this user and category, then empties and hides
                // the list.
                SearchHistoryDb.deleteTable(UserInfoManager.getUserInfo().uid, "Delivery");
                historyItems.clear();
                historyAdapter.notifyDataSetChanged();
                searchList.setVisibility(View.GONE);
                break;
            case R.id.bt_search_cancel: // 取消搜索关闭窗口
                // The label set by the text watcher decides the action: "取消" (cancel) closes the
                // bar and anything else submits.
                if ("取消".equals(cancelButton.getText())) {
                    closeSearchBar();
                } else {
                    submitSearch();
                }
                break;
            case R.id.btn_search_close: // 清空搜索
                clearSearchText();
                break;
            case R.id.area_layer: // 关闭窗口
                // Tapping the layer behind the search bar closes it the same way as the cancel
                // button.
                closeSearchBar();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews looks up views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_shop_list);
        // 接受传值过来的参数
        readIntent();
        // readIntent must come first, because bindViews reads searchEntity and typeEntity to set
        // up the popups, title and query.
        bindViews();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered, so the call is wrapped
        // and only logged.
        try {
            // The receiver is null if onCreate did not reach bindViews.
            if (accountReceiver != null) {
                unregisterReceiver(accountReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * On the account-switch broadcast it restarts the list refresh in the current mode, without
     * the scroll animation.
     */
    class AccountSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // pullToRefreshList exists because the receiver is registered only after initRefresh.
            pullToRefreshList.setRefreshing(false);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 退出事件在此设置
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back first closes any open dropdowns, then the search bar, and only otherwise falls
            // through to the default handling.
            if (typePopup.isShowing()
                    || areaPopup.isShowing()
                    || sortPopup.isShowing()) {
                closeAllPopups();
                return true;
            }
            // Consuming the key here keeps the activity open when back only needs to close the
            // search bar.
            if (searchBar.getVisibility() == View.VISIBLE) {
                closeSearchBar();
                return true;
            }
        }
        // Repeated back events and other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        // Reports the pause to the StatService analytics library after the base class runs.
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * @return void 返回类型
     * @Title: toggleSortPopup 显示或隐藏窗口
     */
    private void toggleSortPopup() {
        // Works like toggleTypePopup, but with no selection to sync before showing.
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
            updateArrowIcon(sortLayout, false);
        } else {
            if (typePopup.isShowing()) {
                typePopup.dismissCompat();
                updateArrowIcon(typeLayout, false);
            }
            if (areaPopup.isShowing()) {
                areaPopup.dismissCompat();
                updateArrowIcon(areaLayout, false);
            }

            // All three arrows are set explicitly after showing, so only the sort tab looks
            // pressed.
            sortPopup.showDropDown(sortLayout);
            updateArrowIcon(typeLayout, false);
            updateArrowIcon(areaLayout, false);
            updateArrowIcon(sortLayout, true);

        }
    }

    /**
     * @return void 返回类型
     * @Title: toggleAreaPopup 显示或隐藏区域窗口
     */
    private void toggleAreaPopup() {
        // Works like toggleTypePopup without syncing a selection; the area popup updates areaText
        // itself.
        if (areaPopup.isShowing()) {
            areaPopup.dismiss();
            updateArrowIcon(areaLayout, false);
        } else {
            if (typePopup.isShowing()) {
                typePopup.dismissCompat();
                updateArrowIcon(typeLayout, false);
            }
            if (sortPopup.isShowing()) {
                sortPopup.dismissCompat();
                updateArrowIcon(sortLayout, false);
            }

            // Shown below its own tab, and the area arrow is the only one left pressed.
            areaPopup.showDropDown(areaLayout);
            updateArrowIcon(typeLayout, false);
            updateArrowIcon(areaLayout, true);
            updateArrowIcon(sortLayout, false);

        }
    }
}
