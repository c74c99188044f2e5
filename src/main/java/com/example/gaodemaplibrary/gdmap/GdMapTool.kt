package com.example.gaodemaplibrary.gdmap

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

/**
 * 高德地图工具：标记、镜头、坐标转换（GPS -> 高德）、逆地理编码。
 */
class GdMapTool(private val context: Context) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: GdMapTool? = null

        /**
         * Must run before getInstance; the first context given (as its application context) is kept.
         */
        fun apply(context: Context) {
            if (instance == null) instance = GdMapTool(context.applicationContext ?: context)
        }

        fun getInstance(): GdMapTool = instance!!
    }

    interface GeocodeCallback {
        fun onAddressName(addressName: String, tag: String, tag2: String?)
        fun onRegeocode(result: RegeocodeResult?, code: Int, tag: String)
    }

    /**
     * GPS (WGS-84) to the map's coordinates.
     */
    fun convertLatLng(lat: Double, lng: Double): LatLng =
        CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS).coord(LatLng(lat, lng)).convert()

    fun toGdLatLng(lat: Double, lng: Double): LatLng = convertLatLng(lat, lng)

    /**
     * Adds a marker at the point, converted from GPS when [convert]; the map's markers and lines are cleared first
     * when [isClear], and the camera is centred on the point (its zoom kept) when [isCenter]. The bitmap wins over
     * the icon resource; with neither the map's default marker is used. isSetAnchor centres the icon on the point
     * instead of standing it on it. selectedIcon is not shown: the map has no selection.
     */
    fun addMarker(
        aMap: AMap,
        latitude: Double,
        longitude: Double,
        isClear: Boolean,
        convert: Boolean,
        isCenter: Boolean,
        flat: Boolean,
        mapIcons: Int?,
        selectedIcon: Int? = null,
        title: String? = null,
        bitMap: Bitmap? = null,
        isVisible: Boolean = true,
        rotateAngle: Float = 0f,
        isSetAnchor: Boolean = false
    ): Marker {
        if (isClear) aMap.clear()
        val position = if (convert) convertLatLng(latitude, longitude) else LatLng(latitude, longitude)
        val options = MarkerOptions()
            .position(position)
            .title(title)
            .setFlat(flat)
            .visible(isVisible)
            .rotateAngle(rotateAngle)
        if (isSetAnchor) options.anchor(0.5f, 0.5f)
        (bitMap ?: mapIcons?.let { BitmapFactory.decodeResource(context.resources, it) })?.let {
            options.icon(BitmapDescriptorFactory.fromBitmap(it))
        }
        if (isCenter) aMap.moveCamera(CameraUpdateFactory.newCameraPosition(aMap.cameraPosition.let {
            CameraPosition(position, it.zoom, it.tilt, it.bearing)
        }))
        return aMap.addMarker(options)
    }

    /**
     * Centres the point at the zoom and tilt, keeping the bearing; draggable turns the map's scrolling on or off.
     */
    fun moveCamera(
        aMap: AMap,
        lat: Double,
        lng: Double,
        zoom: Float = 19f,
        draggable: Boolean = true,
        tilt: Float = 0f,
        convert: Boolean = false
    ) {
        aMap.uiSettings.isScrollGesturesEnabled = draggable
        val target = if (convert) convertLatLng(lat, lng) else LatLng(lat, lng)
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(target, zoom, tilt, aMap.cameraPosition.bearing)))
    }

    /**
     * As moveCamera, then the point is raised a quarter of the screen height above the centre, clear of the
     * panels over the map's lower half.
     */
    fun moveCameraWithOffset(
        aMap: AMap,
        lat: Double,
        lng: Double,
        zoom: Float = 19f,
        draggable: Boolean = true,
        tilt: Float = 0f,
        convert: Boolean = false
    ) {
        moveCamera(aMap, lat, lng, zoom, draggable, tilt, convert)
        aMap.moveCamera(CameraUpdateFactory.scrollBy(0f, context.resources.displayMetrics.heightPixels / 4f))
    }

    fun changeZoom(aMap: AMap, zoom: Float) {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom))
    }

    /**
     * Fits the camera to every point, 100 px in from the edges. No points, no change.
     */
    fun showAreaBounds(aMap: AMap, points: List<LatLng>) {
        if (points.isEmpty()) return
        val builder = LatLngBounds.Builder()
        points.forEach { builder.include(it) }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
    }

    /**
     * Names the point (map coordinates) within 200 m. A found address goes to onAddressName; a failed search or
     * an empty address goes to onRegeocode with the search's code.
     */
    fun reverseGeocode(lat: Double, lng: Double, callback: GeocodeCallback, tag: String, tag2: String?) {
        val search = GeocodeSearch(context)
        search.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
                val name = result?.regeocodeAddress?.formatAddress
                if (code == 1000 && !name.isNullOrEmpty()) {
                    callback.onAddressName(name, tag, tag2)
                } else {
                    callback.onRegeocode(result, code, tag)
                }
            }

            override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {
            }
        })
        search.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(lat, lng), 200f, "autonavi"))
    }
}
