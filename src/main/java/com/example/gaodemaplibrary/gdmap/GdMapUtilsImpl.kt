/*
 * Connects the shared MapUtils interface to the AMap SDK, and is registered under an ARouter path
 * so callers can look it up by path. It serves maps in two ways. Tag-keyed GdMapFragment instances
 * live in mFragmentMap: getFragment creates them, and showCenter, showPoint, showLines and
 * clearMap reach them. Bare TextureMapView instances come from onCreateMapView or
 * onCreateCustomerMapView, and the caller passes them back as the view argument of the on*
 * methods. The GdMapTool, LocationHelper and PolylineTool helpers are shared by all maps and must
 * be created by onCreate or a view builder before use.
 */
package com.example.gaodemaplibrary.gdmap

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.example.gaodemaplibrary.MapOverlayHelper
import com.example.gaodemaplibrary.dialog.MapDialog
import com.example.gaodemaplibrary.gdmap.search.AddressSearcher
import com.example.gaodemaplibrary.gdmap.search.DriveRouteManager
import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.map.MapUtilsInterface
import com.example.modelsbasislibrary.map.ResultSearchDetailedAddressListener
import com.example.modelsbasislibrary.map.ResultSearchProbablyAddressListener
import com.example.modelsbasislibrary.map.ResultSearchRoutesListener
import com.veltanix.map.bean.RouteBean
import com.veltanix.map.listener.RouteResultListener

import java.util.ArrayList
import java.util.Locale

/**
 * The ARouter path under which this implementation is registered and looked up.
 */
@Route(path = "/GaoDeMapLibrary/GdMap")
class GdMapUtilsImpl : MapUtils() {

    /**
     * Created once, on the first of onCreate, onCreateMapView or onCreateCustomerMapView, and then
     * reused. A method that touches it before any of those has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mGdMapTool: GdMapTool
    private lateinit var mGdLocation: LocationHelper
    private lateinit var mGdLineTool: PolylineTool
    /**
     * Set together with mLocationIcBitmap by setLcoationPoint, as either a resource id or a
     * bitmap.
     */
    private var mLocationIcId: Int? = null
    private var mLocationIcBitmap: Bitmap? = null
    /**
     * Kept so removeOnMarkerClickListener can unregister the same adapter instance that
     * setOnMarkerClickListener registered. A later set replaces it, so only the newest adapter can
     * be removed.
     */
    private var mMarkerClickListener: AMap.OnMarkerClickListener? = null

    private var mCurrentTag: String? = null
    /**
     * Used as the context for address searches. It is null before any create call and again after
     * onDestroy.
     */
    private var mContext: Context? = null

    /**
     * Holds the last tag passed to onCreate and is read only by log messages.
     */
    private var mTag = ""

    companion object {

        private const val TAG = "GdMapDialogUtils"
    }

    // 多地图管理
    data class MapBean(
            var tag: String,
            var map: Fragment?
    )

    /**
     * Maps each tag to the fragment that getFragment created for it. Tag-based calls for a tag
     * with no entry do nothing.
     */
    private val mFragmentMap = HashMap<String, MapBean>()


    /**
     * Returns true even when no fragment is registered for the tag and nothing is drawn.
     */
    override fun showLines(
            tag: String,
            lineList: ArrayList<MapUtilsInterface.MapPoints>,
            isDashLineType: Boolean,
            isCoordinateTransfprmatin: Boolean,
    ): Boolean {
        drawLines(tag, lineList, isDashLineType, isCoordinateTransfprmatin)
        return true
    }

    /**
     * Clears the fragment's overlays but keeps its mFragmentMap entry, so the same tag can still
     * be drawn on afterwards.
     */
    override fun removeMap(tag: String) {
        super.removeMap(tag)
        mFragmentMap[tag]?.map?.let {
            val mapFragment = it as GdMapFragment
            mapFragment.clearMap()
        }
        Log.d(TAG, "removeMap : $mTag |tag:$tag")
    }

    /**
     * Does nothing when getFragment has not registered a fragment for this tag.
     */
    override fun clearMap(tag: String) {
        mFragmentMap[tag]?.map?.let {
            val mapFragment = it as GdMapFragment
            mapFragment.clearMap()
        }
    }

    /**
     * The steps run in this order: the stale entry is dropped, super.onCreate runs,
     * GdMapTool.apply runs, and the context is stored. Only then are the shared helpers created,
     * and initMap comes last.
     */
    override fun onCreate(context: Context, savedInstanceState: Bundle?, parent: View?, layoutRes: Int?, fragmentManager: FragmentManager, listener: MapUtilsListener, tag: String, compassIc: Int?, compassIcW: Float?, compassIcH: Float?) {
        mTag = tag
        // 如果已存在相同的 tag，先移除旧的再重新创建
        if (mFragmentMap[tag] != null) {
            mFragmentMap.remove(tag)
        }
        super.onCreate(context, savedInstanceState, parent, layoutRes, fragmentManager, listener, tag, compassIc, compassIcW, compassIcH)
        // Runs before any GdMapTool instance is constructed below.
        GdMapTool.apply(context)
        Log.d(TAG, "oncrete : $mTag")

        // --- 保存上下文和状态 ---
        mContext = context
        // GdMapHelper is given the context here because the reverse-geocode calls in both
        // getAddress overloads go through it.
        GdMapHelper.setContext(context)
        mCurrentTag = tag
        // The isInitialized guards keep the first helper instances across repeated create calls,
        // so state stored in them, such as PolylineTool's points, carries over instead of being
        // replaced.
        if (!::mGdMapTool.isInitialized) mGdMapTool = GdMapTool(context)
        if (!::mGdLocation.isInitialized) mGdLocation = LocationHelper(context)
        if (!::mGdLineTool.isInitialized) mGdLineTool = PolylineTool()

        // 为已保存的 fragment 设置指南针图标
        mFragmentMap[tag]?.map?.let {
            val mapFragment = it as GdMapFragment
            mapFragment.setCompassIcon(compassIc, compassIcW, compassIcH)

        }
        initMap(savedInstanceState)
    }

    /**
     * Each call returns a new fragment. Nothing is cached here.
     */
    fun getGdMapFragment(): GdMapFragment {
        Log.d(TAG, "getGdMapFragment : $mTag")
        return GdMapFragment.newInstance()
    }

    override fun showCenter(tag: String, lat: Double, lng: Double, isConvert: Boolean) {
        Log.d(TAG, "showCenter : $mTag")
        mFragmentMap[tag]?.map?.let {
            val mapFragment = it as GdMapFragment
            mapFragment.moveCamera(lat, lng, isConvert)
        }
    }

    /**
     * Replaces any earlier entry for the tag. After two calls with the same tag, tag-based methods
     * reach only the newer fragment.
     */
    override fun getFragment(tag: String): Fragment {
        mFragmentMap[tag] = MapBean(tag, getGdMapFragment())
        return mFragmentMap[tag]!!.map!!
    }

    override fun setLcoationPoint(icId: Int?, icBitMap: Bitmap?) {
        mLocationIcId = icId
        mLocationIcBitmap = icBitMap
    }

    /**
     * Returns true at once without waiting for a fix. The coordinates arrive later through
     * mMapLocationListener.lcoationListener, and the tag is not used.
     */
    override fun getLcoation(tag: String): Boolean {
        startLocation()
        return true
    }

    /**
     * basetag selects the fragment to draw on, and the result is true whether or not a fragment
     * exists for it.
     */
    override fun showPoint(
            basetag: String,
            lat: Double,
            lng: Double,
            icId: Int?,
            icBitMap: Bitmap?,
            isCenter: Boolean,
            isClear: Boolean,
            tag: String?,
            isSetAnchor: Boolean,
            isCoordinateTransfprmatin: Boolean
    ): Boolean {
        // showMarker takes isClear before isCenter, so the order here differs from this method's
        // own parameters.
        showMarker(basetag, lat, lng, isClear, isCenter, icId, icBitMap, isSetAnchor, isCoordinateTransfprmatin)
        return true;
    }

    /**
     * Reports only the first successful fix and then stops locating. A fix with a non-zero error
     * code is not reported to anyone.
     */
    private fun startLocation() {
        mGdLocation.startLocation()
        mGdLocation.setLocationListener {
            // A zero error code is treated as a successful fix.
            if (it != null && it.errorCode == 0) {
                mGdLocation.stopLocation()
                mMapLocationListener?.lcoationListener(MapUtilsInterface.MapPoints(it.latitude, it.longitude));
            }
        }.startLocation()
    }

    private fun showMarker(
            tag: String,
            lat: Double,
            lng: Double,
            isClear: Boolean,
            isCenter: Boolean,
            icId: Int?,
            icBitMap: Bitmap?,
            isSetAnchor: Boolean,
            isCoordinateTransfprmatin: Boolean
    ) {
        Log.d(TAG, "showMaker : $mTag")
        mFragmentMap[tag]?.map?.let {
            val mapFragment = it as GdMapFragment
            mapFragment.addMarker(lat,lng,isClear,isCoordinateTransfprmatin,isCenter,false,icId,icBitMap,isSetAnchor);
        }
    }

    /**
     * Does nothing when no fragment is registered for the tag.
     */
    private fun drawLines(tag: String, lineList: ArrayList<MapUtilsInterface.MapPoints>, isDashLineType: Boolean, isCoordinateTransformation: Boolean) {
        mFragmentMap[tag]?.map?.let {
            val mapFragment = it as GdMapFragment
            mapFragment.drawLines(lineList,isDashLineType,isCoordinateTransformation);
        }
    }


    override fun showStroke(
            tag: String,
            lineList: ArrayList<MapUtilsInterface.MapPoints>,
            startPoint: MapUtilsInterface.MapPoints?,
            endPoint: MapUtilsInterface.MapPoints?,
            startIcInt: Int,
            endIcInt: Int,
            startIcBitmap: Bitmap?,
            endIcBitmap: Bitmap?
    ) {
    }

    /**
     * Draws a straight segment between the two points. It is skipped entirely if any coordinate is
     * exactly 0.0, so (0.0, 116.4) draws nothing.
     */
    override fun showAndCenterDoublePoint(
            tag: String,
            point1Lat: Double,
            point1Lng: Double,
            point2Lat: Double,
            point2Lng: Double,
            isConvert : Boolean,
            isConvert2 : Boolean,
    ) {
        if (point1Lat != 0.0 && point1Lng != 0.0 && point2Lat != 0.0 && point2Lng != 0.0) {
            // Each point is converted on its own flag, so one converted point can be joined to one
            // that is already in map coordinates.
            val point1 = if (isConvert){
                mGdMapTool.convertLatLng(point1Lat,point1Lng);
            }else{
                LatLng(point1Lat,point1Lng);
            }
            val point2 = if (isConvert2){
                mGdMapTool.convertLatLng(point2Lat,point2Lng);
            }else{
                LatLng(point2Lat,point2Lng);
            }
            // The conversion flag is false because the points were already converted above.
            // Passing true would convert them a second time.
            drawLines(tag, arrayListOf(
                    MapUtilsInterface.MapPoints(point1.latitude, point1.longitude),
                    MapUtilsInterface.MapPoints(point2.latitude, point2.longitude)
            ), false, false)
        }
    }

    /**
     * The result goes to mMapLocationListener. If that listener is null, no lookup is made at all.
     */
    override fun getAddress(
            basetag: String,
            lat: Double,
            lng: Double,
            tag: String,
            tag2: String,
            locale: Locale?
    ) {
        mMapLocationListener?.let{
            GdMapHelper.reverseGeocode(lat,lng,tag,it,tag2 = tag2);
        }
    }

    override fun getAddress(
            lat: Double,
            lng: Double,
            tag: String,
            listener: MapUtils.MapLcationListener.AddressListener,
            tag2: String?,
    ) {
        Log.d(TAG, "getAddress:tag:$tag tag2:$tag2")
        // The result goes to the listener passed in rather than to mMapLocationListener.
        GdMapHelper.reverseGeocode(lat,lng,tag,addressCallback = listener,tag2 = tag2);

    }

    /**
     * Opens the MapOverlayHelper dialog for a route from the start point to the end point. The
     * dialog is dismissed on any result, but only a failed open is passed to routeListener and
     * logged under the caller's tag.
     */
    override fun startRoute(
            activity: Activity,
            fragmentManager: FragmentManager,
            tag: String,
            startLat: Double,
            startLng: Double,
            endLat: Double,
            endLng: Double,
            type: Int
    ) {
        // Declared before assignment so the callback can refer to the dialog returned by show().
        // While it is still null, the safe call skips the dismiss.
        var dialog : MapDialog? = null;
        dialog = MapOverlayHelper(activity,object : RouteResultListener {
            override fun onResult(opened: Boolean, msg: String) {
                dialog?.dismissDialog();
                if (!opened) {
                    mMapLocationListener?.routeListener(opened,msg)
                    Log.d(tag, "msg:$msg")
                }
            }
        }).show(fragmentManager,
            RouteBean(startLat, startLng,0,
                     endLat,endLng)
            );
    }

    /**
     * Does the same setup as onCreate but skips the fragment registry and super.onCreate. It
     * builds a TextureMapView with zoom controls hidden and night type when isGrey is set, and
     * attaches a compass listener. The view is returned even if parent is null, in which case the
     * caller must add it.
     */
    override fun onCreateMapView(
        context: Context,
        savedInstanceState: Bundle?,
        parent: ViewGroup?,
        listener: MapUtilsListener?,
        tag: String,
        isGrey: Boolean,
        compassIc: Int?,
        compassIcW: Float?,
        compassIcH: Float?,
        listener1: MapUtils.MapLcationListener.onCompassListener?,
        countryCode: String?,
    ): View? {
        GdMapTool.apply(context)
        Log.d(TAG, "oncrete : $mTag")

        // --- 保存上下文和状态 ---
        mContext = context
        GdMapHelper.setContext(context)
        mCurrentTag = tag
        if (!::mGdMapTool.isInitialized) mGdMapTool = GdMapTool(context)
        if (!::mGdLocation.isInitialized) mGdLocation = LocationHelper(context)
        if (!::mGdLineTool.isInitialized) mGdLineTool = PolylineTool()
        // Each call creates a separate map view, and the caller must hand it back to later on*
        // calls and to onDestroy.
        val mapView = TextureMapView(context)
        mapView.onCreate(null)
        val mAMap = mapView.map
        mAMap?.uiSettings?.isZoomControlsEnabled = false;
        mapView.map?.mapType = if (isGrey) {
            AMap.MAP_TYPE_NIGHT;
        } else {
            AMap.MAP_TYPE_NORMAL;
        }
        mapView.map?.setOnCameraChangeListener(MapViewCompassListener(listener1))
        // At index 0 the map is drawn first, so it sits behind the parent's other children.
        parent?.addView(mapView, 0)
        return mapView
    }

    /**
     * Differs from onCreateMapView in three ways: it sets no map type, it attaches
     * CustomerCompassListener, and a given location sets the starting camera.
     */
    override fun onCreateCustomerMapView(
        context: Context,
        location: Location?,
        parent: ViewGroup?,
        listener: MapUtilsListener?,
        tag: String,
        compassIc: Int?,
        compassIcW: Float?,
        compassIcH: Float?,
        listener1: MapUtils.MapLcationListener.onCompassListener?,
    ): View? {
        GdMapTool.apply(context)
        Log.d(TAG, "oncrete : $mTag")

        // --- 保存上下文和状态 ---
        mContext = context
        GdMapHelper.setContext(context)
        mCurrentTag = tag
        if (!::mGdMapTool.isInitialized) mGdMapTool = GdMapTool(context)
        if (!::mGdLocation.isInitialized) mGdLocation = LocationHelper(context)
        if (!::mGdLineTool.isInitialized) mGdLineTool = PolylineTool()

        val mapView = TextureMapView(context)
        location?.let {
            // The camera is placed at the location with zoom 10, tilt 0 and bearing 0, and this
            // happens before mapView.onCreate runs.
            mapView.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(it.latitude, it.longitude),10F,0F,0F)))
        }
        mapView.onCreate(null)
        val mAMap = mapView.map
        mAMap?.uiSettings?.isZoomControlsEnabled = false;
        mapView.map?.setOnCameraChangeListener(CustomerCompassListener(listener1))
        parent?.addView(mapView, 0)
        return mapView
    }

    override fun onResume(context: Context?, view: View?, tag: String) {
    }

    override fun onPause(view: View?, tag: String) {
    }

    /**
     * Destroys the map view and then drops the listener and context. After this, address searches
     * receive a null context. A non-null view that is not a TextureMapView throws
     * ClassCastException.
     */
    override fun onDestroy(view: View?, tag: String) {
        toTextureMapView(view)?.onDestroy()
        mMapLocationListener = null
        mContext = null
    }


    /**
     * Draws the marker through the shared GdMapTool, always visible and with rotation 0. A null
     * view does nothing.
     */
    override fun onShowPoint(
        view: View?,
        lat: Double,
        lng: Double,
        icId: Int?,
        icSelectedId: Int?,
        icBitMap: Bitmap?,
        isCenter: Boolean,
        isClear: Boolean,
        tag: String?,
        isSetAnchor: Boolean,
        isCoordinateTransfprmatin: Boolean,
        title: String?,
    ) {
        val mAMap = getAMap(view);
        mAMap?.let {
            mGdMapTool.addMarker(
                it, lat, lng, isClear, isCoordinateTransfprmatin, isCenter, false, icId, icSelectedId, title, isVisible = true, rotateAngle = 0.0F, isSetAnchor = isSetAnchor
            )
        }

    }

    /**
     * PolylineTool's stored points are cleared first. A line drawn on any map by an earlier call
     * is therefore not extended, and only these points are drawn.
     */
    override fun onShowLine(
        view: View?,
        points: ArrayList<MapUtilsInterface.MapPoints>,
        isCoordinateTransfprmatin: Boolean,
        tag: String?,
        color: String,
        lineWidth: Int,
    ) {
        if (view != null) {
            val mMap = view as TextureMapView;
            mGdLineTool.clearPoints()
            val bounds = LatLngBounds.Builder()

            points.forEach {
                // addPoint applies the optional coordinate conversion and returns the stored
                // LatLng.
                bounds.include(mGdLineTool.addPoint(it.lat, it.lng, isCoordinateTransfprmatin));
            }
            mGdLineTool.drawStoredPolyline(mMap.map, false)
        }
    }


    /**
     * A null view gives null. Any view that is not a TextureMapView throws ClassCastException.
     */
    fun getAMap(view: View?): AMap? {
        return (if (view != null) {
            (view as TextureMapView).map
        } else {
            null;
        })
    }

    /**
     * Converts each endpoint on its own flag and then passes false to onShowLine to avoid
     * converting twice. Unlike showAndCenterDoublePoint, it does not filter out zero coordinates.
     */
    override fun onShowArePont1AndPont2IsLine(
        view: View?,
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double,
        isConvert1: Boolean,
        isConvert2: Boolean,
        tag: String?,
    ) {
        if (view != null) {
            val point1 = if (isConvert1) mGdMapTool.convertLatLng(lat1, lng1) else LatLng(lat1, lng1)
            val point2 = if (isConvert2) mGdMapTool.convertLatLng(lat2, lng2) else LatLng(lat2, lng2)
            onShowLine(
                view, arrayListOf(
                    MapUtilsInterface.MapPoints(point1.latitude, point1.longitude),
                    MapUtilsInterface.MapPoints(point2.latitude, point2.longitude)
                ), false
            )
        }
    }

    /**
     * A null zoom becomes 19. Only isOffset == true uses the offset move, so a null isOffset is
     * treated like false.
     */
    override fun onCenter(
        view: View?,
        lat: Double,
        lng: Double,
        zoom: Float?,
        isCoordinateTransfer: Boolean,
        isOffset: Boolean?,
        isZoomChange: Boolean,
    ) {
        if (view != null) {
            val mMap = view as TextureMapView;
            if (isOffset == true) {
                mGdMapTool.moveCameraWithOffset(mMap.map, lat, lng, zoom ?: 19F, true, 1.0F,isCoordinateTransfer)
            } else {
                mGdMapTool.moveCamera(mMap.map, lat, lng, zoom ?: 19F, true, 1.0F,isCoordinateTransfer)
            }

        }
    }

    /**
     * isMove is passed to PolygonTool as showMarker. A null view does nothing.
     */
    override fun onShowElectricFence(
        view: View?,
        points: ArrayList<MapUtilsInterface.MapPoints>,
        tag: String?,
        isCoordinateTransfprmatin: Boolean,
        isMove: Boolean,
    ) {
        val aMap1 = findAMap(view);
        aMap1?.let {
            PolygonTool.drawPolygon(it, points, convert = isCoordinateTransfprmatin, showMarker = isMove)
        }
    }

    /**
     * Null stays null, and the cast is unchecked, so any other view type throws.
     */
    private fun toTextureMapView(view: View?) = view?.let { it as TextureMapView }

    private fun findAMap(view: View?) = toTextureMapView(view)?.map

    /**
     * PolygonTool is given only the point, so the fence it tests against is state held in
     * PolygonTool rather than anything passed here. Conversion uses GdMapTool.getInstance()
     * instead of mGdMapTool.
     */
    override fun onPointIsInElectricFence(
        lat: Double,
        lng: Double,
        tag: String?,
        isCoordinateTransfprmatin: Boolean
    ): Boolean {
        return PolygonTool.isPointInside(if (isCoordinateTransfprmatin) GdMapTool.getInstance().convertLatLng(lat,lng) else LatLng(lat,lng))
    }

    /**
     * The centre is wrapped in MapUtils.MapPoints and the radius is passed on unchanged. A null
     * view does nothing.
     */
    override fun onShowCircle(
        view: View?,
        lat: Double,
        lng: Double,
        radius: Double,
        strokeColor: Int,
        fillColor: Int,
        strokeWidth: Float,
        isCoordinateTransfprmatin: Boolean
    ) {
        val aMap1 = findAMap(view);
        aMap1?.let {
            val mapPoints = MapUtils.MapPoints(lat,lng)
            PolygonTool.drawCircle(it,mapPoints , radius, strokeColor, fillColor, strokeWidth,isCoordinateTransfprmatin)
        }
    }

    override fun onChangeMapZoom(view: View?, zomm: Float) {
        val aMap1 = findAMap(view);
        aMap1?.let {
           mGdMapTool.changeZoom(it,zomm);
        }
    }

    /**
     * Points are copied without conversion because the flag is passed on to fitCamera, which
     * applies it.
     */
    override fun onShowArePoints(
        view: View?,
        points: ArrayList<MapUtilsInterface.MapPoints>,
        isCoordinateTransfprmatin: Boolean
    ) {
        val aMap1 = findAMap(view);
        aMap1?.let {
            val latLngs = ArrayList<LatLng>()
            points.forEach { point ->
                latLngs.add(LatLng(point.lat, point.lng))
            }
            mGdLineTool.fitCamera(it, latLngs,isCoordinateTransfprmatin)
        }
    }

    /**
     * Takes mContext, so it runs with a null context before any create call or after onDestroy.
     */
    override fun onSearchProbablyAddress(view: View?, address: String, city: String?, listener: ResultSearchProbablyAddressListener) {
        AddressSearcher.searchTips(getAMap(view),mContext, address, city,listener)
    }

    override fun onSearchDetailedAddress(view: View?, address: String, city: String?, pageCount: Int, index: Int, listener: ResultSearchDetailedAddressListener) {
        AddressSearcher.searchPois(getAMap(view),mContext, address, city,pageCount,index, listener)
    }

    /**
     * The start and end points are converted independently through GdMapTool.getInstance(). The
     * map passed to the search may be null when the view is null.
     */
    override fun onRouteSearch(view: View?,
                               startPoint: MapPoints,
                               endPoint: MapPoints,
                               listener: ResultSearchRoutesListener,
                               isShowRoutesPath: Boolean,
                               isCoordinateTransfprmatin1: Boolean,
                               isCoordinateTransfprmatin2: Boolean
    ) {
        var startPoints1 = startPoint
        var startPoints2 = endPoint
        if (isCoordinateTransfprmatin1){
            val latLng = GdMapTool.getInstance().convertLatLng(startPoint.lat, startPoint.lng)
            startPoints1 = MapPoints(latLng.latitude,latLng.longitude)
        }
        if (isCoordinateTransfprmatin2){
            val latLng = GdMapTool.getInstance().convertLatLng(endPoint.lat, endPoint.lng)
            startPoints2 = MapPoints(latLng.latitude,latLng.longitude)
        }
        DriveRouteManager.searchDriveRoutes(findAMap(view),startPoints1,startPoints2,listener,isShowRoutesPath)
    }

    /**
     * Draws the routes held by DriveRouteManager onto this view's map, and does nothing for a null
     * view.
     */
    override fun onShowRoutesPath(view: View?) {
        findAMap(view)?.let {
            DriveRouteManager.drawRoutes(it)
        }
    }

    /**
     * pos indexes the routes held by DriveRouteManager, not anything in this class.
     */
    override fun onChooseRoutePath(pos: Int) {
        DriveRouteManager.highlightRoute(pos)
    }

    /**
     * Removes every overlay from this view's map. A null view does nothing.
     */
    override fun clearMap(view: View?,tag: String?) {
        view?.let {
            (it as TextureMapView).map.clear();
        }
    }

    override fun setOnMarkerClickListener(view: View?,listener: MapUtils.OnMarkerClickListener?) {
        mMarkerClickListener = MarkerClickAdapter(listener)
        getAMap(view)?.setOnMarkerClickListener(mMarkerClickListener)
    }

    /**
     * If setOnMarkerClickListener was never called, null is passed here.
     */
    override fun removeOnMarkerClickListener(view: View?) {
        getAMap(view)?.removeOnMarkerClickListener(mMarkerClickListener)
    }

    /**
     * Gives the straight-line distance in meters between the raw coordinates, with no conversion.
     * Either point being null gives 0.
     */
    override fun calculateLineDistance(startPoint: MapPoints?, endPoint: MapPoints?): Float {
        return if (startPoint != null && endPoint != null) {
            AMapUtils.calculateLineDistance(LatLng(startPoint.lat, startPoint.lng), LatLng(endPoint.lat, endPoint.lng))
        } else {
            0F;
        }
    }

    /**
     * The point is always converted through mGdMapTool before the query. A null point sends no
     * request and never calls block.
     */
    override fun getLocationCity(context: Context?, point: MapPoints?,block : (String?) -> Unit) {
       if (point != null){
           val search  = GeocodeSearch(context);
            val longLat = mGdMapTool.convertLatLng(point.lat,point.lng)
            // 200F is the search radius in meters around the converted point.
            val query = RegeocodeQuery(LatLonPoint(longLat.latitude,longLat.longitude),200F,"autonavi")
            search.getFromLocationAsyn(query);
           search.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener{
               override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    // rCode is not checked, so any non-null result passes its city on and a null
                    // result passes null.
                    if (result != null){
                        block(result.regeocodeAddress.city);
                    }else{
                        block(null);
                    }
               }

               override fun onGeocodeSearched(geocodeResult: GeocodeResult?, code: Int) {


               }

           })
       }
    }

    /**
     * The points are passed on without coordinate conversion.
     */
    override fun showAreaBounds(view: View?, pointList: ArrayList<MapPoints>,) {
        val aMap1 = findAMap(view);
        aMap1?.let {

            val latLngs = ArrayList<LatLng>()
            pointList.forEach {
                    point ->
                latLngs.add(LatLng(point.lat, point.lng))
            }
            mGdMapTool.showAreaBounds(it,latLngs)
        }
    }

    override fun init(context: Context?) {
    }

    override fun initMap(savedInstanceState: Bundle?) {
    }

    override fun initMapConfig(context: Context, isKorea: Boolean) {
    }

    override fun setMapLocationListener(listener: MapUtilsInterface.MapLcationListener) {
    }
}
