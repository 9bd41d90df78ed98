/*
 * Drives paging for an owner through three hooks. A pull-down resets the page to 1 and then takes
 * the pull-up path, which requests only if the loading flag was not already set.
 */
package com.zalnetia.weile.activity;

import com.zalnetia.weile.utils.PullToRefresh;

/**
 * 分页列表 owner（页面或 fragment）的下拉/上拉：下拉从第 1 页重新加载，上拉加载下一页；正在加载时不再请求。
 */
public abstract class PageRefreshListener<T> implements PullToRefresh.OnHeaderUpdatingListener {

	protected final T owner;

	protected PageRefreshListener(T owner) {
		this.owner = owner;
	}

	@Override
	public void onHeaderUpdating(int actionTag) {
		firstPage();
		onUpdatingForget(actionTag);
	}

	@Override
	public void onUpdatingForget(int actionTag) {
		// loading(true) sets the flag and returns its old value in one step, so a second pull
		// while a request is running is dropped.
		if (!loading(true)) {
			request();
		}
	}

	/** 页码回到 1 */
	protected abstract void firstPage();

	/** 把 owner 的加载标记设为 loading，返回原来的值 */
	protected abstract boolean loading(boolean loading);

	/** 请求当前页 */
	protected abstract void request();
}
