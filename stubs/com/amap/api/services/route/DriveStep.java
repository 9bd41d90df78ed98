/* Stand-in for the AMap search SDK (com.amap.api.services.route): one step of a drive. */
package com.amap.api.services.route;

public class DriveStep extends RouteStep {

    public DriveStep(String action, String road, float distance) {
        super(action, road, distance);
    }
}
