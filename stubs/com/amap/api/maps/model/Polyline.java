// Stands in for AMap's com.amap.api.maps.model.Polyline: a line held by the stand-in map, with an id for clicks.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Polyline {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final String id = "Polyline" + NEXT_ID.incrementAndGet();
    private final List<LatLng> points;
    private final List<Polyline> owner;
    private final boolean dottedLine;
    private int color;
    private float width, zIndex;

    /** Made by the stand-in AMap, which passes the list holding its lines. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        zIndex = options.zIndex;
        dottedLine = options.dottedLine;
        this.owner = owner;
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return points; }
    public boolean isDottedLine() { return dottedLine; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public void remove() { owner.remove(this); }
}
