// Stands in for AMap's com.amap.api.maps.UiSettings: the stand-in map's control switches (scrolling is honoured by
// the view's drag handling).
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true, scrollGesturesEnabled = true;

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }
}
