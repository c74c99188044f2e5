/*
 * A singleton that draws polygons and circles on an AMap, optionally converting each coordinate
 * through GdMapTool first. One PolygonOptions instance is reused across every drawPolygon call.
 * The Polygon it last added is kept for isPointInside. Circles are added and not stored, so hit
 * tests ignore them.
 */
package com.example.gaodemaplibrary.gdmap

import android.annotation.SuppressLint
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.map.MapUtilsInterface

object PolygonTool {
    /**
     * This is shared by all calls. With clear = false, the new points are appended after the
     * previous polygon's vertices, so the new shape includes them.
     */
    private val polygonOptions = PolygonOptions()

    @SuppressLint("StaticFieldLeak")
    private val mapTool = GdMapTool.getInstance()

    /**
     * Only the most recently added polygon is held. Earlier ones stay on the map but are not
     * checked.
     */
    private var polygon: Polygon? = null

    /**
     * 绘制 polygon
     * */
    fun drawPolygon(
        amap: AMap,
        points: ArrayList<MapUtilsInterface.MapPoints>,
        clear: Boolean = true,
        convert: Boolean,
        showMarker: Boolean = false
    ) {
        if (clear) {
            polygonOptions.points.clear()
        }
        points.forEach {
            polygonOptions.add(if (convert) {
                mapTool.toGdLatLng(it.lat, it.lng)
            } else {
                LatLng(it.lat, it.lng)
            })
        }

        // The fill uses the stroke's colour with an alpha prefix in #AARRGGBB form, so it is drawn
        // translucent.
        polygon = amap.addPolygon(
            polygonOptions
                .strokeWidth(4f) // 线宽
                .strokeColor(Color.parseColor("#00D2D1")) // 线颜色
                .fillColor(Color.parseColor("#5F00D2D1")) // 填充颜色
        )

        // This reads points[0], so the list must be non-empty when showMarker is true.
        if (showMarker) {
            mapTool.moveCamera(
                amap, points[0].lat, points[0].lng, draggable = true
            )
        }
    }

    fun isPointInside(
        latLng: LatLng
    ): Boolean {
        // This returns false if no polygon has been drawn yet.
        polygon?.let {
            return it.contains(latLng)
        }
        return false
    }


    /**
     * 绘制圆
     * */
    fun drawCircle(
        aMap: AMap,
        point: MapUtils.MapPoints,
        radius: Double,
        strokeColor: Int,
        fillColor: Int,
        strokeWidth: Float,
        convert: Boolean
    ) {
        // convert picks whether the centre goes through toGdLatLng or is used as given. The circle
        // is not kept anywhere.
        aMap.addCircle(
            CircleOptions().center(
                if (convert) {
                    mapTool.toGdLatLng(point.lat, point.lng)
                } else {
                    LatLng(point.lat, point.lng)
                }
            ) // 圆心
                .radius(radius) // ✅ 单位：米
                .strokeColor(strokeColor) // 边框颜色
                .fillColor(fillColor) // 填充颜色
                .strokeWidth(strokeWidth) // 边框宽度（px）
        )
    }

}
