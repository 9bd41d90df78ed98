/*
 * Shop-row click listener that reuses OrderClickListener for UponReceiptOrderActivity, passing it
 * the activity's class name as a string.
 */
package com.zalnetia.weile.activity;

/** UponReceiptOrderActivity 的店铺行。 */
class UponReceiptGroupClickListener extends OrderClickListener<UponReceiptOrderActivity> {

	UponReceiptGroupClickListener(UponReceiptOrderActivity activity) {
		super(activity, "UponReceiptOrderActivity");
	}
}
