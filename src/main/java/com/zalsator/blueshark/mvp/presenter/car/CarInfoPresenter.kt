/*
 * Presenter that fetches car information through a BsHttpModel and passes the result or error to a
 * CarInfoView. It does not show a wait dialog itself, but it hides the dialog on both outcomes.
 */
package com.zalsator.blueshark.mvp.presenter.car

import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.h.UserApi
import com.zalsator.blueshark.mvp.view.car.CarInfoView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import java.util.HashMap

class CarInfoPresenter :ProxyHolder<CarInfoView>(){

    private val model :UserApi? = BsHttpModel()

    /**
     * 车辆信息
     */
    fun requestCarInfo(map:HashMap<String,Any>?){
        // map!! throws a NullPointerException before any request is made if the caller passes
        // null.
        model?.queryCarInfo(map!!,object : ResultCallback<BsGetCarInfoBean> {
            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }

            override fun resultData(data: BsGetCarInfoBean?, mark: Int?) {
                handleResult(data,mark)
            }

            private fun handleResult(data: BsGetCarInfoBean?, mark: Int?) {
                proxy.hideWaitDialog()
                proxy.resultCarInfo(data)
            }

        })
    }
}
