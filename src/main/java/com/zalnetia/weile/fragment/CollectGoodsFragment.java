/*
 * Shows the user's collected goods as a paged list inside a pull-to-refresh scroll view, first
 * from the cached first page and then from the server. Network callbacks report back only by
 * posting codes to one Handler, which owns all changes to goods, the load view and the refresh
 * indicator; the same handler is also passed to the adapter. pageIndex and noMoreData are shared
 * between the pull listeners, loadGoods and the handler, and pageIndex is read when a reply is
 * handled, not when its request was sent. A confirmed delete removes the ids from both the shown
 * list and the cached first-page JSON.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CollectAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.ShopListEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 收藏商品列表
 *
 */
@SuppressLint("ValidFragment")
public class CollectGoodsFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private ScrollView scrollView;
    private LoadDataView loadView;
    private ArrayList<ShopListEntity> goods;
    private CollectAdapter adapter;
    private PullToRefresh refreshLayout;
    private LinearLayout innerLayout;
    /**
     * Page the next list request asks for; it starts at 1 and is reset to 1 by initView and by a
     * header pull.
     */
    private int pageIndex = 1;
    /**
     * Set only by the Context constructor; the no-argument constructor leaves it null, yet the
     * adapter, the toasts and PullToRefresh all take it.
     */
    private Context context;
    /**
     * A constant variable, so it can serve as a switch label in the handler.
     */
    private final int firstPage = 1;
    private final int pageSize = 5;
    /**
     * Used as a message code, not a page number: the handler shows the failure view on it.
     */
    private final int failPage = 2;
    /**
     * Handler codes: 5 means a reply held no usable list, 6 means a delete was refused or its
     * request failed.
     */
    public final int messageLoadEnd = 5;
    public final int messageDeleteFail = 6;
    /**
     * Set when a later page comes back empty; from then on the footer pull only shows a toast,
     * until a header pull clears it.
     */
    private boolean noMoreData = false;

    public CollectGoodsFragment() {
    }

    public CollectGoodsFragment(Context context) {
        this.context = context;
    }

    /**
     * Keeps goods if it already exists but always restarts paging at 1, so it has to run before
     * any load is started.
     */
    private void initView() {
        if (goods == null) {
            goods = new ArrayList<ShopListEntity>();
        }
        pageIndex = 1;
        listView = (ListView) rootView.findViewById(R.id.listView);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_all);
        innerLayout = (LinearLayout) rootView.findViewById(R.id.layout_inner);
        // Code 4 in the handler takes a ShopListEntity to delete; the adapter receives this same
        // handler.
        adapter = new CollectAdapter(context, goods, 3, handler);
        listView.setAdapter(adapter);

        loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
        // The scroll view is what the load view reveals on success, and the inflated
        // empty-collection layout is what LoadResponse.Custom shows.
        loadView.setLoadSucessView(scrollView);
        loadView.setCustomView(getActivity().getLayoutInflater().inflate(R.layout.include_no_collect_defalut, null));
        loadView.show();
        refreshLayout = new PullToRefresh(scrollView, this.innerLayout, context);
        refreshLayout.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

            @Override
            public void onHeaderUpdating(PullToRefresh v) {
                // Only paging is reset here; goods are replaced later, when the handler clears the
                // list for the page-1 reply.
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                noMoreData = false;
                loadGoods();
            }

            @Override
            public void onFooterUpdating(PullToRefresh v) {
                if (noMoreData) {
                    Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT).show();
                    // No request is sent on this path, so no handler message would end the footer
                    // indicator; it is ended here.
                    refreshLayout.setFooterUpdatingComplete();
                    return;
                }
                // pageIndex is advanced before the request and is not rolled back when that page
                // comes back empty. A failed page steps it back in the handler.
                pageIndex++;
                loadGoods();
            }
        });

    }

    /**
     * Codes: 1 a list page, 2 failure view, 3 list request failed, 4 delete one entity, 5 no
     * usable list, 6 delete failed, 7 delete done. The refresh indicator is stopped for every code
     * except 4.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // 请求数据成功
                loadView.closed(LoadResponse.Success);
                refreshLayout.finshRefresh();

                // Page 1 replaces the list, so the list is cleared before the empty check, and an
                // empty page 1 also leaves goods empty.
                if (pageIndex == 1) {
                    goods.clear();
                }
                ArrayList<ShopListEntity> entities = (ArrayList<ShopListEntity>) msg.obj;
                // On page 1 an empty reply means no collections at all, so the NoData view shows
                // and the cached page is dropped; on a later page it marks the end. Example: pages
                // 1 and 2 full, page 3 empty, so noMoreData is set while pageIndex stays 3.
                if (entities.size() == 0) {
                    switch (pageIndex) {
                        case firstPage:
                            loadView.show();
                            loadView.closed(LoadResponse.NoData);
                            refreshLayout.finshRefresh();
                            CacheManager.getInstance().removeAllOfType(RequestType.UserCollect_goods);

                            goods.clear();
                            adapter.notifyDataSetChanged();
                            break;
                        default:

                            noMoreData = true;
                            break;
                    }
                    return;
                }

                goods.addAll(entities);
                adapter.notifyDataSetChanged();

            } else if (msg.what == failPage) {
                // 请求失败处理
                loadView.closed(LoadResponse.Fail);

                refreshLayout.finshRefresh();
            } else if (msg.what == messageLoadEnd) {
                // 没数据时的处理
                refreshLayout.finshRefresh();
                // Unlike an empty page arriving as code 1, page 1 here shows the custom
                // empty-collection layout rather than NoData.
                if (pageIndex == 1) {
                    loadView.closed(LoadResponse.Custom);
                    CacheManager.getInstance().removeAllOfType(RequestType.UserCollect_goods);
                    goods.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    noMoreData = true;
                }

            } else if (msg.what == 4) {
                // The single gid is wrapped in a list and sent through the batch cancel request.
                deleteGoods((ShopListEntity) msg.obj);
            } else if (msg.what == 7) {
                refreshLayout.finshRefresh();
                // Removes by the ids of this reply, so overlapping deletes each remove their own.
                ArrayList<String> deletedIds = (ArrayList<String>) msg.obj;
                // Walks backwards so that removing index i does not shift items still to be
                // checked. Example: gids [a,b,c] with deletedIds [b]: i=2 keeps c, i=1 removes b,
                // i=0 keeps a.
                for (int i = goods.size() - 1; i >= 0; i--) {
                    if (deletedIds.contains(goods.get(i).getGid())) {
                        goods.remove(i);
                    }
                }
                MyToast.showToast(context, "删除成功");
                adapter.notifyDataSetChanged();
                // If the last item was just removed, the custom empty-collection view is shown.
                showEmptyIfNeeded();
            } else if (msg.what == messageDeleteFail) {
                refreshLayout.finshRefresh();
                MyToast.showToast(context, "删除失败");
            } else {
                // Code 3 from onFailure lands here, so a failed list request stops the refresh
                // indicator and steps a later page back, or shows the failure view when the list
                // is empty.
                refreshLayout.finshRefresh();
                if (pageIndex > 1) {
                    pageIndex--;
                } else if (goods.isEmpty()) {
                    loadView.closed(LoadResponse.Fail);
                }
            }
            super.handleMessage(msg);
        }
    };

    private void deleteGoods(ShopListEntity entity) {
        ArrayList<String> deleteList = new ArrayList<String>();
        deleteList.add(entity.getGid());
        sendDeleteRequest(deleteList);
    }

    /**
     * ids is final so that both callbacks can read it after the request is sent.
     */
    private void sendDeleteRequest(final ArrayList<String> ids) {
        try {
            HttpClient.request(ServiceUrl.getBatchCancelMyCollectionUrl(),
                    ApiRequestBuilder.buildIdsTypeRequest(ids, 2),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onSuccess(String result) {
                            try {

                                JSONObject jsonObject = new JSONObject(result);
                                int resultCode = jsonObject.getInt("resultCode");
                                // resultCode 0 is success and anything else posts code 6; a reply
                                // that is not JSON or lacks resultCode is only printed and posts
                                // nothing.
                                if (resultCode == 0) {
                                    Message msg = new Message();
                                    msg.what = 7;
                                    msg.obj = ids;
                                    handler.sendMessage(msg);

                                    // The cached first page is rewritten so that a later start
                                    // from cache does not show the deleted goods again.
                                    RequestInfo info = CacheManager.getInstance().loadByType(
                                            RequestType.UserCollect_goods);
                                    if (info == null) {
                                        return;
                                    }
                                    if (info.getSubtitle() == null) {
                                        return;
                                    }
                                    try {
                                        // 从缓存中移除已删除的商品
                                        JSONObject jObj = new JSONObject(info.getSubtitle());
                                        JSONArray newJArr = new JSONArray();
                                        JSONArray jArr = jObj.getJSONArray("goodsList");
                                        // j is the next free index in newJArr, so kept goods stay
                                        // packed and in order. Example: cached gids [a,b,c] with
                                        // ids [b] saves [a,c]; with ids [a,b,c] nothing is kept,
                                        // so the cached type is removed instead.
                                        int j = 0;
                                        for (int i = 0; i < jArr.length(); i++) {
                                            String gid = jArr.getJSONObject(i).getString("gid");
                                            boolean isIn = false;
                                            // 遍历商品id列表。如果当前gid在列表中，删除之
                                            for (int k = 0; k < ids.size(); ++k) {
                                                if (gid.equals(ids.get(k))) {
                                                    // 找到 设置标签
                                                    isIn = true;
                                                    break;
                                                }
                                            }
                                            if (!isIn) {
                                                // 未找到移到新商品列表中
                                                newJArr.put(j, jArr.getJSONObject(i));
                                                ++j;
                                            }
                                        }
                                        // An empty list is not stored; removing the entry makes
                                        // onCreateView skip the cache.
                                        if (newJArr.length() > 0) {
                                            jObj.put("goodsList", newJArr);
                                            CacheManager.getInstance().saveWithKey(
                                                    info.getType(),
                                                    jObj.toString());
                                        } else {
                                            CacheManager.getInstance().removeAllOfType(
                                                    info.getType());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    handler.sendEmptyMessage(messageDeleteFail);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            handler.sendEmptyMessage(messageDeleteFail);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The entities are posted as code 1, so the list changes when the handler runs, not when this
     * returns. An empty array still posts an empty list, which the handler treats as the empty
     * case.
     */
    private void parseGoodsList(JSONObject objResult) throws JSONException {
        JSONArray jsonArray = objResult.getJSONArray("goodsList");
        ArrayList<ShopListEntity> entities = new ArrayList<ShopListEntity>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {

                entities.add(new ShopListEntity(jsonArray.getJSONObject(i)));

            }
        }
        Message msg = new Message();
        msg.obj = entities;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Falls back to the custom empty-collection view once the list is empty; a null list is
     * ignored.
     */
    private void showEmptyIfNeeded() {
        if (goods != null && goods.size() == 0) {
            loadView.show();
            loadView.closed(LoadResponse.Custom);
        }
    }

    /**
     * Requests page pageIndex. A reply ends in code 1 through parseGoodsList; in code 5 when data
     * is absent, not a String, not decodable or not parseable; and in code 3 on a request failure.
     */
    private void loadGoods() {
        try {
            HttpClient.request(ServiceUrl.getCollectGoodsListUrl(),
                    ApiRequestBuilder.buildIndexedPageRequest(pageIndex),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onSuccess(String result) {

                            try {
                                JSONObject object = new JSONObject(result);

                                if (object.get("data") instanceof String) {

                                    String resultJson = JSONReadUtils.JsonEnncryptToString(object);
                                    if (resultJson != null) {
                                        JSONObject objResult = new JSONObject(resultJson);
                                        parseGoodsList(objResult);
                                        // Only page 1 is cached, judged by pageIndex when the
                                        // reply arrives; the decoded text is stored, so
                                        // onCreateView can parse it directly.
                                        if (pageIndex == 1) {
                                            CacheManager.getInstance().saveWithKey(
                                                    RequestType.UserCollect_goods, resultJson);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(messageLoadEnd);
                                    }
                                } else {
                                    handler.sendEmptyMessage(messageLoadEnd);
                                }
                            } catch (JSONException e) {
                                handler.sendEmptyMessage(messageLoadEnd);
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int code, String tips) {

                            handler.sendEmptyMessage(3);

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * goodsType is not used; the request goes out for whatever pageIndex currently holds, so this
     * refetches the current page rather than restarting at 1.
     */
    public void reload(String goodsType) {
        loadGoods();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.shop_collect_list, container, false);
        // initView resets pageIndex to 1, so the cached page posted below takes the page-1 path in
        // the handler.
        initView();

        // The cached page is posted before the network request, so old data shows until the page-1
        // reply replaces it.
        RequestInfo info = CacheManager.getInstance().loadByType(RequestType.UserCollect_goods);
        if (info != null) {
            if (info.getSubtitle() != null) {
                try {
                    JSONObject jObj = new JSONObject(info.getSubtitle());
                    parseGoodsList(jObj);
                    // This runs before the queued code 1 is handled; the cached goods appear when
                    // the handler notifies again.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        loadGoods();
        return rootView;
    }
}
