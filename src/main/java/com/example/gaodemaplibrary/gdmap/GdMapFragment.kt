/*
 * Wraps an AMap MapView in a fragment, passes the fragment lifecycle on to it, and exposes marker,
 * camera, clear and line-drawing calls that delegate to GdMapTool and PolylineTool. initView
 * creates the MapView first, then the tools, then initMap. initMap takes the AMap, hides the zoom
 * controls and installs a camera listener that turns the compass image. The public drawing calls
 * act only while aMap is non-null, which is from onViewCreated until onDestroyView; outside that
 * window they silently do nothing.
 */
package com.example.gaodemaplibrary.gdmap

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.example.gaodemaplibrary.R
import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.map.MapUtilsInterface

class GdMapFragment : Fragment() {
    private val canonicalName = GdMapFragment::class.java.canonicalName!!

    companion object {
        /**
         * The arguments Bundle is empty, and no code shown here reads it back.
         */
        fun newInstance() = GdMapFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }
    private lateinit var mContext: Context
    private var mapView: MapView? = null
    private lateinit var mGdMapTool: GdMapTool
    private lateinit var mGdLineTool: PolylineTool

    private var aMap: AMap? = null
    /**
     * These are set by setCompassIcon. Only the icon resource is read back, by the camera
     * listener, and that listener does nothing while it is null.
     */
    private var compassIconRes: Int? = null
    private var compassScale: Float? = null
    private var compassAngle: Float? = null
    private var mapUtilsListener: MapUtils.MapUtilsListener? = null
    protected fun getCompassIconRes(): Int? = compassIconRes
    /**
     * If the view exists, this makes the compass image visible at once. The image resource and
     * rotation are applied only on the next camera change.
     */
    fun setCompassIcon(
        iconRes: Int?,
        scale: Float?,
        angle: Float?
    ) {
        compassIconRes = iconRes
        compassScale = scale
        compassAngle = angle
        view?.findViewById<ImageView>(R.id.gd_compassIc)?.let {
            it.visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        this.mContext = context
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_gd_map, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view,savedInstanceState)
    }

    /**
     * MapView.onCreate must run before initMap reads mapView.map. Both tools must exist before any
     * public drawing call can reach them.
     */
    private fun initView(view: View,bundle: Bundle?) {
        mapView = view.findViewById(R.id.gd_map_view)
        mapView?.onCreate(bundle)
        mGdMapTool = GdMapTool(mContext)
        mGdLineTool = PolylineTool()
        initMap()
        Log.d("GD","GdMapFragment :initView")
        mapUtilsListener?.initMapListener(true)
    }

    private fun initMap() {
        // The guard stops listeners from being registered twice. onDestroyView resets aMap to
        // null, so a recreated view gets its map again.
        if (aMap == null) {
            aMap = mapView?.map
            aMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(cameraPosition: CameraPosition?) {
                    getCompassIconRes()?.let {
                        view?.findViewById<ImageView>(R.id.gd_compassIc)?.let { it1 ->
                            it1.visibility = View.VISIBLE
                            it1.setImageResource(it)
                            // The icon turns against the camera bearing so it keeps pointing to
                            // map north. For example, a bearing of 90 gives a rotation of -90.
                            it1.rotation = cameraPosition!!.bearing * -1
                        }
                    }
                }

                override fun onCameraChangeFinish(p0: CameraPosition?) {
                }
            })

            aMap?.uiSettings?.let {
                it.isZoomControlsEnabled = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map is released in onDestroyView; this releases any MapView still held.
        mapView?.onDestroy()
    }


    fun addMarker(
        latitude: Double,
        longitude: Double,
        isClear: Boolean,
        convert: Boolean,
        isCenter: Boolean,
        flat: Boolean,
        iconRes: Int?,
        bitMap: Bitmap?,
        isSetAnchor: Boolean
    ) {
        // This does nothing while aMap is null, which is before the view is created or after it is
        // destroyed.
        aMap?.apply {
            mGdMapTool.addMarker(
                aMap = this,
                latitude = latitude,
                longitude = longitude,
                isClear = isClear,
                convert = convert,
                isCenter = isCenter,
                flat = flat,
                mapIcons = iconRes,
                bitMap = bitMap,
                isSetAnchor = isSetAnchor
            )
        }
    }

    /**
     * 移动镜头到指定坐标，缩放级别 19
     */
    fun moveCamera(
        lat: Double,
        lng: Double,
        convert: Boolean
    ) {
        aMap?.apply {
            mGdMapTool.moveCamera(this, lat, lng, 19f, true, 1f, convert)
        }
    }

    fun clearMap() {
        aMap?.clear()
    }

    /**
     * ✅ 批量绘制线 + 自动缩放
     */
    fun drawLines(
        lineList: ArrayList<MapUtilsInterface.MapPoints>,
        dotted: Boolean,
        convert: Boolean
    ) {
        // 每次先清空已存储的点，否则会一直叠加
        mGdLineTool.clearPoints()
        // addPoint converts each point if asked and stores it. drawStoredPolyline then draws that
        // stored list and fits the camera to it. Lines from earlier calls stay on the map until
        // clearMap. mGdLineTool is set in initView, so this must run after the view exists.
        aMap?.apply map@ {
            val builder = LatLngBounds.Builder()
            lineList.forEach { points ->
                val latLng: LatLng = mGdLineTool.addPoint(points.lat, points.lng, convert)
                builder.include(latLng)
            }
            mGdLineTool.drawStoredPolyline(this@map, dotted)
        }

    }

    override fun onDestroyView() {
        // This releases the MapView together with the view and drops both references. Later
        // drawing calls then become no-ops, and onDestroy finds no MapView left.
        mapView?.onDestroy()
        mapView = null
        aMap = null
        super.onDestroyView()
    }

}
