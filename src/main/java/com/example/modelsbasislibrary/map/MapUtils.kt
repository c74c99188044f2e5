/*
 * Keeps a registry of map fragments keyed by a caller-chosen tag and declares the hooks that a
 * concrete map provider implements. onCreate first calls removeMap for the tag, then mounts the
 * fragment from getFragment(tag) into the container and records the tag, FragmentManager and
 * fragment in mMangers. removeMap uses that record to find and detach the fragment later. Apart
 * from getAddress, which is abstract, the drawing, search, lifecycle and routing methods here are
 * empty or return null, false or 0f until a subclass overrides them.
 */
package com.example.modelsbasislibrary.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.example.modelsbasislibrary.map.bean.SharkMarker

abstract class MapUtils : MapUtilsInterface {

    // Replaces any map fragment registered under the same tag with a new one in the given container
    @Synchronized
    open fun onCreate(
        context: Context,
        mapViewBundle: Bundle? = null,
        mapView: View? = null,
        containerViewId: Int? = null,
        fragmentManager: FragmentManager,
        listener: MapUtilsListener,
        tag: String,
        defaultZom: Int? = null,
        defaultLat: Float? = null,
        defaultLng: Float? = null
    ) {
        // Without a container id this method does nothing, so no fragment is shown and nothing is
        // registered.
        if (null != containerViewId) {
            val id = containerViewId!!

            // Removing the old entry first means that, for fragments added through onCreate, each
            // tag has at most one entry in mMangers. removeMap only drops the first match, so a
            // duplicate entry would stay behind.
            removeMap(tag)
            // mFragment is overwritten on every call, whatever the tag. If getFragment returns
            // null, the old fragment for this tag is already gone and nothing replaces it.
            mFragment = getFragment(tag)
            if (null != mFragment) {
                val transaction = fragmentManager.beginTransaction()
                // replace removes whatever fragment sits in the container, even one under another
                // tag, but that other tag's entry stays in mMangers.
                transaction.replace(id, mFragment!!, tag)
                transaction.commit()
                // The registration is what lets a later removeMap(tag) find the right
                // FragmentManager.
                mMangers.add(FragmentManagerBean(tag, fragmentManager, mFragment!!))
            }
        }
    }

    /**
     * An unknown tag is a no-op. For a known tag, the fragment is looked up by tag in the stored
     * manager, removed if it is still attached, and the entry is dropped either way.
     */
    override fun removeMap(tag: String) {
        Log.d(TAG_STRING, "removeMap : tag:${tag}")

        mMangers.firstOrNull { it.tag == tag }?.also { bean ->
            bean.manger?.also { manger ->
                val fragment = manger.findFragmentByTag(tag)
                if (null != fragment) {
                    // commit() schedules the removal rather than running it at once, so the
                    // fragment may still be attached right after this returns.
                    manger.beginTransaction().remove(fragment).commit()
                }
                mMangers.remove(bean)
            }
        }
    }

    /**
     * This holds only the most recently created fragment, shared across all tags; the per-tag
     * fragments live in mMangers.
     */
    private var mFragment: Fragment? = null
    protected var mMapLocationListener: MapLcationListener? = null

    /**
     * The list of tag records used by removeMap, filled only by onCreate.
     */
    private val mMangers = mutableListOf<FragmentManagerBean>()

    /**
     * A record tying a tag to the manager that added its fragment, so removal goes through the
     * same manager.
     */
    data class FragmentManagerBean(var tag: String, var manger: FragmentManager, var fragment: Fragment)

    interface MapUtilsListener {
        fun onClickPoint(tag: String, lat: Double, lng: Double)
        fun initMapListener(isInit: Boolean)
    }

    data class MapPoints(var lat: Double, var lng: Double)

    data class MapAddress(
        var country: String? = null,
        var city: String? = null,
        var countryCode: String? = null,
        var district: String? = null,
        var streetName: String? = null
    )

    /**
     * Stored in the protected field so that subclasses can report location, address and route
     * results; null clears it.
     */
    fun setMapLocationListener(listener: com.example.modelsbasislibrary.map.MapUtils.MapLcationListener?) {
        mMapLocationListener = listener
    }


    interface MapLcationListener {
        fun lcoationListener(
            location: MapUtilsInterface.MapPoints? = null,
            error: String? = null
        )

        fun addressListener(
            address: MapAddress? = null,
            error: String? = null,
            tag: String,
            addressText: String? = null,
            markUid: String? = null
        )

        fun routeListener(issuccess: Boolean, msg: String? = null)

        interface AddressListener {
            fun addressListener(
                address: MapAddress? = null,
                error: String? = null,
                tag: String,
                addressText: String? = null,
                markUid: String? = null
            )
        }

        interface onCompassListener {
            fun resultCompassbearing(bearing: Float)
        }
    }

    open fun onCreateMapView(
        context: Context,
        mapViewBundle: Bundle? = null,
        mapView: ViewGroup? = null,
        listener: MapUtilsListener?,
        tag: String,
        isGrey: Boolean = false,
        compassIc: Int? = null,
        compassIcW: Float? = null,
        compassIcH: Float? = null,
        compassListener: MapLcationListener.onCompassListener? = null,
        areaCode: String? = null
    ): View? {
        // By default no map view is created; a provider subclass overrides this to build and
        // return its view.
        return null
    }

    open fun getLocationCity(context: Context?, location: MapPoints?, block: (city: String?) -> Unit) {

    }

    open fun onCreateCustomerMapView(
        context: Context, customerPoint: Location?,
        mapViewBundle: ViewGroup? = null,
        listener: MapUtilsListener?,
        tag: String,
        compassIc: Int? = null,
        compassIcW: Float? = null,
        compassIcH: Float? = null,
        compassListener: MapLcationListener.onCompassListener? = null
    ): View? {
        return null
    }


    open fun onResume(context: Context?, view: View?, tag: String) {

    }

    /**
     * This is the only abstract member here, so every concrete provider has to implement reverse
     * geocoding. The result goes to the AddressListener passed in, with markUid available to tag
     * it.
     */
    abstract fun getAddress(
        lat: Double, lng: Double, mapProvider: String,  listener: MapLcationListener.AddressListener
        , markUid: String?
    )
    open fun onPause(view: View?, tag: String) {
    }

    open fun onDestroy(view: View?, tag: String) {

    }


    open fun onShowPoint(
        view: View?,
        lat: Double,
        lng: Double,
        ic: Int? = null,
        selectedIc: Int? = null,
        icBitMap: Bitmap? = null,
        isCenter: Boolean = false,
        isClear: Boolean = false,
        markUid: String? = null,
        isCoordinateTransfprmatin: Boolean,
        wgs84: Boolean,
        markTitle: String? = null
    ) {

    }


    open fun onShowLine(
        view: View?,
        points: ArrayList<MapUtilsInterface.MapPoints>,
        isCoordinateTransfprmatin: Boolean,
        markUid: String? = null,
        color: String = "#FF2E68F6",
        strokeWidth: Int = 12
    ) {

    }

    open fun onShowArePont1AndPont2IsLine(
        view: View?,
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double,
        isCoordinateTransfprmatin: Boolean,
        isTransfprmatin: Boolean,
        markUid: String? = null
    ) {
    }

    open fun onShowArePoints(
        view: View?,
        points: ArrayList<MapUtilsInterface.MapPoints>,
        isCoordinateTransfprmatin: Boolean
    ) {

    }

    /**
     * The defaults are a null zoom, non-WGS84 coordinates, no offset and isZoomChange true; the
     * base version ignores them all.
     */
    open fun onCenter(view: View?, lat: Double, lng: Double, zoom: Float? = null, iswgs84:Boolean = false , isOffset : Boolean? = false, isZoomChange: Boolean = true) {

    }

    open fun onChooseRoutePath(pos: Int) {

    }

    open fun onRouteSearch(
        view: View?,
        startPoint: MapPoints,
        endPoint: MapPoints,
        listener: ResultSearchRoutesListener,
        isShowRoutesPath: Boolean,
        isConvertstartPoint: Boolean,
        isConvertendPoint: Boolean
    ) {

    }

    open fun onRemoveMapView(p0: ViewGroup?, p1: View?) {
    }


    open fun onShowRoutesPath(view: View?) {
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(sharkMarker: SharkMarker): Boolean
    }

    open fun setOnMarkerClickListener(
        view: View?,
        markerClickListener: OnMarkerClickListener?
    ) {
    }

    open fun removeOnMarkerClickListener(view: View?) {
    }


    /**
     * The base version reports every point as outside the fence. Only an override can return true.
     */
    open fun onPointIsInElectricFence(lat: Double,
                                      lng: Double,
                                      markUid: String?,
                                      isCoordinateTransfprmatin: Boolean): Boolean {
        return false
    }

    open fun onShowElectricFence(
        view: View?,
        points: ArrayList<MapUtilsInterface.MapPoints>,
        markUid: String?,
        isCoordinateTransfprmatin: Boolean,
        flag: Boolean = false
    ) {
    }

    /**
     * The colours are parsed as ARGB hex, so the fill's leading 5F byte makes it translucent while
     * the stroke colour, given without alpha, is opaque.
     */
    open fun onShowCircle(
        view: View?,
        lat: Double,
        lng: Double,
        radius: Double = 5000.0,
        strokeColor: Int = Color.parseColor("#00D2D1"),
        fillColor: Int = Color.parseColor("#5F00D2D1"),
        strokeWidth: Float = 10f, isCoordinateTransfprmatin: Boolean
    ) {

    }

    open fun onChangeMapZoom(view: View?, zomm: Float = 14f) {

    }


    open fun onSearchProbablyAddress(
        view: View?, address: String, city: String? = null,
        listener: ResultSearchProbablyAddressListener
    ) {
    }


    /**
     * Paging defaults to pageNum 10 and pageIndex 0; the base version starts no search and never
     * calls the listener.
     */
    open fun onSearchDetailedAddress(
        view: View?,
        address: String,
        city: String? = null,
        pageNum: Int = 10,
        pageIndex: Int = 0,
        listener: ResultSearchDetailedAddressListener
    ) {
    }



    open fun calculateLineDistance(
        startPoint: MapUtils.MapPoints?,
        endPoint: MapUtils.MapPoints?
    ): Float {
        // The base version returns 0f for any pair of points, null ones included.
        return 0f
    }

    /**
     * Log tag used by removeMap.
     */
    protected val TAG_STRING = "Here"

    open fun clearMap(view: View?, markUid: String?) {
    }


    open fun showAreaBounds(
        view: View?,
        pointList: ArrayList<MapUtils.MapPoints>
    ) {
    }
}
