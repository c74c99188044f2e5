package com.zalsator.blueshark.mvp.view.car

import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean

/** CarInfoPresenter's view: the user's vehicles as the server sends them. */
interface CarInfoView : BaseView {
    fun resultCarInfo(bean: BsGetCarInfoBean?)
}
