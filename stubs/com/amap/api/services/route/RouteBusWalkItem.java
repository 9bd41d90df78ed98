/* Stand-in for the AMap search SDK (com.amap.api.services.route): the walk of one bus-route
 * step. */
package com.amap.api.services.route;

import java.io.Serializable;

public class RouteBusWalkItem implements Serializable {

    private final float distance;

    public RouteBusWalkItem(float distance) {
        this.distance = distance;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }
}
