/*
 * Carries state, state_info, seq and a DataBean with a total and a list of point entries. Unlike
 * the other state-carrying beans in this package, its state, state_info and data fields are
 * private. Every read and write therefore goes through the accessors, and none of these fields can
 * be reset to null once set.
 */
package com.zalsator.blueshark.mvp.module.bean.rb

class RbPointsBean {
    private var state: String? = null
    private var state_info: String? = null
    var seq: Int = 0
    private var data: DataBean? = null

    fun getState(): String? = state

    fun setState(state: String) {
        this.state = state
    }

    fun getState_info(): String? = state_info

    fun setState_info(state_info: String) {
        this.state_info = state_info
    }

    fun getData(): DataBean? = data

    fun setData(data: DataBean) {
        this.data = data
    }

    class DataBean {
        var total: Int = 0
        var list: List<ListBean>? = null

        class ListBean {
            var address: String? = null
            var available_cap: Int = 0
            var capacity: Int = 0
            var cid: String? = null
            var created: Int = 0
            /**
             * Double coordinates here, whereas CabinetInfoBean stores Float.
             */
            var lat: Double = 0.toDouble()
            var lng: Double = 0.toDouble()
            var principal: String? = null
            var principal_contact: String? = null
            var service_status: Int = 0
            var service_time: String? = null
            var ts: Int = 0
            var updated: Int = 0
        }
    }
}
