package com.zalnetia.weile.activity;

/** Goods rows of RefundmentOrder, as its group rows. */
class RefundChildClickListener extends RefundGroupClickListener {

	RefundChildClickListener(RefundmentOrder activity) {
		super(activity);
	}
}
