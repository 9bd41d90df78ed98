/*
 * Base adapter for paged lists. It holds the beans, creates row views through the abstract
 * createItem/initHolder/setViewContent, and drives loading from a status field. request() sets
 * LOADING and calls the subclass's doRequest. The subclass returns each page through appendData or
 * notifyRequestError, and changeRequestStatus then updates LoadingView (empty list) or
 * ListViewFooter (non-empty list). Scrolling near the end auto-requests the next page.
 * Pull-to-refresh state changes re-request from page 1, and appendData clears the old beans before
 * adding the new ones.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ListViewFooter;
import com.zalnetia.weile.view.LoadingView;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsListViewAdapter<B, H> extends BaseAdapter implements AbsListView.OnScrollListener {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<B> mBeanList = new ArrayList<B>();

	/**
	 * Starts at READY, so onScroll does not auto-load until a first request() moves the status to
	 * LOADING.
	 */
	int mCurrentStatus = STATUS_READY;// 请求状态
	public static final int STATUS_READY = -2;// 准备 未开始状态
	public static final int STATUS_PENDDING = -1;// 就绪 请求成功，正常浏览状态
	public static final int STATUS_LIST_ISNULL = 1;// 列表为空
	public static final int STATUS_LOADING = 0;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_PULL_LOADING = 3;
	public static final int STATUS_PULL_FINISH = 4;// 全部加载完成 删掉FooterView用

	protected LoadingView mLoadView;
	protected ListViewFooter mFootView;
	protected ListView mListView;
	/**
	 * Never incremented here. It drops by one on ERROR or LIST_ISNULL while above 1, and is set to
	 * 1 by reset and doRefreshRequest.
	 */
	protected int mCurrentPage = 1;// 当前页

	protected boolean isLastPage = false;// 是否已经是最后一页
	protected boolean mOnScrolleIdle = true;// 是否已经停止滚动
	protected boolean isAddFooter = false;// 是否已经添加了FooterView
	protected String mNoDataTip;// 没有数据时的提示字符串的内容

	public void setNullTip(int resId) {
		mNoDataTip = mContext.getString(resId);
	}

	public void setNullTip(String value) {
		mNoDataTip = value;
	}

	public LoadingView getLoadView() {
		return mLoadView;
	}

	// ////////////////////////////////////////////////////////////////
	// 构造函数
	// ///////////////////////////////////////////////////////////////
	public AbsListViewAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadView = new LoadingView(mInflater);
	}

	public AbsListViewAdapter(Context context, ListView listView) {
		// The two-argument constructor rejects a null ListView with a NullPointerException before
		// wiring it.
		this(context);
		if (listView == null)
			throw new NullPointerException("listview is null");
		initListView(listView);
	}

	public void initListView(ListView listView) {
		// The null check makes wiring one-shot: a later call with another ListView is ignored.
		if (mListView == null) {
			mListView = listView;

			// init footer view
			addFooterView();

			// A PullToRefreshListView takes the adapter through its own setAdapter and forwards
			// its state changes to onListViewStateChanged.
			if (mListView instanceof PullToRefreshListView) {
				((PullToRefreshListView) mListView).setAdapter(this);
				((PullToRefreshListView) mListView).setListener(new PullToRefreshListView.P2RListViewStateListener() {

					@Override
					public void onStateChanged(int state) {
						onListViewStateChanged(state);
					}
				});
			} else {
				mListView.setAdapter(this);
			}
			mLoadView.setEmptyView(listView);
			mListView.setOnScrollListener(this);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The header count is subtracted to get the bean index. With one header,
					// position 3 becomes index 2; footer clicks give an index at or past the size
					// and are dropped.
					int idx = position;
					if (mListView.getHeaderViewsCount() > 0 || mListView.getFooterViewsCount() > 0)
						idx = position - mListView.getHeaderViewsCount();
					if (idx >= 0 && idx < mBeanList.size())
						onDataItemClick(view, idx);
				}
			});
		}
	}

	protected void addFooterView() {
		// isAddFooter keeps the footer from being added twice. It starts hidden.
		if (!isAddFooter) {
			if (mFootView == null)
				mFootView = new ListViewFooter(mInflater);
			mFootView.hideFooterView();
			mListView.addFooterView(mFootView.getFooterView());
			isAddFooter = true;
		}
	}

	public void removeFootView() {
		// Does not remove the footer view; it switches it to the last-page display.
		if (isAddFooter && mFootView != null && mFootView.getFooterView() != null)
			mFootView.showLastPage();
	}

	// ///////////////////////////////////////////////////////////////////////
	// 数据Util
	// ////////////////////////////////////////////////////////////////////

	public List<B> getBeanList() {
		return mBeanList;
	}

	// ////////////////////////////////////////////////////////////////
	// BaseAdapter
	// ////////////////////////////////////////////////////////////////

	public int getCount() {
		return mBeanList.size();
	}

	public B getItem(int position) {
		return mBeanList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		H holder;
		if (view == null) {
			view = createItem();
			holder = initHolder(view);
			view.setTag(holder);
		} else {
			// Unchecked cast that relies on every recycled row being built by createItem and
			// tagged with initHolder's holder.
			holder = (H) view.getTag();
		}
		setViewContent(holder, getItem(position), position);
		// While the list scrolls, only the light content is bound. The idle extras wait for the
		// redraw posted when scrolling stops.
		if (mOnScrolleIdle)
			setOnScrollIdleView(holder, getItem(position), position);
		else
			setOnScrollViewContent(holder, getItem(position), position);

		return view;
	}

	/**
	 * 创建项视图
	 * 
	 * @return
	 */
	abstract protected View createItem();

	/**
	 * Holder init
	 * 
	 * @return
	 */
	abstract protected H initHolder(View view);

	abstract protected void setViewContent(H holder, B bean, int position);

	protected void setOnScrollIdleView(H holder, B bean, int position) {
	}

	/**
	 * 当listview开始滚动时要做的事
	 * 
	 * @param holder
	 * @param bean
	 * @param position
	 */
	protected void setOnScrollViewContent(H holder, B bean, int position) {

	}

	protected void onDataItemClick(View view, int position) {

	}

	// ///////////////////////////////////////////////////////////////
	// OnScrollListener
	// //////////////////////////////////////////////////////////////
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skips auto-loading while a load is running, before the first request, or when the list
		// is empty.
		if (mCurrentStatus == STATUS_LOADING || STATUS_PULL_LOADING == mCurrentStatus
				|| mCurrentStatus == STATUS_READY || totalItemCount == 0)
			return;
		// 假如网络不可用
		if (!TelephoneUtil.isNetworkAvailable(mContext))
			mFootView.showFooterViewError(mErrorClickLisenter);
		else if (firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
			if (TelephoneUtil.isNetworkAvailable(mContext)) {
				request();
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starting a scroll cancels pending image tasks. Stopping posts a message so rows are
		// rebound with setOnScrollIdleView.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mOnScrolleIdle = false;
			YdhImageView.cancelAllTasks();
		} else {
			mOnScrolleIdle = true;
			mOnScrollChangedHandle.sendEmptyMessage(0);
		}

	}

	private View.OnClickListener mErrorClickLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			request();
		}
	};

	/**
	 * Redraws only if the list is still idle when the message is handled, so a scroll that resumed
	 * in between skips the refresh.
	 */
	Handler mOnScrollChangedHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mOnScrolleIdle)
				notifyDataSetChanged();
		}
	};

	// ///////////////////////////////////////////////////////////////////////
	// 请求数据
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 真正的加载方法，由子类实现
	 */
	protected abstract void doRequest();

	/**
	 * Setting LOADING before doRequest makes onScroll ignore further triggers until the result
	 * arrives.
	 */
	public void request() {
		if (isLastPage)
			return;
		else {
			changeRequestStatus(STATUS_LOADING);
			doRequest();
		}
	}

	public void appendData(List<B> list, boolean last) {
		// A null result during a pull refresh is treated as an error. Otherwise the old beans are
		// cleared so the refreshed page replaces them.
		if (STATUS_PULL_LOADING == mCurrentStatus) {
			if (list == null) {
				notifyRequestError();
				return;
			}
			((PullToRefreshListView) mListView).onLoadingComplete();
			reset(); // 下拉时清除之前的数据链
		} else if (1 == mCurrentPage && mListView instanceof PullToRefreshListView) {
			((PullToRefreshListView) mListView).setRefreshTime();
		}

		// A null list means failure; an empty list means success with no rows.
		if (list == null) {
			changeRequestStatus(STATUS_ERROR);
		} else {
			isLastPage = last;
			if (!list.isEmpty()) {
				mBeanList.addAll(list);
				notifyDataSetChanged(); // This will ensure the array list got
										// update
			}

			if (isLastPage)
				removeFootView();

			// onDataEmpty runs before the status becomes LIST_ISNULL, so a subclass sees the empty
			// list first.
			if (mBeanList.isEmpty())
				onDataEmpty();

			if (mBeanList.size() == 0)
				changeRequestStatus(STATUS_LIST_ISNULL);
			else
				changeRequestStatus(STATUS_PENDDING);
		}
	}

	/**
	 * 当数据为空的时候
	 */
	protected void onDataEmpty() {

	}

	@Override
	public void notifyDataSetChanged() {
		// After clearBeanList followed by notifyDataSetChanged, a PENDDING adapter switches to the
		// empty notice.
		if (mCurrentStatus == STATUS_PENDDING && mBeanList.isEmpty()) {
			changeRequestStatus(STATUS_LIST_ISNULL);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * 改变加载状态,并更新UI显示
	 * 
	 * @param statusLoading
	 */
	protected void changeRequestStatus(int statusLoading) {
		mCurrentStatus = statusLoading;

		switch (mCurrentStatus) {
		case STATUS_LOADING:
			if (mBeanList.isEmpty())
				mLoadView.showViewLoading();
			else
				mFootView.showFooterViewWaiting();
			break;
		case STATUS_ERROR:
			// A failure while above page 1 rolls the page back, for example from 3 to 2.
			if (mCurrentPage > 1)
				mCurrentPage--;
			if (mBeanList.isEmpty())
				mLoadView.showLoadFailed(mErrorClickLisenter);
			else
				mFootView.showFooterViewError(mErrorClickLisenter);
			break;
		case STATUS_PULL_LOADING:
			// 下拉刷新
			break;
		// Only valid when the list is a PullToRefreshListView, because of the cast two lines
		// below.
		case STATUS_PULL_FINISH:
			isLastPage = true;
			removeFootView();
			((PullToRefreshListView) mListView).onLoadingComplete();
			break;
		case STATUS_LIST_ISNULL:
			if (mCurrentPage > 1)
				mCurrentPage--;
			if (mNoDataTip == null)
				mNoDataTip = mContext.getString(R.string.loading_list_null);
			if (mBeanList.isEmpty())
				mLoadView.showNotice(mNoDataTip, mErrorClickLisenter);
			else
				mFootView.showFooterViewError(mNoDataTip, mErrorClickLisenter);

			// After the notice is shown, reset() clears the beans and returns the status to READY.
			// onScroll then stops auto-loading until request() is called.
			reset();
			break;
		case STATUS_PENDDING:
			if (mListView instanceof PullToRefreshListView)
				((PullToRefreshListView) mListView).onLoadingComplete();
			break;
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// 加载下页
	// ////////////////////////////////////////////////////////////////////

	protected void onListViewStateChanged(int state) {
		switch (state) {
		case 1:// 下拉刷新
			// A refresh starts only when no load or refresh is running.
			if (mCurrentStatus != STATUS_LOADING && STATUS_PULL_LOADING != mCurrentStatus) {
				changeRequestStatus(STATUS_PULL_LOADING);
				doRefreshRequest();
			}
			break;
		}
	}

	/**
	 * Resets the page to 1 and calls doRequest directly, so the isLastPage check in request() is
	 * skipped.
	 */
	protected void doRefreshRequest() {
		// 下拉刷新时的网络请求 mCurrentPage要从第一页重新开始
		mCurrentPage = 1;
		doRequest();
	}

	// ////////////////////////////////////////
	// 清除数据重新开始请求
	// ////////////////////////////////////////
	public void reset() {
		mBeanList.clear();
		mCurrentPage = 1;
		isLastPage = false;
		mCurrentStatus = STATUS_READY;
		notifyDataSetChanged();
	}

	public void clearBeanList() {
		mBeanList.clear();
	}

	public void myNotifyDataChanged() {
		// Routes through the handler, so the redraw happens only while scrolling is idle.
		mOnScrollChangedHandle.sendEmptyMessage(0);
	}

	public void notifyRequestError() {
		// A failed pull refresh returns to PENDDING and recovers the header, keeping the existing
		// rows; other failures go to ERROR.
		if (STATUS_PULL_LOADING == mCurrentStatus) {
			changeRequestStatus(STATUS_PENDDING);
			((PullToRefreshListView) mListView).setRecover();
		} else {
			changeRequestStatus(STATUS_ERROR);
		}
	}

	public int getRequestState() {
		return mCurrentStatus;
	}
}
