/* Stand-in for the AMap search SDK (com.amap.api.services.route): one step of a walk. */
package com.amap.api.services.route;

public class WalkStep {

    private final String instruction;
    private final String action;
    private final String road;
    private final float distance;

    public WalkStep(String instruction, String action, String road, float distance) {
        this.instruction = instruction;
        this.action = action;
        this.road = road;
        this.distance = distance;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getAction() {
        return action;
    }

    public String getRoad() {
        return road;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }
}
