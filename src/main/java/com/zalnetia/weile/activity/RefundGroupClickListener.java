package com.zalnetia.weile.activity;

/** Group rows of RefundmentOrder (the seller and the refund state). */
class RefundGroupClickListener extends OrderClickListener<RefundmentOrder> {

	RefundGroupClickListener(RefundmentOrder activity) {
		super(activity, "RefundmentOrder");
	}
}
