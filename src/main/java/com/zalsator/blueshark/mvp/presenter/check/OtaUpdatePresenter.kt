/*
 * Sends an update query map to an OtaUpdateModule created at construction and reports the answer
 * to the attached view through proxy. Both the success and error paths close the wait dialog
 * first.
 */
package com.zalsator.blueshark.mvp.presenter.check

import com.zalsator.blueshark.mvp.contract.vehicle.check.OtaUpdateView
import com.zalsator.blueshark.mvp.module.bean.OTAUpdateBean
import com.zalsator.blueshark.mvp.module.verification.ota.OtaUpdateApi
import com.zalsator.blueshark.mvp.module.verification.ota.OtaUpdateModule
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class OtaUpdatePresenter : ProxyHolder<OtaUpdateView>(){

    private var otaModel : OtaUpdateApi? = null

    init {
        otaModel=OtaUpdateModule()
    }

    fun checkUpdate(map:HashMap<String,Any>){
        otaModel?.requestOtaUpdate(map,object : ResultCallback<OTAUpdateBean> {
            // The data may be null and is passed to the view unchecked, and the code value is
            // ignored.
            override fun resultData(data: OTAUpdateBean?, code: Int?){
                proxy.hideWaitDialog()
                proxy.showUpdateInfo(data)
            }

            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }

        })
    }


}
