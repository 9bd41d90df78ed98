/* Stand-in for the AMap search SDK (com.amap.api.services.route): there is no road or transit
 * data here, so routes are worked out from the two points alone. A drive or walk is the straight
 * line between them, its length the great-circle distance and its time that length at a fixed
 * speed; no bus route can be known, so a bus search finds none. Every search succeeds (code 0)
 * and its result arrives on the main thread. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    /** Average driving speed in towns, metres per second (30 km/h). */
    private static final double DRIVE_SPEED = 30.0 / 3.6;
    /** Walking speed, metres per second. */
    private static final double WALK_SPEED = 1.2;
    private static final double EARTH_RADIUS = 6371000.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final String city;
        private final int nightFlag;

        /** nightFlag 1 includes night buses. */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.city = city;
            this.nightFlag = nightFlag;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        /**
         * Waypoints, avoid areas and the avoid road are kept but never read in this stub, as is
         * each query's mode, while the AMap SDK plans around them.
         */
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidPolygons;
        private final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is ignored in this stub; the AMap SDK uses it to reach its search service.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        final OnRouteSearchListener l = listener;
        if (l == null) {
            return;
        }
        // This stub always gives no routes, unlike the AMap SDK, which asks its server for transit
        // plans.
        final BusRouteResult result = new BusRouteResult(query.fromAndTo.from, query.fromAndTo.to,
                Collections.<BusPath>emptyList());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onBusRouteSearched(result, 0);
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final OnRouteSearchListener l = listener;
        if (l == null) {
            return;
        }
        // The AMap SDK plans along roads; this stub gives one straight step, e.g. 1000 m takes
        // round(1000 / 8.33) = 120 s.
        float distance = (float) distance(query.fromAndTo.from, query.fromAndTo.to);
        List<DriveStep> steps = new ArrayList<DriveStep>();
        steps.add(new DriveStep("直行", null, distance));
        List<DrivePath> paths = new ArrayList<DrivePath>();
        paths.add(new DrivePath(steps, distance, Math.round(distance / DRIVE_SPEED)));
        final DriveRouteResult result = new DriveRouteResult(query.fromAndTo.from,
                query.fromAndTo.to, paths);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onDriveRouteSearched(result, 0);
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final OnRouteSearchListener l = listener;
        if (l == null) {
            return;
        }
        float distance = (float) distance(query.fromAndTo.from, query.fromAndTo.to);
        List<WalkStep> steps = new ArrayList<WalkStep>();
        // One straight step and then a 0 m arrival step stand in for the SDK's street-by-street
        // walk; e.g. 600 m takes round(600 / 1.2) = 500 s.
        steps.add(new WalkStep("向前步行" + Math.round(distance) + "米", "向前走", null, distance));
        steps.add(new WalkStep("到达目的地", "到达目的地", "目的地", 0f));
        List<WalkPath> paths = new ArrayList<WalkPath>();
        paths.add(new WalkPath(steps, distance, Math.round(distance / WALK_SPEED)));
        final WalkRouteResult result = new WalkRouteResult(query.fromAndTo.from,
                query.fromAndTo.to, paths);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onWalkRouteSearched(result, 0);
            }
        });
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
