/*
 * Applies one page result to a favourites list and decides what the loading view shows.
 */
package com.zalnetia.weile.fragment;

import android.os.Handler;
import android.os.Message;

import com.zalnetia.weile.adapter.CollectListAdapter;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

import java.util.List;

/**
 * 收藏列表页的消息：what 1 带一页解析好的条目（第 1 页替换列表，后续页追加），what 2 为请求失败。
 * 子类清除页面的加载标记后交给 show，由 next 前进页码。
 */
abstract class CollectPageHandler<F> extends Handler {

	final F fragment;

	CollectPageHandler(F fragment) {
		this.fragment = fragment;
	}

	/** 收起下拉头；列表和适配器都已建好时放进 msg 带来的一页（page 为 1 时先清空），按结果关闭加载视图 */
	@SuppressWarnings("unchecked")
	<T> void show(Message msg, int page, List<T> list, PullToRefresh pullToRefresh, CollectListAdapter adapter,
			LoadDataView loadView) {
		if (pullToRefresh != null) {
			pullToRefresh.stopRefresh();
		}
		// Returns before touching the load view when the list or adapter is not built yet, so a
		// late reply only stops the pull header.
		if (list == null || adapter == null) {
			return;
		}
		if (msg.what == 1) {
			List<T> items = (List<T>) msg.obj;
			if (page == 1) {
				list.clear();
			}
			list.addAll(items);
			// Only a non-empty page advances the counter, so after an empty page the next pull
			// asks for the same page again.
			if (items.size() > 0) {
				next();
			}
			adapter.notifyDataSetChanged();
			if (list.size() > 0) {
				loadView.closed(LoadResponse.Success);
				return;
			}
		} else if (list.size() > 0) {
			loadView.closed(LoadResponse.Success);
			return;
		}
		// Reached only when the list is empty: what 1 shows "no data", and anything else shows a
		// failure.
		loadView.show();
		loadView.closed(msg.what == 1 ? LoadResponse.NoData : LoadResponse.Fail);
	}

	/** 页码前进一页 */
	abstract void next();
}
