// Stands in for AMap's com.amap.api.maps.AMap (the map SDK jar carries Android-only native code): the map of a
// stand-in MapView, without tiles. It holds the camera, markers, polylines, polygons, circles and listeners, draws
// the overlays on a plain background on the Web Mercator projection and hit-tests taps on markers and lines.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_NIGHT = 3;
    private static final float TOUCH_SLOP_PX = 48f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private final List<OnPolylineClickListener> polylineClickListeners = new ArrayList<>();
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;

    AMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        camera = update.apply(camera, w, h);
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /** The stand-in has no animation: the camera lands at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void removeOnMarkerClickListener(OnMarkerClickListener listener) {
        if (markerClickListener == listener) markerClickListener = null;
    }

    public void addOnPolylineClickListener(OnPolylineClickListener listener) {
        if (!polylineClickListeners.contains(listener)) polylineClickListeners.add(listener);
    }

    public void removeOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListeners.remove(listener);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines);
        polylines.add(line);
        view.invalidate();
        return line;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    /**
     * This stub returns nothing and keeps only the options, unlike AMap's addCircle, which returns
     * the Circle it adds.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
        view.invalidate();
    }

    /**
     * This stub gives every marker added, in order, wherever it lies; AMap's getMapScreenMarkers
     * gives only the markers within the current screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: the lines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Removes every overlay. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        view.invalidate();
    }

    PointF toScreen(LatLng p) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double x = (CameraUpdateFactory.worldX(p.longitude) - CameraUpdateFactory.worldX(camera.target.longitude)) * scale;
        double y = (CameraUpdateFactory.worldY(p.latitude) - CameraUpdateFactory.worldY(camera.target.latitude)) * scale;
        return new PointF((float) x + view.getWidth() / 2f, (float) y + view.getHeight() / 2f);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_NIGHT ? 0xff2b2f36 : 0xfff2efe9);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polygon polygon : polygons) {
            Path path = new Path();
            for (LatLng p : polygon.getPoints()) {
                PointF s = toScreen(p);
                if (path.isEmpty()) path.moveTo(s.x, s.y); else path.lineTo(s.x, s.y);
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        for (CircleOptions circle : circles) {
            PointF s = toScreen(circle.getCenter());
            float r = (float) (circle.getRadius() / metresPerPixel(circle.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(s.x, s.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(s.x, s.y, r, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            for (int i = 1; i < line.getPoints().size(); i++) {
                PointF a = toScreen(line.getPoints().get(i - 1)), b = toScreen(line.getPoints().get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff2e68f6);
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            PointF s = toScreen(marker.getPosition());
            if (marker.getIcon() == null) {
                canvas.drawCircle(s.x, s.y, 12f, paint);
            } else {
                canvas.drawBitmap(marker.getIcon(), s.x - marker.getIcon().getWidth() / 2f,
                        s.y - marker.getIcon().getHeight() * marker.getAnchorV(), null);
            }
        }
    }

    private double metresPerPixel(double latitude) {
        return 40075016.686 * Math.cos(Math.toRadians(latitude)) / (256 * Math.pow(2, camera.zoom));
    }

    /** A tap goes to the topmost clickable marker near it, else to the polyline listeners for a line under it. */
    boolean tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF s = toScreen(marker.getPosition());
            if (marker.isVisible() && marker.isClickable() && Math.hypot(s.x - x, s.y - y) < TOUCH_SLOP_PX) {
                return markerClickListener != null && markerClickListener.onMarkerClick(marker);
            }
        }
        for (int i = polylines.size() - 1; i >= 0; i--) {
            Polyline line = polylines.get(i);
            for (int k = 1; k < line.getPoints().size(); k++) {
                if (segmentDistance(x, y, toScreen(line.getPoints().get(k - 1)), toScreen(line.getPoints().get(k)))
                        < line.getWidth() / 2 + TOUCH_SLOP_PX / 2) {
                    for (OnPolylineClickListener listener : new ArrayList<>(polylineClickListeners)) {
                        listener.onPolylineClick(line);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    void drag(float dx, float dy) {
        if (uiSettings.isScrollGesturesEnabled()) moveCamera(CameraUpdateFactory.scrollBy(-dx, -dy));
    }

    private static double segmentDistance(float x, float y, PointF a, PointF b) {
        double dx = b.x - a.x, dy = b.y - a.y, len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len));
        return Math.hypot(a.x + t * dx - x, a.y + t * dy - y);
    }
}
