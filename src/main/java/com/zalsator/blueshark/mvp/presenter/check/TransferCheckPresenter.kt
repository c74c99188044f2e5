/*
 * Drives a transfer check screen by sending transfer commands, listening for bike status and
 * battery notices, and pushing ACC, transfer-mode and battery readiness flags to the view. Each
 * watch method registers a DataAnalysis callback under logTag and then refreshes once, so the view
 * gets a value before the first notice arrives.
 */
package com.zalsator.blueshark.mvp.presenter.check

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.config.getBattryInfoData
import com.zalsator.blueshark.bsconfig.tool.config.getBikeStatus
import com.zalsator.blueshark.bsconfig.tool.config.registerBattryInfo
import com.zalsator.blueshark.bsconfig.tool.config.registerBikeStatus
import com.zalsator.blueshark.mvp.contract.cars.check.TransferCheckView
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.module.verification.ota.OtaMarker
import com.zalsator.blueshark.mvp.module.verification.ota.TransferCheckModule
import com.zalsator.blueshark.mvp.module.transfer.TransferRequest
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class TransferCheckPresenter : ProxyHolder<TransferCheckView>() {

    private var transferModel: OtaMarker? = null
    private var transferRequest:TransferRequest? = null
    private val logTag:String = "TransferCheckPresenter"

    init {
        transferModel = TransferCheckModule()
        transferRequest=TransferRequest()
    }

    /**
     * Only a non-null command result reaches the view, and a failure makes no view call.
     */
    fun requestTransfer(code:Int,isTest:Boolean){
        transferRequest?.transfer(code,isTest,object :ResultCallback<Int>{

            override fun resultData(data: Int?, code: Int?) {
                if (data!=null)proxy.onCommandResult(data)
            }

            override fun resultError(msg: String) {

            }

        })

    }

    fun refreshAccStatus(){
        // This passes null when no bike status is cached yet.
        proxy?.onAccStatus(getBikeStatus()?.isAccOn)
    }


    fun watchBikeStatus(){

        registerBikeStatus(logTag,object:DataAnalysis.DataCallback{

            override fun onNoticeCallBack(msg: String?) {
                refreshAccStatus()
            }

            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {

            }

        })
        refreshAccStatus()
    }


    /**
     * The view gets true only when the current transfer mode equals the default mode.
     */
    fun loadTransferMode(map:HashMap<String,Any>){

        proxy.onBleStatus(BsConstants.currentTransferMode == BsConstants.defaultTransferMode)

    }

    fun watchBattery(){
        registerBattryInfo(object:DataAnalysis.DataCallback{

            override fun onNoticeCallBack(msg: String?) {
                refreshBatteryCheck()
            }

            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {

            }

        },logTag)

        refreshBatteryCheck()
    }

    fun refreshBatteryCheck(){

        val battInfo = getBattryInfoData(BsConstants.bikeId)

        var batt1Mode:BattInfoBean.BodyBean.BattBean? = null
        var batt2Mode:BattInfoBean.BodyBean.BattBean? = null

        // emergency battery voltage must lie between 3.6 and 5.0
        val vaVol = (battInfo?.emer_batt?.vol?:0f)/100f
        // The raw vol is divided by 100, so a raw 420 gives 4.2 and passes, while missing info
        // gives 0 and reports false at once.
        if (!(vaVol>=3.6f&&vaVol<=5.0f)){
            proxy.onBatteryStatus(false)
            return
        }

        // first battery at the main position, the last other one as second
        battInfo?.batt?.forEach {
            // Only the first main-position battery fills batt1Mode, and every other entry
            // overwrites batt2Mode, so a second main-position battery also counts as battery 2.
            if(it.info.position==BsConstants.mainBatteryPosition&&batt1Mode==null)batt1Mode=it
            else{
                batt2Mode=it
            }
        }

        var capacity1 =  batt1Mode?.status?.capacity?:0
        val capacity2 = batt2Mode?.status?.capacity?:0

        // A positive battery 1 capacity is summed with battery 2, otherwise only battery 2 counts;
        // for example, 15 and 10 give 25, which meets the threshold of 20 below.
        capacity1 = if(capacity1>0)capacity2+capacity1 else capacity2

        proxy.onBatteryStatus(capacity1>=20)
    }


}
