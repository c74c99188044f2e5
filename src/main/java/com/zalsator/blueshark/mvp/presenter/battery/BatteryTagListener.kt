package com.zalsator.blueshark.mvp.presenter.battery

interface BatteryTagListener{
    /**
     * A null bikeId is passed through to battery data lookup.
     */
    fun setTAG(tag: String,bikeId: Int?=null)
}
