/*
 * Wraps the shared marker click listener for AMap: a click passes a new SharkMarker carrying only
 * the marker's title, and the result is false when no listener is set.
 */
package com.example.gaodemaplibrary.gdmap

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.map.bean.SharkMarker

class MarkerClickAdapter (private val listener : MapUtils.OnMarkerClickListener?) : AMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
       return listener?.onMarkerClick(SharkMarker().apply {
            title = marker.title
        })?:false
    }
}
