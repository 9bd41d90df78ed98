/*
 * Binds OrderClickListener to ToBeShipOrderActivity, passing the activity's name as its string
 * argument.
 */
package com.zalnetia.weile.activity;

/** ToBeShipOrderActivity 的店铺行。 */
class ToBeShipGroupClickListener extends OrderClickListener<ToBeShipOrderActivity> {

	ToBeShipGroupClickListener(ToBeShipOrderActivity activity) {
		super(activity, "ToBeShipOrderActivity");
	}
}
