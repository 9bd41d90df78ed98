/*
 * Reuses the group listener, so item rows also open the payment detail.
 */
package com.zalnetia.weile.activity;

/** PendingPayOrderActivity 的商品行，同店铺行。 */
class PendingPayChildClickListener extends PendingPayGroupClickListener {

	PendingPayChildClickListener(PendingPayOrderActivity activity) {
		super(activity);
	}
}
