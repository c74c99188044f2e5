/*
 * Carries state, state_info, seq and a nested DataBean of battery details; state, state_info and
 * data read null until their setters run, and those setters take only non-null values.
 */
package com.zalsator.blueshark.mvp.module.bean.rb

class RbBatteryBean {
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

    /**
     * Unset Int fields read as 0, so they can't be told apart from a reported zero.
     */
    class DataBean {
        var batt_num: String? = null
        var batt_type: Int = 0
        var vol: Int = 0
        var capacity: Int = 0
        var user_num: Int = 0
        var pro_date: String? = null
        var version: String? = null
    }
}
