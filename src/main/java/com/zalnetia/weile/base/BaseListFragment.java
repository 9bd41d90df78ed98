/*
 * Abstract paged-list screen built on the state fragment: a subclass fetches rows in loadPage and
 * hands each result to onDataLoaded, which fills dataList. updateViews lazily adds loading, error,
 * no-data and list views to contentLayout and shows only the one that matches loadState. The list
 * view and its adapter over dataList are created together in setupRefresh. Pulling down reloads
 * page 1. Pulling up loads the next page while hasNextPage holds.
 */
package com.zalnetia.weile.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * Fragment列表加载类
 * 
 */
public abstract class BaseListFragment<T> extends BaseStateFragment {

    /**
     * Created in setupRefresh from dataList, the getItemLayoutId layout and bindItem; it stays
     * null until createContentView runs.
     */
    protected ViewHolderListAdapter<T> adapter;

    /**
     * Set by onDataLoaded from the last page received; pull-up only loads another page while this
     * is true.
     */
    protected boolean hasNextPage;
    // 列表属性
    protected PullToRefreshListView refreshListView;
    public final int  defaultPageSize = 20;
    /**
     * Pages are numbered from 1; pageIndex 1 is what makes onDataLoaded replace rather than
     * append.
     */
    protected int pageIndex = 1, pageSize = defaultPageSize;
    /**
     * Rows gathered over all loaded pages, in load order.
     */
    protected List<T> dataList = new ArrayList<T>();

    protected List<T> items;
    /**
     * While true, updateViews manages the state overlays; it turns false for good the first time
     * loadState is 201.
     */
    protected boolean needsInitialLoad = true;

    /**
     * createHandler runs inside this constructor, before any subclass field initializers, so an
     * override must not depend on subclass fields. Being package-private, the constructor limits
     * subclasses to this package.
     */
    BaseListFragment() {
        handler = createHandler();
    }

    // 分页加载数据
    public abstract void loadPage(int pageIndex, int pageSize);

    // 数据项的Layout ID
    public abstract int getItemLayoutId();

    // 数据项绘制
    public abstract void bindItem(ViewHolder vh, T bean,int position);

    // 数据加载完成
    public void onDataLoaded(Object page) {
        // A null page leaves dataList, items and hasNextPage unchanged; otherwise page must be a
        // List<T>, or the unchecked cast fails when elements are read.
        if (page != null) {
            items = (List<T>) page;
            // Measured against defaultPageSize (20), not the pageSize field.
            hasNextPage = hasNextPage(items, defaultPageSize);
            // Page 1 replaces the rows and later pages append: 20 rows on page 1, then 5 on page
            // 2, leaves 25 in dataList.
            if (pageIndex == 1) {
                this.dataList.clear();
            }
            this.dataList.addAll(items);
        }
    }

    /**
     * Overridable; by default it defers to CardPackRequestUtil.measureHasNextPage.
     */
    public boolean hasNextPage(List<T> items, int pageSize) {
        return CardPackRequestUtil.measureHasNextPage(items, pageSize);
    }

    // 按加载状态请求数据并刷新布局
    @Override
    public void loadData() {
        // Error and no-data states (203, 204, 205) turn into 202 so that a retry fetches again. In
        // state 201 no request is made and only the views are refreshed.
        if (isLoadingState())
            loadState = 202;
        if (loadState == 202) {
            // Reloads the current pageIndex, which is not reset to 1 here.
            loadPage(pageIndex, pageSize);
        }
        updateViews();
    }

    @Override
    public void updateViews() {
        // contentLayout is null until onCreateView runs. Each overlay is created once, and each
        // covers the whole FrameLayout.
        if (contentLayout != null && needsInitialLoad) {
            // 更新加载界面
            if (loadingView == null) {
                loadingView = createLoadingView();
                contentLayout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Only state 202 shows the loading view, and its animation is started or stopped to
            // match.
            loadingView.setVisibility(loadState == 202 ? View.VISIBLE : View.GONE);
            if (loadingView.getVisibility() == View.VISIBLE)
            	startLoadingAnimation();
            else
            	stopLoadingAnimation();

            // 更新错误界面
            if (errorView == null) {
                errorView = createErrorView();
                contentLayout.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            errorView.setVisibility(loadState == 205 || loadState == 203 ? View.VISIBLE : View.GONE);

            // 更新无数据界面
            if (noDataView == null) {
                noDataView = createNoDataView();
                contentLayout.addView(noDataView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            noDataView.setVisibility(loadState == 204 ? View.VISIBLE : View.GONE);
            // 更新列表
            if (listContainer == null) {
                listContainer = createContentView();
                contentLayout.addView(listContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (listContainer != null) {
                // The list is shown only in state 201, so the overlays and the list never show at
                // once.
                listContainer.setVisibility(loadState == 201 ? View.VISIBLE : View.GONE);
            }

            // 数据加载完成
            if (loadState == 201) {
                // After this, updateViews changes nothing, so later setState calls no longer swap
                // the visible view.
                needsInitialLoad = false;
            }
        }
    }

    public View createContentView() {
        // Inflated without a parent; the layout params come from the addView call in updateViews.
        PullToRefreshListView list = (PullToRefreshListView) layoutInflater.inflate(R.layout.base_list_layout, null);
        refreshListView = list;
        setupRefresh();
        return list;
    }

    private void setupRefresh() {
        if (dataList == null)
            dataList = new ArrayList<T>();
        if (refreshListView != null) {
            refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Resetting pageIndex to 1 makes onDataLoaded clear dataList when the reply
                    // arrives.
                    if (!isRefreshLocked()) {
                    	pageIndex = 1;
                        loadPage(pageIndex, pageSize);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (!isLoadingMore()) {
                        if(hasNextPage){
                            // pageIndex advances before the request starts.
                            pageIndex++;
                            loadPage(pageIndex, pageSize);
                        }else{
                            MyToast.showToast(context,"已经是最后一页了");
                            // With no further page, the pull indicator is closed through a handler
                            // message 20 ms later rather than inside this callback.
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    refreshListView.onRefreshComplete();
                                }
                            }.sendEmptyMessageDelayed(111, 20);
                        }

                    }
                }
            });
            adapter = new ViewHolderListAdapter<T>(context, dataList, getItemLayoutId()) {
                @Override
                public void convert(ViewHolder viewHolder, T bean) {
                    // position is not a parameter of convert; it is read from the adapter.
                    bindItem(viewHolder, bean,position);
                }
            };
            refreshListView.setAdapter(adapter);

        }
    }

    public Handler createHandler() {
        // Default supplies no handler; subclasses override it to fill the handler field at
        // construction.
        return null;
    }

    /**
     * Hooks that subclasses can override to ignore pull-down or pull-up gestures; both default to
     * false.
     */
    public boolean isRefreshLocked() {
        return false;
    }

    public boolean isLoadingMore() {
        return false;
    }

    protected boolean isLoadingState() {
        // True for the states that loadData restarts as a fresh load.
        return loadState == 205 || loadState == 204 || loadState == 203;
    }
}
