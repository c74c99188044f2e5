/*
 * Connects BLE notifications and network calls to a BikeUpdateView for a bike-upgrade screen. On
 * construction it subscribes, under one tag, to four notices: password-check success,
 * disconnection, bike status and battery. Each notice either tells the view the connect result or
 * makes the presenter re-read the stored state. upgradeDevice fetches upgrade info over HTTP and
 * forwards it only after a response check. checkBattery turns the current bike's battery charge
 * into a yes/no readiness flag, and sendUpgradeCommand reports send outcomes to the view as
 * messages.
 */
package com.zalsator.blueshark.mvp.presenter

import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.getBattryInfoData
import com.zalsator.blueshark.bsconfig.tool.config.getBikeStatus
import com.zalsator.blueshark.bsconfig.tool.config.registerBattryInfo
import com.zalsator.blueshark.bsconfig.tool.config.registerBikeStatus
import com.zalsator.blueshark.bsconfig.tool.config.registerBleCheckPassWordSuccess
import com.zalsator.blueshark.bsconfig.tool.config.registerBleDissConnection
import com.zalsator.blueshark.mvp.contract.BikeUpdateView
import com.zalsator.blueshark.mvp.module.BikeUpdateModule
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class BikePresenter : ProxyHolder<BikeUpdateView>() {
    /**
     * All four registrations in init use this same key.
     */
    private val tag: String = "UtilsPresenters"
    private var upgradeModel:com.zalsator.blueshark.mvp.module.transfer.TransferRequest?=
            com.zalsator.blueshark.mvp.module.transfer.TransferRequest()
    private var bikeModel: BikeUpdateModule?= BsHttpModel()
    /**
     * The notice payloads are ignored: the status and battery handlers re-read stored data
     * instead, and every error callback does nothing.
     */
    init {
        registerBleCheckPassWordSuccess(object : DataAnalysis.DataCallback{
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
            }
            override fun onNoticeCallBack(msg: String?) {
                proxy.onBleConnectResult(true)
            }
        },tag)
        registerBleDissConnection(object : DataAnalysis.DataCallback{
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
            }
            override fun onNoticeCallBack(msg: String?) {
                proxy.onBleConnectResult(false)
            }

        },tag)
        registerBikeStatus(tag,object :DataAnalysis.DataCallback{
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
            }
            override fun onNoticeCallBack(msg: String?) {
                onBikeStatus()
            }

        })
        registerBattryInfo(object : DataAnalysis.DataCallback{
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {
            }
            override fun onNoticeCallBack(msg: String?) {
                checkBattery()
            }
        },tag)
    }
    fun upgradeDevice(map: HashMap<String,Any>){
        bikeModel?.getBikeUpdateInfo(map,object :ResultCallback<BikeUpdateInfoBean>{
            override fun resultData(bean: BikeUpdateInfoBean?, extra: Int?) {
                handleUpgradeResult(bean, extra)
            }

            // Hides the wait dialog first on every result path. A null state or state_info shows a
            // retry error and stops. Otherwise the view gets the bean only when
            // SessionManager.checkResponse returns true, and extra is not used.
            fun handleUpgradeResult(bean: BikeUpdateInfoBean?, extra: Int?) {
                proxy?.hideWaitDialog()
                if(bean?.state==null||bean.state_info==null){
                    proxy?.showError("设备升级信息获取失败,请重试")
                    return
                }
                if(SessionManager.checkResponse(
                                bean?.state!!,
                                bean?.state_info!!,
                                proxy)){
                    proxy?.onUpdateInfoResult(true, null, bean)
                }
            }
            override fun resultError(msg: String) {
                proxy?.hideWaitDialog()
                proxy?.showError(msg)
            }

        })
    }

    fun onBikeStatus(){
        proxy?.onBikeStatus(getBikeStatus())
    }

    fun checkBattery(){
        val battryInfoData= getBattryInfoData(TrustAppConfig.currentBikeId)
        var vehicleBattery:BattInfoBean.BodyBean.BattBean?=null
        var controllerBattery:BattInfoBean.BodyBean.BattBean?=null
        val list=battryInfoData?.batt
        if(battryInfoData!=null&&list!=null){
            // the first battery at the main position is the vehicle battery, the last other one the fallback
            for (batt in list){
                // Example: with batteries A (main position), B (other) and C (main), A becomes the
                // vehicle battery and controllerBattery ends as C, because a second main-position
                // battery falls into the else branch.
                if (batt.info.position== TrustAppConfig.mainBatteryPosition&&vehicleBattery==null) {
                    vehicleBattery=batt
                } else {
                    controllerBattery=batt
                }
            }
        }
        // When no battery sits at the main position, the last listed battery is used instead.
        if(vehicleBattery==null){
            vehicleBattery=controllerBattery
        }
        val soc= vehicleBattery?.status?.capacity
        // The bike counts as ready only at a known charge of at least 30: a capacity of 30 gives
        // true, while 29 or a missing value gives false.
        proxy.onBatteryStatus(soc!=null&&soc>=30)
    }


    fun sendUpgradeCommand(command: Int, needReply: Boolean) {
        upgradeModel?.transfer(command,needReply,object :ResultCallback<Int>{
            override fun resultData(bean: Int?, sub: Int?) {
                handleSendResult(bean,sub)
            }
            // A null code shows nothing. A code equal to upgradeSendFailedCode shows the
            // failed-send text, and any other code shows the timeout text.
            fun handleSendResult(code: Int?, extra: Int?) {
                if(code!=null){
                   proxy.showMessage( if(code== TrustAppConfig.upgradeSendFailedCode) "设备升级指令下发失败,请重试" else "设备升级指令下发超时,请重试")
                }

            }
            // Send errors are reported to the view as a failed send.
            override fun resultError(msg: String) {
                proxy?.showMessage("设备升级指令下发失败,请重试")
            }
        })
    }
}
