// Stands in for AMap's com.amap.api.services.route.RouteSearch: plans driving routes from the query's points alone
// (no road network). Two routes through the pass-by points: "shortest" straight from point to point at 30 km/h,
// and "fastest" along each leg's meridian then parallel at 50 km/h. Lengths are great-circle metres. Delivered on
// the main thread with code 1000; as AMap plans routes in China only, a point outside it gets code 3000 and no result.
package com.amap.api.services.route;

import android.content.Context;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;
import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() { return from; }
        public LatLonPoint getTo() { return to; }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        /**
         * The mode, avoidPolygons and avoidRoad arguments are dropped here, so every query yields
         * the same two routes, whereas AMap plans by the given strategy mode and keeps the route
         * out of the avoid polygons and off the named road.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }
    }

    private static final int OUTSIDE_CHINA = 3000;
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        List<LatLonPoint> stops = new ArrayList<>();
        stops.add(query.fromAndTo.getFrom());
        if (query.passedByPoints != null) stops.addAll(query.passedByPoints);
        stops.add(query.fromAndTo.getTo());
        final OnRouteSearchListener l = listener;
        for (LatLonPoint p : stops) {
            boolean inChina = p.getLatitude() >= 18 && p.getLatitude() <= 54 && p.getLongitude() >= 73 && p.getLongitude() <= 135;
            if (!inChina) {
                StandInPlaces.post(() -> { if (l != null) l.onDriveRouteSearched(null, OUTSIDE_CHINA); });
                return;
            }
        }
        List<DrivePath> paths = new ArrayList<>();
        paths.add(path("shortest", stops, false, 30));
        paths.add(path("fastest", stops, true, 50));
        final DriveRouteResult result = new DriveRouteResult(query.fromAndTo.getFrom(), query.fromAndTo.getTo(), paths);
        StandInPlaces.post(() -> { if (l != null) l.onDriveRouteSearched(result, StandInPlaces.CODE_SUCCESS); });
    }

    private static DrivePath path(String strategy, List<LatLonPoint> stops, boolean viaCorner, double kmh) {
        List<DriveStep> steps = new ArrayList<>();
        float metres = 0;
        for (int i = 1; i < stops.size(); i++) {
            LatLonPoint a = stops.get(i - 1), b = stops.get(i);
            List<LatLonPoint> leg = new ArrayList<>();
            leg.add(a);
            if (viaCorner) leg.add(new LatLonPoint(b.getLatitude(), a.getLongitude()));
            leg.add(b);
            for (int k = 1; k < leg.size(); k++) metres += StandInPlaces.metres(leg.get(k - 1), leg.get(k));
            steps.add(new DriveStep(leg));
        }
        return new DrivePath(strategy, metres, Math.round(metres / (kmh / 3.6)), steps);
    }
}
