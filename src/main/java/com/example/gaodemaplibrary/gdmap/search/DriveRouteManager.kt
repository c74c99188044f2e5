/*
 * Requests driving routes between two points, keeps at most two of them, and can draw them on the
 * map with one highlighted route that changes when a line is tapped. searchDriveRoutes stores the
 * listener, map and draw flag in singleton fields, then starts an asynchronous query.
 * routeSearchListener later trims the paths, saves them in routeResult and, when the flag is set,
 * calls drawRoutes. drawRoutes builds one overlay per saved path and records its first polyline in
 * routePaths, whose order gives the index shared by highlightRoute and the click listener. Because
 * all state lives in this one object, a new search replaces the listener and map of the previous
 * one.
 */
package com.example.gaodemaplibrary.gdmap.search

import android.annotation.SuppressLint
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Polyline
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.example.gaodemaplibrary.gdmap.GdMapHelper
import com.example.gaodemaplibrary.gdmap.search.overlay.ViewTextHelper
import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.map.ResultSearchRoutesListener
import com.example.modelsbasislibrary.map.SearchRoutesItem

@SuppressLint("StaticFieldLeak")
object DriveRouteManager {
    private var listener: ResultSearchRoutesListener? = null
    private var routeResult: DriveRouteResult? = null
    private var searchFlag = false
    private var map: AMap? = null

    private val unselectedZIndex = 0f
    /**
     * Kept in the same order as routeResult.paths, so a list position is the route index reported
     * to the listener and used for highlighting.
     */
    private val routePaths = ArrayList<RoutesPathBean>()
    private val routeOverlays = ArrayList<ViewTextHelper>()
    private var selectedColor = Color.parseColor("#2EB96A")
    private val unselectedColor = Color.parseColor("#BDE9D0")
    private var selectedZIndex = 1f
    private var lineWidth = 34f


    fun searchDriveRoutes(
        map: AMap?,
        startPoint: MapUtils.MapPoints,
        endPoint: MapUtils.MapPoints,
        listener: ResultSearchRoutesListener,
        searchFlag: Boolean
    ) {
        // Clearing the old result means drawRoutes draws nothing from a previous search until this
        // one succeeds.
        this.routeResult = null
        this.listener = listener
        this.map = map
        this.searchFlag = searchFlag

        val routeSearch = RouteSearch(GdMapHelper.getContext())
        routeSearch.setRouteSearchListener(routeSearchListener)
        val query = RouteSearch.DriveRouteQuery(
            RouteSearch.FromAndTo(
                LatLonPoint(startPoint.lat, startPoint.lng),
                LatLonPoint(endPoint.lat, endPoint.lng)
            ), 11, null, null, ""
        )
        routeSearch.calculateDriveRouteAsyn(query)
    }


    private val routeSearchListener = object : RouteSearch.OnRouteSearchListener {
        override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {
            if (rCode == 1000) {
                if (result?.paths != null) {
                    if (result.paths.size > 0) {
                        val paths = ArrayList<DrivePath>()
                        // keep only the shortest and the fastest route
                        val distancePath = result.paths.minByOrNull { it.distance }
                        val timePath = result.paths.minByOrNull { it.duration }
                        // Example: distances are 5000, 4200 and 4600, and durations are 900, 1000
                        // and 800. The second path is shortest and the third is fastest, so both
                        // are kept, shortest first. When one path wins both, only it is kept, and
                        // on a tie minByOrNull picks the first.
                        if (timePath != null && distancePath != null) {
                            paths.add(distancePath)
                            if (timePath != distancePath) {
                                paths.add(timePath)
                            }
                        }
                        //更新路线
                        result.paths.clear()
                        // The trimmed list replaces the result's own paths, so drawRoutes and the
                        // items sent to the listener see the same paths in the same order.
                        result.paths.addAll(paths)
                        var searchRoutesItem = ArrayList<SearchRoutesItem>()
                        for (item in result.paths) {
                            searchRoutesItem.add(
                                SearchRoutesItem(
                                    1,
                                    item.strategy,
                                    item.duration,
                                    item.distance
                                )
                            )
                        }
                        // routeResult must be set before drawRoutes runs, because that method
                        // reads its paths and its start and target positions.
                        routeResult = result
                        if (searchFlag) map?.let { drawRoutes(it) }
                        listener?.onResultListener(true, null, searchRoutesItem)
                    } else listener?.onResultListener(false)
                } else listener?.onResultListener(false)
            } else listener?.onResultListener(false, "gd code:$rCode")
        }

        override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {
        }

        override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {
        }

        override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {
        }
    }

    fun drawRoutes(aMap: AMap) {
        // Earlier overlays are taken off the map and forgotten, so routePaths and routeOverlays
        // hold only what this call draws.
        routePaths.clear()
        for (overlay in routeOverlays) overlay.removeFromMap()
        routeOverlays.clear()
        // Removing the listener before adding it stops the single listener object from being
        // registered twice when routes are redrawn.
        aMap.removeOnPolylineClickListener(PolylineClickListener)
        aMap.addOnPolylineClickListener(PolylineClickListener)
        val path = routeResult?.paths
        if (path != null) {
            for ((i, drivePath) in path.withIndex()) {
                val drivingRouteOverlay = ViewTextHelper(
                    GdMapHelper.getContext(),
                    aMap,
                    drivePath,
                    routeResult?.startPos,
                    routeResult?.targetPos,
                    null
                )
                routeOverlays.add(drivingRouteOverlay)
                drivingRouteOverlay.setNodeIconVisibility(false)
                drivingRouteOverlay.setColorfulLine(false)
                drivingRouteOverlay.removeFromMap()
                drivingRouteOverlay.addToMap()
                // Every route starts in the unselected color. The highlightRoute(0) call below
                // then marks the first one, which is the shortest.
                drivingRouteOverlay.setLineColor(unselectedColor)
                drivingRouteOverlay.zoomToSpan()
                // Only the first polyline of each overlay is tracked, so only taps on that line
                // can be matched to a route index.
                val polyline: Polyline = drivingRouteOverlay.allPolyLines[0]
                routePaths.add(RoutesPathBean(polyline, i))
            }
        }
        // With no saved paths, routePaths is empty and this changes nothing.
        highlightRoute(0)
    }

    fun highlightRoute(index: Int) {
        // Index -1, the no-match value from indexOfPolylineId, leaves every line untouched. Any
        // other index repaints all lines, and the higher z-index puts the selected line on top. An
        // index past the end leaves every line unselected.
        if (index != -1) {
            for ((i, routePath) in routePaths.withIndex()) {
                if (index == i) {
                    routePath.line.color = selectedColor
                    routePath.line.zIndex = selectedZIndex
                } else {
                    routePath.line.color = unselectedColor
                    routePath.line.zIndex = unselectedZIndex
                }
                routePath.line.width = lineWidth
            }

        }
    }

    data class RoutesPathBean(val line: Polyline, val pos: Int)

    object PolylineClickListener : AMap.OnPolylineClickListener {
        override fun onPolylineClick(polyline: Polyline) {
            val index = indexOfPolylineId(polyline.id)
            // The listener gets the index even when it is -1, and it gets it before the lines are
            // repainted.
            listener?.onResultRoutesPathPos(index)
            highlightRoute(index)
        }
    }

    /**
     * Returns the position of the line with this id in routePaths, or -1 when the tapped polyline
     * was not recorded by the latest drawRoutes.
     */
    private fun indexOfPolylineId(id: String): Int {
        var i = 0
        for (routePath in routePaths) {
            if (routePath.line.id == id) return i
            i++
        }
        return -1
    }
}
