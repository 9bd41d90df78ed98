/* Stand-in for the AMap search SDK (com.amap.api.services.route): one walking route. */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class WalkPath {

    private final List<WalkStep> steps;
    private final float distance;
    private final long duration;

    public WalkPath(List<WalkStep> steps, float distance, long duration) {
        this.steps = new ArrayList<WalkStep>(steps);
        this.distance = distance;
        this.duration = duration;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }
}
