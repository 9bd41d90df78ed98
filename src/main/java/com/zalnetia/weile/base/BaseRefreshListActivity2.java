/*
 * Builds its whole screen in code: a title, then a frame that stacks the pull-to-refresh list over
 * loading, no-data and error views, of which updateLoadState shows the one matching loadStatus.
 * Paging state lives in pageIndex, pageSize and hasNextPage: pull-down resets to page 1, pull-up
 * advances only while hasNextPage holds, and both call the subclass's requestPage. addData only
 * changes dataList and hasNextPage; loadStatus and the refresh indicator are left to the subclass
 * and the handler.
 */
package com.zalnetia.weile.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
 * 分页列表Activity基类: a title over a pull-to-refresh list that loads page by page through
 * requestPage. loadStatus is 202 while loading, 201 when the list shows, 204 when there is no
 * data and 205 on an error; updateLoadState shows the matching view. Subclasses hand a loaded
 * page to addData.
 */
public abstract class BaseRefreshListActivity2<T> extends Activity {

	protected Context context;
	protected Handler handler;
	protected TextView titleText;
	protected PullToRefreshListView refreshListView;
	protected ViewHolderListAdapter<T> adapter;
	protected List<T> dataList = new ArrayList<T>();
	protected int pageIndex = 1;
	protected int pageSize = 20;
	protected boolean hasNextPage;
	/**
	 * Starts at 202 so the loading view is the one shown when init ends.
	 */
	protected int loadStatus = 202;

	private View loadingView;
	private View noDataView;
	private View errorView;

	/** 请求第 pagecode 页的数据 */
	public abstract void requestPage(int pagecode, int pagesize);

	/** 数据项的Layout ID */
	public abstract int getItemLayoutId();

	/** 数据项绘制 */
	public abstract void bindItem(ViewHolder holder, T bean, int position);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		init();
	}

	/**
	 * Builds the title, the list and the state views. Subclasses call super.init() first, then
	 * set their title and start loading.
	 */
	public void init() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleText = new TextView(this);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(18);
		// 12 dp in pixels; e.g. at density 2.0 this is 24 px on each side.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		titleText.setPadding(padding, padding, padding, padding);
		root.addView(titleText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout content = new FrameLayout(this);
		// Height 0 with weight 1 gives the frame all the height left under the title.
		root.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		refreshListView = new PullToRefreshListView(this);
		content.addView(refreshListView, fill);
		loadingView = View.inflate(this, R.layout.base_loading, null);
		content.addView(loadingView, new FrameLayout.LayoutParams(fill));
		noDataView = View.inflate(this, R.layout.base_nodata, null);
		content.addView(noDataView, new FrameLayout.LayoutParams(fill));
		errorView = View.inflate(this, R.layout.base_error, null);
		content.addView(errorView, new FrameLayout.LayoutParams(fill));
		View reload = errorView.findViewById(R.id.btn_reload);
		if (reload != null) {
			reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoading();
				}
			});
		}
		setContentView(root);

		adapter = new ViewHolderListAdapter<T>(this, dataList, getItemLayoutId()) {
			@Override
			public void convert(ViewHolder holder, T bean) {
				bindItem(holder, bean, position);
			}
		};
		refreshListView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				requestPage(pageIndex, pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// hasNextPage is set by addData; before any page arrives it is false, so a pull-up
				// only shows the toast.
				if (hasNextPage) {
					pageIndex++;
					requestPage(pageIndex, pageSize);
				} else {
					MyToast.showToast(context, "已经是最后一页了");
					// The refresh indicator is ended through the handler after 20 ms; a subclass
					// that replaces handler must still end the refresh for message 0, or the
					// pull-up indicator stays.
					handler.sendEmptyMessageDelayed(0, 20);
				}
			}
		});

		// Default handler: ends the refresh; subclasses usually replace it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refreshListView.onRefreshComplete();
				super.handleMessage(msg);
			}
		};
		updateLoadState();
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	/**
	 * 从第一页开始加载
	 */
	public void startLoading() {
		// Resets to the loading view and page 1 before requesting, so the error view's reload
		// button restarts from the first page.
		loadStatus = 202;
		pageIndex = 1;
		updateLoadState();
		requestPage(pageIndex, pageSize);
	}

	/**
	 * Adds a loaded page (a List of T): page 1 replaces the shown data, later pages are appended.
	 */
	@SuppressWarnings("unchecked")
	public void addData(Object page) {
		// page must be a List of T; another type throws ClassCastException here, and null fails at
		// the latest in addAll.
		List<T> items = (List<T>) page;
		hasNextPage = CardPackRequestUtil.measureHasNextPage(items, pageSize);
		// pageIndex was set by the pull or by startLoading before the request, so a page-1 result
		// replaces the list, e.g. after a pull-down, and any later page appends.
		if (pageIndex == 1) {
			dataList.clear();
		}
		// The adapter is not notified here, and loadStatus is unchanged.
		dataList.addAll(items);
	}

	/**
	 * 按 loadStatus 显示加载中、列表、无数据或错误界面
	 */
	public void updateLoadState() {
		// Exactly one view shows for 201, 202, 204 or 205; any other value hides all four.
		loadingView.setVisibility(loadStatus == 202 ? View.VISIBLE : View.GONE);
		refreshListView.setVisibility(loadStatus == 201 ? View.VISIBLE : View.GONE);
		noDataView.setVisibility(loadStatus == 204 ? View.VISIBLE : View.GONE);
		errorView.setVisibility(loadStatus == 205 ? View.VISIBLE : View.GONE);
	}
}
