/*
 * Sends a profile update through a ProfileUpdaterImpl and wraps it in a wait dialog on the
 * NotifyHttpView proxy. The dialog is shown before the request and hidden on both the data path
 * and the error path. The bean or the error message is then forwarded to the view.
 */
package com.zalsator.blueshark.mvp.presenter.account2

import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.user.ProfileUpdater
import com.zalsator.blueshark.mvp.module.user.ProfileUpdaterImpl
import com.zalsator.blueshark.mvp.navigation.NotifyHttpView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class HttpDataPresenter : ProxyHolder<NotifyHttpView>() {


    private var httpModel: ProfileUpdater? = ProfileUpdaterImpl()

    fun requestData(map: HashMap<String, Any>) {
        proxy?.showWaitDialog()
        httpModel?.updateProfile(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, state: Int?) {
                // The bean, which may be null, goes to onNotifyHttp without any check of its
                // state, so the view must read success or failure itself.
                onDataResult(data as BsHttpBean?, state)
            }

            private fun onDataResult(bean: BsHttpBean?, state: Int?) {
                proxy.hideWaitDialog()
                proxy.onNotifyHttp(bean)
            }


            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }
        })
    }

}
