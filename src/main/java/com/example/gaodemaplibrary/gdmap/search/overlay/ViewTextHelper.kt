/*
 * addToMap reads the node and gradient switches when it runs, so they must be set before it; only
 * setLineColor also acts on lines already drawn. Every polyline and node marker it adds is kept in
 * this object's lists, and removeFromMap and zoomToSpan work from those lists.
 */
package com.example.gaodemaplibrary.gdmap.search.overlay

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath

/**
 * 驾车路线图层：一条 DrivePath 画成一条折线（起点、各段的点、终点），可选在各段起点和途经点放节点标记。
 */
class ViewTextHelper(
    context: Context,
    private val aMap: AMap,
    private val path: DrivePath,
    private val start: LatLonPoint?,
    private val target: LatLonPoint?,
    private val throughPoints: List<LatLonPoint>?
) {
    /**
     * Each addToMap call adds one entry, so calling it twice draws the route twice.
     */
    val allPolyLines = ArrayList<Polyline>()
    private val nodeMarkers = ArrayList<Marker>()
    private var nodeIconVisible = true
    private var colorfulLine = true
    private var lineColor = Color.parseColor("#2E68F6")

    fun setNodeIconVisibility(visible: Boolean) {
        nodeIconVisible = visible
    }

    fun setColorfulLine(colorful: Boolean) {
        colorfulLine = colorful
    }

    fun addToMap() {
        val points = ArrayList<LatLng>()
        start?.let { points.add(it.toLatLng()) }
        // A node marker goes on the first point of each step whose polyline is non-empty; an empty
        // step adds neither a node nor points.
        path.steps.forEach { step ->
            if (nodeIconVisible && step.polyline.isNotEmpty()) addNode(step.polyline[0])
            step.polyline.forEach { points.add(it.toLatLng()) }
        }
        target?.let { points.add(it.toLatLng()) }
        // Through points get only node markers; they are not added to the line.
        if (nodeIconVisible) throughPoints?.forEach { addNode(it) }
        allPolyLines.add(
            aMap.addPolyline(PolylineOptions().addAll(points).width(18f).color(lineColor).useGradient(colorfulLine))
        )
    }

    /**
     * This clears the lists too, so a later zoomToSpan finds no points and leaves the camera where
     * it is.
     */
    fun removeFromMap() {
        allPolyLines.forEach { it.remove() }
        allPolyLines.clear()
        nodeMarkers.forEach { it.remove() }
        nodeMarkers.clear()
    }

    /**
     * Recolours the lines already drawn and the ones drawn later.
     */
    fun setLineColor(color: Int) {
        lineColor = color
        allPolyLines.forEach { it.color = color }
    }

    /**
     * Fits the camera to the drawn route, 100 px in from the edges.
     */
    fun zoomToSpan() {
        // Only the points of lines actually drawn count, so before addToMap the camera does not
        // move.
        val points = allPolyLines.flatMap { it.points }
        if (points.isEmpty()) return
        val builder = LatLngBounds.Builder()
        points.forEach { builder.include(it) }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
    }

    private fun addNode(point: LatLonPoint) {
        nodeMarkers.add(aMap.addMarker(MarkerOptions().position(point.toLatLng()).anchor(0.5f, 0.5f)))
    }

    /**
     * Copies latitude and longitude unchanged, with no coordinate conversion.
     */
    private fun LatLonPoint.toLatLng() = LatLng(latitude, longitude)
}
