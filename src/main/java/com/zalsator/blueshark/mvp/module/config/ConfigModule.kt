/*
 * Declares two configuration requests, each taking a header map and reporting a typed bean through
 * ResultCallback.
 */
package com.zalsator.blueshark.mvp.module.config

import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

interface ConfigModule {
    /**
     * 检查更新
     */
    fun getAppVersionInfo(head: HashMap<String, Any>,
                          resultInterface: ResultCallback<BsAppVersionInfoBean>)
    /**
     * Delivers a BsAppConfigBean, whose data carries the agreement strings, the pn_regexp string
     * and the service phone entries.
     */
    fun getAppConfig(head: HashMap<String, Any>,
                     resultInterface: ResultCallback<BsAppConfigBean>)
}
