/*
 * Shows the user's news comments as a paged list that loads the next page on pull-up and restarts
 * from page one on pull-down. Page one cached in CacheManager is parsed first so something appears
 * at once, then a network request for the current page follows. Both cached and network results go
 * through parseComments, which posts the parsed list to the handler. The handler merges pages into
 * comments, updates the adapter and ends the pull gesture. pageIndex and lastPage are shared
 * between the refresh listener, the network callback and the handler.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NewsCommentAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.MineMyNewsCommentEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的新闻评论列表
 */
@SuppressLint("ValidFragment")
public class MineNewsCommentFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private MyListView listView;
    private NewsCommentAdapter commentAdapter;
    private ArrayList<MineMyNewsCommentEntity> comments;
    private Button deleteButton;
    private PullToRefresh refreshLayout;
    private LoadDataView loadDataView;
    private ScrollView scrollView;
    private LinearLayout innerLayout;
    /**
     * 1-based page number sent with each request; pull-up increments it, pull-down resets it to 1,
     * and a failed later page steps it back.
     */
    private int pageIndex = 1;
    /**
     * Set once an empty page after the first comes back; it blocks further pull-up requests until
     * a pull-down resets it.
     */
    private boolean lastPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mine_mynews_commnet, container, false);
        initViews();
        // Cached page-one JSON is shown before the network answer arrives; its result is queued on
        // the handler, so it is applied after this method returns.
        RequestInfo info = CacheManager.getInstance().loadByType(RequestType.UserNewsComment);
        if(info != null && info.getSubtitle() != null){
            try{
                JSONObject obj = new JSONObject(info.getSubtitle());
                parseComments(obj);
                commentAdapter.notifyDataSetChanged();
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        // The current page (1 here) is always requested, even when the cache was shown; the fresh
        // page-one result clears and replaces the cached items.
        loadComments();
        return rootView;
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	private void initViews(){
        // comments is handed to the adapter below and is afterwards only cleared or appended to,
        // never reassigned, which is why every change is followed by notifyDataSetChanged.
        comments = new ArrayList<MineMyNewsCommentEntity>();
        pageIndex = 1;
        listView = (MyListView) rootView.findViewById(R.id.listView);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_all);
        innerLayout = (LinearLayout) rootView.findViewById(R.id.layout_inner);
        deleteButton = (Button) rootView.findViewById(R.id.btn_collect_del);
        deleteButton.setOnClickListener(this);
        loadDataView = (LoadDataView) rootView.findViewById(R.id.loadView);
        loadDataView.setLoadSucessView(scrollView);
        loadDataView.setNodataHint("暂无今日精选评价");
        loadDataView.show();
        commentAdapter = new NewsCommentAdapter(getActivity(), comments);
        listView.setAdapter(commentAdapter);
        refreshLayout = new PullToRefresh(scrollView, innerLayout, getActivity());
        refreshLayout.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {
            @Override
            public void onFooterUpdating(PullToRefresh pullToRefresh) {
                // With lastPage set no request is made, so the footer must be closed here because
                // no handler message will close it.
                if(lastPage){
                    Toast.makeText(WeiLeApplication.instance, "已经是最后一页", Toast.LENGTH_SHORT).show();
                    refreshLayout.setFooterUpdatingComplete();
                }else{
                    // The increment comes first so that the request and the handler both see the
                    // new page; e.g. a pull-up from page 2 requests page 3, and if that fails the
                    // handler steps back to 2.
                    pageIndex++;
                    loadComments();
                }
            }

            @Override
            public void onHeaderUpdating(PullToRefresh pullToRefresh) {
                commentAdapter.notifyDataSetChanged();
                // Old items stay on screen until the page-one response arrives, when handler case
                // 0 clears them before adding the new ones.
                pageIndex = 1;
                lastPage = false;
                loadComments();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes comments directly, so this list must match what the adapter
                // displays.
                String id = comments.get(i).getId();
                Intent intent = new Intent(getActivity(), NewsHtml5Activity.class);
                if(id != null)intent.putExtra("newsId", id);
                startActivity(intent);

            }
        });
    }

    private void parseComments(JSONObject obj)throws JSONException{
        // getJSONArray throws JSONException when the key is missing or not an array; loadComments
        // checks has() first, while the cache path relies on the catch in onCreateView.
        JSONArray array = obj.getJSONArray("commmentInfo");
        ArrayList<MineMyNewsCommentEntity> comms = new ArrayList<MineMyNewsCommentEntity>();
        if (array != null && array.length() > 0) {
            for(int i = 0; i < array.length(); i++){
                JSONObject newsObj = array.getJSONObject(i);
                comms.add(new MineMyNewsCommentEntity(newsObj));
            }
        }
        // The parsed entities are not added here but handed to the handler with what 0, so every
        // list change happens in handleMessage.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = comms;
        handler.sendMessage(msg);
    }

    //加载新闻评论列表
    private void loadComments(){
        try {
            HttpClient.post(ServiceUrl.getMyNewsCommentListUrl(), ApiRequestBuilder.buildStringPageRequest(pageIndex), new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // Only a String data field is decoded through JSONReadUtils; for any other
                        // type of data no handler message is sent.
                        if(responseObject.get("data") instanceof String){
                            String newsInfo = JSONReadUtils.JsonEnncryptToString(responseObject);
                            if(newsInfo != null){
                                JSONObject obj = new JSONObject(newsInfo);
                                if(obj.has("commmentInfo")) {
                                    parseComments(obj);
                                    // Only page one is cached, which matches what onCreateView
                                    // reads back at start-up.
                                    if(pageIndex == 1){
                                        CacheManager.getInstance().saveWithKey(RequestType.UserNewsComment, newsInfo);
                                    }
                                }else{
                                    // A decoded payload without commmentInfo is treated as an
                                    // empty result (code 5).
                                    handler.sendEmptyMessage(5);
                                }
                            }else{
                                // A null decode, a JSON parse error and a request failure all end
                                // up as code 1.
                                handler.sendEmptyMessage(1);
                            }
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(1);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    handler.sendEmptyMessage(1);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes: 0 carries a parsed page, 1 means failure, 5 means no comment data; every
     * branch ends the pull-to-refresh state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    // A page-one result replaces the list, and later pages append to it.
                    if (pageIndex == 1) {
                        comments.clear();
                    }
                    ArrayList<MineMyNewsCommentEntity> info = (ArrayList<MineMyNewsCommentEntity>) msg.obj;
                    // An empty page one means the user has no comments, so the no-data view is
                    // shown and the cache is removed; an empty later page marks the end of the
                    // list.
                    if (info.size() == 0) {
                        switch (pageIndex) {
                            case 1:
                                loadDataView.show();
                                loadDataView.closed(LoadDataView.LoadResponse.NoData);
                                refreshLayout.finshRefresh();
                                comments.clear();
                                commentAdapter.notifyDataSetChanged();
                                CacheManager.getInstance().removeAllOfType(RequestType.UserNewsComment);
                                Toast.makeText(WeiLeApplication.instance, "你还未有评论,快去添加吧", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                lastPage = true;
                                refreshLayout.finshRefresh();
                                break;
                        }
                    } else {
                        comments.addAll(info);
                        refreshLayout.finshRefresh();
                        commentAdapter.notifyDataSetChanged();
                    }

                    break;
                }
                case 1: {
                    // A failed first page shows the fail view; a failed later page undoes the
                    // increment so that the next pull-up retries the same page.
                    if (pageIndex == 1) {
                        loadDataView.closed(LoadDataView.LoadResponse.Fail);
                    } else {
                        pageIndex--;
                    }
                    refreshLayout.finshRefresh();
                    break;
                }
                case 5:{
                    refreshLayout.finshRefresh();
                    // Same outcome as an empty page in case 0: on page one the no-data view is
                    // shown and the cache removed, otherwise lastPage is set.
                    if(pageIndex == 1){
                        loadDataView.closed(LoadDataView.LoadResponse.NoData);
                        comments.clear();
                        commentAdapter.notifyDataSetChanged();
                        CacheManager.getInstance().removeAllOfType(RequestType.UserNewsComment);
                        Toast.makeText(WeiLeApplication.instance, "你还未有评论,快去添加吧", Toast.LENGTH_SHORT).show();
                    }else {
                        lastPage = true;
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            default:
                break;

        }
    }
}
