/*
 * Lists chain merchants for the cached city, sorted by the pinyin of their names in an indexed
 * list with fast scroll, and opens a merchant's shop list on tap. loadJoinShops asks DataLoader
 * for the data under a per-city cache key. Its callback hands each cached or network result to
 * onShopsLoaded, which ignores it, shows the empty view, or sorts it through TaskRunner and passes
 * it to showShops. The shops field records what is on screen and steers both that decision and the
 * error handling.
 */
package com.zalnetia.weile.activity.leshop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.leshop.ShopJoinAdapter;
import com.zalnetia.weile.activity.BaseActivity;
import com.zalnetia.weile.asyncload.DataLoader;
import com.zalnetia.weile.asyncload.TaskRunner;
import com.zalnetia.weile.asyncload.WeakActivityCallback;
import com.zalnetia.weile.asyncload.WeakActivityResult;
import com.zalnetia.weile.asyncload.WeakActivityTask;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.leshop.gson.LeShopJoinShopCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopJoinShopGsonEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.EmptyViewUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.PingYinUtil;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.leshop.IndexableListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LeshopJoinShopsActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private IndexableListView shopList;
    private ShopJoinAdapter shopAdapter;
    private View emptyView;
    /**
     * The list currently displayed; null or empty means nothing has been shown yet.
     */
    private List<LeShopJoinShopGsonEntity> shops;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:   //返回
            finish();
            break;
        }
    }

    private void gotoShopDetail(LeShopJoinShopGsonEntity shop) {
        PageTool.gotoLeShopListPage(this, shop);
    }

    private void initViews() {
        findViews();                             //视图初始化
        loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
        loadDataView.setLoadSucessView(shopList);
        loadDataView.show();
        backButton.setOnClickListener(this);     //返回功能
        shopAdapter = new ShopJoinAdapter();     //加入好店列表适配器
        shopList.setAdapter(shopAdapter);        //加入好店数据
        shopList.setFastScrollEnabled(true);
        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //点击跳转到商家列表页面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entity is taken from the row view's tag rather than by position; rows
                // without a tag do nothing.
                LeShopJoinShopGsonEntity entity = (LeShopJoinShopGsonEntity)view.getTag();
                if (entity != null) {
                    gotoShopDetail(entity);   //点击事件
                }
            }
        });
        emptyView = getLayoutInflater().inflate(R.layout.include_no_leshop, null);
        // Tapping the empty view retries: it hides itself, shows the loading state and starts a
        // new load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                loadDataView.show();
                loadJoinShops();
            }
        });

    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        shopList = (IndexableListView) findViewById(R.id.lv_shops);
    }

    /**
     * Sorts the given list in place and returns it, or returns null for a null or empty list. Each
     * entry with a non-blank chain name gets its letter from PingYinUtil before the sort. Entries
     * are then ordered by comparing those letters as strings, and entries with blank names keep
     * whatever letter they already carry.
     */
    private List<LeShopJoinShopGsonEntity> sortShopsByLetter(List<LeShopJoinShopGsonEntity> shops) {
        List<LeShopJoinShopGsonEntity> ret = shops;
        if (ret == null || ret.size() == 0) {
            ret = null;
        } else {
            for (LeShopJoinShopGsonEntity entity : ret) {
                if (entity != null) {
                    String chainName = entity.getChainName();
                    if (!CommonStringUtils.isBlank(chainName)) {
                        String letter = PingYinUtil.getPingYin(chainName);
                        entity.setLetter(letter);
                    }
                }
            }
            Collections.sort(ret, new Comparator<LeShopJoinShopGsonEntity>() {
                @Override
                public int compare(LeShopJoinShopGsonEntity lhs, LeShopJoinShopGsonEntity rhs) {
                    return lhs.getLetter().compareTo(rhs.getLetter());
                }
            });
        }

        return ret;
    }

    protected void showShops(List<LeShopJoinShopGsonEntity> joinShops) {
        if (shopAdapter != null) {
            // Attaching the empty view here means a null or empty list shows the no-shop layout
            // once loading is closed.
            EmptyViewUtil.setEmptyView(shopList, emptyView);
            loadDataView.closed(LoadDataView.LoadResponse.Success);
            // Stored before the adapter update so later results and errors can tell that shops are
            // on screen.
            shops = joinShops;
            shopAdapter.setEntities(joinShops);
            shopAdapter.notifyDataSetChanged();
        }
    }

    public void onShopsLoaded(final LeShopJoinShopCollectionGsonEntity result, boolean fromCache) {
        // Decides per result: a null result or a cached result without a merchant list is ignored,
        // a network result with no list is ignored when shops are already shown, and an empty
        // cached list is ignored. An empty or missing network list with nothing shown calls
        // showShops(null) to show the empty view. Everything else is sorted, so an empty network
        // list while shops are shown ends as showShops(null) and clears them.
        if (result == null) {
            return;
        } else if (fromCache && result.getChainMerchant() == null) {
            return;
        } else {
            List<LeShopJoinShopGsonEntity> resultList = result.getChainMerchant();
            if (resultList == null && shops != null && shops.size() > 0) {
                return;
            } else if (fromCache && resultList.size() == 0) {
                return;
            } else if (!fromCache && (resultList == null || resultList.size() == 0) && (shops == null || shops.size() == 0)) {
                showShops(null);
            } else {
                // The sort runs as a TaskRunner task. When getActivity() returns null, the task
                // skips sorting and the result handler skips showShops.
                TaskRunner.runAsync(null, new WeakActivityTask(this) {
                    @Override
                    public List<LeShopJoinShopGsonEntity> compute() throws Exception {
                        LeshopJoinShopsActivity activity = (LeshopJoinShopsActivity) getActivity();
                        List<LeShopJoinShopGsonEntity> ret = null;
                        if (activity == null) {
                            ret = null;
                        } else {
                            ret = result.getChainMerchant();
                            ret = sortShopsByLetter(ret);
                        }
                        return ret;
                    }
                }, new WeakActivityResult<List<LeShopJoinShopGsonEntity>>(this) {

                    @Override
                    public void onResult(List<LeShopJoinShopGsonEntity> list) {
                        LeshopJoinShopsActivity activty = (LeshopJoinShopsActivity) getActivity();
                        if (activty != null) {
                            activty.showShops(list);
                        }
                    }
                });
            }
        }
    }

    private void loadJoinShops() {
        Class<LeShopJoinShopCollectionGsonEntity> dataClass = LeShopJoinShopCollectionGsonEntity.class;
        String cityId = UserCityCacher.getCityCacher().getCityId();
        // One cache entry per city, e.g. city id "21" gives the request type followed by "_21", so
        // switching cities does not read another city's cached list.
        String cacheKey = RequestType.LeShopHome_JOIN_SHOPS + "_" + cityId;
        DataLoader<LeShopJoinShopCollectionGsonEntity> loader = new DataLoader<>(dataClass, cacheKey);

        loader.load(new WeakActivityCallback<LeShopJoinShopCollectionGsonEntity>(this) {

            @Override
            public Map<String, String> getParams() {
                // The url entry is put before the request body is built, so a JSONException leaves
                // a map holding only the url.
                Map<String, String> params = new HashMap<String, String>();
                try {
                    String cityId = UserCityCacher.getCityCacher().getCityId();
                    params.put("url", ServiceUrl.getChainMerchantListUrl());
                    params.put("params", ApiRequestBuilder.buildCityCurrentRequest(cityId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public void onError(int code, String msg) {
                // A failure shows the error state only when nothing is on screen, so a list
                // already shown from cache stays visible.
                if (shops == null || shops.size() == 0) {
                    loadDataView.closed(LoadDataView.LoadResponse.Fail);
                }
            }

            @Override
            public void onResult(LeShopJoinShopCollectionGsonEntity result, boolean fromCache) {
                LeshopJoinShopsActivity activity = (LeshopJoinShopsActivity) getActivity();
                // Results are dropped once the activity is gone, or before initViews has created
                // the adapter.
                if (activity != null && shopAdapter != null) {
                    activity.onShopsLoaded(result, fromCache);
                }
            }

            @Override
            public void onCacheSaved(String key) {

            }
        }, RequestType.LeShopHome_JOIN_SHOPS);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadJoinShops because the callbacks use the adapter, list and
        // loading view it sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_le_shop_join_shops);
        initViews();
        loadJoinShops();
    }
}
