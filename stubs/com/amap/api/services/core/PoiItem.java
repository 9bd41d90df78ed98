/* Stand-in for the AMap search SDK (com.amap.api.services.core): a place found by a search. */
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final LatLonPoint point;

    public PoiItem(String title, LatLonPoint point) {
        this.title = title;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }
}
