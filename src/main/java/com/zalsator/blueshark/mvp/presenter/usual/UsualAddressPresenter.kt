/*
 * Both calls share one callback, so replies to an add and to a change both arrive at onHttpResult
 * and cannot be told apart there. The bean is forwarded without checking its state.
 */
package com.zalsator.blueshark.mvp.presenter.usual

import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.zalsator.blueshark.mvp.findcar.HttpView
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.j.UsualAddressApi
import com.zalsator.blueshark.mvp.module.j.UsualAddressApiImpl

/** The usual-address screen's server calls: add an address, or change one (its "id" in the map). */
class UsualAddressPresenter : ProxyHolder<HttpView>() {
    private val model: UsualAddressApi = UsualAddressApiImpl()

    /**
     * The callback holds no state of its own, so sharing it between overlapping requests mixes
     * nothing.
     */
    private val callback = object : ResultCallback<BsHttpBean> {
        override fun resultData(bean: BsHttpBean?, pos: Int?) {
            proxy?.onHttpResult(bean)
        }

        override fun resultError(msg: String) {
            proxy?.showError(msg)
        }
    }

    fun addUsualAddress(map: HashMap<String, Any>) {
        model.addUsualAddress(map, callback)
    }

    fun updateUsualAddress(map: HashMap<String, Any>) {
        model.modifyUsualAddress(map, callback)
    }
}
