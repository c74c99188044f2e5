/*
 * Implements OtaUpdateApi with one pass-through: the map and callback go unaltered to the
 * inherited sendRequest, along with TrustAppConfig.URL_OTA_UPDATE and the OTAUpdateBean class.
 */
package com.zalsator.blueshark.mvp.module.verification.ota

import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.OTAUpdateBean
import com.veltanix.demo.basis.base.ResultCallback

class OtaUpdateModule : BsHttpModel(), OtaUpdateApi {
    override fun requestOtaUpdate(map: HashMap<String, Any>, resultInterface: ResultCallback<OTAUpdateBean>) {

        this.sendRequest(TrustAppConfig.URL_OTA_UPDATE, map, OTAUpdateBean::class.java, resultInterface)
    }
}
