package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * City drop-down of the shop home pages (width x height, shown over {@code container}). The
 * page's current city is shown in the page's city label; the dim container behind it is
 * hidden whenever the popup closes.
 */
public class LeShopCityList extends PopupWindow implements PopupWindow.OnDismissListener {

    private final ViewGroup container;
    private final TextView cityText;

    public LeShopCityList(Context context, int width, int height, ViewGroup container, TextView cityText) {
        super(context);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        this.container = container;
        this.cityText = cityText;
        setOnDismissListener(this);
    }

    /** Makes {@code cityName} the current city and shows it in the city label. */
    public void setCurrentCity(String cityName) {
        if (cityText != null && cityName != null) {
            cityText.setText(cityName);
        }
    }

    @Override
    public void onDismiss() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
