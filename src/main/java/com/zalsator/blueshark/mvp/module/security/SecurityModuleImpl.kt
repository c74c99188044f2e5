/*
 * Implements the security calls over BsHttpModel. Each method looks up its BsConstants endpoint
 * and passes the caller's map, that endpoint, the expected bean class and the callback straight to
 * the inherited sendRequest. No state is kept here, so calls do not depend on each other.
 */
package com.zalsator.blueshark.mvp.module.security

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsSecuritySettingsBean
import com.zalsator.blueshark.mvp.module.bean.BsTestNotifyBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

class SecurityModuleImpl:BsHttpModel(),SecurityModule {
    /**
     * The map is forwarded as given, so every key the server expects must already be in it.
     */
    override fun changeSecuritySettings(
        map: HashMap<String, Any>,
        moduleResultInterface: ResultCallback<BsSecuritySettingsBean>
    ) {
        val url = BsConstants.URL_CHANGE_SECURITY
        sendRequest(
            url = url,
            paramsMap = map,
            clazz =BsSecuritySettingsBean::class.java,
            callback =moduleResultInterface
        )
    }

    override fun sendTestNotify(
        map: HashMap<String, Any>,
        moduleResultInterface: ResultCallback<BsTestNotifyBean>
    ) {
        // Same forwarding as changeSecuritySettings; only the endpoint and the BsTestNotifyBean
        // response class differ.
        val url = BsConstants.URL_TEST_WARING_NOTIFY
        sendRequest(
            url = url,
            paramsMap = map,
            clazz =BsTestNotifyBean::class.java,
            callback =moduleResultInterface
        )
    }

}
