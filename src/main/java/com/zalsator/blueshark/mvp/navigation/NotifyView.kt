/*
 * Callbacks for a notification run: start, error, result, end and cancel. Only error and result
 * carry a flag and a nullable message.
 */
package com.zalsator.blueshark.mvp.navigation

import com.veltanix.demo.basis.base.view.BaseView

interface NotifyView : BaseView {

    fun onNotifyStart()

    fun onNotifyError(speak: Boolean,msg:String?)

    fun onNotifyResult(show: Boolean,msg:String?)

    fun onNotifyEnd()

    fun onNotifyCancel()

}
