/*
 * Drives account deletion in two network steps: requestSmsCode asks for an SMS code and
 * deleteAccount submits the deletion, both through one shared BsHttpModel. Each callback casts the
 * raw result to its bean, checks the bean's state with isOk and reports to the NotifySwitchView
 * proxy, sending onSwitchOn(true) once the code is sent and showError on failure. After a
 * successful deletion a toast is shown, then a one-second TrustTools countdown runs. When it ends,
 * the local user is removed, the app info is reset and onSwitchOff(true) is sent.
 */
package com.zalsator.blueshark.mvp.presenter.account2

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.initAppInfo
import com.zalsator.blueshark.bsconfig.tool.config.isOk
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.navigation.NotifySwitchView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.TrustTools

open class DeleteAccountPresenter : ProxyHolder<NotifySwitchView>() {

    private val httpModel: BsHttpModel = BsHttpModel()

    fun requestSmsCode(hashMap: HashMap<String, Any>) {
        httpModel.sendSmsv(hashMap, object : ResultCallback<Any> {
            override fun resultData(data: Any?, state: Int?) {
                // A null data passes the cast as null, but any non-null result that is not a
                // BsGetSmsBean throws ClassCastException here.
                onSmsResult(data as BsGetSmsBean?, state)
            }

            private fun onSmsResult(bean: BsGetSmsBean?, state: Int?) {
                val result = isOk(bean?.state)
                // When isOk returns null the response is dropped silently, and neither success nor
                // an error reaches the view.
                if (result != null) {
                    if (result.isSuccess) {
                        proxy.onSwitchOn(true)
                    } else {
                        proxy.showError(result.msgStr)
                    }
                }

            }

            // Only the message is forwarded; no switch callback is sent, so the view keeps its
            // current state.
            override fun resultError(msg: String) {
                proxy.showError(msg)
            }
        })

    }

    fun deleteAccount(hashMap: HashMap<String, Any>) {
        httpModel.deleteAccount(hashMap, object : ResultCallback<Any> {
            override fun resultData(data: Any?, state: Int?) {
                onDeleteResult(data as BsHttpBean?, state)
            }

            private fun onDeleteResult(bean: BsHttpBean?, state: Int?) {
                val result = isOk(bean?.state)
                // On success the view is not told right away; it hears onSwitchOff(true) only
                // after the countdown and local removal.
                if (result.isSuccess) {
                    getBsString(R.string.del_success_tx).showBsToast()
                    // Clear the local account once the one-second countdown has run out
                    TrustTools<Any>().setCountdown(1, object : TrustTools.CountdownCallback {
                        override fun onFinish() {
                            removeLocalUser()
                        }
                    })
                } else {
                    proxy.showError(result.msgStr)
                    // onSwitchOff(false) marks a failed deletion, as opposed to the
                    // onSwitchOff(true) sent once local cleanup succeeds.
                    proxy.onSwitchOff(false)
                }
            }

            override fun resultError(msg: String) {
                proxy.showError(msg)
            }
        })
    }

    private fun removeLocalUser() {
        // Only when delUser succeeds for the current BsConstants.userId are initAppInfo and the
        // view notified; a false result reports nothing.
        if (authentication.delUser(BsConstants.userId)) {
            initAppInfo(false)
            proxy.onSwitchOff(true)
        }
    }

}
