/*
 * Runs a paged goods search for a text condition and shows the results in a list inside a
 * pull-to-refresh scroll view, or a no-data view when the first page comes back empty. searchData
 * posts the condition and page number, parses the reply in a callback and hands the outcome to the
 * handler as one of three message codes. The handler alone changes the list, the page counter, the
 * last-page flag and the views. Pulling the header reloads page 1, pulling the footer asks for the
 * next page, and changeSearchData starts a new condition from page 1. initView must run before any
 * request, since the handler uses the pull, list, adapter and views it sets up.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.adapter.SearchLeSpecialListAdapter;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 搜素片段类
 */
@SuppressLint("ValidFragment")
public class SearchSpecialtyFragment extends Fragment {
    /**
     * Backing list shared with the adapter; initView creates it only once, so a rebuilt view keeps
     * the items already loaded.
     */
    private ArrayList<SpecialEntity.GoogsList> list;
    private SearchLeSpecialListAdapter adapter;

    private MyListView listView;
    private ScrollView scroll_all;
    private LinearLayout layout_inner;

    private PullToRefresh pull;
    /**
     * Page asked for by the latest request; footer pulls raise it before requesting, and the
     * handler lowers it again when that request fails.
     */
    private int current_page = 1;
    //可以理解为网络请求安全
    private boolean questFlag = false;
    private View include_nodata;
    private View view;
    private String searchData;
    /**
     * Set when a later page comes back with no goods, and cleared on header refresh or a new
     * condition; while it is set, footer pulls only show a toast.
     */
    private boolean isLastPage = false;
    /**
     * Either passed to the constructor or, when the no-argument constructor was used, filled from
     * getActivity in initView.
     */
    private Context context;

    /**
     * Message codes sent from the fetch callback to the handler: request or parse failure, goods
     * found, and no goods or no readable payload.
     */
    private static final int requestSellerListFail = 601;

    private static final int requestSellerListSuccess = 602;

    private static final int requestSellerListNull = 603;

    public SearchSpecialtyFragment() {

    }

    /**
     * Keeps the context and search text in fields only, so a fragment rebuilt through the
     * no-argument constructor starts with searchData null and sends no request until
     * changeSearchData is called.
     */
    public SearchSpecialtyFragment(Context context, String searchData) {
        this.context = context;
        this.searchData = searchData;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.include_search_layout, null);
        initView();
        // Requests the current page only when a condition is known; until a reply arrives, the
        // list scroll view is shown and the no-data view is hidden.
        if (searchData != null) {
            searchData(searchData, current_page);
        }

        return view;

    }




    /**
     * Receives the outcomes of searchData and finishes the pull indicator first for every code. It
     * clears questFlag at the end so that changeSearchData accepts a new condition again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pull.finshRefresh();
            switch (msg.what) {
                case requestSellerListFail:// 请求数据失败

                    // Undoes the increment made by the footer pull, so the next footer pull asks
                    // for the same page again. For example, a failure while loading page 3 sets
                    // the counter back to 2, and the next pull requests page 3. Page 1 is never
                    // lowered.
                    if (current_page > 1) {
                        current_page--;
                    }
                    break;

                case requestSellerListSuccess:// 请求数据成功
                    // A first-page reply replaces the old results rather than adding to them,
                    // which is how a header refresh or a new condition clears earlier goods.
                    if(current_page==1){
                        list.clear();
                    }
                    List<SpecialEntity.GoogsList> tempList=(List<SpecialEntity.GoogsList>)msg.obj;
                    // An empty batch on page 1 shows the no-data view; on a later page it only
                    // marks the end. Both paths return early, so they clear questFlag themselves.
                    if (tempList.size()==0) {
                        switch (current_page){
                            case 1:
                                include_nodata.setVisibility(View.VISIBLE);
                                scroll_all.setVisibility(View.GONE);
                                list.clear();
                                adapter.notifyDataSetChanged();
                                questFlag = false;
                                super.handleMessage(msg);
                                return ;
                            default:
                                isLastPage = true;
                                questFlag = false;
                                super.handleMessage(msg);
                                return ;
                        }
                   }
                    // Later pages append, so page 2 follows the page 1 items in the same list.
                    list.addAll(tempList);
                    include_nodata.setVisibility(View.GONE);
                    scroll_all.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();


                    break;

                case requestSellerListNull:
                    // No goods on page 1 means the search found nothing. On a later page it means
                    // the previous page was the last, and the counter stays on the empty page
                    // number.
                    if (current_page == 1) {
                        include_nodata.setVisibility(View.VISIBLE);
                        scroll_all.setVisibility(View.GONE);
                        list.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        isLastPage = true;
                    }
                    break;
            }
            questFlag = false;
            super.handleMessage(msg);
        }
    };

    // 初始化控件
    private void initView() {

        // A fragment built with the no-argument constructor has no context yet, so the activity is
        // used instead.
        if (context == null) {
            context = getActivity();
        }
        if (list == null) {
            list = new ArrayList<SpecialEntity.GoogsList>();
        }
        listView = (MyListView) view.findViewById(R.id.listView);
        scroll_all = (ScrollView) view.findViewById(R.id.scroll_all);
        layout_inner = (LinearLayout) view.findViewById(R.id.layout_inner);

        adapter = new SearchLeSpecialListAdapter(context, list);

        pull = new PullToRefresh(scroll_all, layout_inner, context);
        // The header listener resets paging to page 1 and clears the last-page flag; the list
        // itself is only cleared when the page-1 reply reaches the handler.
        pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

            @Override
            public void onHeaderUpdating(PullToRefresh puller) {
                adapter.notifyDataSetChanged();
                current_page = 1;
                isLastPage = false;
                searchData(searchData, current_page);
            }

            @Override
            public void onFooterUpdating(PullToRefresh puller) {
                // When the last page is known, the footer indicator is closed here, because no
                // request will reach the handler to finish it.
                if(isLastPage){
                    Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT).show();
                    pull.setFooterUpdatingComplete();
                    return ;
                }else {
                    // The page number is raised before the request and lowered by the handler if
                    // the request fails.
                    current_page+=1;
                    searchData(searchData, current_page);
                }


            }
        });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The goods id is converted to text and sent as the intent type to the detail
                // activity; position indexes list directly, since the adapter shares that list.
                String gid = list.get(position).getGid() + "";
                if (gid != null) {
                    Intent intent = new Intent(context, SpecialtyInformationActivity.class);
                    // Below KitKat, these flags bring an existing detail activity to the front
                    // instead of stacking a new one on top of itself.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }

                    intent.setType(gid);
                    startActivity(intent);

                }
            }

        });
        // Looked up last, after the listeners are set; it starts hidden, so the list shows until a
        // first page comes back empty.
        include_nodata=view.findViewById(R.id.include_nodata);
        include_nodata.setVisibility(View.GONE);

    }

    /**
     * 改变搜索条件并从第一页重新请求数据
     *
     * @param conditon 搜索条件
     */
    public void changeSearchData(String conditon) {
        // A null condition is ignored, and so is any new condition while a request started here is
        // still waiting for the handler. questFlag is only set here, so refresh pulls do not block
        // it.
        if (conditon != null) {
            if (!questFlag) {
                current_page = 1;
                questFlag = true;
                searchData = conditon;
                isLastPage = false;
                searchData(searchData, current_page);

            }
        }
    }

    // 初始化数据
    private void searchData(String conditon, int current_page) {
        // Posts the condition with a fixed 1 as the second value and the given page, then turns
        // the reply into one handler message.
        try {
            FetchDataHelper.post(HttpRequestUrl.requestSearchGoodsOrMerchant(),
                    HttpRequestBody.requestSearchGoodsOrMerchant(conditon, 1, current_page), new DataFetcherRunnable.IFetchCallback() {

                        @Override
                        public void errorMessage(int resultCode, String data) {
                            handler.sendEmptyMessage(requestSellerListFail);

                        }

                        @Override
                        public void fetchSuccess(String data) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);

                                // The goods are expected as an encrypted string under data; a
                                // reply whose data is any other type is treated as no goods.
                                if (jsonObject.get("data") instanceof String) {// 解析加密数据
                                    data = JSONReadUtils.JsonEnncryptToString(jsonObject);

                                    // A payload that cannot be decrypted is reported as no goods
                                    // instead of as a failure.
                                    if (data == null) {// 解密失败，不做处理，以免崩

                                        handler.sendEmptyMessage(requestSellerListNull);
                                    } else {
                                        SpecialEntity specialEntity = new SpecialEntity();
                                        JSONObject object = new JSONObject(data);
                                        JSONArray array = object.getJSONArray("dataList");
                                        List<SpecialEntity.GoogsList> goodsList = new ArrayList<SpecialEntity.GoogsList>();
                                        // Each element needs gid, goodsName, icon, specialPrice,
                                        // unit, sales and address. If any of them is missing, a
                                        // JSONException is thrown and the whole page is reported
                                        // as a failure.
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject json = array.getJSONObject(i);
                                                SpecialEntity.GoogsList good = new SpecialEntity.GoogsList();
                                                good.setGid(json.getLong("gid"));                          //gid是IDＰＫ
                                                good.setGoodsName(json.getString("goodsName"));
                                                good.setIcon(json.getString("icon"));
                                                good.setSpecialPrice(json.getString("specialPrice"));
                                                good.setUnit(json.getString("unit"));
                                                good.setSales(json.getString("sales"));
                                                good.setAddress(json.getString("address"));
                                                // logo is set only when it is present and non-empty,
                                                // and type only when it is not JSON null; otherwise
                                                // these fields keep their defaults.
                                                if (json.has("logo") && !TextUtils.isEmpty(json.getString("logo"))) {
                                                    good.setLogo(json.getInt("logo"));
                                                }
                                                if (!json.isNull("type")) {
                                                    good.setType(json.getString("type"));
                                                }

                                                goodsList.add(good);
                                            }

                                            specialEntity.setGoodsList(goodsList);
                                            Message msg = new Message();
                                            msg.what = requestSellerListSuccess;
                                            // The parsed batch travels in msg.obj, and the handler
                                            // adds it to list.
                                            msg.obj = goodsList;
                                            handler.sendMessage(msg);

                                        } else {// 没有商品

                                            handler.sendEmptyMessage(requestSellerListNull);
                                        }

                                    }
                                } else {

                                    handler.sendEmptyMessage(requestSellerListNull);
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                                handler.sendEmptyMessage(requestSellerListFail);
                            }

                        }

                    });
        } catch (JSONException e) {

            // A JSONException while building the request body sends no message, so the handler
            // does not run for this call.
            e.printStackTrace();
        }
    }
}
