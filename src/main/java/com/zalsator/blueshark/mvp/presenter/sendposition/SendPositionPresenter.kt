/*
 * Each call passes its argument straight to UsualAddressApiImpl with a fresh callback. The reply
 * bean goes to the matching HttpView method without any check of its state, so the view must judge
 * success itself. A transport failure goes to showError instead. The presenter keeps no state
 * between calls, so they may come in any order. While no view is attached (proxy null), replies
 * are dropped.
 */
package com.zalsator.blueshark.mvp.presenter.sendposition

import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.zalsator.blueshark.mvp.findcar.HttpView
import com.zalsator.blueshark.mvp.module.bean.BsBleNavigationBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsUsualBean
import com.zalsator.blueshark.mvp.module.j.UsualAddressApi
import com.zalsator.blueshark.mvp.module.j.UsualAddressApiImpl

/** The send-position screen's server calls: usual addresses, and a destination sent to the vehicle. */
class SendPositionPresenter : ProxyHolder<HttpView>() {
    private val model: UsualAddressApi = UsualAddressApiImpl()

    /**
     * The map carries whatever parameters the endpoint expects; nothing is added to it here.
     */
    fun getUsualAddress(map: HashMap<String, Any>) {
        model.queryUsualAddresses(map, object : ResultCallback<BsUsualBean> {
            override fun resultData(bean: BsUsualBean?, pos: Int?) {
                // A null bean is handed on as is.
                proxy?.onUsualResult(bean)
            }

            override fun resultError(msg: String) {
                proxy?.showError(msg)
            }
        })
    }

    fun deleteUsualAddress(map: HashMap<String, Any>) {
        model.deleteUsualAddress(map, object : ResultCallback<BsHttpBean> {
            override fun resultData(bean: BsHttpBean?, pos: Int?) {
                proxy?.onDeleteUsualResult(bean)
            }

            override fun resultError(msg: String) {
                proxy?.showError(msg)
            }
        })
    }

    /**
     * Inside the callback the name bean means the server's reply, not this destination, and only
     * the reply reaches onSendNavigationResult.
     */
    fun sendNavigation(bean: BsBleNavigationBean) {
        model.sendPositionToNavigation(bean, object : ResultCallback<BsHttpBean> {
            override fun resultData(bean: BsHttpBean?, pos: Int?) {
                proxy?.onSendNavigationResult(bean)
            }

            override fun resultError(msg: String) {
                proxy?.showError(msg)
            }
        })
    }
}
