/*
 * Abstract base for a paged pull-to-refresh list of T: subclasses supply the layouts, item binding
 * and request methods, and post their results to the shared handler. Pulling down resets to page 1
 * and marks a refresh, and pulling up advances the page only while hasNextPage holds. The handler
 * appends data (message 701) or rolls back a failed page (703), and it ends the pull indicator for
 * any message. onCreate fixes the order of setup: views, handler, initData, then list and adapter.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ViewHolderListAdapter;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 核心层-基类Activity
 */
public abstract class BaseRefreshListActivity<T> extends Activity {
    
    protected Context context;
    protected PullToRefreshListView listView;
    protected ViewHolderListAdapter<T> adapter;
    /**
     * Stays 0 until the first pull-down sets it to 1; subclasses read it when building requests.
     */
    protected int pageNumber;
    /**
     * Not used by the paging check in the handler, which passes the literal 20.
     */
    protected int pageSize = 20;
    protected List<T> dataList;
    protected List<T> newDataList;
    /**
     * False until the first successful load, so pulling up earlier only shows the last-page toast.
     */
    protected boolean hasNextPage;
    protected boolean isRefreshing;
    /**
     * Lets a failed response tell a next-page request from a refresh so it can undo the page
     * increment.
     */
    private boolean isLoadingNextPage;
    protected Handler handler;
    
    private void initListView() {
        dataList = new ArrayList<T>();
        listView = findView(R.id.listView);
        // Falls back to R.id.list when the layout has no R.id.listView; with neither, no listener
        // or adapter is created.
        if(listView == null) listView = findView(R.id.list);
        if (listView != null) {
	        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	            @Override
	            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	                pageNumber = 1;
	                isLoadingNextPage = false;
	                // Marks the next successful response to replace the list instead of appending
	                // to it.
	                isRefreshing = true;
	                onRefresh();
	            }
	            @Override
	            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	                if (hasNextPage) {
	                    pageNumber ++;
	                    isLoadingNextPage = true;
	                    loadNextPage();
	                } else {
	                    MyToast.showToast(context,"已经是最后一页了");
	                    // Message 1111 matches no case, but the handler calls onRefreshComplete
	                    // for every message, so this only ends the pull-up indicator after 20 ms.
	                    handler.sendEmptyMessageDelayed(1111, 20);
	                }
	            }
	        });
	        // The adapter is bound to dataList itself, so the handler's clear and addAll followed
	        // by notifyDataSetChanged update the list on screen.
	        adapter = new ViewHolderListAdapter<T>(context,dataList,getItemLayout()){
	            @Override
	            public void convert(ViewHolder holder, T t) {
	                fillItem(holder,t);
	            }
	        };
	        listView.setAdapter(adapter);
	        // Puts the list into its refreshing state without scrolling the header into view.
	        listView.setRefreshing(false);
        }
    }
    
    /**
     * Called for each row by the adapter's convert; implementations fill the holder's views from
     * one item.
     */
    public abstract void fillItem(ViewHolder holder, T data);
    
    public abstract int getLayoutId();
    
    public abstract void initViews();
    
    public abstract void initData();
    
    public abstract void onRefresh();
    
    public abstract void loadNextPage();
    
    public abstract int getItemLayout() ;
    
    public <V extends View> V findView(int id){
        return (V) findViewById(id);
    }
    
    public boolean checkHasNextPage(List list, int limit) {
        return CardPackRequestUtil.measureHasNextPage(list, limit);
    }
    
    /**
     * Must run before any request completes, since subclasses post results to this handler;
     * onCreate calls it before initData.
     */
    public Handler createHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ends the pull indicator for every message before any case is handled.
                listView.onRefreshComplete();
                switch (msg.what) {
                case 701:
                    // Success: msg.obj carries the page's items as a List of T.
                    newDataList = (List<T>) msg.obj;
                    isLoadingNextPage = false;
                    hasNextPage = checkHasNextPage(newDataList, 20);
                    // A pull-down response clears old rows first; a next-page response keeps them
                    // and appends.
                    if (isRefreshing) {
                        dataList.clear();
                        isRefreshing = false;
                    }
                    dataList.addAll(newDataList);
                    adapter.notifyDataSetChanged();
                    onDataLoaded();
                    break;
                case 703:
                    if (isLoadingNextPage) {
                        // Undoes the pull-up increment, e.g. if page 3 fails pageNumber returns to
                        // 2 and the next pull-up asks for 3 again.
                        pageNumber--;
                        isLoadingNextPage = false;
                    }
                    isRefreshing = false;
                    // Failure: msg.obj holds the message text, shown as a toast, and msg.arg1 is
                    // passed to onRequestError as the code.
                    MyToast.showToast(context, (String)msg.obj);
                    onRequestError(msg.arg1, (String)msg.obj);
                    break;
                default:
                    break;
                }
            }
        };
        return handler;
    }
    
    /**
     * Hook for subclasses; the default does nothing after the toast.
     */
    public void onRequestError(int code, String msg) {
        
    }
    
    public void onDataLoaded() {
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        context = this;
        initViews();
        createHandler();
        // initData runs before initListView, so dataList and adapter do not exist yet; initData
        // should start requests whose results reach the handler later rather than touch the list.
        initData();
        initListView();
    }
}
