/*
 * Declares one request for OTA update information, taking a parameter map and a callback typed to
 * OTAUpdateBean.
 */
package com.zalsator.blueshark.mvp.module.verification.ota

import com.zalsator.blueshark.mvp.module.bean.OTAUpdateBean
import com.veltanix.demo.basis.base.ResultCallback

/**
 * <功能描述>获取是否可以更新
 */
interface OtaUpdateApi {

    fun requestOtaUpdate(map: HashMap<String, Any>, resultInterface: ResultCallback<OTAUpdateBean>)
}
