/*
 * Draws polylines on an AMap and fits the camera to them. Points can be passed directly to
 * drawPolyline, or collected one by one with addPoint and drawn with drawStoredPolyline.
 * Coordinates are converted through GdMapTool only when convert is true. Each drawPolyline call
 * adds a new line and animates the camera to the bounds of its points.
 */
package com.example.gaodemaplibrary.gdmap

import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.PolylineOptions

class PolylineTool {

    companion object {
    }

    private var mapTool: GdMapTool = GdMapTool.getInstance()

    /**
     * These points are already converted. They accumulate across addPoint calls until clearPoints
     * runs.
     */
    private val points = arrayListOf<LatLng>()

    /**
     * 绘制路线
     */
    fun drawPolyline(
        map: AMap,
        lines: ArrayList<LatLng>,
        convert: Boolean = false,
        dotted: Boolean,
    ) {
        // When convert is true, a converted copy is drawn and the input list is left unchanged.
        val list = arrayListOf<LatLng>()
        (if (convert) {
            lines.forEach {
                list.add(mapTool.toGdLatLng(it.latitude, it.longitude))
            }
            list
        } else {
            lines
        }).apply {
            val options = PolylineOptions().apply {
                isDottedLine = dotted
            }
            map.addPolyline(
                options
                    .addAll(this)
                    .width(10f)
                    .useGradient(true)
                    .color(Color.parseColor("#2E68F6"))
            )
            // Passing false here matters because the list is already converted; passing true would
            // convert every point twice.
            fitCamera(map,this,false)
        }
    }


    /**
     * The point is appended to the stored list and also returned, so callers can use it, for
     * example for bounds.
     */
    fun addPoint(lat: Double, lng: Double, convert: Boolean): LatLng {
        val builder = LatLngBounds.Builder()
        if (convert) {
            mapTool.toGdLatLng(lat, lng).apply {
                builder.include(this)
                points.add(this)
                return this
            }
        } else {
            LatLng(lat, lng).apply {
                points.add(this)
                return this
            }
        }
    }

    fun clearPoints(
    ) {
        points.clear()
    }

    fun drawStoredPolyline(map: AMap, dotted: Boolean) {
        // This passes the live stored list with convert left at false, since addPoint has already
        // converted each point.
        drawPolyline(map, points, dotted = dotted)
    }


    /**
     * 自动根据所有坐标点缩放到合适视野
     */
    fun fitCamera(
        map: AMap,
        lines: List<LatLng>,
        convert: Boolean
    ) {
        // Every point goes into one bounds box. The camera then animates so that box fits inside a
        // 300-pixel margin.
        val builder = LatLngBounds.Builder()

        for (latLng in lines) {
            if (convert) {
                builder.include(mapTool.toGdLatLng(latLng.latitude, latLng.longitude))
            } else {
                builder.include(latLng)
            }
        }

        // padding = 300 像素边距
        map.animateCamera(
            CameraUpdateFactory.newLatLngBounds(builder.build(), 300)
        )
    }

}
