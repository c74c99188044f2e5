// Stands in for AMap's com.amap.api.maps.model.Marker: a marker held by the stand-in map, drawn as its icon
// (or a dot) at its position, tappable when clickable.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private boolean clickable = true;

    /** Made by the stand-in AMap, which passes the list holding its markers. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public String getTitle() { return options.title; }
    public LatLng getPosition() { return options.position; }
    public boolean isVisible() { return options.visible; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public float getAnchorV() { return options.anchorV; }
    public Bitmap getIcon() { return options.icon == null ? null : options.icon.bitmap; }

    public void remove() { owner.remove(this); }
}
