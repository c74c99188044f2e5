/*
 * Declares the security calls for changing security settings and sending a test notification, each
 * pairing a parameter map with a callback typed to its result bean.
 */
package com.zalsator.blueshark.mvp.module.security

import com.zalsator.blueshark.mvp.module.bean.BsSecuritySettingsBean
import com.zalsator.blueshark.mvp.module.bean.BsTestNotifyBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

interface SecurityModule {
    fun changeSecuritySettings(map: HashMap<String, Any>, moduleResultInterface: ResultCallback<BsSecuritySettingsBean>)
    fun sendTestNotify(map: HashMap<String, Any>, moduleResultInterface: ResultCallback<BsTestNotifyBean>)
}
