/*
 * Shows goods matching a search keyword as a paged list inside a pull-to-refresh scroll view, and
 * opens a goods detail screen when a row is tapped. requestGoods posts the keyword and page number
 * to the search service. Its callback parses the reply into GoogsList items and sends
 * resultHandler message 601 (request failed), 602 (a page of items) or 603 (no usable items).
 * resultHandler, bound to the thread that built the fragment, updates goodsList, the adapter and
 * the empty view, then clears loading. The fields page, lastPage and loading are shared by the
 * pull listeners, search() and the handler, and together they decide which page is asked for next.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.GoodsAdapter2;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.entity.SpecialEntity.GoogsList;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.PullToRefresh.OnUpdatingListener;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The non-default constructor is kept, so the lint check for fragment constructors is silenced;
 * the no-argument constructor plus the "keyword" argument let the system rebuild it.
 */
@SuppressLint("ValidFragment")
public class GoodsSearchFragment extends Fragment {

    private View rootView;

    /**
     * Current search term; onCreateView makes no request while it is null, and search() never sets
     * it to null.
     */
    private String keyword;
    private Context context;
    private MyListView listView;
    /**
     * Backing list shared with GoodsAdapter2; the handler clears it for page 1, appends later
     * pages and then notifies the adapter.
     */
    private ArrayList<GoogsList> goodsList;
    private GoodsAdapter2 adapter;

    private PullToRefresh pullToRefresh;

    private ScrollView scrollView;
    private LinearLayout innerLayout;

    /**
     * 1-based page of the most recent request; pull-up increments it before requesting, while
     * pull-down and search() reset it to 1.
     */
    private int page = 1;
    /**
     * True while a search() request is outstanding; search() ignores calls while it is set, and
     * the handler clears it after any result code.
     */
    private boolean loading = false;
    /**
     * Set when a later page comes back empty; the next pull-up then shows a toast instead of
     * requesting.
     */
    private boolean lastPage = false;

    /**
     * Placeholder shown instead of scrollView when page 1 yields nothing.
     */
    private View emptyView;

    /**
     * Receives results from requestGoods' callback; every message first ends the pull-to-refresh
     * animation, whatever its code.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            pullToRefresh.finshRefresh();
            switch (msg.what) {
                case 601:

                    // A failed request leaves the list as it is, and a failed later page is asked
                    // for again on the next pull-up.
                    if (page > 1) {
                        page--;
                    }
                    break;
                case 602:

                    // Page 1 replaces the whole list, so results from an earlier keyword or
                    // refresh are dropped before the new ones are added.
                    if (page == 1) {
                        goodsList.clear();
                    }
                    List<SpecialEntity.GoogsList> list = (List<SpecialEntity.GoogsList>) msg.obj;
                    // An empty page 1 means no matches, so the placeholder is shown; an empty
                    // later page, such as page 4 after three full pages, only marks the end.
                    if (list.size() == 0) {
                        switch (page) {
                            case 1:
                                emptyView.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                goodsList.clear();
                                adapter.notifyDataSetChanged();
                                break;
                            default:
                                lastPage = true;
                                break;
                        }
                    } else {
                        goodsList.addAll(list);
                        emptyView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                // 603 comes from replies without a string data field, with content
                // JsonEnncryptToString returns null for, or with an empty dataList; it is handled
                // like an empty page.
                case 603:
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        goodsList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        lastPage = true;
                    }

                    break;

            }
            // Cleared for every message code, so search() can start a new request after a failure
            // too.
            loading = false;

            super.handleMessage(msg);

        }
    };

    /**
     * 必须加上
     */
    @SuppressLint("ValidFragment")
    public GoodsSearchFragment() {
        super();
    }

    /**
     * The second argument is used as the search keyword. When it is non-null, onCreateView
     * requests page 1 at once. The keyword is kept in the arguments too, so that onCreateView
     * sets context and keyword when the system makes the fragment again with the no-argument
     * constructor.
     */
    @SuppressLint("ValidFragment")
    public GoodsSearchFragment(Context context, String proId) {
        super();
        this.context = context;
        this.keyword = proId;
        setArguments(new Bundle());
        getArguments().putString("keyword", proId);

    }

    // 初始化view
    private void initViews() {

        // The list is made only once and survives view re-creation, so a new view starts with the
        // items already loaded.
        if (goodsList == null) {
            goodsList = new ArrayList<GoogsList>();
        }
        listView = (MyListView) rootView.findViewById(R.id.listView);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_all);
        innerLayout = (LinearLayout) rootView.findViewById(R.id.layout_inner);
        adapter = new GoodsAdapter2(context, goodsList);

        // PullToRefresh wraps the scroll view and its inner layout: the header pull reloads page 1
        // and the footer pull loads the next page.
        pullToRefresh = new PullToRefresh(scrollView, innerLayout, context);
        pullToRefresh.setOnHeaderUpdatingListener(new OnUpdatingListener() {

            @Override
            public void onFooterUpdating(PullToRefresh refreshView) {
                // No request is sent past the last page, so no handler message would stop the
                // footer spinner; it is stopped here instead.
                if (lastPage) {
                    Toast.makeText(context,
                            "已经是最后一页", Toast.LENGTH_SHORT).show();
                    pullToRefresh.setFooterUpdatingComplete();
                } else {
                    page++;
                    requestGoods(keyword, page);
                }
            }

            @Override
            public void onHeaderUpdating(PullToRefresh refreshView) {
                adapter.notifyDataSetChanged();
                // Reset before the request so the handler treats the reply as page 1 and replaces
                // the list.
                page = 1;
                lastPage = false;
                requestGoods(keyword, page);
            }

        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The goods id is carried to SpecialtyInformationActivity in the intent's type
                // field rather than in an extra.
                String flag = "" + goodsList.get(position).getGid();
                if (flag != null) {
                    Intent itent = new Intent(context,
                            SpecialtyInformationActivity.class);
                    // Below KitKat, an existing detail screen is brought to the front and reused
                    // at the top instead of a new one being stacked.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        itent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    itent.setType(flag);
                    startActivity(itent);
                }
            }
        });
        // Hidden until a page 1 result turns out empty.
        emptyView = rootView.findViewById(R.id.include_nodata);
        emptyView.setVisibility(View.GONE);

    }

    /**
     * 请求商品
     *
     * @param keyword 搜索的关键字
     * @param page    页数
     */
    private void requestGoods(String keyword, int page) {
        JSONObject jsonObject = null;
        try {
            // The request body is built from the keyword and page; if the built string is not
            // valid JSON, the exception is caught at the end of this method and only logged.
            jsonObject = new JSONObject(ApiRequestBuilder.buildKeywordPageRequest(keyword, 1, page));
            HttpClient.execute(ServiceUrl.getSearchGoodsOrMerchantUrl(),
                    jsonObject, new ResponseCallback() {

                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // A reply is read further only when its data field is a string;
                                // JsonEnncryptToString turns the reply into the JSON text holding
                                // dataList, and a null from it counts as no results.
                                if (jsonObject.get("data") instanceof String) {
                                    String jsonStr = JSONReadUtils
                                            .JsonEnncryptToString(jsonObject);

                                    if (jsonStr == null) {
                                        resultHandler.sendEmptyMessage(603);
                                    } else {

                                        SpecialEntity entity = new SpecialEntity();
                                        JSONObject jsonData = new JSONObject(
                                                jsonStr);
                                        JSONArray jsonArray = jsonData
                                                .getJSONArray("dataList");
                                        List<GoogsList> goodsList;
                                        goodsList = new ArrayList<GoogsList>();
                                        // Each item needs gid, goodsName, icon, specialPrice,
                                        // unit, sales and address; a missing one throws
                                        // JSONException, and the whole page is then reported as
                                        // 601.
                                        if (jsonArray.length() > 0) {

                                            for (int i = 0; i < jsonArray
                                                    .length(); i++) {
                                                JSONObject item = jsonArray
                                                        .getJSONObject(i);
                                                GoogsList goods = new SpecialEntity.GoogsList();
                                                goods.setGid(item
                                                        .getLong("gid"));
                                                goods.setGoodsName(item
                                                        .getString("goodsName"));
                                                goods.setIcon(item
                                                        .getString("icon"));
                                                goods.setSpecialPrice(item
                                                        .getString("specialPrice"));
                                                goods.setUnit(item
                                                        .getString("unit"));
                                                goods.setSales(item
                                                        .getString("sales"));
                                                goods.setAddress(item
                                                        .getString("address"));
                                                // logo is optional: it is read as an int only when
                                                // present and not an empty string.
                                                if (item.has("logo") && !TextUtils.isEmpty(item.getString("logo"))) {
                                                    goods.setLogo(item
                                                            .getInt("logo"));
                                                }
                                                // type is copied only when present and not JSON
                                                // null.
                                                if (!item.isNull("type")) {
                                                    goods.setType(item
                                                            .getString("type"));
                                                }
                                                goodsList.add(goods);
                                            }
                                            entity.setGoodsList(goodsList);
                                            // The parsed items travel as msg.obj under code 602,
                                            // so the shared list is changed only on the handler's
                                            // thread.
                                            Message msg = new Message();
                                            msg.what = 602;
                                            msg.obj = goodsList;
                                            resultHandler.sendMessage(msg);
                                        } else {
                                            resultHandler.sendEmptyMessage(603);
                                        }
                                    }
                                } else {
                                    resultHandler.sendEmptyMessage(603);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that cannot be read counts as a failed request.
                                resultHandler.sendEmptyMessage(601);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, String error) {
                            // Network or server failures take the same path as unreadable replies.
                            resultHandler.sendEmptyMessage(601);

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索外部调用
     *
     * @param keyword 搜索关键字
     */
    public void search(String keyword) {
        // A null keyword is ignored and leaves the current results on screen.
        if (keyword == null) {
            return;
        }
        // A request starts only when none is pending; the keyword is also saved into the
        // arguments, so a rebuilt fragment searches the latest term.
        if (!loading) {
            this.page = 1;
            this.loading = true;
            this.keyword = keyword;
            getArguments().putString("keyword", keyword);
            this.lastPage = false;
            requestGoods(keyword, page);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is null only after the no-argument constructor, that is, when the system
        // recreated the fragment; both values are then restored from the host activity and the
        // arguments.
        if (context == null) {
            context = getActivity();
            keyword = getArguments().getString("keyword");
        }
        rootView = inflater.inflate(R.layout.include_search_layout, null);
        initViews();
        if (keyword != null) {
            requestGoods(keyword, page);
        }
        return rootView;
    }

}
