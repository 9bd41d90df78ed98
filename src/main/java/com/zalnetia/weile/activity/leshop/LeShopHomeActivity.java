/*
 * Shows a paged, pull-to-refresh list of merchants, filtered by type, area, sort mode and keyword.
 * It also has a location header, a city picker and an in-place search bar. All query state lives
 * in one `LeShopSearchEntity`. The intent extras seed it, and the popups and public filter methods
 * change it; each change resets to page 1 and starts a pull-down refresh. A refresh locates the
 * device, then `fetchLeShopList` posts the entity. The HTTP callback parses one page into
 * `pendingItems` and posts a code to `messageHandler`, which merges that page into `items` and
 * updates the adapter. The first page of each query is cached and shown at startup until the first
 * network answer arrives.
 */
package com.zalnetia.weile.activity.leshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.BaseNomarlActivity;
import com.zalnetia.weile.activity.LeShopAllMapActivity;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.PinnedSectionListActivity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.adapter.leshop.LeShopItemAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.asyncload.TaskRunner;
import com.zalnetia.weile.asyncload.WeakActivityResult;
import com.zalnetia.weile.asyncload.WeakActivityTask;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopJoinShopGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.RequestParamsBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.popupwindow.LeShopCityList;
import com.zalnetia.weile.popupwindow.LeShopListTypePopupWindow;
import com.zalnetia.weile.popupwindow.CityPopupView;
import com.zalnetia.weile.popupwindow.MultiSourceSortPopupView;
import com.zalnetia.weile.popupwindow.SearchFilterPopup;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DisplayUtils;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.FlippingImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so every clickable view wired in `initViews` and
 * `initListView` is routed through the single `onClick` switch by view id.
 */
public class LeShopHomeActivity extends BaseNomarlActivity implements
        View.OnClickListener {
    /**
     * Message codes that location and HTTP callbacks post to `messageHandler`, so list and header
     * updates happen in `handleMessage` rather than inside the callbacks.
     */
    private final int MSG_LOCATED = 1;
    private final int MSG_LOCATE_FAILED = 2;
    private final int MSG_LIST_LOADED = 3;
    private final int MSG_LIST_EMPTY = 4;
    private final int MSG_LOAD_FAILED = 5;
    public LeShopItemAdapter adapter;
    /**
     * One-shot flag read by `initData`: when set, the next `initData` forces a pull-down refresh
     * and clears it again. It is static, so it can be set without a reference to the activity.
     */
    public static boolean needRefresh = false;
    public RefreshReceiver refreshReceiver;
    /**
     * Registered in `initViews` for a single broadcast action and unregistered in `onDestroy`;
     * receiving it starts a refresh of the pull-to-refresh list, which runs the refresh listener
     * set in `initListView`.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            listView.setRefreshing(false);
        }
    }

    /**
     * Display metrics set by `initScreenSize`; `screenWidth` is the width given to every popup and
     * the city list.
     */
    private int screenWidth;
    private RelativeLayout typeLayout, areaLayout, sortLayout, searchLayout, cityLayout;
    private TextView typeText, areaText, sortText, searchText, cityText, titleText;
    /**
     * `listHeight` is three fifths of the screen height left after subtracting `dip2px(148)`; e.g.
     * a 1920 px screen where `dip2px(148)` returns 444 gives (1920 - 444) * 3 / 5 = 885 (integer
     * division). `popupHeight` copies it.
     */
    private int listHeight, popupHeight;
    private LeShopListTypePopupWindow typePopup;
    private CityPopupView areaPopup;
    private MultiSourceSortPopupView sortPopup;
    private SearchFilterPopup searchPopup;
    private LeShopJoinShopGsonEntity joinShopEntity;
    private LeShopTypeGsonEntity typeEntity;
    private TextView locationText;
    private PullToRefreshListView listView;
    /**
     * The list the adapter displays and the one handed to the all-merchants map screen; it is
     * filled and cleared in place by `updateItems` and `messageHandler`, never reassigned after
     * `initViews`.
     */
    private List<LeShopItemGsonEntity> items;

    private FlippingImageView locationUpdateIcon;

    /**
     * Query state sent with each request: filters, keyword, coordinates and paging. `tempPage` is
     * the page being requested, and `currentPage` is only advanced to it when a page actually
     * arrives in `MSG_LIST_LOADED`.
     */
    private LeShopSearchEntity searchEntity;
    /**
     * Set to true by every pull-down. It becomes false once a page after the first comes back
     * empty, after which pull-up only shows the last-page toast instead of requesting.
     */
    private boolean hasMore;
    private RelativeLayout popupAnchor;
    private RelativeLayout cityPopupContainer;
    private LeShopCityList cityListPopup;
    
    private View headerView;
    private View emptyView;

    private ViewGroup searchBar;
    private EditText searchEdit;
    private Button cancelButton;
    private ImageButton clearButton;
    private ImageButton searchButton;

    private View areaLayer;
    private RelativeLayout titleLayout;

    /**
     * True when the activity was started with a search entity extra. In that case the search bar
     * is not prefilled with the keyword, closing or clearing the bar leaves the entity's keyword
     * alone, and submitting also retitles the screen.
     */
    private boolean hasSearchExtra;
    /**
     * Holds the page parsed in the HTTP callback until `messageHandler` appends it to `items` and
     * empties it.
     */
    private List<LeShopItemGsonEntity> pendingItems;
    /**
     * City id from the city picker result; only read when building the city filter in
     * `onActivityResult`.
     */
    private int cityId;

    private ActivityTracker store;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popu_id:
                dismissPopups();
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
            case R.id.rl_city:
                startActivityWithAnim(PinnedSectionListActivity.class, 0);
                break;
            case R.id.btn_allLeShopLocation:
                Intent intent = new Intent(LeShopHomeActivity.this, LeShopAllMapActivity.class);
                // `items` is created as an `ArrayList` in `initViews`, so the cast holds; the map
                // screen gets the list as it stands at the moment of the click.
                intent.putExtra("list_allLeShop", (Serializable) items);
                startActivity(intent);
                break;
            case R.id.bt_search_cancel:
                // The label of this button is switched by the text watcher in `initViews`. With an
                // empty input it shows the cancel text and closes the bar; with any text it shows
                // the search text and submits.
                if ("取消".equals(cancelButton.getText()))
                    closeSearchBar();
                else
                    submitSearch();
                break;
            case R.id.btn_search_close:
                clearSearchInput();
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
        // `readIntentExtras` must run before `initViews`, because the popups, location fields and
        // cache key built there all read `searchEntity`, which is created in `readIntentExtras`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leshop_home);
        readIntentExtras();
        initViews();
    }

    /**
     * Shows the search bar and focuses the input. Only when no search extra was passed is the
     * input prefilled with the current keyword, with the cursor placed after its last character.
     * It also toggles the soft keyboard and asks the hosting tab activity to show its bottom
     * overlay, so this activity must run inside `MainTabActivity`.
     */
    private void openSearchBar() {
        searchBar.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);
        searchEdit.requestFocus();
        if (!hasSearchExtra) {
            searchEdit.setText(searchEntity.getSearch());
            if (!CommonStringUtils.isBlank(searchEntity.getSearch()))
                searchEdit.setSelection(searchEntity.getSearch().length());
        }
        DisplayUtils.toggleSoftInput(getApplicationContext());
        ((MainTabActivity) getParent()).showBottomOverlay();
    }
    /**
     * Posts the current `searchEntity` and reports only through `messageHandler`. An error code or
     * `JSONException` becomes `MSG_LOAD_FAILED`; a non-string `data` field, a null read result or
     * an empty parsed list becomes `MSG_LIST_EMPTY`; otherwise the parsed page waits in
     * `pendingItems` and `MSG_LIST_LOADED` is posted.
     */
    private void fetchLeShopList() {
        try {

            HttpClient.post(ServiceUrl.getMerchantListUrl(), RequestParamsBuilder.buildLeShopSearchRequest(searchEntity),
                    new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }

                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                // `JSONObject.get` throws `JSONException` when `data` is absent,
                                // so a reply without that field ends up as `MSG_LOAD_FAILED`
                                // rather than as an empty list.
                                if (jsonObj.get("data") instanceof String) {
                                    String data = JSONReadUtils
                                            .JsonEnncryptToString(jsonObj);
                                    // Marks that the network has answered, so a cache read from
                                    // `loadLocalCache` that finishes later will not overwrite what
                                    // the network delivered.
                                    cityLoaded = true;
                                    if (data == null) {
                                        messageHandler.sendEmptyMessage(MSG_LIST_EMPTY);
                                    } else {
                                        pendingItems=parseSellerList(data);
                                        if(pendingItems==null||pendingItems.size()==0){
                                            messageHandler.sendEmptyMessage(MSG_LIST_EMPTY);
                                        }else {
                                            messageHandler.sendEmptyMessage(MSG_LIST_LOADED);
                                            // Only page 1 is cached. The key is the query JSON
                                            // built from `searchEntity`, the value is the raw
                                            // `data` string, and the current date goes into the
                                            // url field. `loadLocalCache` reads the entry back
                                            // with the same key builder.
                                            if (pendingItems != null
                                                    && pendingItems.size() > 0
                                                    && searchEntity.getTempPage() == 1) {
                                                RequestInfo info = new RequestInfo();
                                                info.setType(RequestType.LeShopList_Ticket);
                                                info.setTitle(RequestParamsBuilder.buildLeShopQueryJson(searchEntity));
                                                info.setSubtitle(data);
                                                info.setUrl(DateUtil.getCurrentDate()
                                                        + "");
                                                CacheManager.getInstance()
                                                        .saveTouristByKey(info);
                                            }
                                        }
                                    }
                                } else {
                                    messageHandler.sendEmptyMessage(MSG_LIST_EMPTY);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Finds the `iv_tip` image inside a filter tab and switches its background between the pressed
     * and normal drop-down drawables. It is called after every popup open or close so that at most
     * one tab looks pressed.
     */
    private void setDropIconState(RelativeLayout layout, boolean pressed) {
        ImageView drop = (ImageView) layout.findViewById(R.id.iv_tip);
        if (pressed) {
            drop.setBackgroundResource(R.drawable.icon_les_drop_down_pressing);
        } else {
            drop.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }
    /**
     * Deserializes the seller list with Gson. It returns null for blank input, for a null parse
     * result or when any exception is thrown; every caller treats null the same as an empty page.
     * It also runs on the background thread of `loadLocalCache`.
     */
    private List<LeShopItemGsonEntity> parseSellerList(String json) {
        try {
            if (!CommonStringUtils.isBlank(json)) {
                LeShopItemCollectionGsonEntity entity = MyGsonUitl
                        .fromJson(
                                json, LeShopItemCollectionGsonEntity.class);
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
     * Reads three optional extras. The search entity is read first and created when absent,
     * because the type and chain-merchant extras both write into it. Any exception, including one
     * from the `Long.valueOf` conversion of the class id, skips the remaining extras.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        try {
            searchEntity = (LeShopSearchEntity) intent
                    .getSerializableExtra("leshop_search");
            if (searchEntity == null) {
                searchEntity = new LeShopSearchEntity();
                hasSearchExtra = false;
            } else {
                hasSearchExtra = true;
            }
            typeEntity = (LeShopTypeGsonEntity) intent
                    .getSerializableExtra("leshop_type");
            if (typeEntity != null) {
                // Runs before `initListView`, so `listView` is still null and `filterByType` only
                // sets the type and page 1 without starting a refresh.
                filterByType(Long.valueOf(typeEntity.getClassId()));
            }
            joinShopEntity = (LeShopJoinShopGsonEntity) intent
                    .getSerializableExtra("leshop_join_shop");
            if (joinShopEntity != null) {
                searchEntity.setChainMerchantId(joinShopEntity
                        .getChainId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view and builds the helpers in an order the later steps depend on. Screen size
     * comes before the city list popup, the two lists are created before the list view uses them,
     * popups come after the size, and location fields are written into `searchEntity` before the
     * cache key is built. The cached page is requested before the network refresh is started at
     * the end.
     */
    private void initViews() {
        cityPopupContainer = (RelativeLayout) findViewById(R.id.popu_city);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        popupAnchor = (RelativeLayout) findViewById(R.id.popu_id);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
        typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
        areaLayout = (RelativeLayout) findViewById(R.id.rl_area);
        sortLayout = (RelativeLayout) findViewById(R.id.rl_sort);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);

        typeText = (TextView) findViewById(R.id.tv_type);
        areaText = (TextView) findViewById(R.id.tv_area);
        sortText = (TextView) findViewById(R.id.tv_mode);
        searchText = (TextView) findViewById(R.id.tv_search);
        titleText = (TextView) findViewById(R.id.tv_title);
        cityText = (TextView) findViewById(R.id.city_text);

        initScreenSize();
        cityListPopup = new LeShopCityList(LeShopHomeActivity.this, screenWidth,
                ScreenUtil.dip2px(275), cityPopupContainer, cityText);

        typeLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        cityLayout.setOnClickListener(this);
        popupAnchor.setOnClickListener(this);
        areaLayer = findViewById(R.id.area_layer);
        searchBar = (ViewGroup) findViewById(R.id.rl_search_bar);
        clearButton = (ImageButton) findViewById(R.id.btn_search_close);
        searchEdit = (EditText) findViewById(R.id.et_search);
        cancelButton = (Button) findViewById(R.id.bt_search_cancel);
        searchButton = (ImageButton) findViewById(R.id.btn_searchLeShop);
        areaLayer.setOnClickListener(this);
        // Moving focus to the dimmed layer takes it away from the search input; returning false
        // lets the click still reach `onClick`, which closes the search bar.
        areaLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                areaLayer.requestFocus();
                return false;
            }
        });
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Keeps the dual-purpose button and the clear button in step with the input: any text
        // shows the search label and the clear button, while empty or null text restores the
        // cancel label and hides the clear button.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    cancelButton.setText("搜索");
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setText("取消");
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // The keyboard's search action hides the keyboard and replays a click on the dual-purpose
        // button. With text present this submits; with an empty input it closes the bar. Returning
        // false leaves the default IME handling in place.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DisplayUtils.hideSoftInput(LeShopHomeActivity.this);
                    cancelButton.performClick();
                }
                return false;
            }
        });

        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
        // Paired with the `unregisterReceiver` call in `onDestroy`.
        registerReceiver(refreshReceiver, filter);

        items = new ArrayList<LeShopItemGsonEntity>();
        pendingItems = new ArrayList<LeShopItemGsonEntity>();
        store = new ActivityTracker(getApplicationContext());
        initListView();
        initScreenSize();
        initPopups();
        updateLocationInfo();
        updateTitle();
        updateTypeTitle();
        // `cityLoaded` is cleared just before the cache read, so the cached page is shown only if
        // no network reply has been parsed by the time the read finishes.
        onAfterLoad();
        cityLoaded = false;
        loadLocalCache();
        listView.setRefreshing(false);

    }

    /**
     * Reloads the saved city from shared preferences. The city label and the city list's selection
     * are updated only when both the id and the name are non-blank. It runs from `onResume` and
     * `initData`.
     */
    private void refreshCity() {
    	
        UserCityCacher.getCityCacher().initFromSp(getApplicationContext());
        
        String lastCityId = UserCityCacher.getCityCacher().getCityId();
        String defaultCityName = UserCityCacher.getCityCacher().getCityName();

        if (!CommonStringUtils.isBlank(lastCityId) && !CommonStringUtils.isBlank(defaultCityName)) {


            CommonTool.setTextViewContent(cityText, defaultCityName);

            cityListPopup.setCurrentCity(defaultCityName);

        }
        
        
        
    }

    /**
     * Set when the network has returned a string `data` field; `loadLocalCache` checks it to
     * decide whether the cached page may still be displayed.
     */
    private boolean cityLoaded;

    /**
     * Reads the cached first page on a background task and delivers it to the UI through a result
     * callback. Both steps check `getActivity()` for null before touching the activity. The key is
     * rebuilt from the current `searchEntity`, so only a cache entry saved for an identical query
     * matches. Any failure yields null, which `updateItems` turns into an empty list.
     */
    private void loadLocalCache() {
        TaskRunner.runAsync(null, new WeakActivityTask(
                this) {
            @Override
            public Object compute() throws Exception {
                return loadCachedItems();
            }

            public List<LeShopItemGsonEntity> loadCachedItems() throws Exception {
                List<LeShopItemGsonEntity> items = null;
                if (getActivity() != null) {
                    try {
                        RequestInfo info = CacheManager
                                .getInstance()
                                .loadTouristByKey(
                                        RequestType.LeShopList_Ticket,
                                        RequestParamsBuilder.buildLeShopQueryJson(searchEntity));
                        if (info != null && info.getSubtitle() != null) {
                            try {
                                items = parseSellerList(
                                        info.getSubtitle());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                return items;
            }
        }, new WeakActivityResult<List<LeShopItemGsonEntity>>(
                this) {
            @Override
            public void onResult(List<LeShopItemGsonEntity> localDataCache) {
                // Skipped once `cityLoaded` is true, so fresher network data always wins over the
                // cache.
                if (getActivity() != null) {
                    if (!cityLoaded)
                        ((LeShopHomeActivity) getActivity()).updateItems(localDataCache);
                }
            }
        });
    }

    private void onAfterLoad() {
    }

    /**
     * Picks the screen title in priority order: the type name, then the chain name, then the
     * entity's display title, and finally the raw keyword when the display title is blank.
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
     * Applies the type extra a second time, now that `listView` exists, so this call does start a
     * pull-down refresh; it then shows the type name on the type tab.
     */
    private void updateTypeTitle() {
        if (typeEntity != null) {
            filterByType(Long.valueOf(typeEntity.getClassId()));
            typeText.setText(typeEntity.getNameAsTitle());
        }
    }

    /**
     * Pull-down resets both `tempPage` and `currentPage` to 1 and re-enables paging. Pull-up asks
     * for `currentPage + 1` as `tempPage` only. For example, with `currentPage` 2 a pull-up
     * requests page 3, and `currentPage` becomes 3 only if page 3 arrives with items.
     */
    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_leShopList);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                hasMore = true;
                searchEntity.setTempPage(1);
                searchEntity.setCurrentPage(searchEntity.getTempPage());
                loadLeShopList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {// 当有数据时才继续加载下一页，否则直接提示没数据
                    searchEntity.setTempPage(searchEntity.getCurrentPage() + 1);
                    loadLeShopList();
                } else {
                    MyToast.showToast(getApplicationContext(), "已经是最后一页了");
                    // Ends the pull-up indicator through the empty-list case; `hasMore` is already
                    // false, so the handler does not repeat the toast.
                    messageHandler.sendEmptyMessageDelayed(MSG_LIST_EMPTY,20);
                }
            }
        });

        adapter = new LeShopItemAdapter();
        headerView = View.inflate(this, R.layout.head_le_shop_list, null);
        // The header disables itself until a location callback re-enables it, which blocks
        // repeated taps while locating. It also records that the user asked for a location.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	v.setEnabled(false);
            	UserCityCacher.getCityCacher().setUserWantLocation(true);
                requestLocation();
            }
        });
        locationText = (TextView) headerView
                .findViewById(R.id.tv_location);
        locationUpdateIcon = (FlippingImageView) headerView
                .findViewById(R.id.iv_update);
        locationUpdateIcon.setRotateType(
                1, false);
        listView.getRefreshableView().addHeaderView(headerView);
        listView.setAdapter(adapter);
        // Installed as the list's empty view by the loaded, failed and empty cases of
        // `messageHandler`; tapping it starts another refresh.
        emptyView = getLayoutInflater().inflate(R.layout.include_no_leshop, null);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setRefreshing(false);
            }
        });
    }

    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Worked example in the comment on the `listHeight` field: with a 1920 px height and
        // `dip2px(148)` = 444, the result is 885.
        listHeight = (dm.heightPixels - ScreenUtil.dip2px(148)) * 3 / 5;
        popupHeight = listHeight;
    }

    /**
     * Builds the four filter popups, each with the screen width, its own dp height, the tab label
     * it updates, and `popupAnchor`; all are attached to `pop_root`. The type popup starts with
     * the current type id as a string. `onActivityResult` calls this again after a city change so
     * the filter lists are rebuilt for the new city.
     */
    private void initPopups() {
        typePopup = new LeShopListTypePopupWindow(this, screenWidth,
                ScreenUtil.dip2px(280), typeText, popupAnchor, String
                .valueOf(searchEntity.getLeshopType()));

        areaPopup = new CityPopupView(this, screenWidth,
                ScreenUtil.dip2px(260), areaText, popupAnchor);

        sortPopup = new MultiSourceSortPopupView(this, screenWidth, ScreenUtil.dip2px(260),sortText, popupAnchor);
        searchPopup = new SearchFilterPopup(this, searchEntity,
                screenWidth, ScreenUtil.dip2px(330), searchText, popupAnchor);
        ViewGroup popupBackground = (ViewGroup) findViewById(R.id.pop_root);
        
        
        typePopup.attachTo(popupBackground);
        areaPopup.attachTo(popupBackground);
        sortPopup.attachTo(popupBackground);
        searchPopup.attachTo(popupBackground);
    }

    /**
     * Copies the cached city id and the current latitude and longitude into `searchEntity`, and
     * shows the address or the unknown-location text in the header. Every load runs this before
     * fetching, so the request carries the cached city id at that moment.
     */
    private void updateLocationInfo() {
        
    	
    	String cityId = UserCityCacher.getCityCacher().getCityId();
    	searchEntity.setCityId(cityId);
        
    	 LocationHelper.getConnectionManager();
         String address = LocationHelper.getAddress();
         if (!TextUtils.isEmpty(address)) {
             locationText.setText(address);
         }else{
        	 locationText.setText("位置 : 未知");
         }
         
        searchEntity.setLat(LocationHelper.getLatitude());
        searchEntity.setLng(LocationHelper.getLongitude());
    }

	/**
	 * Closes whichever popups are showing and resets their tab icons; it is used by the anchor
	 * click and the back key.
	 */
	private void dismissPopups() {
		if (typePopup.isShowing()) {
		    typePopup.dismiss();
		    setDropIconState(typeLayout, false);
		}
		if (areaPopup.isShowing()) {
		    areaPopup.dismiss();
		    setDropIconState(areaLayout, false);
		}
		if (sortPopup.isShowing()) {
		    sortPopup.dismiss();
		    setDropIconState(sortLayout, false);
		}
		if (searchPopup.isShowing()) {
		    searchPopup.dismiss();
		    setDropIconState(searchLayout, false);
		}
	}

	/**
	 * The four toggle methods share one pattern. If the popup is open, it is closed. Otherwise the
	 * other popups are closed with `dismissCompat`, this one is shown, and the icons are set so
	 * only this tab appears pressed. This toggle also hides the search bar first.
	 */
	private void toggleSearchPopup() {
	    // 查询筛选
	    if (searchPopup.isShowing()) {
	        searchPopup.dismiss();
	        setDropIconState(searchLayout, false);
	    } else {
	        if (typePopup.isShowing()) {
	            typePopup.dismissCompat();
	            setDropIconState(typeLayout, false);
	        }
	        if (areaPopup.isShowing()) {
	            areaPopup.dismissCompat();
	            setDropIconState(areaLayout, false);
	        }
	        if (sortPopup.isShowing()) {
	            sortPopup.dismissCompat();
	            setDropIconState(sortLayout, false);
	        }
	        hideSearchBar();
	        searchPopup.showAnchored(searchLayout);
	        setDropIconState(typeLayout, false);
	        setDropIconState(areaLayout, false);
	        setDropIconState(sortLayout, false);
	        setDropIconState(searchLayout, true);
	    }
	}

	/**
	 * Same toggle pattern as `toggleSearchPopup`, for the sort popup anchored below the sort tab.
	 */
	private void toggleSortPopup() {
	    // 多源排序
	    if (sortPopup.isShowing()) {
	        sortPopup.dismiss();
	        setDropIconState(sortLayout, false);
	    } else {
	        if (typePopup.isShowing()) {
	            typePopup.dismissCompat();
	            setDropIconState(typeLayout, false);
	        }
	        if (areaPopup.isShowing()) {
	            areaPopup.dismissCompat();
	            setDropIconState(areaLayout, false);
	        }
	        if (searchPopup.isShowing()) {
	            searchPopup.dismissCompat();
	            setDropIconState(searchLayout, false);
	        }
	        sortPopup.showDropDown(sortLayout);
	        setDropIconState(typeLayout, false);
	        setDropIconState(areaLayout, false);
	        setDropIconState(sortLayout, true);
	        setDropIconState(searchLayout, false);
	    }
	}

	/**
	 * Same toggle pattern, for the area popup anchored below the area tab.
	 */
	private void toggleAreaPopup() {
	    // 区域搜索
	    if (areaPopup.isShowing()) {
	        areaPopup.dismiss();
	        setDropIconState(areaLayout, false);
	    } else {
	        if (typePopup.isShowing()) {
	            typePopup.dismissCompat();
	            setDropIconState(typeLayout, false);
	        }
	        if (sortPopup.isShowing()) {
	            sortPopup.dismissCompat();
	            setDropIconState(sortLayout, false);
	        }
	        if (searchPopup.isShowing()) {
	            searchPopup.dismissCompat();
	            setDropIconState(searchLayout, false);
	        }
	        areaPopup.showDropDown(areaLayout);
	        setDropIconState(typeLayout, false);
	        setDropIconState(areaLayout, true);
	        setDropIconState(sortLayout, false);
	        setDropIconState(searchLayout, false);
	    }
	}

	/**
	 * Same toggle pattern. Before showing, the popup is given the entity's current type id, so its
	 * selection matches any type set through an extra or through `filterByTypeWithName`.
	 */
	private void toggleTypePopup() {
	    if (typePopup.isShowing()) {
	        typePopup.dismiss();
	        setDropIconState(typeLayout, false);
	    } else {
	        if (areaPopup.isShowing()) {
	            areaPopup.dismissCompat();
	            setDropIconState(areaLayout,
	                    false);
	        }
	        if (sortPopup.isShowing()) {
	            sortPopup.dismissCompat();
	            setDropIconState(sortLayout,
	                    false);
	        }
	        if (searchPopup.isShowing()) {
	            searchPopup.dismissCompat();
	            setDropIconState(searchLayout,
	                    false);
	        }
	        typePopup.setTypeId(String.valueOf(searchEntity
	                .getLeshopType()));
	        typePopup.showBelow(typeLayout);
	        setDropIconState(typeLayout, true);
	        setDropIconState(areaLayout, false);
	        setDropIconState(sortLayout, false);
	        setDropIconState(searchLayout, false);
	    }
	}

    /**
     * Overwrites the keyword only when the input is non-empty. When a search extra was passed, the
     * title also takes the typed text. The bar is hidden, which clears the input, and a list page
     * is opened with `searchEntity`. The keyword is then cleared from this screen's entity after
     * the navigation call.
     */
    private void submitSearch() {

        if (searchEdit.getText().toString().length() > 0)
            searchEntity.setSearch(searchEdit.getText().toString());
        if (hasSearchExtra)
            titleText.setText(searchEdit.getText().toString());
        hideSearchBar();
        PageTool.gotoLeShopListPage(LeShopHomeActivity.this, searchEntity);
        searchEntity.setSearch(null);
    }

    // Hides the search bar but keeps the current search keyword
    private void hideSearchBar() {
        // Unlike `closeSearchBar`, this leaves `searchEntity` untouched. Setting the text to empty
        // also fires the text watcher, which restores the cancel label.
        searchBar.setVisibility(View.INVISIBLE);
        searchEdit.setText("");
        DisplayUtils.hideSoftInput(LeShopHomeActivity.this);
        ((MainTabActivity) getParent()).hideBottomOverlay();
    }

    /**
     * Clears the input. When no search extra was passed, it also drops the keyword from the
     * entity, and it refreshes the list only if a non-blank keyword was actually removed, so
     * clearing an already empty search does not reload.
     */
    private void clearSearchInput() {
        searchEdit.setText("");
        if (!hasSearchExtra && searchEntity != null) {
            String oldKey = searchEntity.getSearch();
            searchEntity.setSearch(null);
            if (!CommonStringUtils.isBlank(oldKey)) {
                listView.setCurrentMode(Mode.PULL_FROM_START);
                listView.setRefreshing(true);
            }
        }
    }

    /**
     * Hides the bar, empties the input and the keyboard, and removes the tab overlay. The keyword
     * is dropped from the entity only when no search extra was passed, without reloading the list.
     */
    private void closeSearchBar() {
        searchBar.setVisibility(View.INVISIBLE);
        searchEdit.setText("");
        if (!hasSearchExtra && searchEntity != null) searchEntity.setSearch(null);
        DisplayUtils.hideSoftInput(LeShopHomeActivity.this);
        ((MainTabActivity) getParent()).hideBottomOverlay();
    }

    /**
     * Sets the type and page 1, then starts a pull-down refresh. When called before
     * `initListView`, as from `readIntentExtras`, only the entity is changed.
     */
    public void filterByType(long type) {
        searchEntity.setLeshopType(type);
        searchEntity.setCurrentPage(1);
        if (listView != null) {
            listView.setCurrentMode(Mode.PULL_FROM_START);
            listView.setRefreshing(true);
        }
    }

    /**
     * Like `filterByType`, but it also syncs the type popup's selected id and shows the name on
     * both the type tab and the title.
     */
    public void filterByTypeWithName(long type, String name) {
        searchEntity.setLeshopType(type);
        searchEntity.setCurrentPage(1);
        if (typePopup != null)
            typePopup.setTypeId(String.valueOf(type));
        CommonTool.setTextViewContent(typeText, name);
        CommonTool.setTextViewContent(titleText, name);
        if (listView != null) {
            listView.setCurrentMode(Mode.PULL_FROM_START);
            listView.setRefreshing(true);
        }
    }

    /**
     * Restarts the list from the top using the activity's own `searchEntity`; it does nothing
     * before `listView` exists.
     */
    public void refreshWithSearch(LeShopSearchEntity entity) {

        if (listView != null) {
            listView.setCurrentMode(Mode.PULL_FROM_START);
            listView.setRefreshing(true);
        }

    }

    /**
     * Blank or null text leaves the current title unchanged.
     */
    public void setTitleText(String txt) {
        if (!CommonStringUtils.isBlank(txt)) {
            titleText.setText(txt);
        }
    }

    /**
     * Resets to page 1 and stores the city and region ids; `onActivityResult` passes null as the
     * region when a new city is picked.
     */
    public void filterByCityAndRegion(String city, String region) {
        searchEntity.setCurrentPage(1);
        searchEntity.setCityId(city);
        searchEntity.setRegionId(region);
        if (listView != null) {
            listView.setCurrentMode(Mode.PULL_FROM_START);
            listView.setRefreshing(true);
        }
    }

    /**
     * Replaces the contents of `items` in place rather than swapping the list, so the adapter and
     * the map intent keep working on the same object; null input leaves the list empty.
     */
    protected void updateItems(List<LeShopItemGsonEntity> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();

    }

	@Override
	protected void initData() {
		// Each visit first reloads the saved city, then runs up to two independent refresh
		// triggers: the home-page city-changed flag and the static `needRefresh` flag. Each flag
		// is cleared right after its refresh starts; the city flag is only cleared when `listView`
		// exists.
		refreshCity();
		if (UserCityCacher.getCityCacher().isHomePageChangeCity()) {
            // 城市改变了则重新加载数据
            if (listView != null) {
                listView.setCurrentMode(Mode.PULL_FROM_START);
                listView.setRefreshing();
                UserCityCacher.getCityCacher().setHomePageChangeCity(false);
            }
        }

        if (needRefresh) {
            listView.setCurrentMode(Mode.PULL_FROM_START);
            listView.setRefreshing();
            needRefresh = false;
        }

	}
	
	/**
	 * Stores the sort mode, resets to page 1 and starts a pull-down refresh.
	 */
	public void sortBy(int mode) {
        searchEntity.setCurrentPage(1);
        searchEntity.setSortMode(mode);
        if (listView != null) {
            listView.setCurrentMode(Mode.PULL_FROM_START);
            listView.setRefreshing(true);
        }
    }
	
	/**
	 * Entry point of every refresh from the list listener. Without a network connection it shows a
	 * toast and posts `MSG_LOAD_FAILED` after 20 ms so the indicator stops. Otherwise the success
	 * and failure location callbacks both update the location fields and then fetch, so the list
	 * still loads when locating fails.
	 */
	public void loadLeShopList(){
		if (!TelephoneUtil.isNetworkAvailable(getApplicationContext())) {
			MyToast.showToast(getApplicationContext(), "网络未连接");
			// Ends the refresh indicator through the load-failed case.
			messageHandler.sendEmptyMessageDelayed(MSG_LOAD_FAILED, 20);
			return;
        }

        LocationHelper.getConnectionManager().locate(5 * 60 * 1000, 0, new LocationHelper.LocationListener() {
            @Override
            public void onLocated(LocationInfo info) {
            	updateLocationInfo();
            	fetchLeShopList();
            }

            @Override
            public void onLocateFailed(LocationInfo info) {
            	updateLocationInfo();
            	fetchLeShopList();
            }
        });
		
	}
	/**
	 * Runs when the header is tapped. Without a network connection it re-enables the header, shows
	 * the unknown-location text and returns. Otherwise it starts the spin animation and a location
	 * request whose outcome reaches `messageHandler`: success is posted with a 2000 ms delay,
	 * failure immediately.
	 */
	public void requestLocation() {
		//判断网络
		if (!TelephoneUtil.isNetworkAvailable(getApplicationContext())) {
	            
	            headerView.setEnabled(true);
	            locationText.setText("位置 : 未知");
	            MyToast.showToast(getApplicationContext(), "网络未连接");
	            return;
	        }

	        locationUpdateIcon.setRotateAnimation();
	        locationText.setText("位置 : 正在定位...");
	        LocationHelper.getConnectionManager().locate(new LocationHelper.LocationListener() {
	            @Override
	            public void onLocated(LocationInfo info) {
	                if (null != info) {
	                    Message message = messageHandler.obtainMessage();
	                    message.what = MSG_LOCATED;
	                    message.obj = info.getData();
	                    messageHandler.sendMessageDelayed(message, 2000);
	                    headerView.setEnabled(true);
	                }
	            }

	            @Override
	            public void onLocateFailed(LocationInfo info) {
	                headerView.setEnabled(true);
	                messageHandler.sendEmptyMessage(MSG_LOCATE_FAILED);
	            }
	        });

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 1 with a non-null extras bundle is treated as a city choice. It sets
		// the city-changed flag, updates the label and the city list, and filters by the new city
		// id with no region. It also rebuilds the popups for the new city and rewrites the
		// location fields.
		if (data!=null) {
            Bundle b = data.getExtras();
            if (1 == resultCode) {
            	if (b != null) {
                    UserCityCacher.getCityCacher().setLeshopHomePageChangeCity(true);

                    String cityName = b.getString("city");
                    CommonTool.setTextViewContent(cityText, cityName);

                    cityId = b.getInt("city_id");
                    cityListPopup.setCurrentCity(cityName);

                    filterByCityAndRegion(cityId+"", null);
                    initPopups();//立即刷新筛选列表中的数据
                    updateLocationInfo();
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
	}
	/**
	 * Created as a field with the no-argument constructor, so it is bound to the looper of the
	 * thread that builds the activity, and every list and header change below runs there instead
	 * of in the network or location callbacks.
	 */
	private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCATED:
                	locationUpdateIcon.clearRotateAnimation();
                	updateLocationInfo();
                	onAfterLoad();
                	
                	if (listView != null) {
                	}
                	
                break;
                case MSG_LOCATE_FAILED:
                    listView.onRefreshComplete();
                    locationUpdateIcon.clearRotateAnimation();
                    locationText.setText("位置 : 未知");
                    break;
                // A page arrived. Page 1 replaces the list, while later pages are appended.
                // `currentPage` is committed to `tempPage` here, so a failed request never
                // advances paging; for example, with `tempPage` 3 and ten items, page 3 becomes
                // current and ten rows are added. `pendingItems` is emptied after the merge.
                case MSG_LIST_LOADED:
                    listView.onRefreshComplete();
                    listView.setEmptyView(emptyView);
                    if (searchEntity.getTempPage() == 1
                            && pendingItems != null) {
                        items.clear();
                    }
                    if (searchEntity.getTempPage() > 1
                            && (pendingItems == null || pendingItems.size() == 0)) {
                        hasMore = false;
                        MyToast.showToast(getApplicationContext(), "已经是最后一页了");
                    } else {
                        searchEntity.setCurrentPage(searchEntity
                                .getTempPage());
                    }
                    if (pendingItems != null) {
                        items.addAll(pendingItems);
                        pendingItems.clear();
                    }
                    Log.d("httpParams", "乐商列表页->乐商个数："+(items!=null?items.size():0));
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    break;
                // Failure stops the indicator and shows the empty view and a toast, but leaves
                // `items` and `currentPage` as they were, so the next pull-up asks for the same
                // page again.
                case MSG_LOAD_FAILED:
                    listView.setEmptyView(emptyView);
                    listView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    MyToast.showToast(getApplicationContext(), "加载失败");
                    break;
                // The last-page toast is shown only for a page after the first while `hasMore` is
                // still true, and `hasMore` is cleared at the same time, so it appears once per
                // run of pages.
                case MSG_LIST_EMPTY:
                    if (searchEntity.getTempPage() > 1 && hasMore) {
                        hasMore = false;
                        MyToast.showToast(getApplicationContext(), "已经是最后一页了");
                    }
                    listView.onRefreshComplete();
                    listView.setEmptyView(emptyView);
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

   
    @Override
    protected void onDestroy() {
        // `unregisterReceiver` throws when the receiver was never registered, for example if
        // `initViews` failed before registration; the exception is logged and `super.onDestroy`
        // still runs.
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
		super.onDestroy();
	}

	/**
	 * An initial back press (repeat count 0) first closes any open popups, then the search bar,
	 * and only when neither is showing is it passed to the default handling. The event is consumed
	 * whenever something was closed, so a held key does not close several layers at once.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (typePopup.isShowing() || areaPopup.isShowing()
                    || sortPopup.isShowing() || searchPopup.isShowing()) {
                dismissPopups();
            } else if (searchBar.getVisibility() == View.VISIBLE) {
                closeSearchBar();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with `StatService.onResume` in `onResume`, so the statistics service sees each
        // visible period of this activity.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Re-reads the saved city each time the activity returns to the front, so a city chosen on
        // another screen shows up in the label and the city list.
        refreshCity();
    }

}
