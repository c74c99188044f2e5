/*
 * Callback contract for car lookup results: the find outcome, location updates and car info
 * updates, each allowing a null payload.
 */
package com.zalsator.blueshark.mvp.findcar

import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean
import com.veltanix.demo.basis.base.view.BaseView

interface CarView : BaseView {
    /**
     * Only status is required; errno may be null, and msg and flag default to null when omitted.
     */
    fun resultFindCar(status: Int, errno: Int?, msg: String? = null, flag: Boolean? = null)
    fun onCarLocation(bean: CarLoctionBean?)
    fun onCarInfoUpdate(name:String,status: Int?, carInfo: CarInfoBean?)
}
