/*
 * Handles third-party account checks, binding and unbinding by passing the caller's map to the
 * config helpers getUserThreeIsCanRegister, bindThreeHttpConfig and unbindThreeHttpConfig. Each
 * helper answers through one HttpListener callback, whose result flag picks either a success
 * branch or showError on the NotifyView proxy. The register check maps the returned state code
 * onto onNotifyStart, onNotifyCancel or onNotifyEnd. Bind and unbind first request fresh user data
 * for BsConstants.userId, then notify the view through onNotifyResult and onNotifyError
 * respectively.
 */
package com.zalsator.blueshark.mvp.presenter.account2

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.HttpListener
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_ERROR
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_NOTHONG
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_SUCCESS
import com.zalsator.blueshark.bsconfig.tool.config.bindThreeHttpConfig
import com.zalsator.blueshark.bsconfig.tool.config.getUserData
import com.zalsator.blueshark.bsconfig.tool.config.getUserThreeIsCanRegister
import com.zalsator.blueshark.bsconfig.tool.config.showTestLog
import com.zalsator.blueshark.bsconfig.tool.config.unbindThreeHttpConfig
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.i.LoginApi
import com.zalsator.blueshark.mvp.navigation.NotifyView
import com.veltanix.demo.basis.base.presenter.ProxyHolder

open class ThirdPartyBindPresenter : ProxyHolder<NotifyView>() {
    private val tag = ThirdPartyBindPresenter::class.java.simpleName

    private var accountModel: LoginApi? = BsHttpModel()

    fun isThirdPartyRegisterable(map: HashMap<String, Any>) {
        getUserThreeIsCanRegister(map, object : HttpListener {
            override fun onResultListener(result: Boolean, data: String?, error: String?, state: Int?) {
                if (result) {
                    showTestLog(tag, "isSuccess : " + result + " ")
                    // A successful call whose state matches none of the three codes sends nothing
                    // to the view. For example, REQUEST_ERROR with result true still leads to
                    // onNotifyCancel, not showError.
                    if (state == REQUEST_NOTHONG) {
                        proxy.onNotifyStart()
                    } else if (state == REQUEST_ERROR) {
                        proxy.onNotifyCancel()
                    } else if (state == REQUEST_SUCCESS) {
                        proxy.onNotifyEnd()
                    }
                } else {
                    // The helper must supply a message on failure, because error!! throws a
                    // NullPointerException when error is null.
                    proxy.showError(error!!)
                }
            }
        })
    }

    fun bindThirdParty(map: HashMap<String, Any>) {
        bindThreeHttpConfig(map, object : HttpListener {
            override fun onResultListener(result: Boolean, data: String?, error: String?, state: Int?) {
                if (result) {
                    // User data for the current user is requested before the view is notified of
                    // the new binding.
                    getUserData(BsConstants.userId)
                    proxy.onNotifyResult(result, data)
                } else {
                    proxy.showError(error!!)
                }

            }
        })
    }

    fun unbindThirdParty(map: HashMap<String, Any>) {
        unbindThreeHttpConfig(map, object : HttpListener {
            override fun onResultListener(result: Boolean, data: String?, error: String?, state: Int?) {
                if (result) {
                    getUserData(BsConstants.userId)
                    // A successful unbind is reported through onNotifyError with result true and
                    // the returned data. The view therefore tells unbind apart from bind by the
                    // callback, not by the flag.
                    proxy.onNotifyError(result, data)
                } else {
                    proxy.showError(error!!)
                }
            }
        })
    }
}
