package com.zalsator.bslibrarys.bean

/**
 * A battery-swap order event (created, paid, finished, canceled) pushed by the server.
 */
class EventBean {
    var body: BodyBean? = null

    class BodyBean {
        var data: DataBean? = null
    }

    class DataBean {
        var orderId: String? = null
    }
}
