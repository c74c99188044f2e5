/*
 * Forwards every camera change's bearing, negated, to an optional compass listener, so a bearing
 * of 30 is reported as -30; finished camera moves report nothing.
 */
package com.example.gaodemaplibrary.gdmap

import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.example.modelsbasislibrary.map.MapUtils

class CustomerCompassListener(private val listener: MapUtils.MapLcationListener.onCompassListener?) : AMap.OnCameraChangeListener {

    override fun onCameraChange(cameraPosition: CameraPosition?) {
        listener?.resultCompassbearing(cameraPosition!!.bearing * -1)
    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {

    }
}
