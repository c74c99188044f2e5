/*
 * Single callback reporting as a plain boolean whether registration succeeded.
 */
package com.zalsator.blueshark.mvp.register

import com.veltanix.demo.basis.base.view.BaseView

interface RegisterStatusView:BaseView {

    fun onRegisterStatus(success: Boolean)

}
