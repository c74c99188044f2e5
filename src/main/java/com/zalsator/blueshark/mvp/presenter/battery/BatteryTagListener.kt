package com.zalsator.blueshark.mvp.presenter.battery

interface BatteryTagListener{
    /**
     * A null integer is passed through to battery data lookup.
     */
    fun setTAG(tag: String,integer: Int?=null)
}
