/*
 * Lists the map library choices, each holding the ARouter path that getMapUtils navigates to.
 */
package com.veltanix.demo.basis.base

/**
 * 地图库类型
 */
enum class MapType(val mapPath: String) {
    AMap("/GaoDeMapLibrary/GdMap"),
    HereLite("/HereMapLibrary/HereMap"),
    HereExplore("/HereMapExploreLibrary/HereMap")
}
