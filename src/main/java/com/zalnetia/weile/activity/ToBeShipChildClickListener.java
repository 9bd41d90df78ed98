/*
 * Goods rows reuse the shop row's click handling unchanged.
 */
package com.zalnetia.weile.activity;

/** ToBeShipOrderActivity 的商品行，同店铺行。 */
class ToBeShipChildClickListener extends ToBeShipGroupClickListener {

	ToBeShipChildClickListener(ToBeShipOrderActivity activity) {
		super(activity);
	}
}
