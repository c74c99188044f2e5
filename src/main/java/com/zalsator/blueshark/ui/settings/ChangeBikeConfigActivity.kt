/*
 * Shows the bike's unit switches and posts a distance-unit change for the device whose id the
 * router passes in. Each switch row is wired through initSwLayout, and its listener redraws the
 * row with changeSwLayoutFalse or changeSwLayoutTrue. Only the first row also calls sendConfig,
 * which posts the unit to the bike view model. The presenter and every ControllCarView callback
 * here are empty, so nothing that comes back from the post updates this screen.
 */
package com.zalsator.blueshark.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.command.AROUTER_GETDEVICEID
import com.zalsator.blueshark.bsconfig.tool.config.KM
import com.zalsator.blueshark.bsconfig.tool.config.MI
import com.zalsator.blueshark.bsconfig.tool.config.SwListener
import com.zalsator.blueshark.bsconfig.tool.config.changeSwLayoutFalse
import com.zalsator.blueshark.bsconfig.tool.config.changeSwLayoutTrue
import com.zalsator.blueshark.bsconfig.tool.config.initSwLayout
import com.zalsator.blueshark.jetpack.getBikeViewModule
import com.zalsator.blueshark.mvp.contract.car.ControllCarView
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.presenter.car.ChangeBikeConfigPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.FileLogger

@Route(path = "/activity/ChangeBikeConfigActivity")
class ChangeBikeConfigActivity : TrustMVPActivtiy<ControllCarView, ProxyHolder<ControllCarView>>(), ControllCarView {
    private val tag: String = ChangeBikeConfigActivity::class.java.simpleName
    /**
     * Stays null until initViews reads it from the intent. While it is null, sendConfig sends
     * nothing.
     */
    private var deviceId: Int? = null

    override fun initData2(savedInstanceState: Bundle?) {
        initSwLayout(findViewById(R.id.cbc_unit_layout), object : SwListener {
            override fun reusltSwClick(isClick: Boolean) {
                if (isClick) {
                    changeSwLayoutFalse(findViewById(R.id.cbc_unit_layout))
                } else {
                    changeSwLayoutTrue(findViewById(R.id.cbc_unit_layout))
                }
                // Sends the opposite of isClick. When isClick is true, the row is redrawn as off
                // and KM is posted. When it is false, the row is redrawn as on and MI is posted.
                sendConfig(!isClick)
            }
        })
        // This second row only logs and redraws itself. It posts no setting.
        initSwLayout(findViewById(R.id.cbc_unit2_layout), object : SwListener {
            override fun reusltSwClick(isClick: Boolean) {
                FileLogger.logDebugTagged(tag, "isClick:" + isClick)
                if (isClick) {
                    changeSwLayoutFalse(findViewById(R.id.cbc_unit2_layout))

                } else {
                    changeSwLayoutTrue(findViewById(R.id.cbc_unit2_layout))
                }

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_bike_config
    }

    override fun initViews() {
        deviceId = AROUTER_GETDEVICEID(intent)
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * This activity never calls the presenter directly. All unit changes go through the bike view
     * model instead.
     */
    override fun createPresenter(): ChangeBikeConfigPresenter {
        return ChangeBikeConfigPresenter()
    }

    private fun sendConfig(isMiles: Boolean) {
        deviceId?.let {
            // The device id is passed as bid. isMiles true maps to MI and false maps to KM.
            getBikeViewModule().postBikeUnit(unit = if (isMiles) {
                MI
            } else {
                KM
            }, bid = it)

        }
    }

    /**
     * None of these command, battery or result callbacks do anything, so results that arrive
     * through them are ignored on this screen.
     */
    override fun onStatusText(success: Boolean, text: String?) {
    }

    override fun onCommandResult(code: Int, cmdId: Int?, cmd: String?, reset: Boolean?) {
    }

    override fun onCommandDone(code: Int, cmdId: Int?, cmd: String?, reset: Boolean?) {
    }

    override fun onCommandSent(code: Int, cmdId: Int?, cmd: String?, reset: Boolean?) {
    }

    override fun onCommandError(code: Int, cmdId: Int?, cmd: String?, reset: Boolean?) {
    }

    override fun onCommandTimeout(code: Int, cmdId: Int?, cmd: String?, reset: Boolean?) {
    }

    override fun onBatteryInfo(success: Boolean, batt1: BattInfoBean.BodyBean.BattBean?, batt2: BattInfoBean.BodyBean.BattBean?, emerBatt: BattInfoBean.BodyBean.EmerBattBean?) {
    }

    override fun onStringResult(success: Boolean, content: String?) {
    }

    override fun onIntegerResult(success: Boolean, value: Int?) {
    }

    override fun baseResultOnClick(v: View) {
    }

    /**
     * showMessage, showToast and showError are empty as well, so messages routed to this view are
     * not shown to the user.
     */
    override fun showMessage(message: String?) {
    }

    override fun showToast(msg: String) {
    }

    override fun showError(msg: String) {
    }

    override fun showWaitDialog(id: String?, willCanel: Boolean, msg: String?) {
    }

    override fun hideWaitDialog() {
    }
}
