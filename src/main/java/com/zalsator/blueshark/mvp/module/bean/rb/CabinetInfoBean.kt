/*
 * Holds one cabinet's address, capacity counts, cid, Float coordinates, name, distance and a
 * service status coded by the SERVICE_STATUS constants.
 */
package com.zalsator.blueshark.mvp.module.bean.rb

class CabinetInfoBean {
    companion object {
        const val SERVICE_STATUS_WAIT = 1
        const val SERVICE_STATUS_AVAILABLE = 2
        const val SERVICE_STATUS_OFFLINE = 3
        const val SERVICE_STATUS_PAUSED = 4
        const val SERVICE_STATUS_FAULT = 5
        const val SERVICE_STATUS_REPAIR = 6
        const val SERVICE_STATUS_SCRAPPED = 7
    }

    var address: String? = null
    var availableCap: Int = 0
    var capacity: Int = 0
    var cid: String? = null
    var lat: Float = 0f
    var lng: Float = 0f
    var name: String? = null
    var distance: Int? = 0
    /**
     * Defaults to 0, which matches none of the SERVICE_STATUS codes 1 to 7.
     */
    var serviceStatus: Int = 0
    var serviceTime: String? = null
}
