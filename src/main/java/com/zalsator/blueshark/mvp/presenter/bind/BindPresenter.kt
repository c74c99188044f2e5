/*
 * Declares the car-info update request; callers may omit the car bean.
 */
package com.zalsator.blueshark.mvp.presenter.bind

import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import java.util.HashMap

interface BindPresenter {


    fun requestUpdateCarInfo(map: HashMap<String, Any>?, bean: CarInfoBean? = null)

}
