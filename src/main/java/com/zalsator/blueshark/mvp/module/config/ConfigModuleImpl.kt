/*
 * Implements ConfigModule by forwarding each call to the base class's sendRequest. Each call
 * passes a TrustAppConfig URL, the caller's map and the bean class the response should be
 * delivered as. The two methods differ only in URL and class.
 */
package com.zalsator.blueshark.mvp.module.config

import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

/**
 * Request sending is inherited from BsHttpModel, so changes to how requests go out belong there
 * rather than here.
 */
class ConfigModuleImpl : BsHttpModel(), ConfigModule {

    override fun getAppVersionInfo(map: HashMap<String, Any>,
                                   resultInterface: ResultCallback<BsAppVersionInfoBean>) {
        // callback is passed by name, so any sendRequest parameters between it and the bean
        // class keep their defaults.
        sendRequest(TrustAppConfig.URL_CHECK_APP_VERSION, map, BsAppVersionInfoBean::class.java, callback = resultInterface)
    }

    override fun getAppConfig(map: HashMap<String, Any>,
                              resultInterface: ResultCallback<BsAppConfigBean>) {
        // A new configuration request follows this same form: a URL constant, the map, the bean
        // class and the callback passed by name.
        sendRequest(TrustAppConfig.URL_APP_CONFIG, map, BsAppConfigBean::class.java, callback = resultInterface)
    }
}
