/*
 * Loads security data for a SecurityView. Security settings and test notifications go through
 * SecurityModuleImpl, lost mode goes through a BsHttpModel, and car info is read locally via
 * presenterGetCarInfo. Each network callback casts the result to its bean type, hides the wait
 * dialog and forwards the bean; on error it hides the dialog and shows the error text.
 * loadSecuritySettings and loadTestNotify show the wait dialog before sending, while loadLostMode
 * shows none but still hides it when the request completes.
 */
package com.zalsator.blueshark.mvp.presenter.security

import com.zalsator.blueshark.bsconfig.tool.config.presenterGetCarInfo
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsLostModeBean
import com.zalsator.blueshark.mvp.module.bean.BsSecuritySettingsBean
import com.zalsator.blueshark.mvp.module.bean.BsTestNotifyBean
import com.zalsator.blueshark.mvp.module.security.SecurityModule
import com.zalsator.blueshark.mvp.module.security.SecurityModuleImpl
import com.zalsator.blueshark.mvp.security.SecurityView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class SecuritySettingsPresenter : ProxyHolder<SecurityView>() {
    private var model = ""
    private var securityModel: SecurityModule? = SecurityModuleImpl()
    private var lostModeModel: BsHttpModel? = BsHttpModel()

    fun loadSecuritySettings(map: HashMap<String, Any>) {
        // The dialog opened here with null, true, null is closed only by the hideWaitDialog call
        // in one of the two callbacks.
        proxy.showWaitDialog(null, true, null)
        securityModel?.changeSecuritySettings(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, state: Int?) {
                // A null data passes the cast as null and reaches onSecuritySettings unchanged, so
                // the view must handle a null bean.
                onSecuritySettingsResult(data as BsSecuritySettingsBean?, state)
            }

            private fun onSecuritySettingsResult(bean: BsSecuritySettingsBean?, mState: Int?) {
                proxy.hideWaitDialog()
                proxy.onSecuritySettings(bean)
            }

            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }
        })
    }

    fun loadTestNotify(map: HashMap<String, Any>) {
        // The same open-then-hide pattern as loadSecuritySettings, with BsTestNotifyBean as the
        // result type.
        proxy.showWaitDialog(null, true, null)
        securityModel?.sendTestNotify(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, state: Int?) {
                onTestNotifyResult(data as BsTestNotifyBean?, state)
            }

            private fun onTestNotifyResult(bean: BsTestNotifyBean?, mState: Int?) {
                proxy.hideWaitDialog()
                proxy.onTestNotify(bean)
            }

            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }
        })
    }

    fun loadLostMode(map: HashMap<String, Any>) {
        // Unlike the two calls above, no wait dialog is shown before this request, yet both
        // callbacks still call hideWaitDialog.
        lostModeModel?.getLostMode(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, state: Int?) {
                onLostModeResult(data as BsLostModeBean?, state)
            }

            private fun onLostModeResult(bean: BsLostModeBean?, mState: Int?) {
                proxy.hideWaitDialog()
                proxy.onLostMode(bean)
            }

            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }
        })
    }

    /**
     * The display text, mode and car info all come from presenterGetCarInfo(bikeId). This call sends
     * no request of its own.
     */
    fun loadCarInfo(bikeId: Int) {
        // The result is used as soon as presenterGetCarInfo returns, so the view is updated before
        // loadCarInfo itself returns.
        val data = presenterGetCarInfo(bikeId)
        proxy.onSecurityCarInfo(data.str, data.mode, data.carInfo)
    }
}
