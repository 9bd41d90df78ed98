/* Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.model): a marker icon, either a drawable
 * resource or the default pin in a given hue. */
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
