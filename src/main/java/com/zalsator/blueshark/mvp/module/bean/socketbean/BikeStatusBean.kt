package com.zalsator.blueshark.mvp.module.bean.socketbean

/**
 * The vehicle's running state as the socket reports it.
 */
class BikeStatusBean {
    var body: BodyBean? = null

    // isAccOn and isRstatus are read both as properties and through getIsX()
    class BodyBean {
        var bike_id: Int = 0
        internal var isAccOn: Boolean = false
        internal var isRstatus: Boolean = false

        fun getIsAccOn(): Boolean = isAccOn

        fun getIsRstatus(): Boolean = isRstatus
    }
}
