// Stands in for AMap's com.amap.api.maps.CameraUpdate: a change of the stand-in map's camera, worked out against
// the current camera and the view's size in pixels.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
