/*
 * Lets the user turn a vehicle's alert mode on or off and toggle its medium shock, low battery and
 * battery disconnect alarms. On start it reads the vehicle id from the intent and asks the
 * presenter for the vehicle info. onSecurityCarInfo keeps that info and its security settings and
 * draws the screen from them. Each row tap edits the held security settings and sends them all to
 * the presenter. onSecuritySettings then either redraws from the edited settings and stores the
 * vehicle info, or, for a refused master switch change, restores the earlier copy.
 * controllerToggled and securityBeforeToggle carry state from a tap to its response.
 */
package com.zalsator.blueshark.ui.securitysettings

import android.widget.CompoundButton
import android.widget.TextView
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.SECUTITY_ALERT
import com.zalsator.blueshark.bsconfig.tool.config.SECUTITY_DO_NOT_DISTURB
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_BIKE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.dbManger
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.sendBikeInfo
import com.zalsator.blueshark.bsconfig.tool.config.setCarInfoData
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.module.bean.BsLostModeBean
import com.zalsator.blueshark.mvp.module.bean.BsSecuritySettingsBean
import com.zalsator.blueshark.mvp.module.bean.BsTestNotifyBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.presenter.security.SecuritySettingsPresenter
import com.zalsator.blueshark.mvp.security.SecurityView
import com.veltanix.demo.basis.base.TrustMVPActivtiy

/**
 * 警报模式
 */
@Route(path = "/activity/AlertActivity")
class AlertActivity:TrustMVPActivtiy<SecurityView, SecuritySettingsPresenter>(),SecurityView {
    private val tag = "AlertActivity"
    override fun createPresenter(): SecuritySettingsPresenter = presenterHelper
    override fun getLayoutId(): Int {
        return R.layout.activity_alert
    }

    override fun initViews() {

    }

    override fun initData2(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tx).text= getBsString(R.string.alert_title_tx)
        // The switches below are made unclickable so taps reach only their row views, which read
        // the switch's shown state and send the opposite.
        setOnClickListeners(findViewById<View>(R.id.title_back_btn),findViewById<View>(R.id.viewAlertController),findViewById<View>(R.id.viewAlertMediumShake),findViewById<View>(R.id.viewAlertBatteryDisconnected),findViewById<View>(R.id.viewAlertPowerLow))
        findViewById<CompoundButton>(R.id.alert_medium_shock_sw).isClickable=false
        findViewById<CompoundButton>(R.id.alert_power_low_sw).isClickable=false
        findViewById<CompoundButton>(R.id.switchAlertBatteryDisconnected).isClickable=false
        findViewById<CompoundButton>(R.id.alert_controller_bike_type_sw).isClickable=false
        // The id is -1 when the intent carries none, and it is still passed to loadCarInfo.
        bikeId=intent.getIntExtra(TYPE_BIKE_KEY,-1)
        presenterOrNull?.loadCarInfo(bikeId)
    }
    private var bikeId:Int=-1
    /** The vehicle's stored info, whose security settings the rows change. */
    private var carInfo: CarInfoBean? = null
    /**
     * Stays null until onSecurityCarInfo gets info with a status; while null, taps change nothing
     * locally and pass null to buildSecurityParams.
     */
    private var security: CarInfoBean.SecurityBean?=null

    override fun baseResultOnClick(v: View) {
        when(v.id){
            R.id.title_back_btn->{
                finish()
            }
            R.id.viewAlertController -> {
                //报警总开关
                controllerToggled = true
                // The snapshot is taken before any field changes, so a refusal can restore both
                // mode and flags.
                securityBeforeToggle = security?.let { copyOf(it) }
                // Checked means alert mode is on now, so the tap leaves it. For example, checked
                // gives SECUTITY_DO_NOT_DISTURB and state false, turning all six alarm flags off;
                // unchecked gives SECUTITY_ALERT with all six on.
                security?.mode = if (findViewById<CompoundButton>(R.id.alert_controller_bike_type_sw).isChecked) SECUTITY_DO_NOT_DISTURB else SECUTITY_ALERT
                val state = !findViewById<CompoundButton>(R.id.alert_controller_bike_type_sw).isChecked
                security?.custom?.vibr_severe = state
                security?.custom?.move = state
                security?.custom?.vibr_moderate = state
                security?.custom?.power_low = state
                security?.custom?.batt_out = state
                security?.custom?.batt_in = state
                // quietDefence does not follow the switch; it is read from the local database for
                // this bike.
                security?.custom?.quietDefence = dbManger.isQuietDefence(bikeId)
                presenterOrNull?.loadSecuritySettings(BsConfigFacade.createHelper().buildSecurityParams(bikeId, security))
            }

            R.id.viewAlertMediumShake -> {
                //中等震动
                controllerToggled = false
                // Writes the opposite of the switch's shown state; the switch itself only changes
                // once the response arrives.
                security?.custom?.vibr_moderate = !findViewById<CompoundButton>(R.id.alert_medium_shock_sw).isChecked
                presenterOrNull?.loadSecuritySettings(BsConfigFacade.createHelper().buildSecurityParams(bikeId, security))
            }

            R.id.viewAlertPowerLow -> {
                //低电量
                controllerToggled = false
                security?.custom?.power_low = !findViewById<CompoundButton>(R.id.alert_power_low_sw).isChecked
                presenterOrNull?.loadSecuritySettings(BsConfigFacade.createHelper().buildSecurityParams(bikeId, security))
            }

            R.id.viewAlertBatteryDisconnected -> {
                //电池断开检测
                controllerToggled = false
                // One switch drives both batt_out and batt_in, while setSwitchStates shows
                // batt_out only.
                security?.custom?.batt_out = !findViewById<CompoundButton>(R.id.switchAlertBatteryDisconnected).isChecked
                security?.custom?.batt_in = !findViewById<CompoundButton>(R.id.switchAlertBatteryDisconnected).isChecked
                presenterOrNull?.loadSecuritySettings(BsConfigFacade.createHelper().buildSecurityParams(bikeId, security))
            }
        }
    }
    /**
     * True makes the next response redraw every mode view, false redraws only the switches; it
     * starts as true.
     */
    private var controllerToggled = true
    /** The mode and alarm flags from before a pending master switch change, put back if the server refuses it. */
    private var securityBeforeToggle: CarInfoBean.SecurityBean? = null

    /**
     * Copies field by field into a new CustomBean, so later edits to security don't reach the
     * snapshot.
     */
    private fun copyOf(s: CarInfoBean.SecurityBean) = CarInfoBean.SecurityBean().also { copy ->
        copy.mode = s.mode
        copy.custom = s.custom?.let { c ->
            CarInfoBean.SecurityBean.CustomBean().also {
                it.vibr_severe = c.vibr_severe
                it.move = c.move
                it.vibr_moderate = c.vibr_moderate
                it.power_low = c.power_low
                it.batt_out = c.batt_out
                it.batt_in = c.batt_in
                it.quietDefence = c.quietDefence
            }
        }
    }
    /**
     * Builds a new presenter on every read; createPresenter takes one from here.
     */
    val presenterHelper: SecuritySettingsPresenter
        get() {
            return SecuritySettingsPresenter()
        }

    override fun onActivityResult2(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {

    }



    override fun onSecuritySettings(bean: BsSecuritySettingsBean?) {
        runOnUiThread {
            // Expects bean and its state to be non-null; the check result decides between saving
            // and rolling back.
            if (SessionManager.checkResponse(bean!!.state!!,bean.state_info,this)){
                // 根据当前安全模式更新开关状态
                val isAlertMode = security?.mode == SECUTITY_ALERT
                if (controllerToggled) {
                    refreshModeViews(isAlertMode)
                } else {
                    setSwitchStates(isAlertMode)
                }
                // Runs only when the response passes the check: the saved settings are stored with the vehicle's info.
                carInfo?.let { setCarInfoData(it) }
                sendBikeInfo(bikeId)
            } else {
                // A rejected master switch change puts back the settings it altered.
                securityBeforeToggle?.let {
                    security?.mode = it.mode
                    // The copied CustomBean replaces the live one as a whole.
                    security?.custom = it.custom
                }
            }
            // Cleared after every response, so an old snapshot can't be restored by a later one.
            securityBeforeToggle = null
        }
    }

    override fun onSecurityCarInfo(name: String, status: Int?, carInfo: CarInfoBean?) {
        // A response without a status is ignored, so views keep their initial state and security
        // stays null.
        if (carInfo != null&&status!=null){
            this.carInfo = carInfo
            security=carInfo.security
            // Full redraw from the mode the server reported.
            refreshModeViews(security?.mode == SECUTITY_ALERT)
        }

    }

    override fun onLostMode(bean: BsLostModeBean?) {
    }

    override fun onTestNotify(bean: BsTestNotifyBean?) {
    }

    /**
     * 刷新模式相关视图的启用状态和文字
     */
    private fun refreshModeViews(isAlertMode: Boolean) {
        runOnUiThread {
            // Rows are clickable only in alert mode, so in do-not-disturb only the master row and
            // the back button take taps.
            findViewById<View>(R.id.viewAlertMediumShake).isClickable = isAlertMode
            findViewById<View>(R.id.viewAlertPowerLow).isClickable = isAlertMode
            findViewById<View>(R.id.viewAlertBatteryDisconnected).isClickable = isAlertMode

            // The serious shock, rotate warning and over discharge rows show this open or close
            // text instead of a switch.
            val statusText = getBsString(if (isAlertMode) R.string.is_open else R.string.is_close)
            findViewById<TextView>(R.id.alert_serious_shock_sw).text = statusText
            findViewById<TextView>(R.id.tvAlertRotateWarningStatus).text = statusText
            findViewById<TextView>(R.id.tvAlertBatteryOverDischargeStatus).text = statusText

            findViewById<TextView>(R.id.alert_controller_bike_type_title_tv).text = if (isAlertMode)
                getString(R.string.security_settings_alert_title_tx)
            else
                getString(R.string.itme_security_settings_do_not_disturb_status_tx)

            findViewById<TextView>(R.id.alert_controll_bike_type_msg_tv).text = if (isAlertMode)
                getString(R.string.security_settings_alert_msg_tx)
            else
                getString(R.string.itme_security_settings_do_not_disturb_status_msg_tx)

            // One text color is used in alert mode and another otherwise, and it is applied to all
            // six row labels.
            val color = resources.getColor(
                if (isAlertMode) R.color.color_F2F2F7 else R.color.color_8C92A0, null
            )
            findViewById<TextView>(R.id.alert_serious_shock_tv).setTextColor(color)
            findViewById<TextView>(R.id.alert_medium_shock_tv).setTextColor(color)
            findViewById<TextView>(R.id.tvAlertBatteryDisconnected).setTextColor(color)
            findViewById<TextView>(R.id.alert_power_low_tv).setTextColor(color)
            findViewById<TextView>(R.id.tvAlertRotateWarning).setTextColor(color)
            findViewById<TextView>(R.id.tvAlertBatteryOverDischarge).setTextColor(color)

            // 更新开关状态
            setSwitchStates(isAlertMode)
        }
    }

    /**
     * 根据安全模式和本地缓存的自定义配置更新开关状态
     */
    private fun setSwitchStates(isAlertMode: Boolean) {
        // Both callers run this inside runOnUiThread, so view updates here happen on the UI
        // thread.
        findViewById<CompoundButton>(R.id.alert_controller_bike_type_sw).isChecked = isAlertMode
        val custom = security?.custom

        if (isAlertMode) {
            // 防盗模式：根据当前自定义配置更新开关
            custom?.let {
                // When custom is null, the three switches keep whatever they showed before.
                findViewById<CompoundButton>(R.id.alert_medium_shock_sw).isChecked = it.vibr_moderate
                findViewById<CompoundButton>(R.id.alert_power_low_sw).isChecked = it.power_low
                findViewById<CompoundButton>(R.id.switchAlertBatteryDisconnected).isChecked = it.batt_out
            }
        } else {
            // 禁用防盗：所有开关关闭
            findViewById<CompoundButton>(R.id.alert_medium_shock_sw).isChecked = false
            findViewById<CompoundButton>(R.id.alert_power_low_sw).isChecked = false
            findViewById<CompoundButton>(R.id.switchAlertBatteryDisconnected).isChecked = false
        }
    }

    /**
     * Errors go to the same toast as plain messages.
     */
    override fun showError(msg: String) {
        showMessage(msg)
    }

    override fun showMessage(mmsg: String?) {
        mmsg.showBsToast()
    }


    override fun showWaitDialog(content: String?, isC: Boolean, f: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun showToast(msg: String) {

    }


}
