package com.zalsator.blueshark.mvp.contract.vehicle

import com.veltanix.demo.basis.base.view.BaseView
import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean

/** The car VerifyCodePresenter's view: code sent, code checked, vehicle deleted (or why not). */
interface VerifyView : BaseView {
    fun onSendSmsResult(result: BsGetSmsBean?)

    fun onCheckSmsResult(result: BsCheckSmsvcBean?)

    fun onDeleteResult(result: BsHttpBean?)

    fun onError(message: String)
}
