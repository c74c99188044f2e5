/*
 * Holds a state, state_info text, seq number and one CabinetInfoBean payload; each nullable field
 * reads null until its setter runs, and the setters take only non-null values.
 */
package com.zalsator.blueshark.mvp.module.bean.rb

class BsCabinetInfoBean {
    internal var state: String? = null
    internal var state_info: String? = null
    var seq: Int = 0
    internal var data: CabinetInfoBean? = null

    fun getState(): String? = state

    fun setState(state: String) {
        this.state = state
    }

    fun getState_info(): String? = state_info

    fun setState_info(state_info: String) {
        this.state_info = state_info
    }

    fun getData(): CabinetInfoBean? = data

    fun setData(data: CabinetInfoBean) {
        this.data = data
    }
}
