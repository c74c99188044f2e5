/*
 * Carries state, state_info, seq and a nested DataBean describing one order; the nullable outer
 * fields read null until they are set through setters that reject null at compile time.
 */
package com.zalsator.blueshark.mvp.module.bean.rb

class RbOrderInfoBean {
    internal var state: String? = null
    internal var state_info: String? = null
    var seq: Int = 0

    internal var data: DataBean? = null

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
        var order_no: String? = null
        var in_bid: String? = null
        var pop_bid: String? = null
        var phone: String? = null
        var cid: String? = null
        var address: String? = null
        var ts: Int = 0
        /**
         * Defaults to 1, unlike ts and seq, which start at 0.
         */
        var status: Int= 1
    }
}
