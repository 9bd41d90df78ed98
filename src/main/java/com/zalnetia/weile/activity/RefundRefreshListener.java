package com.zalnetia.weile.activity;

import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.SpecialUrlUtils;

/** Pull down reloads the refund orders from page 1; pull up asks for the next page. */
class RefundRefreshListener implements PullToRefresh.OnHeaderUpdatingListener {

	private final RefundmentOrder activity;

	RefundRefreshListener(RefundmentOrder activity) {
		this.activity = activity;
	}

	@Override
	public void onHeaderUpdating(int actionTag) {
		activity.pageIndex = 1;
		load();
	}

	@Override
	public void onUpdatingForget(int actionTag) {
		load();
	}

	private void load() {
		if (activity.isLoading) {
			return;
		}
		activity.isLoading = true;
		SpecialUrlUtils.getGoodOrderStatusList(activity.handler, "9", activity.pageIndex, 0);
	}
}
