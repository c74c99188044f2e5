package com.zalsator.blueshark.mvp.module.bean.socketbean

/**
 * The vehicle's position as the socket reports it.
 */
class CarLoctionBean {
    var body: BodyBean = BodyBean()

    class BodyBean {
        var bike_id: Int = 0
        var gps: GpsBean = GpsBean()
    }

    class GpsBean {
        var lat: Double = 0.0
        var lng: Double = 0.0
    }
}
