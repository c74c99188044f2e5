// Stands in for AMap's com.amap.api.services.geocoder.RegeocodeQuery: the point to name, the radius in metres
// within which a place counts as its address (the coordinate type is taken as AMap's).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() { return point; }
    public float getRadius() { return radius; }
}
