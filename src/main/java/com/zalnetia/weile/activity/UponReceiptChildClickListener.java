/*
 * Product rows of UponReceiptOrderActivity take the shop-row listener's behaviour unchanged.
 */
package com.zalnetia.weile.activity;

/** UponReceiptOrderActivity 的商品行，同店铺行。 */
class UponReceiptChildClickListener extends UponReceiptGroupClickListener {

	UponReceiptChildClickListener(UponReceiptOrderActivity activity) {
		super(activity);
	}
}
