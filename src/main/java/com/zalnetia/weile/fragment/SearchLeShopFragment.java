/*
 * Shows shop search results page by page in a pull-to-refresh list. Each request posts the keyword
 * and a page number, and the fetch callback parses the decoded reply into a batch. It then hands
 * that batch to a Handler, which is the only place the shown list and views are changed.
 * current_page, isLastPage and questFlag are shared by the pull listeners, changeSearchData and
 * the handler. A failed request steps the page back, and an empty later page marks the end.
 * Tapping a row opens the detail screen with that shop's merchant id.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.adapter.SearchLeShopListAdapter;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索乐铺列表
 */
public class SearchLeShopFragment extends Fragment {
    /**
     * Message codes handled by the switch in handler; the three values must stay distinct from one
     * another.
     */
    private static final int requestSellerListFail = 601;
    private static final int requestSellerListSuccess = 602;
    private static final int requestSellerListNull = 603;//返回结果正确，但是列表为空
    private View view;
    private PullToRefresh pull;
    private ArrayList<LeShopEntity> list;
    private ScrollView scroll_all;
    private MyListView listView;
    private SearchLeShopListAdapter adapter;
    private View include_nodata;
    private LinearLayout layout_inner;
    /**
     * Page being asked for, starting at 1: header pulls and changeSearchData reset it, footer
     * pulls advance it, and a failed request steps it back.
     */
    private int current_page = 1;
    /**
     * Set only in changeSearchData and cleared on every path through handleMessage; while it is
     * set, changeSearchData ignores new keywords.
     */
    private boolean questFlag = false;// 是否正在请求数据
    /**
     * Once true, footer pulls only show a toast until a header pull or a new keyword resets it.
     */
    private boolean isLastPage = false;//是否已经是最后一页
    private Context context;
    private String searchData;

    public SearchLeShopFragment() {}

    /**
     * Keeps the context and keyword in fields; a fragment made through the empty constructor has a
     * null keyword, so onCreateView sends no first search.
     */
    @SuppressLint("ValidFragment")
    public SearchLeShopFragment(Context context, String searchData) {
        this.context = context;
        this.searchData = searchData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.include_search_layout, null);
        initView();
        // The first page is fetched only when a keyword was given; otherwise the list stays empty
        // until changeSearchData supplies one.
        if(null != searchData) {
        	searchData(searchData, current_page);
        }
        return view;
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The list is kept on the instance, so rows already loaded are reused when the view is
        // inflated again.
        if (list == null) {
            list = new ArrayList<LeShopEntity>();
        }
        listView = (MyListView) view.findViewById(R.id.listView);
        scroll_all = (ScrollView) view.findViewById(R.id.scroll_all);
        layout_inner = (LinearLayout) view.findViewById(R.id.layout_inner);
        adapter = new SearchLeShopListAdapter(context, list);
        pull = new PullToRefresh(scroll_all, layout_inner, context);
        pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

            @Override
            public void onHeaderUpdating(PullToRefresh puller) {
                adapter.notifyDataSetChanged();
                // A header pull restarts at page 1; the handler clears the list only when page 1's
                // rows arrive, so old rows stay visible meanwhile.
                current_page = 1;
                isLastPage = false;
                searchData(searchData, current_page);
            }

            @Override
            public void onFooterUpdating(PullToRefresh puller) {
                // No request is sent in this branch, so the footer indicator is closed here
                // because the handler will not do it.
                if (isLastPage) {
                    Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    pull.setFooterUpdatingComplete();
                } else {
                    // The page is advanced before the request, which is why the handler's fail
                    // case decrements it again.
                    current_page++;
                    searchData(searchData, current_page);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Concatenating with an empty string turns the merchant id into text for the
                // extra.
                String gid = "" + list.get(position).getMerchantId();
                if (gid != null) {
                    Intent intent = new Intent(context, LeShopDetailActivity.class);
                    intent.putExtra("merchantId", gid);
                    startActivity(intent);
                }
            }
        });
        include_nodata = view.findViewById(R.id.include_nodata);
        include_nodata.setVisibility(View.GONE);
    }

    /**
     * 根据搜索获取商品列表
     */
    public void changeSearchData(String data) {
    	// A call made while questFlag is set is dropped, not queued, so a keyword given during a
    	// pending changeSearchData request is lost.
    	if(null == data || questFlag) {
    		return;
    	}
    	questFlag = true;
    	current_page = 1;
        searchData = data;
        searchData = data;
        isLastPage = false;
        searchData(data, current_page);
    }

    /**
     * 根据搜索内容查询
     */
    private void searchData(String data, final int current_page) {
        try {
            FetchDataHelper.post(HttpRequestUrl.requestSearchGoodsOrMerchant(), HttpRequestBody
                    .requestSearchGoodsOrMerchant(data, 2, current_page), new DataFetcherRunnable.IFetchCallback() {

                @Override
                public void fetchSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Only a string "data" field is treated as an encoded payload; any other
                        // type counts as an empty result, and a missing field throws and is
                        // reported as a failure.
                        if (jsonObject.get("data") instanceof String) {
                            String decryptData = JSONReadUtils.JsonEnncryptToString(jsonObject);
                            // A payload that decodes to null is reported as an empty result, not
                            // as a failure.
                            if (decryptData == null) {
                            	handler.sendEmptyMessage(requestSellerListNull);
                            } else {
                                JSONObject json_decryptData = new JSONObject(decryptData);
                                getShopListByJSON(json_decryptData);
                            }
                        } else {// 数据为空
                        	handler.sendEmptyMessage(requestSellerListNull);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(requestSellerListFail);
                    }
                }

                @Override
                public void errorMessage(int resultCode, String data) {
                	handler.sendEmptyMessage(requestSellerListFail);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取乐铺列表
     * 
     * @param json_decryptData
     * @throws JSONException
     */
    public void getShopListByJSON(JSONObject json_decryptData) throws JSONException {
        JSONArray sellerList_array = json_decryptData.getJSONArray("dataList");
        ArrayList<LeShopEntity> tempList = new ArrayList<LeShopEntity>();
        for (int i = 0; i < sellerList_array.length(); i++) {
            LeShopEntity leShopEntity = new LeShopEntity(new ArrayList<String>());
            JSONObject json = sellerList_array.getJSONObject(i);
            if (json.has("coupon")) {
                // Empty strings are skipped so getInt never parses them; a non-numeric value still
                // throws.
                if (!TextUtils.isEmpty(json.getString("coupon"))) {
                    leShopEntity.setCoupon(sellerList_array.getJSONObject(i).getInt("coupon"));
                }
            }
            if (json.has("cashCoupon")) {
                if (!TextUtils.isEmpty(json.getString("cashCoupon"))) {
                    leShopEntity.setCashCoupon(sellerList_array.getJSONObject(i).getInt("cashCoupon"));
                }
            }
            if (json.has("mcard")) {
                if (!TextUtils.isEmpty(json.getString("mcard"))) {
                    leShopEntity.setMcard(sellerList_array.getJSONObject(i).getInt("mcard"));
                }
            }
            if (json.has("vcard")) {
                if (!TextUtils.isEmpty(json.getString("vcard"))) {
                    leShopEntity.setVcard(sellerList_array.getJSONObject(i).getInt("vcard"));
                }
            }
            if (json.has("isSafeGuard")) {
                if (!TextUtils.isEmpty(json.getString("isSafeGuard"))) {
                    leShopEntity.setSafeguard(json.getInt("isSafeGuard"));
                }
            }
            leShopEntity.setMerchantId(sellerList_array.getJSONObject(i).getString("merchantId"));
            leShopEntity.setIcon(json.getString("icon"));
            // The value is divided by 1000 before "km" is appended: "1534" gives 1.534, which is
            // passed to PriceUtil.round with 2 places. An empty distance leaves the entity's
            // distance unset.
            String distance = json.getString("distance");
            if (!TextUtils.isEmpty(distance)) {
                double d = PriceUtil.round(Double.valueOf(distance) / 1000, 2);
                leShopEntity.setDistance(d + "km");
            }
            leShopEntity.setName(json.getString("name"));
            leShopEntity.setStar(json.getString("star"));
            leShopEntity.setSales(json.getString("sales"));
            leShopEntity.setLat(json.getString("lat"));
            leShopEntity.setLng(json.getString("lng"));
            // A missing or malformed categoryList loses only the categories: the catch still adds
            // the entity, with any names read before the error.
            try {
                JSONArray array_categoryList = sellerList_array.getJSONObject(i).getJSONArray("categoryList");
                for (int j = 0; j < array_categoryList.length(); j++) {
                    String categoryName = array_categoryList.getJSONObject(j).getString("categoryName");
                    leShopEntity.getCategoryList().add(categoryName);
                }
                tempList.add(leShopEntity);
            } catch (JSONException e) {
                e.printStackTrace();
                tempList.add(leShopEntity);
            }
        }
        // The batch is sent even when empty, because the handler uses an empty batch to detect no
        // results or the end of the pages.
        Message msg = new Message();
        msg.what = requestSellerListSuccess;
        msg.obj = tempList;
        handler.sendMessage(msg);
    }

    /**
     * Created at field initialization, so it runs its messages on the thread that built the
     * fragment. Success on page 1 replaces the list and on later pages appends to it. An empty
     * batch shows the no-data view on page 1 and marks the last page otherwise.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	pull.finshRefresh();
            switch (msg.what) {
                case requestSellerListSuccess:
                	pull.finshRefresh();
                    // Clearing only when page 1 arrives keeps the old rows on screen during a
                    // refresh.
                    if (current_page == 1) {
                        list.clear();
                    }
                    ArrayList<LeShopEntity> tempList = (ArrayList<LeShopEntity>) msg.obj;
                    if (tempList.size() == 0) {
                        // Both branches return early, so each one clears questFlag and calls super
                        // itself instead of reaching the shared code at the end.
                        switch (current_page) {
                            case 1:
                                include_nodata.setVisibility(View.VISIBLE);
                                scroll_all.setVisibility(View.GONE);
                                list.clear();
                                adapter.notifyDataSetChanged();
                                questFlag = false;
                                super.handleMessage(msg);
                                return;
                            default:
                                isLastPage = true;
                                questFlag = false;
                                super.handleMessage(msg);
                                return;
                        }
                    }
                    
                    list.addAll(tempList);
                    include_nodata.setVisibility(View.GONE);
                    scroll_all.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    break;

                case requestSellerListFail:
                    // Undoes the footer's increment, so the next footer pull asks for the same
                    // page again; page 1 stays at 1.
                    if (current_page > 1) {
                        current_page--;
                    }
                    break;

                case requestSellerListNull:
                	pull.finshRefresh();
                    if (current_page == 1) {// 如果是第一页就显示无数据
                        include_nodata.setVisibility(View.VISIBLE);
                        scroll_all.setVisibility(View.GONE);
                        list.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        // A null result after page 1 is taken as the end of the data, the same as
                        // an empty batch.
                        isLastPage = true;
                    }
                    break;

            }
            questFlag = false;
            super.handleMessage(msg);
        }


    };

}
