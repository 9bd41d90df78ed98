/*
 * Shows the shop's merchant categories in an expandable list. onCreate sets the layout, then
 * initViews wires the back button, list and loading view with an empty adapter, and then loadTypes
 * requests the categories through a DataLoader. A successful result reaches onTypesLoaded, which
 * puts two fixed entries ahead of the loaded ones, hands the list to the adapter and expands every
 * group. An error shows the failure state only while nothing has been displayed. Tapping either
 * fixed group opens its own page; other groups do nothing.
 */
package com.zalnetia.weile.activity.leshop;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.BaseActivity;
import com.zalnetia.weile.adapter.leshop.LeShopCategoryAdapter;
import com.zalnetia.weile.asyncload.DataLoader;
import com.zalnetia.weile.asyncload.WeakActivityCallback;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LeShopAllCategorysActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;

	private ExpandableListView listView;

	private LeShopCategoryAdapter adapter;

	/**
	 * Last list handed to the adapter; null until the first result arrives, and read by onError to
	 * decide whether to show failure.
	 */
	private List<LeShopTypeGsonEntity> types;

	/**
     * 初始化控件及监听器
     */
    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        listView = (ExpandableListView) findViewById(R.id.elv_types);
        loadDataView = (LoadDataView) findViewById(R.id.loadDataView);

        // The list is the view revealed once loading closes with success; show() keeps the loading
        // state visible until then.
        loadDataView.setLoadSucessView(listView);
        loadDataView.show();

        adapter = new LeShopCategoryAdapter(this, null);
        listView.setAdapter(adapter);

        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }

        // Returning true consumes every child click, so tapping a child does nothing further.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                return true;
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The row's tag is expected to hold its category entity; a null tag makes the
                // click a no-op.
                LeShopTypeGsonEntity ge = (LeShopTypeGsonEntity) v.getTag();
                if (ge != null) {
                    String classId = ge.getClassId();
                    // Matches the id given by createJoinShopEntity, so only that fixed entry opens
                    // the join page.
                    if ("-66666666".equals(classId)) {
                        PageTool.gotoJoinShopPage(v.getContext());
                    }  else if ("0".equals(classId)) {
                        PageTool.gotoLeShopListPage(v.getContext());
                    }
                }
                // Consuming the click stops the default expand/collapse toggle, so groups stay
                // expanded as expandAllGroups left them.
                return true;
            }
        });

        listView.setSelector(android.R.color.white);
    }

    private void expandAllGroups() {
        // Notify first so the list knows the new groups before they are expanded.
        adapter.notifyDataSetChanged();
        // The count comes from the adapter after the refresh. For example, 5 loaded classes plus
        // the 2 fixed entries give 7 groups, indexes 0 to 6, all expanded.
        int count = listView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * 加载乐购业务分类数据
     */
    private void loadTypes() {
        DataLoader<LeShopTypeCollectionGsonEntity> dataLoader = new DataLoader<LeShopTypeCollectionGsonEntity>(
                LeShopTypeCollectionGsonEntity.class);

        // The callback holds the activity weakly, so getActivity can return null once the activity
        // is gone, and results are then dropped.
        dataLoader.load(new WeakActivityCallback<LeShopTypeCollectionGsonEntity>(this) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // If building the request throws, the map is still returned, without the "params"
                // entry.
                try {
                    params.put("url", ServiceUrl.getMerchantCategoryUrl());
                    params.put("params", ApiRequestBuilder.buildPlainSessionRequest());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public void onError(int statusCode, String msg) {
                // Failure is shown only if nothing is on screen. If a cached result was already
                // shown, a later network error leaves it in place.
                if (types == null || types.size() == 0) {
                	loadDataView.closed(LoadDataView.LoadResponse.Fail);
                }
            }

            @Override
            public void onResult(LeShopTypeCollectionGsonEntity result, boolean fromCache) {
                // The activity is fetched and cast here rather than captured directly, because the
                // weak reference may already be cleared.
                Object activity = getActivity();
                if (activity != null && result != null && adapter != null) {
                    ((LeShopAllCategorysActivity) activity).onTypesLoaded(result, fromCache);
                }
            }

            @Override
            public void onCacheSaved(String cacheKey) {

            }

        }, RequestType.LeShopClassify);
    }

    /**
     * Builds the fixed entry with class id "0", which the group click handler maps to the shop
     * list page.
     */
    private LeShopTypeGsonEntity createAllTypesEntity() {
        LeShopTypeGsonEntity gsonEntity = new LeShopTypeGsonEntity();
        gsonEntity.setClassId("0");
        gsonEntity.setName("全部分类");
        return gsonEntity;
    }

    private LeShopTypeGsonEntity createJoinShopEntity() {
        LeShopTypeGsonEntity gsonEntity = new LeShopTypeGsonEntity();
        gsonEntity.setClassId("-66666666");
        gsonEntity.setName("连锁/联盟商家");
        return gsonEntity;
    }

    /**
     * 商家分类加载完成
     * @param fromCache 是否来着缓存
     */
    protected void onTypesLoaded(LeShopTypeCollectionGsonEntity lejuEntity, boolean fromCache) {
        if (adapter != null) {
        	loadDataView.closed(LoadDataView.LoadResponse.Success);

            List<LeShopTypeGsonEntity> newList = new ArrayList<LeShopTypeGsonEntity>();
            List<LeShopTypeGsonEntity> typeList = lejuEntity.getMerchantClass();
            // A null or empty server list leaves newList empty, without the two fixed entries.
            // types then becomes an empty list, so a later error still shows failure.
            if (typeList != null && typeList.size() > 0) {
            	newList.add(createJoinShopEntity());
                newList.add(createAllTypesEntity());
                newList.addAll(typeList);
            }

            types = newList;

            adapter.setCategories(newList);
            expandAllGroups();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_le_shop_all_categorys);

        initViews();

        loadTypes();
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter's cache before the base class tears the activity down.
        if (adapter != null) {
            adapter.clearCache();
        }
        super.onDestroy();
    }
}
