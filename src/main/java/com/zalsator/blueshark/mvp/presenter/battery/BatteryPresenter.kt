/*
 * Feeds a BatteryView with main, second and emergency battery details for a bike, both on demand
 * and whenever a battery notice arrives. Listening starts only once setTAG is called. The listener
 * it registers re-runs refreshBattery with the bike id given there.
 */
package com.zalsator.blueshark.mvp.presenter.battery

import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.config.getBattryInfoData
import com.zalsator.blueshark.bsconfig.tool.config.registerBattryInfo
import com.zalsator.blueshark.mvp.contract.battery.BatteryView
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.module.vehicle.VehicleContract
import com.zalsator.blueshark.mvp.module.vehicle.VehicleModule
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class BatteryPresenter :ProxyHolder<BatteryView>(),BatteryTagListener{
    private var tag=""
    private val model:VehicleContract =VehicleModule()

    override fun setTAG(tag: String, bikeId: Int?) {
        // The tag is stored before registering because registerBatteryListener reads this field
        // when it registers.
        this.tag=tag
        registerBatteryListener(bikeId)
    }

    fun refreshBattery(bikeId: Int?=null){
        val battryInfoData= getBattryInfoData(bikeId)
        var batteryInfo:BattInfoBean.BodyBean.BattBean?=null
        var ctrlBatteryInfo:BattInfoBean.BodyBean.BattBean?=null
        var emerBatteryInfo:BattInfoBean.BodyBean.EmerBattBean?=null
         val list=battryInfoData?.batt
        if(battryInfoData!=null&&list!=null){
            // the first battery at the main position is the main battery, the last other one the second
            for (batt in list){
                // The selection works as in BikePresenter but has no fallback: if no battery sits
                // at the main position, batteryInfo stays null and the view receives null for it.
                if (batt.info.position == TrustAppConfig.mainBatteryPosition&&batteryInfo==null) {
                    batteryInfo=batt
                } else {
                    ctrlBatteryInfo=batt
                }
            }
        }
        val batteryType= TrustAppConfig.isDouble
        emerBatteryInfo=battryInfoData?.emer_batt
        // Missing data reaches the view as null arguments rather than the update being skipped.
        proxy.updateBatteryInfo(batteryType,ctrlBatteryInfo,batteryInfo,emerBatteryInfo)
    }

    private fun registerBatteryListener(bikeId: Int?) {
        registerBattryInfo(object :DataAnalysis.DataCallback{
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
            }
            override fun onNoticeCallBack(msg: String?) {
                // Refreshes with the bikeId captured at registration.
                refreshBattery(bikeId)
            }

        },tag)
    }
}
