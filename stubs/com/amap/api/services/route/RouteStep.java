/* Stand-in for the AMap search SDK (com.amap.api.services.route): a drive or walk step's
 * action, road and length. */
package com.amap.api.services.route;

import java.io.Serializable;

public abstract class RouteStep implements Serializable {

    private final String action;
    private final String road;
    private final float distance;

    RouteStep(String action, String road, float distance) {
        this.action = action;
        this.road = road;
        this.distance = distance;
    }

    public String getAction() {
        return action;
    }

    /** null for a road without a name. */
    public String getRoad() {
        return road;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }
}
