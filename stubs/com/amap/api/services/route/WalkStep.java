/* Stand-in for the AMap search SDK (com.amap.api.services.route): one step of a walk. */
package com.amap.api.services.route;

public class WalkStep extends RouteStep {

    private final String instruction;

    public WalkStep(String instruction, String action, String road, float distance) {
        super(action, road, distance);
        this.instruction = instruction;
    }

    public String getInstruction() {
        return instruction;
    }
}
