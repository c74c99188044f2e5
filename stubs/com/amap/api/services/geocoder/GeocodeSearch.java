// Stands in for AMap's com.amap.api.services.geocoder.GeocodeSearch: reverse geocoding from the stand-in place list.
// The nearest place gives the city; its address and name are the formatted address when it lies within the query's
// radius, else the city alone. Delivered on the main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        PoiItem p = StandInPlaces.nearest(query.getPoint());
        String address = StandInPlaces.metres(query.getPoint(), p.getLatLonPoint()) <= query.getRadius()
                ? p.getCityName() + p.getSnippet() + p.getTitle() : p.getCityName();
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address, p.getCityName()));
        // read when the answer arrives: callers may set the listener after asking
        StandInPlaces.post(() -> { if (listener != null) listener.onRegeocodeSearched(result, StandInPlaces.CODE_SUCCESS); });
    }
}
