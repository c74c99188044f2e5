/*
 * Loads the app's version info and remote config through ConfigModule and hands each result to a
 * VersionView.
 */
package com.zalsator.blueshark.mvp.presenter.version

import com.zalsator.blueshark.mvp.contract.main.VersionView
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.zalsator.blueshark.mvp.module.config.ConfigModule
import com.zalsator.blueshark.mvp.module.config.ConfigModuleImpl
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class VersionPresenter : ProxyHolder<VersionView>(){
   private var configModel:ConfigModule?= ConfigModuleImpl()
    fun checkVersion(map: HashMap<String,Any>) {
        configModel?.getAppVersionInfo(map,object :ResultCallback<BsAppVersionInfoBean>{
            override fun resultData(bean: BsAppVersionInfoBean?, extra: Int?) {
                handleVersionResult(bean, extra)
            }
            // The bean is passed on even when it is null, so the view can receive a missing
            // result.
            fun handleVersionResult(bean: BsAppVersionInfoBean?, extra: Int?) {
                proxy?.hideWaitDialog()
                proxy?.onAppVersionLoaded(bean)
            }
            override fun resultError(msg: String) {
                proxy?.hideWaitDialog()
                proxy?.showError(msg)
            }
        })
    }

    /**
     * Sends an empty parameter map and drops errors silently; unlike checkVersion, it touches no
     * wait dialog.
     */
    fun loadConfig() {
        configModel?.getAppConfig(HashMap(),object :ResultCallback<BsAppConfigBean>{
            override fun resultError(msg: String) {

            }
            override fun resultData(bean: BsAppConfigBean?, extra: Int?) {
                handleConfigResult(bean,extra)
            }
            fun handleConfigResult(bean: BsAppConfigBean?, sub: Int?) {
                // As with version info, a null bean is forwarded unchanged.
                proxy.onAppConfigLoaded(bean)
            }

        })
    }
}
