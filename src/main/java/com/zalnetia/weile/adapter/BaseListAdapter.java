package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters (T: the row type of the subclasses that name it). It can keep
 * the context and the list view it feeds.
 * <p>
 * Built with a ListView, it is a paging adapter: it sets itself on the list, loadData() asks the
 * subclass for the next page (loadNextPage), the subclass hands the rows over with setList and
 * reports an empty first page (showState(1)) or the end of the pages (showState(4)). Rows are made
 * by inflateItemView / createViewHolder / bindViewHolder; a tap goes to onItemClick. Reaching the
 * last row loads the next page. Subclasses with their own getView use none of this.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	/** 列表底部"加载中"提示的文字, shared by all paging adapters */
	public static class LoadingStrings {
		public static String loadText = "加载中...";
		public static String emptyText = "暂无数据";
		public static String endText = "已经是最后一页了";
	}

	/** 加载中 */
	public static final int STATE_LOADING = 0;
	/** 第一页没有数据 */
	public static final int STATE_EMPTY = 1;
	/** 加载失败 */
	public static final int STATE_ERROR = 2;
	/** 已加载全部 */
	public static final int STATE_END = 4;

	protected Context context;
	protected Context mContext;
	protected View listView;
	/** the rows shown */
	protected List<T> items = new ArrayList<T>();
	/** the next page to ask for, from 1 */
	protected int currentPage = 1;
	/** a page is being loaded */
	protected boolean loading = false;
	/** the first page is to be loaded as soon as the list asks for rows */
	protected boolean initialLoad = false;
	private int state = -1;
	private TextView footerView;

	public BaseListAdapter() {
	}

	public BaseListAdapter(Context context, View listView) {
		this.context = context;
		this.mContext = context;
		this.listView = listView;
		this.baseContext = context;
		this.parentContext = context;
		if (listView instanceof ListView) {
			ListView list = (ListView) listView;
			footerView = new TextView(context);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			footerView.setPadding(padding, padding, padding, padding);
			footerView.setGravity(android.view.Gravity.CENTER);
			footerView.setVisibility(View.GONE);
			list.addFooterView(footerView, null, false);
			list.setAdapter(this);
		}
	}

	/** 加载下一页 */
	public void loadData() {
		if (loading || state == STATE_END) {
			return;
		}
		loading = true;
		initialLoad = false;
		state = STATE_LOADING;
		showFooter(LoadingStrings.loadText);
		loadNextPage();
	}

	/** 清空已加载的数据，下次从第一页开始 */
	public void clearData() {
		items = new ArrayList<T>();
		dataList = items;
		currentPage = 1;
		pageNo = 1;
		loading = false;
		state = -1;
		showFooter(null);
		notifyDataSetChanged();
	}

	/** 显示数据 */
	public void setList(List<T> list, boolean loading) {
		this.items = list == null ? new ArrayList<T>() : list;
		this.dataList = items;
		this.loading = loading;
		if (!loading && state == STATE_LOADING) {
			state = -1;
			showFooter(null);
		}
		notifyDataSetChanged();
	}

	/** 列表状态: STATE_EMPTY 没有数据, STATE_END 全部加载完, STATE_ERROR 加载失败 */
	public void showState(int state) {
		this.state = state;
		loading = false;
		switch (state) {
		case STATE_LOADING:
			showFooter(LoadingStrings.loadText);
			break;
		case STATE_EMPTY:
			showFooter(LoadingStrings.emptyText);
			break;
		case STATE_END:
			showFooter(items.isEmpty() ? LoadingStrings.emptyText : LoadingStrings.endText);
			break;
		default:
			showFooter(null);
			break;
		}
	}

	/** the state last shown, -1 for none */
	public int getState() {
		return state;
	}

	private void showFooter(String text) {
		if (footerView == null) {
			return;
		}
		if (text == null) {
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setText(text);
			footerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getCount() {
		if (initialLoad && items.isEmpty() && !loading && footerView != null) {
			footerView.post(new Runnable() {
				@Override
				public void run() {
					if (initialLoad) {
						loadData();
					}
				}
			});
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object holder;
		if (convertView == null) {
			convertView = inflateItemView();
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}
		bindViewHolder(holder, items.get(position), position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(v, position);
			}
		});
		// the last row is on screen: fetch the next page
		if (position == items.size() - 1 && !loading && state != STATE_END && state != STATE_EMPTY
				&& footerView != null) {
			footerView.post(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			});
		}
		return convertView;
	}

	/** 请求下一页 (currentPage); the answer comes back through setList or showState */
	protected void loadNextPage() {
		loadShops();
	}

	protected View inflateItemView() {
		return createItemView();
	}

	protected Object createViewHolder(View convertView) {
		return null;
	}

	protected void bindViewHolder(Object holder, Object item, int position) {
		bindItem(holder, item, position);
	}

	protected void onItemClick(View view, int position) {
	}

	// ---- the same paging under the names NearbyPeopleAdapter uses ----

	/** the context the adapter was built with */
	protected Context baseContext;
	/** the page to ask for next, for subclasses that count pages themselves */
	protected int pageIndex = 1;
	/** -2 after a failed load */
	protected int loadState;

	/** 显示数据 (as setList) */
	public void setData(List<T> list, boolean loading) {
		setList(list, loading);
	}

	/** 隐藏列表底部提示 */
	public void removeFooter() {
		showFooter(null);
	}

	/** as showState */
	public void setState(int state) {
		showState(state);
	}

	/** 清空数据, 从第一页重新开始 */
	public void reset() {
		clearData();
		pageIndex = 1;
		loadState = 0;
	}

	/**
	 * 请求下一页 (pageIndex). Called from the base loadData (through loadNextPage) it asks for
	 * nothing; called from outside it loads through loadData, which subclasses that page in
	 * loadData override.
	 */
	public void refresh() {
		if (loading) {
			loading = false;
			return;
		}
		loadData();
	}

	protected View createItemView() {
		throw new UnsupportedOperationException("createItemView");
	}

	// ---- the same paging under the names DirectFansAdapter uses ----

	/** the texts of the list's footer (LoadingStrings' shared fields) */
	protected LoadingStrings loadingStrings = new LoadingStrings();
	/** the context the adapter was built with */
	protected Context parentContext;
	/** true while more rows are being loaded */
	protected boolean loadMore;
	/** -2 after a failed load */
	protected int pageState;

	/** 追加一页数据 (loadMore: more rows are on their way) */
	@SuppressWarnings("unchecked")
	protected void setListData(List list, boolean loadMore) {
		this.loadMore = loadMore;
		if (list != null && list != items) {
			items.addAll(list);
		}
		setList(items, loadMore);
	}

	/** 清空已显示的行 */
	protected void resetList() {
		items = new ArrayList<T>();
		dataList = items;
		notifyDataSetChanged();
	}

	/** binds one row; subclasses that bind by bindItem override it */
	protected void bindItem(Object holder, Object item, int position) {
	}

	// ---- the same paging under the names LeShopCommentAdapter uses ----

	/** set once a later page comes back empty */
	protected boolean noMoreData;

	// ---- the same paging under the names ShopListAdapter and its filter popups use ----

	/** the rows shown (the same list as items) */
	protected List<T> dataList = items;
	/** the page to ask for next, from 1; the subclass moves it on after a page came back */
	protected int pageNo = 1;
	/** more rows are on their way (passed to addData) */
	protected boolean isLoading;

	/**
	 * 请求第 pageNo 页; the answer comes back through addData or showState. By default as
	 * refresh, for subclasses that page another way.
	 */
	protected void loadShops() {
		refresh();
	}

	/** 追加一页数据 */
	protected void addData(List<T> list, boolean loading) {
		setListData(list, loading);
	}

	/** 重新加载 (after clearData, the first page) */
	public void refreshData() {
		loadData();
	}

	/** 回到第一页 */
	public void resetPaging() {
		clearData();
	}

	/** 重新加载 (after resetPaging, the first page) */
	public void reloadData() {
		loadData();
	}

	/** the rows shown */
	public List<T> getShopList() {
		return items;
	}
}
