/*
 * Callback contract a view implements to receive an alert bean, which may be null.
 */
package com.zalsator.blueshark.mvp.alert

import com.zalsator.blueshark.mvp.module.bean.BsAlertBean
import com.veltanix.demo.basis.base.view.BaseView

interface AlertView:BaseView {

    fun onAlert(bean:BsAlertBean?)

}
