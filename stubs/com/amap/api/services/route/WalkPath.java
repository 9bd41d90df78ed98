/* Stand-in for the AMap search SDK (com.amap.api.services.route): one walking route. */
package com.amap.api.services.route;

import java.util.List;

public class WalkPath extends Path<WalkStep> {

    public WalkPath(List<WalkStep> steps, float distance, long duration) {
        super(steps, distance, duration);
    }
}
