// Stands in for AMap's com.amap.api.services.route.DrivePath: one planned driving route (strategy, metres, seconds,
// legs).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    private final String strategy;
    private final float distance;
    private final long duration;
    private final List<DriveStep> steps;

    public DrivePath(String strategy, float distance, long duration, List<DriveStep> steps) {
        this.strategy = strategy;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public String getStrategy() { return strategy; }
    public float getDistance() { return distance; }
    public long getDuration() { return duration; }
    public List<DriveStep> getSteps() { return steps; }
}
