package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row of the home-delivery shop list. A delivery shop has the same fields as any shop in the shop
 * list, so the row is drawn and bound like a {@link LeShopItemView}.
 */
public class DeliveryShopItemView extends LeShopItemView {

    public DeliveryShopItemView(Context context) {
        super(context);
    }

    public DeliveryShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
