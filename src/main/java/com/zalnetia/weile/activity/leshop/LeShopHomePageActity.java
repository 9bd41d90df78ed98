/*
 * Runs the shop home screen: a header with an ad banner, a category grid and one recommended shop,
 * above a pull-to-refresh list of recommended shops loaded five per page, plus a search bar
 * overlay and a city picker. A refresh fires two independent requests, one for types and one for
 * shops. Each callback records its outcome in pageState, and pageState decides whether
 * loadDataView closes with success, closes with failure, or a toast appears instead. The callbacks
 * then hand data to onTypesLoaded or onShopsLoaded, which fill the adapters. onCreate must set the
 * layout before initViews, which resolves the views first and then starts the first load;
 * onDestroy nulls the adapters so late callbacks return early.
 */
package com.zalnetia.weile.activity.leshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.BaseNomarlActivity;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.PinnedSectionListActivity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.adapter.leshop.LeShopItemAdapter;
import com.zalnetia.weile.adapter.leshop.LeShopTypeAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.asyncload.DataLoader;
import com.zalnetia.weile.asyncload.WeakActivityCallback;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopHomeAdGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.popupwindow.LeShopCityList;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.DisplayUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;
import com.zalnetia.weile.view.MyAutoView;
import com.zalnetia.weile.view.leshop.LeShopItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * 功能：乐店首页
 */
public class LeShopHomePageActity extends BaseNomarlActivity implements View.OnClickListener {

    //全局数据
    private List<LeShopEntity> leshopEntities;

    private RelativeLayout titleLayout;
    private RelativeLayout cityLayout;
    private int cityId;
    private double latitude = -1000;
    private double longitude = -1000;

    private String selectedCityId;

    private TextView cityTextView;
    // 城市弹出菜单
    private LeShopCityList cityListPopup;
    private RelativeLayout popupLayout;

    /**
     * 宽度
     */
    private int screenWidth;
    /**
     * 内容区域的高度
     */
    private int contentHeight;

    //广告条
    private MyAutoView adView;
    private ImageButton closeAdButton;
    //分类乐店
    private GridView typeGridView;

    //推荐乐店
    private PullToRefreshListView refreshListView;

    /**
     * Pages are 1-based, and both paging fields start here so the first pull-up asks for page 2.
     */
    private static final int FIRST_PAGE = 1;
    /**
     * Tracker keys in pageState, one for each of the two home requests, so each request's outcome
     * is recorded separately.
     */
    private static final String ERROR_KEY_TYPE = "error_leshop_home_type";
    private static final String ERROR_KEY_SHOPS = "error_leshop_home_shops";
    /**
     * Pages are numbered from 1. loadedPage is the last page applied to the adapter, and
     * currentPage is the page most recently requested, or the page of the response being handled.
     */
    private int loadedPage = FIRST_PAGE;
    private int currentPage = FIRST_PAGE;

    //数据适配器
    private LeShopTypeAdapter typeAdapter;
    private LeShopItemAdapter shopAdapter;

    //广告部分
    private View adLayout;
    //头部总布局对象
    private View headerView;
    private View shopsTopLayout;
    private View shopsBlankLayout;
    //推荐乐店
    private View recommendLayout;
    private LeShopItemView recommendShopView;

    //搜索模块
    private View areaLayer;
    private EditText searchEditText;
    private ImageButton clearSearchButton;
    private ImageButton searchButton;
    private Button cancelSearchButton;
    private ViewGroup searchBar;

    private ActivityTracker dataCache;

    /**
     * 当界面回退并且 该标志为true的时候将自动刷新
     */
    public static boolean refreshOnResume = false;

    private LinearLayout innerLayout;
    /**
     * Created in initViews before the first request and shared by both request callbacks. It holds
     * the latest first-page data and the per-key success or failure flags that decide how loading
     * ends.
     */
    private LeShopDataCache pageState;

    /**
     * 列表项的点击事件
     */
    private android.widget.AdapterView.OnItemClickListener typeClickListener = new android
            .widget.AdapterView.OnItemClickListener() {
        // The event name uses a 1-based index, so the first grid cell reports LeshopHome_menu_1. A
        // null item is ignored; the appended "more" cell opens the full type list, and any other
        // cell opens the shop list for that type.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            StatsManager.setEvent(EventName.valueOf("LeshopHome_menu_" + (index + 1)));
            LeShopTypeGsonEntity entity = (LeShopTypeGsonEntity) typeAdapter.getItem(index);
            if (entity != null) {
                if (entity.isMoreType()) {
                    PageTool.gotoDisplayAllTypes(LeShopHomePageActity.this);
                } else {
                    PageTool.gotoLeShopListPage(LeShopHomePageActity.this, entity);
                }
            }
        }
    };

    /**
     * 处理广告条碎片点击
     *
     * @param entity 广告对象
     */
    private void handleAdClick(LeShopHomeAdGsonEntity entity) {
        PageTool.onActivityClick(this, entity);
    }

    /**
     * 显示推荐乐店
     * @param entity 乐店对象
     */
    private void showRecommendShop(LeShopItemGsonEntity entity) {
        // A null shop hides the whole recommendation block rather than leaving an empty card.
        if (entity != null) {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendShopView.bindShopView(entity);
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 添加自定义的【更多】数据项
     *
     * @param types
     */
    private void addMoreTypeItem(List<LeShopTypeGsonEntity> types) {
        // Appends in place to the caller's list. onTypesLoaded has already capped the real types
        // at 7, so the grid shows at most 8 cells with this one last.
        LeShopTypeGsonEntity lstg = new LeShopTypeGsonEntity();
        lstg.setClassId("-88888888");
        lstg.setName("更多");
        types.add(lstg);
    }

    //通知刷新请求到来
    private void refreshHomeData(boolean isPullUp) {
        // The full-screen loading view appears only for a non-pull-up refresh while pageState
        // reports incomplete data. A pull-down over loaded content keeps the list visible. Types
        // are reloaded on every call.
        if (!isPullUp && pageState.isIncomplete()) {
            loadDataView.show();
        }
        loadTypes();
        loadRecommendShops(isPullUp);
    }

    //加载推荐商户
    private void loadRecommendShops(boolean isPullUp) {
        // A pull-down or the initial load restarts at page 1. A pull-up asks for one past the last
        // applied page, so loadedPage 3 requests page 4. loadedPage advances only in
        // onShopsLoaded, so after a failed page 4 the next pull-up retries 4.
        if (!isPullUp) {
            currentPage = FIRST_PAGE;
        } else {
            currentPage = loadedPage + 1;
        }
        // Captured so this request's callbacks and getParams keep their own page number even if a
        // newer request has since changed currentPage.
        final int page = currentPage;

        // The cache key carries the page number, so each page is cached under its own key, such as
        // the recommend key plus "_2".
        DataLoader<LeShopItemCollectionGsonEntity> requester = new DataLoader<LeShopItemCollectionGsonEntity>(
                LeShopItemCollectionGsonEntity.class, RequestType.LeShopHome_RECOMMEND + "_" + currentPage
        );

        requester.load(new WeakActivityCallback<LeShopItemCollectionGsonEntity>(this) {
            @Override
            public void onError(int errorCode, String reason) {
                // Returns when the activity is gone or onDestroy has already nulled the adapter.
                if (getActivity() == null || shopAdapter == null) {
                    return;
                }
                // The callbacks use the page this request was built with and set currentPage to it
                // before delegating. Only a first-page failure updates the shared
                // tracker that drives loadDataView; later pages report through onShopsLoadError
                // alone.
                if (page == FIRST_PAGE) {
                    pageState.setTrackerFlag(ERROR_KEY_SHOPS, false);
                    if (pageState.isFlagDone(ERROR_KEY_SHOPS)) {
                        if (pageState.isComplete()) {
                            pageState.clearTracker();
                            Toast.makeText(getApplicationContext(), getString(R.string.data_load_error), Toast.LENGTH_LONG).show();
                        } else {
                            pageState.clearTracker();
                            loadDataView.closed(LoadResponse.Fail);
                        }
                    }
                }

                // Restored to this request's page because onShopsLoadError reads currentPage to
                // decide whether to toast.
                currentPage = page;
                ((LeShopHomePageActity) getActivity()).onShopsLoadError(errorCode, reason);
            }

            @Override
            public void onResult(LeShopItemCollectionGsonEntity result, boolean fromCache) {
                if (getActivity() == null || shopAdapter == null) {
                    return;
                }
                // Only page 1 feeds pageState and the loading view. Loading closes with success
                // once pageState is complete, which can depend on the type request too.
                if (page == FIRST_PAGE) {
                    pageState.setItemCollection(result, true);
                    pageState.setTrackerFlag(ERROR_KEY_SHOPS, true);
                    if (pageState.isComplete()) {
                        loadDataView.closed(LoadResponse.Success);
                    }
                }

                currentPage = page;
                // A null result still updates pageState for page 1, but nothing is applied to the
                // list.
                if (result != null) {
                    ((LeShopHomePageActity) getActivity()).onShopsLoaded(result, fromCache);
                }
            }

            @Override
            public void onCacheSaved(String url) {
                // NO-OP
            }

            @Override
            public Map<String, String> getParams() {
                // Requests page `page` with a page size of 5, which matches the full-page check in
                // onShopsLoaded. If building the JSON throws, the stack trace is printed and the
                // map is returned without either entry.
                Map<String, String> params = new HashMap<String, String>();
                try {
                    String paramsString = ApiRequestBuilder.buildShopSearchRequest(
                            1,
                            UserCityCacher.getCityCacher().getCityId(),
                            null,
                            0L,
                            0,
                            1,
                            LocationHelper.getLatitude(),
                            LocationHelper.getLongitude(),
                            page,
                            5
                    );

                    params.put("url", ServiceUrl.getMerchantListUrl());
                    params.put("params", paramsString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        }, RequestType.LeShopHome_RECOMMEND);
    }

    /**
     * 页面控件初始化
     */
    private void initViews() {

        // Must run first, because every step below uses fields it assigns.
        findViews();

        //控件位置计算
        initScreenSize();

        // Created before initShopData at the end of this method triggers the first requests that
        // write to it.
        pageState = new LeShopDataCache();

        loadDataView = (LoadDataView) findViewById(R.id.loadDataView_shop_home);
        loadDataView.setLoadSucessView(refreshListView);
        // Tapping the loading view retries both requests from page 1.
        loadDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataView.show();
                refreshHomeData(false);
            }
        });

        // Focus starts on the title bar rather than on the search field.
        titleLayout.setFocusable(true);
        titleLayout.setFocusableInTouchMode(true);
        titleLayout.requestFocus();
        cityLayout.setOnClickListener(this);
        closeAdButton.setOnClickListener(this);
        // The city popup spans the screen width and is 275dp tall.
        cityListPopup = new LeShopCityList(this, screenWidth, ScreenUtil.dip2px(275),
                popupLayout, cityTextView);
        areaLayer.setOnClickListener(this);
        // The touch listener only moves focus and returns false, so the click listener still runs
        // and hides the search bar.
        areaLayer.setOnTouchListener(new AreaLayerClick());
        searchButton.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        cancelSearchButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button label doubles as the search mode. Any text shows "搜索", and empty text
                // shows "取消" and hides the clear button. onClick compares this label to choose
                // between searching and closing.
                if (s != null && s.length() > 0) {
                    cancelSearchButton.setText("搜索");
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    cancelSearchButton.setText("取消");
                    clearSearchButton.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key clicks the same button, so it searches when there is
                // text and only closes the bar when the field is empty. Returning false leaves the
                // event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DisplayUtils.hideSoftInput(LeShopHomePageActity.this);
                    cancelSearchButton.performClick();
                }
                return false;
            }
        });

        //动态计算广告条高度
        int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps the banner at a 640:90 ratio of screen width. For example, 1080 px wide gives
        // 151.875, which the cast truncates to 151 px.
        float adHeight = 90f * width / 640f;
        adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) adHeight));
        adView.setOnImageClickListener(new MyAutoView.OnImageViewClickListener() {

            @Override
            public void OnItemClickListener(int index) {
                // The ad list is stored as this view's tag by onTypesLoaded. The size check guards
                // an index beyond the current list.
                List<LeShopHomeAdGsonEntity> ads = (List<LeShopHomeAdGsonEntity>) adView.getTag();
                if (ads != null && ads.size() > index) {
                    LeShopHomeAdGsonEntity ad = ads.get(index);
                    if (ad != null) {
                        handleAdClick(ad);
                    }
                }
            }
        });
        adView.hideIndicatorView();

        typeAdapter = new LeShopTypeAdapter();
        typeGridView.setAdapter(typeAdapter);
        typeAdapter.setItemClickListener(typeClickListener);




        // The header is added before the adapter is set, the order older ListView versions require
        // for addHeaderView.
        shopAdapter = new LeShopItemAdapter();
        refreshListView.getRefreshableView().addHeaderView(headerView);
        refreshListView.setAdapter(shopAdapter);
        // Pulling down reloads types and page 1; pulling up loads only the next page of shops.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                refreshHomeData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadRecommendShops(true);
            }
        });
        //初始化数据
        initShopData();
    }

    /**
     * 刷新城市名称界面展示
     */
    private void refreshCityName() {
        // Reloads the city from preferences. If either the id or the name is blank, it returns and
        // keeps the text already shown.
        UserCityCacher.getCityCacher().initFromSp(this.getApplicationContext());
        String cityId = UserCityCacher.getCityCacher().getCityId();
        String cityName = UserCityCacher.getCityCacher().getCityName();

        if (CommonStringUtils.isBlank(cityId) || CommonStringUtils.isBlank(cityName)) {
            return;
        }
        CommonTool.setTextViewContent(cityTextView, cityName);
        cityListPopup.setCurrentCity(cityName);
    }

    /**
     * 初始化内容区域布局的大小
     */
    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        screenWidth = dm.widthPixels;
        // Takes three fifths of the height left after 148dp. For example, a 1920 px screen at
        // density 3 gives (1920 − 444) × 3 / 5 = 885 after integer division.
        contentHeight = (dm.heightPixels - ScreenUtil.dip2px(148)) * 3 / 5;
    }


    private void initShopData() {

        // Ends by starting the first load, so pageState and the adapters must already exist.
        leshopEntities = new ArrayList<LeShopEntity>();
        dataCache = new ActivityTracker(getApplicationContext());
        loadInitialData();
    }

    /**
     * 加载初始化的数据
     */
    private void loadInitialData() {
        refreshHomeData(false);
    }


    /**
     * Unpaged request; its cache entry is selected by the type request kind alone.
     */
    private void loadTypes() {
        DataLoader<LeShopTypeCollectionGsonEntity> requester = new DataLoader<LeShopTypeCollectionGsonEntity>(LeShopTypeCollectionGsonEntity.class);


        requester.load(new WeakActivityCallback<LeShopTypeCollectionGsonEntity>(this) {
            @Override
            public void onError(int errorCode, String reason) {
                // Mirrors the page-1 shop failure path. The flag is marked failed, and once
                // pageState reports it done, a toast appears if data is complete; otherwise
                // loadDataView closes with failure. The tracker is cleared either way.
                pageState.setTrackerFlag(ERROR_KEY_TYPE, false);
                if (pageState.isFlagDone(ERROR_KEY_TYPE)) {
                    if (pageState.isComplete()) {
                        pageState.clearTracker();
                        Toast.makeText(getApplicationContext(), getString(R.string.data_load_error), Toast.LENGTH_LONG).show();
                    } else {
                        pageState.clearTracker();
                        loadDataView.closed(LoadResponse.Fail);
                    }
                }
            }

            @Override
            public void onResult(LeShopTypeCollectionGsonEntity result, boolean fromCache) {
                if (getActivity() == null || typeAdapter == null) {
                    return;
                }
                // Stored before the flag is set, so a later isComplete check sees the types.
                pageState.setTypeCollection(result, fromCache);
                pageState.setTrackerFlag(ERROR_KEY_TYPE, true);
                if (pageState.isComplete()) {
                    loadDataView.closed(LoadResponse.Success);
                }
                if (result != null) {
                    ((LeShopHomePageActity) getActivity()).onTypesLoaded(result, fromCache);
                }
            }

            @Override
            public void onCacheSaved(String url) {
                // NO-OP
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    params.put("url", ServiceUrl.getMerchantIndexCategoryUrl());
                    params.put("params", ApiRequestBuilder.buildCityShowDomainRequest());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        }, RequestType.LeShopHome_TYPE);
    }


    /**
     * 获得页面控件
     */
    private void findViews() {

        // 头部布局
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_le_shop_home_page_header, null);
        recommendLayout = headerView.findViewById(R.id.layout_recommend_shops);
        recommendShopView = (LeShopItemView) recommendLayout.findViewById(R.id.shop_recommend);
        adLayout = headerView.findViewById(R.id.layout_ad);
        adView = (MyAutoView) headerView.findViewById(R.id.homePage_autoView);
        closeAdButton = (ImageButton) headerView.findViewById(R.id.btn_homepage_ad_close);
        typeGridView = (GridView) headerView.findViewById(R.id.gridview_leshop_home_type);
        shopsTopLayout = headerView.findViewById(R.id.header_layout_shops_top);
        shopsBlankLayout = headerView.findViewById(R.id.header_layout_shops_blank);
        Button enterShops = (Button) shopsBlankLayout.findViewById(R.id.btn_no_shops);
        enterShops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageTool.gotoEnterShop(LeShopHomePageActity.this);
            }
        });

        // 隐藏区域
        areaLayer = findViewById(R.id.area_layer);

        // 搜索栏
        searchBar = (ViewGroup) findViewById(R.id.rl_search_bar);
        clearSearchButton = (ImageButton) findViewById(R.id.btn_search_close);
        searchEditText = (EditText) findViewById(R.id.et_search);
        cancelSearchButton = (Button) findViewById(R.id.bt_search_cancel);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        cityTextView = (TextView) findViewById(R.id.city_text);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);

        searchButton = (ImageButton) findViewById(R.id.btn_searchLeShop);

        popupLayout = (RelativeLayout) findViewById(R.id.popu_id);

        refreshListView = (PullToRefreshListView) findViewById(R.id.list_recommend1);//推荐乐店

        innerLayout = (LinearLayout) findViewById(R.id.layout_inner);

    }


    @Override
    public void onClick(View v) {
        // All clickable views registered in initViews are dispatched here by id.
        switch (v.getId()) {
            // 搜索
            case R.id.btn_searchLeShop:
                showSearchBar();
                break;
            // 城市
            case R.id.rl_city:
                startActivityWithAnim(PinnedSectionListActivity.class, 0);
                break;
            case R.id.area_layer:
                hideSearchBar();
                break;
            //关闭广告条
            case R.id.btn_homepage_ad_close:
                // Hides the banner and stores its first image URL in a preference set, so
                // onTypesLoaded keeps the same ad hidden on later loads. The set is rewritten only
                // when the URL is new.
                adLayout.setVisibility(View.GONE);
                String adUrl = (String)adLayout.getTag();
                if (!CommonStringUtils.isBlank(adUrl)) {
                    Set<String> urlSet = SharePrefs.getList(WeiLeApplication.instance, "leshopAdCloseUrls");
                    if (urlSet == null) {
                        urlSet = new HashSet<String>();
                    }
                    if (!urlSet.contains(adUrl)) {
                        urlSet.add(adUrl);
                        SharePrefs.setList(WeiLeApplication.instance, "leshopAdCloseUrls", urlSet);
                    }
                }
                break;

            //清空输入框
            case R.id.btn_search_close:
                clearSearchText();
                break;
            //隐藏搜索栏
            case R.id.bt_search_cancel:
                // Compares against the label set in afterTextChanged.
                if ("取消".equals(cancelSearchButton.getText())) {
                    hideSearchBar();
                } else {
                    // 搜索
                    doSearch();
                }
                break;
        }
    }




    /**
     * 执行搜索动作
     */
    private void doSearch() {
        // Passes the raw text, then hides the bar, which also clears the field.
        PageTool.gotoLeShopListPage(this, searchEditText.getText().toString());
        hideSearchBar();
    }

    /**
     * 隐藏搜索栏
     */
    private void hideSearchBar() {
        // Restores the title, clears the text, hides the keyboard and tells the host tab activity
        // to drop its bottom overlay. The parent must be a MainTabActivity for the cast to
        // succeed.
        titleLayout.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.INVISIBLE);
        searchEditText.setText("");
        DisplayUtils.hideSoftInput(this);
        ((MainTabActivity) getParent()).hideBottomOverlay();
    }

    /**
     * 清空搜索框
     */
    private void clearSearchText() {
        searchEditText.setText("");
    }

    /**
     * 显示搜索栏
     */
    private void showSearchBar() {
        // The clear button starts hidden because hideSearchBar left the field empty; the keyboard
        // is toggled open for the focused field.
        titleLayout.setVisibility(View.INVISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        clearSearchButton.setVisibility(View.GONE);
        searchEditText.requestFocus();
        DisplayUtils.toggleSoftInput(getApplicationContext());
        ((MainTabActivity) getParent()).showBottomOverlay();
    }


    private class AreaLayerClick implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pulls focus off the search field when the overlay is touched.
            areaLayer.requestFocus();
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, which looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_le_shop_home_page);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Nulling the adapters makes callbacks that arrive after destruction hit their null checks
        // and return.
        super.onDestroy();
        shopAdapter = null;
        typeAdapter = null;
        typeGridView = null;
        refreshListView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed only while the search bar is visible. With the bar hidden it returns
        // false, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchBar.getVisibility() == View.VISIBLE) {
                hideSearchBar();
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the StatService.onResume call so the statistics library records this page's
        // active time.
        StatService.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reloads the cached city from preferences after the activity is recreated.
        super.onRestoreInstanceState(savedInstanceState);
        // 更新地名
        UserCityCacher.getCityCacher().initFromSp(this.getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Re-reads the city each time the page returns, for example after the city picker closes.
        super.onResume();
        StatService.onResume(this);
        // 更新地名
        refreshCityName();
    }


    /**
     * 当处理商户列表项加载出错的时候
     */
    protected void onShopsLoadError(int errorCode, String errorMessage) {
        // Always stops the refresh spinner. Only later pages toast here, because page-1 failures
        // are already reported through loadDataView or the callback's own toast.
        refreshListView.onRefreshComplete();
        if (currentPage > FIRST_PAGE) {
            Toast.makeText(this, getString(R.string.data_load_error), Toast.LENGTH_LONG).show();
        }
    }

    //当处理商户列表加载到来
    protected void onShopsLoaded(LeShopItemCollectionGsonEntity el, boolean fromCache) {
        // A cached result is applied only for page 1 holding exactly 5 sellers, a full page. A
        // cached page 2, or a cached page 1 with 3 sellers, returns here and leaves the list
        // unchanged.
        if (fromCache && !(currentPage <= FIRST_PAGE && el != null && el.getSellerList() != null && el.getSellerList().size() == 5)) {
            return;
        }
        // Page 1 empties the adapter first, so a refresh replaces the list while later pages
        // append to it.
        loadedPage = currentPage;
        if (loadedPage == FIRST_PAGE) {
            shopAdapter.setItems(null);
        }
        List<LeShopItemGsonEntity> shopsList = shopAdapter.getItems();
        if (shopsList == null) {
            shopsList = new ArrayList<LeShopItemGsonEntity>();
        }
        // An empty later page shows the last-page toast but still advances loadedPage. For
        // example, an empty page 3 sets loadedPage to 3, so the next pull-up requests page 4.
        if (el.getSellerList() != null && el.getSellerList().size() != 0) {
            shopsList.addAll(el.getSellerList());
        } else if (loadedPage > FIRST_PAGE) {
            MyToast.showToast(getApplicationContext(), "已经是最后一页了");
        }
        shopAdapter.setItems(shopsList);
        // An empty list swaps the header's shop title for the blank block with its enter-shop
        // button.
        if (shopsList == null || shopsList.size() == 0) {
            shopsTopLayout.setVisibility(View.GONE);
            shopsBlankLayout.setVisibility(View.VISIBLE);
        } else {
            shopsTopLayout.setVisibility(View.VISIBLE);
            shopsBlankLayout.setVisibility(View.GONE);
        }
        shopAdapter.notifyDataSetChanged();
        // Cached results leave the spinner running, because a network result is still expected.
        if (!fromCache) {
            refreshListView.onRefreshComplete();
        }
    }

    //当处理类别加载到来
    protected void onTypesLoaded(LeShopTypeCollectionGsonEntity el, boolean fromCache) {
        //处理分类
        List<LeShopTypeGsonEntity> types = new ArrayList<LeShopTypeGsonEntity>();
        // Takes at most the first 7 types and appends the "more" cell. Null or empty origins give
        // an empty grid with no "more" cell.
        List<LeShopTypeGsonEntity> origins = el.getMerchantClass();
        if (origins != null && origins.size() > 0) {
            final int GRID_COUNT = 7;
            int size = origins.size();
            if (size > GRID_COUNT) {
                size = GRID_COUNT;
            }
            for (int i = 0; i < size; i++) {
                types.add(origins.get(i));
            }
            addMoreTypeItem(types);
        }
        typeAdapter.setData(getApplicationContext(), types);
        typeAdapter.notifyDataSetChanged();
        if (!fromCache) {
            refreshListView.onRefreshComplete();
        }

        //判断广告是否已经被关闭
        LeShopHomeAdGsonEntity adToShow = null;
        // Only the first ad's image URL is checked, matching the single URL the close button
        // stores.
        List<LeShopHomeAdGsonEntity> indexAd = el.getIndexAd();
        boolean adClosed = false;
        if (indexAd != null && indexAd.size() > 0) {
            adToShow = indexAd.get(0);
            if (adToShow != null) {
                String imgUrl = adToShow.getIndexAdImage();
                if (!CommonStringUtils.isBlank(imgUrl)) {
                    Set<String> urlSet = SharePrefs.getList(WeiLeApplication.instance, "leshopAdCloseUrls");
                    if (urlSet != null && urlSet.contains(imgUrl)) {
                        adClosed = true;
                    }
                }
            }
        }

        // 显示广告条
        adView.setTag(indexAd);
        // The ad layout's tag holds the first image URL for the close handler. The whole list is
        // shown even though only the first URL is checked against closed ads.
        if (indexAd != null && indexAd.size() > 0 && !adClosed) {
            adLayout.setVisibility(View.VISIBLE);
            List<String> ads = new ArrayList<String>();
            for (LeShopHomeAdGsonEntity entity : indexAd) {
                ads.add(entity.getIndexAdImage());
            }
            if (ads.size() > 0) {
                adLayout.setTag(ads.get(0));
            }
            adView.setDataForUrl(ads, R.drawable.bg_leshop_home_ad);
        } else {
            adLayout.setVisibility(View.GONE);
        }

        //处理推荐乐店
        LeShopItemGsonEntity leShop = el.getRecommendMerchant();
        // Hidden when the response has no recommended merchant.
        showRecommendShop(leShop);
    }

    /**
     * Switches to pull-from-start before setRefreshing, so the refresh runs as a pull-down reload
     * rather than a page load.
     */
    public void onCityChanged(String newCityId, String cityName) {
        selectedCityId = newCityId;
        refreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setRefreshing();
    }

    @Override
    protected void initData() {
        // 更新地名
        refreshCityName();
        // The change-city flag is cleared only when the list exists to run the refresh.
        if (UserCityCacher.getCityCacher().isHomePageChangeCity()) {
            if (refreshListView != null) {
                refreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
                refreshListView.setRefreshing();
                UserCityCacher.getCityCacher().setHomePageChangeCity(false);
            }
        }

        // The static flag is used once and reset, so only the first return after it is set
        // refreshes.
        if (refreshOnResume) {
            refreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshListView.setRefreshing();
            refreshOnResume = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 with extras counts as a city change. The int city id is passed on as
        // a string, and super runs only when data is non-null.
        if (data != null) {
            Bundle extras = data.getExtras();
            if ((1 == resultCode) && (extras != null)) {
                UserCityCacher.getCityCacher().setLeshopHomePageChangeCity(true);

                String cityName = extras.getString("city");
                CommonTool.setTextViewContent(cityTextView, cityName);
                cityId = extras.getInt("city_id");

                cityListPopup.setCurrentCity(cityName);
                onCityChanged(cityId + "", null);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
