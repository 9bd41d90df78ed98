/*
 * Shows one tab of the points shop. Tab 0 lists products for the current region, fetched page by
 * page after a location request; any other tab loads one unpaged list from a different endpoint.
 * loadProducts picks the request, and its callbacks store the response in productList and post a
 * code to handler. The 904 branch calls appendPage to move those rows into pageProductList, whose
 * list the adapter displays. pageIndex and lastPage drive pull-up paging, and the static
 * shouldRefresh flag lets tab 0 reload page 1 when it resumes.
 */
package com.zalnetia.weile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.adapter.ScoreProductAdapter;
import com.zalnetia.weile.entity.ScoreProductList;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城商品列表
 */

public class IntegralShopFragment extends Fragment {
    private PullToRefreshListView listView;
    private View contentView;
    private TextView emptyText;
    private int pager;
    private ScoreProductAdapter adapter;
    private LoadDataView loadView;
    private View emptyView;
    private String userId;
    /**
     * Latest response only; appendPage copies its rows out and then empties it.
     */
    private ScoreProductList productList;
    /**
     * Accumulated rows. Its inner list is the one given to the adapter, so it is changed in place
     * and never swapped.
     */
    private ScoreProductList pageProductList;
    /**
     * 1-based page requested next; only tab 0's request sends it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Once set, pull-up only shows a toast and ends the refresh animation, until a page-1 load
     * clears it in appendPage.
     */
    private boolean lastPage;

    private boolean firstLoad = false;
    /**
     * Static and shared by all instances; only a tab-0 instance reads and clears it, in onResume.
     */
    public static boolean shouldRefresh = false;
    public static IntegralShopFragment newInstance(int pager) {
        IntegralShopFragment fragment = new IntegralShopFragment();
        Bundle args = new Bundle();
        args.putInt("pager", pager);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a network it posts 901 and sends no request. Tab 0 goes through the location request
     * first; other tabs request directly.
     */
    public void loadProducts() {
        if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
            handler.sendEmptyMessage(901);
        } else {
            if (pager == 0) {
                loadSessionProducts();
            } else {
                loadAllProducts();
            }
        }
    }

    public void initViews(View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.refreshView);
        loadView = (LoadDataView) rootView.findViewById(R.id.loadDataView1);
        emptyView = rootView.findViewById(R.id.rl_layout);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_list_view_content);
        emptyText.setText("暂无商品可兑换");

        listView.setEmptyView(emptyView);
        loadView.setLoadSucessView(listView);
        loadView.show();//打开界面显示加载动画

        // The adapter holds pageProductList's list itself, which appendPage fills later.
        adapter = new ScoreProductAdapter(getActivity(), pageProductList.getList(), pager);
        listView.setAdapter(adapter);

        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the load view is showing, so repeated taps do not stack reloads.
                if (!loadView.isShow()) {
                    loadView.show();
                    pageIndex = 1;
                    loadProducts();
                }
            }
        });
        // The first load starts here, so initData must already have created both lists.
        loadProducts();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadProducts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (lastPage) {
                    MyToast.showToast(getActivity(), "已经是最后一页了");
                    // Code 0 matches no case, but the handler still ends the refresh animation.
                    handler.sendEmptyMessage(0);
                } else {
                    pageIndex++;
                    loadProducts();
                }
            }
        });

    }

    /**
     * Every code first ends the refresh animation. 901 and 903 undo a forward page step when
     * pageIndex is above 1, so a failed pull-up retries the same page. There is no 902 case and no
     * failure toast here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listView.onRefreshComplete();
            switch (msg.what) {
                case 901:
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    loadView.closed(LoadDataView.LoadResponse.NoNetWork);
                    break;
                case 903:
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    loadView.closed(LoadDataView.LoadResponse.Fail);
                    break;
                case 904:
                    // The list is made visible before the load view closes with Success.
                    listView.setVisibility(View.VISIBLE);
                    loadView.closed(LoadDataView.LoadResponse.Success);
                    appendPage();
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Page 1 replaces the shown rows and later pages append. A page under pageSize, for example 7
     * of 20, sets lastPage, and so does any pager other than 0, whose request is not paged.
     * productList is emptied so a 904 sent without new data appends nothing.
     */
    public void appendPage() {
        if (pageIndex == 1) {
            pageProductList.getList().clear();
            lastPage = false;
        }
        pageProductList.getList().addAll(productList.getList());
        if (productList.getList().size() < pageSize || pager != 0) {
            lastPage = true;
        }
        productList.getList().clear();
    }

    public void loadSessionProducts() {
        // The request is only sent from onLocated. onLocateFailed sends nothing, so in that case
        // no code reaches handler for this load.
        LocationHelper.getInstance().requestLocation(5 * 1000, 1, new LocationHelper.LocationListener() {
            @Override
            public void onLocated(LocationInfo locationInfo) {
                try {
                    // userId takes the region id from LocationHelper's current location info and
                    // is sent as the request's region.
                    userId = LocationHelper.getInstance().getLocationInfo().getRegionId();
                    HttpClient.request(ServiceUrl.getScoreProductListUrl(),
                            ApiRequestBuilder.buildRegionPageRequest(userId, pageSize, pageIndex),
                            new HttpCallbacks.ResponseCallback() {
                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    handler.sendEmptyMessage(903);
                                }

                                @Override
                                public void onSuccess(String bizData) throws JSONException {
                                    bizData = JSONReadUtils.JsonEnncryptToString(new JSONObject(bizData));
                                    // A "{}" result becomes an empty productList. appendPage then
                                    // adds nothing and marks the last page, since 0 is under
                                    // pageSize.
                                    if ("{}".equals(bizData)) {
                                        productList.setList(new ArrayList<>());
                                    } else {
                                        // Replaces productList with the parsed page; appendPage
                                        // reads it and then empties it.
                                        productList = JSON.parseObject(bizData, ScoreProductList.class);
                                    }
                                    handler.sendEmptyMessage(904);
                                }
                            });

                } catch (JSONException e) {
                    // A JSON error here is reported as a failed load.
                    handler.sendEmptyMessage(903);
                }
            }

            @Override
            public void onLocateFailed(LocationInfo locationInfo) {

            }
        });
    }

    /**
     * Sends a default request with no page or region. appendPage marks its result as the last page
     * whatever its size, because pager is not 0.
     */
    public void loadAllProducts() {
        try {
            HttpClient.request(ServiceUrl.getScoreMobileRechargeConfigUrl(),
                    ApiRequestBuilder.buildDefaultRequest(),
                    new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            handler.sendEmptyMessage(903);
                        }

                        @Override
                        public void onSuccess(String bizData) throws JSONException {
                            bizData = JSONReadUtils.JsonEnncryptToString(new JSONObject(bizData));
                            if ("{}".equals(bizData)) {
                                productList.setList(new ArrayList<>());
                            } else {
                                productList = JSON.parseObject(bizData, ScoreProductList.class);
                            }
                            handler.sendEmptyMessage(904);
                        }
                    });
        } catch (JSONException e) {
            // A JSONException while building or sending the request is reported as 903.
            handler.sendEmptyMessage(903);
        }
    }

    /*
     * 创建为空的商品集合
     */
    public void initData() {
        // Both lists start empty, so the adapter and appendPage can use them before any response
        // arrives.
        productList = new ScoreProductList();
        productList.setList(new ArrayList<>());
        pageProductList = new ScoreProductList();
        pageProductList.setList(new ArrayList<>());
        // Seeds userId from the cached location info; loadSessionProducts reads it again after
        // each location.
        userId = LocationHelper.getInstance().getLocationInfo().getRegionId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 selects the region-paged request; any other value selects the single-list request.
        pager = getArguments().getInt("pager");
        firstLoad = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is detached from its old parent and returned again. Only the first pass
        // inflates it and runs initData before initViews, because initViews hands
        // pageProductList's list to the adapter.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.fragment_integral_shop, null);
            initData();
            initViews(contentView);
        }
        return contentView;
    }



    @Override
    public void onStart() {
        super.onStart();
        firstLoad = false;
    }

    @Override
    public void onResume() {
        // Only tab 0 consumes the flag. Setting PULL_FROM_START before setRefreshing routes the
        // refresh through onPullDownToRefresh, which reloads page 1. listView exists here because
        // onCreateView runs before onResume.
        if (shouldRefresh && pager == 0) {
            shouldRefresh = false;
            pageIndex = 1;
            listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setRefreshing();
        }
        super.onResume();
    }

}
