/* Stand-in for the AMap search SDK (com.amap.api.services.route): one step of a bus route, a
 * walk and/or a ride; the missing part is null. */
package com.amap.api.services.route;

import java.io.Serializable;

public class BusStep implements Serializable {

    private final RouteBusWalkItem walk;
    private final RouteBusLineItem busLine;

    public BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
        this.walk = walk;
        this.busLine = busLine;
    }

    public RouteBusWalkItem getWalk() {
        return walk;
    }

    public RouteBusLineItem getBusLine() {
        return busLine;
    }
}
