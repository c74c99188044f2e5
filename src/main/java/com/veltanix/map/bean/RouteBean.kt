package com.veltanix.map.bean

/**
 * 导航路线：起点、终点，mode 为出行方式（0 驾车，1 公交，2 步行，3 骑行）。
 */
data class RouteBean(
    val startLat: Double,
    val startLng: Double,
    val mode: Int,
    val endLat: Double,
    val endLng: Double
)
