package com.zalsator.blueshark.mvp.module.bean

/**
 * A destination sent to the vehicle: navigation preference (type), end point, route time and
 * distance, and the place name (des).
 */
data class BsBleNavigationBean(
    val type: Int,
    val lat: Float,
    val lng: Float,
    val time: Int,
    val distance: Float,
    val des: String?
)
