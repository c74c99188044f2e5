// Stands in for AMap's com.amap.api.maps.CameraUpdateFactory: camera changes for the stand-in map, on the Web
// Mercator projection (256 px world at zoom 0, zoom kept within 3..20).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(position.target, clamp(position.zoom), position.tilt, position.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, clamp(zoom), c.tilt, c.bearing);
            }
        };
    }

    /** Moves the camera by pixels at the current zoom; positive y moves it south. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                double scale = 256 * Math.pow(2, c.zoom);
                double x = worldX(c.target.longitude) + xPixel / scale, y = worldY(c.target.latitude) + yPixel / scale;
                return new CameraPosition(new LatLng(latitude(y), x * 360 - 180), c.zoom, c.tilt, c.bearing);
            }
        };
    }

    /** Centres the box and takes the largest zoom that shows it inside the view less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition c, int width, int height) {
                double x1 = worldX(bounds.southwest.longitude), x2 = worldX(bounds.northeast.longitude);
                double y1 = worldY(bounds.northeast.latitude), y2 = worldY(bounds.southwest.latitude);
                double fit = Math.min(Math.max(width - 2 * padding, 1) / (256 * Math.max(x2 - x1, 1e-12)),
                        Math.max(height - 2 * padding, 1) / (256 * Math.max(y2 - y1, 1e-12)));
                LatLng centre = new LatLng(latitude((y1 + y2) / 2), (x1 + x2) / 2 * 360 - 180);
                return new CameraPosition(centre, clamp((float) (Math.log(fit) / Math.log(2))), c.tilt, c.bearing);
            }
        };
    }

    static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Web Mercator x in 0..1 of the world's width. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator y in 0..1 of the world's height, 0 at the north. */
    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
