/*
 * Declares a single request that takes a header map and reports a BikeUpdateInfoBean through a
 * ResultCallback.
 */
package com.zalsator.blueshark.mvp.module

import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

interface BikeUpdateModule {

    /**获取固件升级信息
     */
    fun getBikeUpdateInfo(head: HashMap<String, Any>,
                          resultInterface: ResultCallback<BikeUpdateInfoBean>)
}
