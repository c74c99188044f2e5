/*
 * Carries state, state_info, seq and a list of CabinetInfoBean; data is a public var with no
 * setter, so callers may assign null to it directly.
 */
package com.zalsator.blueshark.mvp.module.bean.rb

class RbPointsListBean {
    internal var state: String? = null
    internal var state_info: String? = null
    var seq: Int = 0
    var data: List<CabinetInfoBean>?=null

    fun getState(): String? = state

    fun setState(state: String) {
        this.state = state
    }

    fun getState_info(): String? = state_info

    fun setState_info(state_info: String) {
        this.state_info = state_info
    }
}
