/*
 * Holds one record: a sequence number, a state with its info text, and a nested DataBean of
 * values. Nothing is checked or computed, and every field starts as null or zero.
 */
package com.zalsator.blueshark.mvp.module.bean.rb

class RbOneInfoBean{
    var seq: Int = 0
    // Getters may return null until set, but setters only accept non-null values
    private var state: String? = null
    private var state_info: String? = null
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

    /**
     * Unlike the outer class, its properties are public and mutable with no accessors.
     */
    class DataBean {

        var address: String? = null
        var capacity: Int = 0
        var change_num: Int = 0
        var service_time: String? = null
        var status: Int = 0
        var available_cap: Int = 0


    }
}
