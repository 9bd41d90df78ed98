/*
 * Loads the comments for one goods id page by page and shows them in a list inside a
 * pull-to-refresh scroll view. onCreate restores the context and gid when needed and builds the
 * handler; onCreateView then builds a fresh list and adapter and fetches page 1. getCommentData
 * posts the gid and page, appends the parsed comments to list and stores the total page count. It
 * then sends a numeric code to the handler, which finishes the pull indicator and either refreshes
 * the list or reports an error. The handler must exist before the first fetch, which is ensured
 * because onCreate runs before onCreateView.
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
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CommentAdapter2;
import com.zalnetia.weile.entity.CommentEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 店铺评论Fragment
 */
@SuppressLint("ValidFragment")
public class ShopCommentFragment extends Fragment {

    /**
     * 商家评论
     **/
    private ArrayList<CommentEntity> list;
    /**
     * 商家评论ListveiwAdapter
     **/
    private CommentAdapter2 adapter;
    /**
     * 评论总页数
     **/
    private int pageTotle;
    /**
     * 评论当前页
     **/
    private int currentPage = 1;

    /**
     * Null when the no-argument constructor was used; onCreate then takes the activity and reads
     * gid from the arguments.
     */
    private Context context;
    /**
     * 商品的Gid
     */
    private String gid;
    /**
     * Codes: 1 after comments were added, 2 for a JSON error, 3 for a failed request. Any other
     * code, such as 4 for a reply that carries msg, only finishes the pull indicator.
     */
    private Handler hanlder;

    private MyListView listView;

    private PullToRefresh pull;

    private ScrollView scroll_all;

    private LinearLayout layout_inner;

    /**
     * 商家评论View
     */
    private View ShopCommentView;

    public ShopCommentFragment() {
    }

    /**
     * The gid is kept in the arguments too, so that onCreate sets context and gid when the system
     * makes the fragment again with the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public ShopCommentFragment(Context context, String gid) {
        this.context = context;
        this.gid = gid;
        setArguments(new Bundle());
        getArguments().putString("gid", gid);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context doubles as the sign that the system rebuilt the fragment, since only the
        // two-argument constructor sets it.
        if (context == null) {
            context = getActivity();
            gid = getArguments().getString("gid");
        }

        hanlder = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                pull.finshRefresh();
                switch (msg.what) {
                    case 1: {// 数据加载完毕

                        adapter.notifyDataSetChanged();
                        break;
                    }
                    case 2: {// 方法执行过程中出错
                        Toast.makeText(context, "解析过程出错!", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    case 3: {// 服务器出错
                        Toast.makeText(context, "服务器通讯出错!", Toast.LENGTH_SHORT)
                                .show();
                        // Undoes the page increment of a footer pull, so the next pull asks for
                        // the same page again; page 1 is kept.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        break;
                    }

                    default:
                        break;
                }

            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ShopCommentView = inflater.inflate(R.layout.comment_list, container, false);
        initLayout();
        // The view gets a new, empty list, so it starts again from page 1.
        currentPage = 1;
        getCommentData();
        return ShopCommentView;
    }


    // 初始化属性跟控件
    private void initLayout() {

        // Each call makes a new list and adapter, so comments loaded into an earlier view are
        // dropped.
        list = new ArrayList<CommentEntity>();
        listView = (MyListView) ShopCommentView.findViewById(R.id.comment_list);
        scroll_all = (ScrollView) ShopCommentView.findViewById(R.id.scroll_all);
        layout_inner = (LinearLayout) ShopCommentView.findViewById(R.id.layout_inner);
        adapter = new CommentAdapter2(context, list);
        listView.setAdapter(adapter);
        pull = new PullToRefresh(scroll_all, layout_inner, context);
        pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

            @Override
            public void onHeaderUpdating(PullToRefresh puller) {
                // The list is cleared before the request because replies only append; without
                // this, page 1 would be added after the old items.
                list.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getCommentData();
            }

            @Override
            public void onFooterUpdating(PullToRefresh puller) {

                // pageTotle comes from the latest reply and is 0 before any reply, so a footer
                // pull at that point only shows the last-page toast. With totalPage 3, pulls on
                // pages 1 and 2 load pages 2 and 3, and on page 3 the check 4 > 3 stops.
                if (currentPage + 1 > pageTotle) {
                    Toast.makeText(context, "已经是最后一页", Toast.LENGTH_SHORT).show();
                    pull.setFooterUpdatingComplete();
                    return;
                } else {
                    currentPage++;
                    getCommentData();
                }


            }
        });

    }

    // 获取评论数据
    private void getCommentData() {
        try {
            // Sends the gid, the current page and a fixed 1.
            FetchDataHelper.post(HttpRequestUrl.getGoodCommentList(),
                    HttpRequestBody.getGoodCommentList(gid, currentPage, 1),
                    new DataFetcherRunnable.IFetchCallback() {
                        @Override
                        public void fetchSuccess(String data) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // A reply without msg is read as an encrypted payload, decrypted
                                // by JSONReadUtils and parsed for totalPage and commentList.
                                if (!jsonObject.has("msg")) {
                                    String string_data = JSONReadUtils.JsonEnncryptToString(jsonObject);
                                    JSONObject pageData = new JSONObject(string_data);
                                    pageTotle = pageData.getInt("totalPage");                 //获取评论数据总页数
                                    JSONArray array_comment = pageData.getJSONArray("commentList");
                                    // Comments are added to the adapter's list before code 1 asks
                                    // the adapter to redraw.
                                    for (int i = 0; i < array_comment.length(); i++) {
                                        CommentEntity obj = new CommentEntity(
                                                array_comment.getJSONObject(i));
                                        list.add(obj);
                                    }

                                    hanlder.sendEmptyMessage(1);
                                } else {// 服务器出错
                                    hanlder.sendEmptyMessage(4);
                                }

                            } catch (JSONException e) {
                                hanlder.sendEmptyMessage(2);// 方法执行过程中出错
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void errorMessage(int resultCode, String data) {
                            hanlder.sendEmptyMessage(3);// 服务器出错

                        }
                    });
        } catch (JSONException e) {
            // A JSONException while building the request body is reported as code 2, the same as a
            // parse error.
            hanlder.sendEmptyMessage(2);// 方法执行过程中出错
            e.printStackTrace();
        }

    }

}
