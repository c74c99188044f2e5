/*
 * Verifies SMS and email codes through one BsHttpModel used as an HttpModule, with phone codes
 * sent by getHttpRequest and email codes by postHttpRequest. Each response's state and state_info
 * go, together with the proxy, to SessionManager.checkResponse. Its verdict becomes onToggleOn for
 * the phone path or onToggleOff for the email path on the NotifyToggleView. A transport error
 * produces false on the same callback, and no message is shown.
 */
package com.zalsator.blueshark.mvp.presenter.account2

import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.HttpModule
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.navigation.NotifyToggleView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

open class VerifyCodePresenter : ProxyHolder<NotifyToggleView>() {

    private val verifyModel: HttpModule = BsHttpModel()

    fun verifyPhoneCode(map: HashMap<String, Any>) {
        verifyModel.getHttpRequest(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, state: Int?) {
                onVerifyPhoneResult(data as BsHttpBean?, state)
            }

            private fun onVerifyPhoneResult(bean: BsHttpBean?, state: Int?) {
                // The !! operators require a non-null bean with non-null state and state_info, so
                // a missing field throws instead of reporting false.
                if (SessionManager.checkResponse(bean!!.state!!, bean.state_info!!, proxy)) {
                    proxy.onToggleOn(true)
                } else {
                    proxy.onToggleOn(false)
                }
            }

            override fun resultError(msg: String) {
                proxy.onToggleOn(false)
            }
        })
    }

    fun verifyEmailCode(map: HashMap<String, Any>) {
        verifyModel.postHttpRequest(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, state: Int?) {
                onVerifyEmailResult(data as BsHttpBean?, state)
            }

            private fun onVerifyEmailResult(bean: BsHttpBean?, state: Int?) {
                // This is the same check as on the phone path; only the view callback differs, so
                // the view can tell which code was verified.
                if (SessionManager.checkResponse(bean!!.state!!, bean.state_info!!, proxy)) {
                    proxy.onToggleOff(true)
                } else {
                    proxy.onToggleOff(false)
                }
            }

            override fun resultError(msg: String) {
                proxy.onToggleOff(false)
            }
        })
    }
}
