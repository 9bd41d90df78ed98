/*
 * Shows a paged, pull-to-refresh list of merchants filtered by one shared LeShopSearchEntity, with
 * type, area, sort and search popups, a location header and a search-history panel. Filter setters
 * reset the page and start a refresh, and the refresh listener reads the location, then posts the
 * merchant request. The network callback parses a page into pendingItems and posts a message to
 * the handler, which merges it into leShopList and the adapter. A cached first page is handed to
 * the host activity until a network response arrives. readIntentArgs must run before initViews,
 * because every view step reads searchEntity.
 */
package com.zalnetia.weile.activity.leshop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SearchAdapter;
import com.zalnetia.weile.adapter.leshop.LeShopItemAdapter;
import com.zalnetia.weile.activity.LeShopAllMapActivity;
import com.zalnetia.weile.activity.PinnedSectionListActivity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.asyncload.TaskRunner;
import com.zalnetia.weile.asyncload.WeakActivityResult;
import com.zalnetia.weile.asyncload.WeakActivityTask;
import com.zalnetia.weile.base.BaseStateFragment;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.SearchItemEntity;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopJoinShopGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import com.zalnetia.weile.im.storage.SearchHistoryDb;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.popupwindow.CityPopupView;
import com.zalnetia.weile.popupwindow.LeShopListTypePopupWindow;
import com.zalnetia.weile.popupwindow.MultiSourceSortPopupView;
import com.zalnetia.weile.popupwindow.SearchFilterPopup;
import com.zalnetia.weile.utils.AnimationUtil;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DisplayUtils;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PageTool;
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
 * 乐商列表
 */
public class LeShopListFragment extends BaseStateFragment implements OnClickListener {

    /**
     * Search bar widgets. showSearchBar sets the group VISIBLE, and closeSearch and hideSearchBar
     * set it INVISIBLE rather than GONE.
     */
    private ViewGroup searchBarGroup;
    private ImageButton searchCloseButton;
    private EditText searchEdit;
    private Button searchCancelButton;
    /**
     * Overlay in the search area. Clicking it closes the search bar, and its touch listener only
     * takes focus and returns false, so the touch is not consumed.
     */
    private View areaLayer;

    private View rootView;
    /**
     * Rows the adapter shows. The msgListLoaded case clears it for page 1 and appends to it for
     * later pages.
     */
    private List<LeShopItemGsonEntity> leShopList;
    /**
     * Hand-off list between the network callback and the handler. onSuccess assigns the freshly
     * parsed page here, and msgListLoaded copies it into leShopList and then clears it.
     */
    private List<LeShopItemGsonEntity> pendingItems;
    /**
     * Public so other classes can reach the adapter. It is created in initListView and always
     * receives leShopList or pendingItems through setItems.
     */
    public LeShopItemAdapter leShopAdapter;

    // 地址
    private View headerView;
    /**
     * The location header's address text and spinning refresh icon. relocate starts the rotation,
     * and both handler location cases stop it.
     */
    private TextView locationText;
    private FlippingImageView locationRefreshIcon;

    // listview
    private PullToRefreshListView refreshListView;
    /**
     * Inflated in initListView but attached as the list's empty view only from the handler cases,
     * so it appears only after the first response or failure.
     */
    private View emptyView;

    // 分类信息
    private LeShopTypeGsonEntity typeEntity;
    /**
     * Chain filter read from the "leshop_join_shop" extra. Its chain id goes into searchEntity,
     * and its name becomes the title when no type entity is present.
     */
    private LeShopJoinShopGsonEntity joinShopEntity;
    /**
     * Central query object, shared with the search popup and the request builders. tempPage is the
     * page being requested and currentPage is the last page committed after a successful load.
     */
    private LeShopSearchEntity searchEntity;

    /**
     * True when the activity was opened with a "leshop_search" extra. In that case clearSearch and
     * showSearchBar leave the current search term untouched.
     */
    private boolean hasIntentSearch;
    /**
     * Gates pull-up paging. It is set true on every pull-down and set false once a later page
     * comes back empty.
     */
    private boolean hasMorePages;
    private ActivityTracker searchHistoryDb;

    /**
     * Set to true by the network callback once a response with string data arrives. After that the
     * asynchronous cache load no longer pushes its stale result to the host activity.
     */
    private boolean networkLoaded;

    /**
     * What codes for the handler. Only their distinctness matters: 1 and 2 report relocation
     * results, and 3 to 5 report list load results.
     */
    private final int msgLocationReady = 1;
    private final int msgLocationFailed = 2;
    private final int msgListLoaded = 3;
    private final int msgListEmpty = 4;
    private final int msgListFailed = 5;

    private RelativeLayout popupAnchorLayout;
    private RelativeLayout typeLayout, areaLayout, sortLayout, searchLayout;
    private RelativeLayout cityLayout;
    private TextView typeText, areaText, modeText, searchText;
    private TextView titleText;
    /**
     * Full screen width in pixels, passed as the width of all four popups in initPopups.
     */
    private int screenWidth;
    /**
     * Three fifths of the screen height left after 148 dp. For example, on a 1920 px screen where
     * dip2px(148) returns 444, (1920 - 444) * 3 / 5 = 4428 / 5 = 885 with integer division.
     */
    private int popupHeight;
    private int popupDefaultHeight;
    private LeShopListTypePopupWindow typePopup;
    private CityPopupView areaPopup;
    private MultiSourceSortPopupView sortPopup;
    private SearchFilterPopup searchPopup;

    // 搜索历史列表
    private ListView searchHistoryList;
    private LinearLayout clearAllLayout;
    private SearchAdapter searchHistoryAdapter;
    /**
     * Backing list of searchHistoryAdapter. It is cleared and refilled in place, so the adapter
     * built over it in initViews keeps seeing the current data.
     */
    private ArrayList<SearchItemEntity> searchHistoryItems;
    /**
     * Set by the one-argument constructor, or filled from getActivity() in onCreateView when the
     * system used the no-argument constructor.
     */
    private Context context;
    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs the
     * fragment. Network and location callbacks post here, and all list and view updates happen in
     * handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by relocate 2000 ms after a fix. refreshLocation re-reads the address
                // from LocationHelper rather than from msg.obj, and it also copies the new
                // coordinates into searchEntity.
                case msgLocationReady:
                    locationRefreshIcon.clearRotateAnimation();
                    refreshLocation();
                    onListReady();

                    if (refreshListView != null) {
                    }
                    break;
                // The pull-to-refresh state is ended here as well, so a spinner started before
                // relocation does not stay on screen.
                case msgLocationFailed:
                    refreshListView.onRefreshComplete();

                    locationRefreshIcon.clearRotateAnimation();
                    locationText.setText("位置 : 未知");
                    break;

                case msgListLoaded:
                    refreshListView.onRefreshComplete();
                    refreshListView.setEmptyView(emptyView);
                    // On page 1 the old rows are dropped before the new page is appended, so a
                    // refresh replaces the list instead of growing it.
                    if (searchEntity.getTempPage() == 1 && pendingItems != null) {
                        leShopList.clear();
                    }
                    // A later page with nothing pending marks the end of paging. Otherwise the
                    // requested page is committed, so the next pull-up asks for tempPage + 1. For
                    // example, currentPage 2, a pull-up sets tempPage to 3, and success here makes
                    // currentPage 3.
                    if (searchEntity.getTempPage() > 1 && (pendingItems == null || pendingItems.size() == 0)) {
                        hasMorePages = false;
                        MyToast.showToast(getActivity(), "已经是最后一页了");
                    } else {
                        searchEntity.setCurrentPage(searchEntity.getTempPage());
                    }
                    // pendingItems is cleared after copying so the same rows are not appended
                    // twice if another msgListLoaded arrives before a new response.
                    if (pendingItems != null) {
                        leShopList.addAll(pendingItems);
                        pendingItems.clear();
                    }
                    Log.d("httpParams", "乐商列表页->乐商个数：" + (leShopList != null ? leShopList.size() : 0));
                    leShopAdapter.setItems(leShopList);
                    leShopAdapter.notifyDataSetChanged();
                    break;
                // An empty first page shows pendingItems, which the callback has just set to an
                // empty list, so the list shows the empty view. An empty later page only stops
                // further paging.
                case msgListEmpty:
                    if (searchEntity.getTempPage() == 1) {
                        leShopAdapter.setItems(pendingItems);
                    } else {
                        hasMorePages = false;
                    }
                    refreshListView.onRefreshComplete();
                    refreshListView.setEmptyView(emptyView);
                    leShopAdapter.notifyDataSetChanged();

                    break;

                // Keeps the current rows and only ends the refresh. The failure path does not
                // touch currentPage or tempPage, so a retry requests the same page again.
                case msgListFailed:
                    refreshListView.setEmptyView(emptyView);
                    refreshListView.onRefreshComplete();
                    leShopAdapter.notifyDataSetChanged();

                    MyToast.showToast(getActivity(), "加载失败");
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the search filter popup below searchLayout and hides the search bar. Before that it
     * closes the other three popups with dismissCompat, and afterwards it sets the arrows so only
     * the search tab looks pressed. A second click on an open popup just dismisses it.
     */
    private void toggleSearchPopup() {
        if (searchPopup.isShowing()) {
            searchPopup.dismiss();
            setDropArrow(searchLayout, false);
        } else {
            if (typePopup.isShowing()) {
                typePopup.dismissCompat();
                setDropArrow(typeLayout, false);
            }
            if (areaPopup.isShowing()) {
                areaPopup.dismissCompat();
                setDropArrow(areaLayout, false);
            }
            if (sortPopup.isShowing()) {
                sortPopup.dismissCompat();
                setDropArrow(sortLayout, false);
            }
            hideSearchBar();
            searchPopup.showAnchored(searchLayout);
            setDropArrow(typeLayout, false);
            setDropArrow(areaLayout, false);
            setDropArrow(sortLayout, false);
            setDropArrow(searchLayout, true);
        }
    }

    /**
     * Same pattern as toggleSearchPopup for the sort popup. It closes the type, area and search
     * popups, drops the sort list below sortLayout and leaves only the sort arrow pressed.
     */
    private void toggleSortPopup() {
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
            setDropArrow(sortLayout, false);
        } else {
            if (typePopup.isShowing()) {
                typePopup.dismissCompat();
                setDropArrow(typeLayout, false);
            }
            if (areaPopup.isShowing()) {
                areaPopup.dismissCompat();
                setDropArrow(areaLayout, false);
            }
            if (searchPopup.isShowing()) {
                searchPopup.dismissCompat();
                setDropArrow(searchLayout, false);
            }

            sortPopup.showDropDown(sortLayout);

            setDropArrow(typeLayout, false);
            setDropArrow(areaLayout, false);
            setDropArrow(sortLayout, true);
            setDropArrow(searchLayout, false);
        }
    }

    /**
     * Same pattern for the area popup, anchored under areaLayout, with only the area arrow left
     * pressed.
     */
    private void toggleAreaPopup() {
        if (areaPopup.isShowing()) {
            areaPopup.dismiss();
            setDropArrow(areaLayout, false);
        } else {
            if (typePopup.isShowing()) {
                typePopup.dismissCompat();
                setDropArrow(typeLayout, false);
            }
            if (sortPopup.isShowing()) {
                sortPopup.dismissCompat();
                setDropArrow(sortLayout, false);
            }
            if (searchPopup.isShowing()) {
                searchPopup.dismissCompat();
                setDropArrow(searchLayout, false);
            }

            areaPopup.showDropDown(areaLayout);

            setDropArrow(typeLayout, false);
            setDropArrow(areaLayout, true);
            setDropArrow(sortLayout, false);
            setDropArrow(searchLayout, false);
        }
    }

    /**
     * Same pattern for the type popup. It first syncs the popup's selected id with searchEntity's
     * current type, so the highlighted entry matches the active filter when it opens.
     */
    private void toggleTypePopup() {
        if (typePopup.isShowing()) {
            typePopup.dismiss();
            setDropArrow(typeLayout, false);
        } else {
            if (areaPopup.isShowing()) {
                areaPopup.dismissCompat();
                setDropArrow(areaLayout, false);
            }
            if (sortPopup.isShowing()) {
                sortPopup.dismissCompat();
                setDropArrow(sortLayout, false);
            }
            if (searchPopup.isShowing()) {
                searchPopup.dismissCompat();
                setDropArrow(searchLayout, false);
            }
            typePopup.setTypeId(String.valueOf(searchEntity.getLeshopType()));
            typePopup.showBelow(typeLayout);

            setDropArrow(typeLayout, true);
            setDropArrow(areaLayout, false);
            setDropArrow(sortLayout, false);
            setDropArrow(searchLayout, false);
        }
    }

    /**
     * Copies a non-empty typed term into searchEntity, records it in history, closes the bar and
     * opens a new list page with that entity. The term is then reset to null, so this fragment's
     * own query no longer carries it. An empty field keeps whatever term searchEntity already
     * held.
     */
    private void doSearch() {
        if (searchEdit.getText().toString().length() > 0) {
            searchEntity.setSearch(searchEdit.getText().toString());
        }
        saveSearchHistory(searchEntity);
        closeSearch();

        PageTool.gotoLeShopListPage(context, searchEntity);
        searchEntity.setSearch(null);
    }

    /**
     * Same steps as closeSearch. It clears the text, which through the TextWatcher resets the
     * button to "取消".
     */
    private void hideSearchBar() {
        searchBarGroup.setVisibility(View.INVISIBLE);
        searchEdit.setText("");
        DisplayUtils.hideSoftInput(getActivity());
    }

    /**
     * Empties the field. When the search did not come from the intent and a non-blank term was
     * active, it also removes the term and restarts from page 1 with a pull-from-start refresh. A
     * blank term causes no reload.
     */
    private void clearSearch() {
        searchEdit.setText("");
        if (!hasIntentSearch && searchEntity != null) {
            String search = searchEntity.getSearch();
            searchEntity.setSearch(null);
            if (!CommonStringUtils.isBlank(search)) {
                refreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
                refreshListView.setRefreshing(true);
            }
        }
    }

    /**
     * Posts the search request built from searchEntity to the merchant list endpoint. Every
     * outcome ends as a handler message: failure or a JSON error gives msgListFailed, a non-string
     * "data" or an empty decode gives msgListEmpty, and parsed rows give msgListLoaded.
     */
    private void loadLeShopFromNetwork() {
        try {
            HttpClient.request(ServiceUrl.getMerchantListUrl(),
                    ApiRequestBuilder.buildLeShopSearchRequest(searchEntity),
                    new ResponseCallback() {

                        @Override
                        public void onFailure(int statusCode, String content) {
                            handler.sendEmptyMessage(msgListFailed);

                        }

                        @Override
                        public void onSuccess(String content) {
                            try {
                                JSONObject json = new JSONObject(content);
                                // A missing "data" key makes get throw JSONException, which lands
                                // in the catch below as a failure.
                                if (json.get("data") instanceof String) {

                                    String result = JSONReadUtils.JsonEnncryptToString(json);
                                    networkLoaded = true;

                                    if (result == null) {
                                        handler.sendEmptyMessage(msgListEmpty);
                                    } else {
                                        // A null parse result is replaced by an empty list, so the
                                        // handler always finds a non-null pendingItems after this
                                        // point.
                                        List<LeShopItemGsonEntity> parsed = parseLeShopList(result);
                                        pendingItems = parsed != null ? parsed
                                                : new ArrayList<LeShopItemGsonEntity>();
                                        if (pendingItems.size() == 0) {
                                            handler.sendEmptyMessage(msgListEmpty);
                                        } else {
                                            handler.sendEmptyMessage(msgListLoaded);
                                            // Only non-empty first pages are cached, keyed by the
                                            // query JSON of searchEntity. The raw decoded string
                                            // is stored in the subtitle, and the current date in
                                            // the url field. loadCachedList reads the same key
                                            // back.
                                            if (pendingItems != null && pendingItems.size() > 0
                                                    && searchEntity.getTempPage() == 1) {
                                                RequestInfo touristUserInfo = new RequestInfo();
                                                touristUserInfo.setType(RequestType.LeShopList_Ticket);
                                                touristUserInfo
                                                        .setTitle(ApiRequestBuilder
                                                                .buildLeShopQueryJson(searchEntity));
                                                touristUserInfo.setSubtitle(result);
                                                touristUserInfo
                                                        .setUrl(DateUtil.getCurrentDate() + "");
                                                CacheManager.getInstance().saveTouristByKey(
                                                        touristUserInfo);
                                            }
                                        }
                                    }
                                } else {
                                    handler.sendEmptyMessage(msgListEmpty);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(msgListFailed);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description: 切换下拉箭头图标
     * @param layout
     * @param pressDown
     */
    private void setDropArrow(RelativeLayout layout, boolean pressDown) {
        // Each tab layout must contain an ImageView with id iv_tip, because its background is what
        // shows the pressed or normal arrow.
        ImageView arrow = (ImageView) layout.findViewById(R.id.iv_tip);
        if (pressDown) {
            arrow.setBackgroundResource(R.drawable.icon_les_drop_down_pressing);
        } else {
            arrow.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

    /**
     * Returns the seller list from the JSON, or null for a blank string, a parse exception or a
     * null parse result. Callers treat null as "no rows".
     */
    private List<LeShopItemGsonEntity> parseLeShopList(String json) {
        try {
            if (!CommonStringUtils.isBlank(json)) {
                LeShopItemCollectionGsonEntity result = MyGsonUitl.fromJson(json,
                        LeShopItemCollectionGsonEntity.class);
                if (result != null) {
                    return result.getSellerList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Stores only the term and the current time, under the logged-in user's uid and the "LeShop"
     * category, the same keys that SearchHistoryTask reads and btn_clear_all deletes.
     */
    private void saveSearchHistory(LeShopSearchEntity historyEntity) {
        SearchItemEntity tempHistoryEntity = new SearchItemEntity();
        tempHistoryEntity.setSearchName(historyEntity.getSearch());
        tempHistoryEntity.setTime(System.currentTimeMillis());
        SearchHistoryDb.saveSearch(tempHistoryEntity, UserInfoManager.getUserInfo().uid, "LeShop");
    }

    /**
     * Builds searchEntity from the intent extras, or a blank one when the "leshop_search" extra is
     * absent. It then applies an optional type and chain filter. On first creation refreshListView
     * is still null here, so setLeShopType only updates the entity. Any cast or parse error is
     * printed and leaves the fields set so far.
     */
    private void readIntentArgs() {
        Intent intent = getActivity().getIntent();
        try {
            searchEntity = (LeShopSearchEntity) intent.getSerializableExtra("leshop_search");
            if (searchEntity == null) {
                searchEntity = new LeShopSearchEntity();
                hasIntentSearch = false;
            } else {
                hasIntentSearch = true;
            }

            typeEntity = (LeShopTypeGsonEntity) intent.getSerializableExtra("leshop_type");
            if (typeEntity != null) {
                setLeShopType(Long.valueOf(typeEntity.getClassId()));
            }

            joinShopEntity = (LeShopJoinShopGsonEntity) intent
                    .getSerializableExtra("leshop_join_shop");
            if (joinShopEntity != null) {
                searchEntity.setChainMerchantId(joinShopEntity.getChainId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds all views and listeners, then starts loading. Order matters: the lists exist before
     * the adapter uses them, the screen width is measured before the popups are built, and
     * locationText exists before refreshLocation runs. networkLoaded is reset before the cache
     * task starts, and setRefreshing finally triggers the first network load.
     */
    public void initViews() {
        // popupview
        cityLayout = (RelativeLayout) rootView.findViewById(R.id.popu_city);
        popupAnchorLayout = (RelativeLayout) rootView.findViewById(R.id.popu_id);
        typeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_type);
        areaLayout = (RelativeLayout) rootView.findViewById(R.id.rl_area);
        sortLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sort);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        typeText = (TextView) rootView.findViewById(R.id.tv_type);
        areaText = (TextView) rootView.findViewById(R.id.tv_area);
        modeText = (TextView) rootView.findViewById(R.id.tv_mode);
        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);

        searchHistoryList = (ListView) rootView.findViewById(R.id.search_list);
        View clearView = View.inflate(getActivity(), R.layout.clear_search_view, null);
        searchHistoryList.addFooterView(clearView);
        clearAllLayout = (LinearLayout) clearView.findViewById(R.id.btn_clear_all);
        searchHistoryItems = new ArrayList<SearchItemEntity>();
        searchHistoryAdapter = new SearchAdapter(getActivity(), searchHistoryItems);
        searchHistoryList.setAdapter(searchHistoryAdapter);
        searchHistoryList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the list size belong to the "clear all" footer view, so
                // they are ignored here. That row handles its own click through clearAllLayout.
                if (position >= searchHistoryItems.size()) {
                    return;
                }
                searchEdit.setText(searchHistoryItems.get(position).getSearchName());
                doSearch();
            }

        });
        clearAllLayout.setOnClickListener(this);

        typeLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        popupAnchorLayout.setOnClickListener(this);
        areaLayer = rootView.findViewById(R.id.area_layer);
        searchBarGroup = (ViewGroup) rootView.findViewById(R.id.rl_search_bar);
        searchCloseButton = (ImageButton) rootView.findViewById(R.id.btn_search_close);
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        searchCancelButton = (Button) rootView.findViewById(R.id.bt_search_cancel);
        areaLayer.setOnClickListener(this);
        areaLayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                areaLayer.requestFocus();
                return false;
            }

        });

        searchCloseButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_allLeShopLocation).setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        // The button's text doubles as state. "搜索" (search) when the field has text, "取消" (cancel)
        // when it is empty. onClick compares against "取消" to decide between closing and searching.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    searchCancelButton.setText("搜索");
                    searchCloseButton.setVisibility(View.VISIBLE);
                } else {
                    searchCancelButton.setText("取消");
                    searchCloseButton.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action reuses the button's click path, so it searches or
                // cancels exactly as a tap would.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DisplayUtils.hideSoftInput(getActivity());
                    searchCancelButton.performClick();
                }
                return false;
            }
        });

        // 注册 ConnectAccountSwitchLink
        if (accountSwitchReceiver != null) {
            context.unregisterReceiver(accountSwitchReceiver);
        }
        accountSwitchReceiver = new AccountSwitchReceiver();
        IntentFilter accountSwitchFilter = new IntentFilter();
        accountSwitchFilter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
        // Registered on the fragment's Context. An earlier registration is dropped first, and
        // the last one is unregistered in onDestroy.
        context.registerReceiver(accountSwitchReceiver, accountSwitchFilter);

        // Fresh lists on each initViews call. The adapter gets leShopList through setItems only
        // when a load result arrives.
        leShopList = new ArrayList<LeShopItemGsonEntity>();
        pendingItems = new ArrayList<LeShopItemGsonEntity>();
        searchHistoryDb = new ActivityTracker(context);
        initListView();
        initScreenMetrics();
        initPopups();

        refreshLocation();
        updateTitle();
        updateTypeText();
        onListReady();
        // Cleared just before the cache task starts, so the cached page may show until the first
        // network response arrives.
        networkLoaded = false;

        loadCachedList();
        // Starts a manual refresh with no scroll animation. The library reports this to the
        // OnRefreshListener2 below, which in the default pull-from-start mode runs the page-1
        // network load.
        refreshListView.setRefreshing(false);
    }

    /**
     * Reads the cached first page for the current query in the background, then passes it to the
     * host activity's updateItems. It does nothing when the activity is gone or a network response
     * has already arrived. Any exception in reading or parsing yields null.
     */
    private void loadCachedList() {
        TaskRunner.runAsync(null, new WeakActivityTask<List<LeShopItemGsonEntity>>(getActivity()) {

            @Override
            public List<LeShopItemGsonEntity> compute() throws Exception {
                if (getActivity() == null) {
                    return null;
                }
                try {
                    RequestInfo cachedInfo = CacheManager.getInstance().loadTouristByKey(
                            RequestType.LeShopList_Ticket,
                            ApiRequestBuilder.buildLeShopQueryJson(searchEntity));
                    if (cachedInfo != null && cachedInfo.getSubtitle() != null) {
                        try {
                            List<LeShopItemGsonEntity> results = parseLeShopList(cachedInfo
                                    .getSubtitle());
                            return results;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
                return null;
            }

        }, new WeakActivityResult<List<LeShopItemGsonEntity>>(getActivity()) {

            @Override
            public void onResult(List<LeShopItemGsonEntity> result) {
                if (getActivity() == null) {
                    return;
                }
                if (networkLoaded) {
                    return;
                }
                ((LeShopHomeActivity) getActivity()).updateItems(result);
            }
        });
    }

    private void onListReady() {

    }

    /**
     * The title comes from the type name, then the chain name, then the search entity's display
     * title, and finally its raw search term, in that order of priority.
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
     * Reapplies the type from the intent, which also resets to page 1 and triggers a refresh now
     * that refreshListView exists, and shows the type name on the tab.
     */
    private void updateTypeText() {
        if (typeEntity != null) {
            setLeShopType(Long.valueOf(typeEntity.getClassId()));
            typeText.setText(typeEntity.getNameAsTitle());
        }
    }

    private void initListView() {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_leShopList);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 到顶部刷新
                hasMorePages = true;
                // A pull-down always restarts at page 1 and commits it immediately, so the next
                // pull-up asks for page 2.
                searchEntity.setTempPage(1);
                searchEntity.setCurrentPage(searchEntity.getTempPage());
                loadLeShopList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 滚动到底部刷新
                if (hasMorePages) {
                    // Requests the page after the last committed one. currentPage changes only
                    // when msgListLoaded commits, so a failed page is retried on the next pull.
                    searchEntity.setTempPage(searchEntity.getCurrentPage() + 1);
                    loadLeShopList();
                } else {
                    MyToast.showToast(getActivity(), "已经是最后一页了");
                    // When paging has ended, the empty message is posted after 20 ms rather than
                    // handled inline. Its later-page branch ends the refresh spinner without a
                    // request.
                    handler.sendEmptyMessageDelayed(msgListEmpty, 20);
                }
            }
        });
        leShopAdapter = new LeShopItemAdapter();
        headerView = View.inflate(context, R.layout.head_le_shop_list, null);
        headerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header is disabled until relocate's callbacks, or its no-network branch,
                // enable it again. This keeps taps from starting overlapping location requests.
                v.setEnabled(false);
                UserCityCacher.getCityCacher().setUserWantLocation(true);
                relocate();
            }
        });
        locationText = (TextView) headerView.findViewById(R.id.tv_location);
        locationRefreshIcon = (FlippingImageView) headerView.findViewById(R.id.iv_update);
        // The header goes into the inner ListView, so it scrolls with the rows and shifts adapter
        // positions by one.
        locationRefreshIcon.setRotateType(1, false);

        refreshListView.getRefreshableView().addHeaderView(headerView);
        refreshListView.setAdapter(leShopAdapter);

        emptyView = getActivity().getLayoutInflater().inflate(R.layout.include_no_leshop, null);
        emptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty view retries by starting a new manual refresh.
                refreshListView.setRefreshing(false);
            }

        });
    }

    /**
     * Stores the screen width and the derived popup height once per initViews call. The popups are
     * built afterwards from screenWidth.
     */
    private void initScreenMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;

        popupHeight = (metrics.heightPixels - ScreenUtil.dip2px(148)) * 3 / 5;
        popupDefaultHeight = popupHeight;
    }

    /**
     * Closes every open popup with dismiss, unlike the toggles, which use dismissCompat, and
     * resets each one's arrow. It is wired to the shared popup anchor layout.
     */
    private void closeAllPopups() {
        if (typePopup.isShowing()) {
            typePopup.dismiss();
            setDropArrow(typeLayout, false);
        }
        if (areaPopup.isShowing()) {
            areaPopup.dismiss();
            setDropArrow(areaLayout, false);
        }
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
            setDropArrow(sortLayout, false);
        }
        if (searchPopup.isShowing()) {
            searchPopup.dismiss();
            setDropArrow(searchLayout, false);
        }
    }

    @Override
    public void loadData() {
    }

    /**
     * Like the other filter setters, it resets to page 1 and forces a pull-from-start refresh when
     * the list exists. The pull-down handler resets the page again anyway.
     */
    public void setSortMode(int type) {
        searchEntity.setCurrentPage(1);
        searchEntity.setSortMode(type);
        if (refreshListView != null) {
            refreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshListView.setRefreshing(true);
        }
    }

    public void setLeShopType(long type) {
        searchEntity.setLeshopType(type);
        searchEntity.setCurrentPage(1);

        if (refreshListView != null) {
            refreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshListView.setRefreshing(true);
        }
    }

    /**
     * Besides resetting the query, it syncs the type popup's selection and writes the name into
     * both the tab and the title. The null checks allow calls before initViews.
     */
    public void setTypeFilter(long type, String name) {
        searchEntity.setLeshopType(type);
        searchEntity.setCurrentPage(1);
        if (typePopup != null) {
            typePopup.setTypeId(String.valueOf(type));
        }
        CommonTool.setTextViewContent(typeText, name);
        CommonTool.setTextViewContent(titleText, name);
        if (refreshListView != null) {
            refreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshListView.setRefreshing(true);
        }
    }

    /**
     * Only restarts the list from the top. The query is read from the shared searchEntity, not
     * from the parameter.
     */
    public void onSearchChanged(LeShopSearchEntity leShopSearchEntity) {
        if (refreshListView != null) {
            refreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshListView.setRefreshing(true);
        }
    }

    /**
     * Sets the city and region filter together and reloads from page 1. Note that refreshLocation,
     * run before each network load, overwrites the city id with the cached user city.
     */
    public void setCityRegion(String cityId, String regionId) {
        searchEntity.setCurrentPage(1);
        searchEntity.setCityId(cityId);
        searchEntity.setRegionId(regionId);
        if (refreshListView != null) {
            refreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshListView.setRefreshing(true);
        }
    }

    @Override
    public void updateViews() {
    }

    /**
     * All four popups share popupAnchorLayout and are attached to pop_root. Each gets the full
     * screen width and a fixed height of 280, 260, 260 or 330 dp. The search popup receives
     * searchEntity itself, so choices made in it change the shared query.
     */
    public void initPopups() {
        typePopup = new LeShopListTypePopupWindow(context, screenWidth, ScreenUtil.dip2px(280),
                typeText, popupAnchorLayout, String.valueOf(searchEntity.getLeshopType()));
        areaPopup = new CityPopupView(context, screenWidth, ScreenUtil.dip2px(260), areaText,
                popupAnchorLayout);
        sortPopup = new MultiSourceSortPopupView(context, screenWidth, ScreenUtil.dip2px(260),
                modeText, popupAnchorLayout);
        searchPopup = new SearchFilterPopup(context, searchEntity, screenWidth,
                ScreenUtil.dip2px(330), searchText, popupAnchorLayout);
        ViewGroup popRoot = (ViewGroup) rootView.findViewById(R.id.pop_root);
        typePopup.attachTo(popRoot);
        areaPopup.attachTo(popRoot);
        sortPopup.attachTo(popRoot);
        searchPopup.attachTo(popRoot);
    }

    /**
     * Copies the cached city id and LocationHelper's latest coordinates into searchEntity, and
     * shows the address or an "unknown" text. It runs before every network load so the request
     * carries current values.
     */
    public void refreshLocation() {
        String cityId = UserCityCacher.getCityCacher().getCityId();
        searchEntity.setCityId(cityId);
        LocationHelper.getInstance();
        String addr = LocationHelper.getAddress();
        if (!TextUtils.isEmpty(addr)) {
            locationText.setText(addr);
        } else {
            locationText.setText("位置 : 未知");
        }
        searchEntity.setLat(LocationHelper.getLatitude());
        searchEntity.setLng(LocationHelper.getLongitude());
    }

    public void closeSearch() {
        searchBarGroup.setVisibility(View.INVISIBLE);
        searchEdit.setText("");
        DisplayUtils.hideSoftInput(getActivity());
    }

    /**
     * Loads history first, so the list fills while the bar opens. The current term is prefilled
     * with the cursor at its end only for searches that did not come from the intent.
     */
    public void showSearchBar() {
        loadSearchHistory();
        searchBarGroup.setVisibility(View.VISIBLE);
        searchCloseButton.setVisibility(View.GONE);
        searchEdit.requestFocus();
        if (!hasIntentSearch) {
            searchEdit.setText(searchEntity.getSearch());
            if (!CommonStringUtils.isBlank(searchEntity.getSearch())) {
                searchEdit.setSelection(searchEntity.getSearch().length());
            }
        }
        DisplayUtils.toggleSoftInput(getActivity());

    }

    /**
     * With no network it posts a failure after 20 ms, so any running refresh is ended and a toast
     * shown. Otherwise it requests a location with 5 * 60 * 1000 = 300000 ms and 0 as arguments.
     * Both callbacks load the list, so a failed fix still fetches results with the last known
     * values.
     */
    public void loadLeShopList() {
        boolean netConected = TelephoneUtil.isNetworkAvailable(getActivity());
        if (!netConected) {
            MyToast.showToast(context, "网络未连接");
            handler.sendEmptyMessageDelayed(msgListFailed, 20);
        } else {
            LocationHelper.getInstance().requestLocation(5 * 60 * 1000, 0, new LocationHelper.LocationListener() {

                @Override
                public void onLocated(LocationInfo locationInfo) {
                    refreshLocation();
                    loadLeShopFromNetwork();
                }

                @Override
                public void onLocateFailed(LocationInfo locationInfo) {

                    refreshLocation();
                    loadLeShopFromNetwork();
                }

            });
        }

    }

    /**
     * Runs an explicit location fix for the header. The rotating icon and "正在定位" text stay until
     * the delayed msgLocationReady or the immediate msgLocationFailed arrives. The header is
     * enabled again only when onLocated gets a non-null result, when the fix fails, or when the
     * network is down.
     */
    public void relocate() {
        boolean netConected = TelephoneUtil.isNetworkAvailable(getActivity());
        if (netConected) {
            locationRefreshIcon.setRotateAnimation();
            locationText.setText("位置 : 正在定位...");
            LocationHelper.getInstance().startLocate(new LocationHelper.LocationListener() {

                @Override
                public void onLocated(LocationInfo locationInfo) {
                    if (locationInfo != null) {
                        Message subMsg = handler.obtainMessage();
                        subMsg.what = msgLocationReady;
                        subMsg.obj = locationInfo.getAddress();
                        handler.sendMessageDelayed(subMsg, 2000);
                        headerView.setEnabled(true);
                    }
                }

                @Override
                public void onLocateFailed(LocationInfo locationInfo) {
                    headerView.setEnabled(true);
                    handler.sendEmptyMessage(msgLocationFailed);
                }
            });
        } else {
            headerView.setEnabled(true);
            locationText.setText("位置 : 未知");
            MyToast.showToast(context, "网络未连接");
        }

    }

    /**
     * The bar is hidden with INVISIBLE, so only VISIBLE counts as showing.
     */
    public boolean isSearchShowing() {
        return searchBarGroup.getVisibility() == View.VISIBLE;
    }

    /**
     * History is stored per uid, so nothing is loaded for a logged-out user and the list keeps its
     * previous state.
     */
    public void loadSearchHistory() {
        if (LoginUtil.hasLogin()) {
            new SearchHistoryTask().execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first, because initViews and everything it calls read searchEntity.
        readIntentArgs();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popu_id:
                closeAllPopups();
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
            // Opens the city picker for a result with request code 0. On releases before KitKat,
            // the flags bring an existing picker to the front instead of stacking a new one.
            case R.id.rl_city:

                Intent intent = new Intent();
                intent.setClass(getActivity(), PinnedSectionListActivity.class);
                AnimationUtil.setLayout(R.anim.push_bottom_in_activity,
                        R.anim.push_bottom_out_activity);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                startActivityForResult(intent, 0);

                break;
            case R.id.btn_allLeShopLocation:

                Intent mapIntent = new Intent(context, LeShopAllMapActivity.class);
                // Sends the currently shown rows to the map screen. The cast is valid because
                // leShopList is an ArrayList, which is Serializable.
                mapIntent.putExtra("list_allLeShop", (Serializable) leShopList);
                startActivity(mapIntent);
                break;
            // Deletes the stored history for this user and the "LeShop" category, then empties and
            // hides the on-screen list to match.
            case R.id.btn_clear_all:
                SearchHistoryDb
                        .deleteTable(UserInfoManager.getUserInfo().uid, "LeShop");
                searchHistoryItems.clear();
                searchHistoryAdapter.notifyDataSetChanged();
                searchHistoryList.setVisibility(View.GONE);
                break;
            case R.id.bt_search_cancel:
                if ("取消".equals(searchCancelButton.getText())) {
                    closeSearch();
                } else {
                    doSearch();
                }
                break;
            case R.id.btn_search_close:
                clearSearch();
                break;
            case R.id.area_layer:
                closeSearch();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * If context is still null, no layout is inflated and null is returned as the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment was built with the no-arg constructor, the hosting activity is used
        // as its Context.
        if (context == null) {
            context = getActivity();
        }
        if (context != null) {
            rootView = inflater.inflate(R.layout.activity_leshop_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped to
        // keep onDestroy from failing.
        try {
            if (accountSwitchReceiver != null) {
                context.unregisterReceiver(accountSwitchReceiver);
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

    /**
     * Reads this user's "LeShop" history off the main thread, then on the main thread replaces
     * searchHistoryItems in place. It shows the history list only when the result has entries.
     */
    public class SearchHistoryTask extends AsyncTask<Integer, Integer, ArrayList<SearchItemEntity>> {

        @Override
        protected ArrayList<SearchItemEntity> doInBackground(Integer... params) {
            return loadHistory(params);
        }

        protected ArrayList<SearchItemEntity> loadHistory(Integer... params) {
            return SearchHistoryDb.getSearchHistory(UserInfoManager.getUserInfo().uid,
                    "LeShop");
        }

        @Override
        protected void onPostExecute(ArrayList<SearchItemEntity> result) {
            onHistoryLoaded(result);
        }

        protected void onHistoryLoaded(ArrayList<SearchItemEntity> result) {
            searchHistoryItems.clear();
            searchHistoryItems.addAll(result);
            searchHistoryAdapter.notifyDataSetChanged();

            if (searchHistoryItems != null && searchHistoryItems.size() > 0) {
                searchHistoryList.setVisibility(View.VISIBLE);
            } else {
                searchHistoryList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receiver registered in initViews for the account-switch broadcast and unregistered in
     * onDestroy.
     */
    public AccountSwitchReceiver accountSwitchReceiver;

    /**
     * The non-default constructor needs the lint suppression, because the system recreates
     * fragments through the no-argument constructor. In that case onCreateView supplies the
     * context.
     */
    @SuppressLint("ValidFragment")
    public LeShopListFragment(Context context) {
        this.context = context;
    }

    public LeShopListFragment() {
    }

    class AccountSwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An account switch reloads the list through a manual refresh, so results for the new
            // account replace the old rows.
            refreshListView.setRefreshing(false);
        }
    }

    public static boolean sEnabled = false;

}
