package com.zalnetia.weile.activity;

import com.zalnetia.weile.utils.SpecialUrlUtils;

/** Pull down reloads the refund orders from page 1; pull up asks for the next page. */
class RefundRefreshListener extends PageRefreshListener<RefundmentOrder> {

	RefundRefreshListener(RefundmentOrder activity) {
		super(activity);
	}

	@Override
	protected void firstPage() {
		owner.pageIndex = 1;
	}

	@Override
	protected boolean loading(boolean loading) {
		boolean was = owner.isLoading;
		owner.isLoading = loading;
		return was;
	}

	@Override
	protected void request() {
		SpecialUrlUtils.getGoodOrderStatusList(owner.handler, "9", owner.pageIndex, 0);
	}
}
