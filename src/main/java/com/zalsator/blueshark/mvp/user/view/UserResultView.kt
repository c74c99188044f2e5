/*
 * Declares result callbacks for editing info, deleting a car and setting a password, each
 * reporting success as a Boolean with an optional description.
 */
package com.zalsator.blueshark.mvp.user.view

import com.veltanix.demo.basis.base.view.BaseView

interface UserResultView : BaseView {
    fun onEditInfoResult(isSuccess: Boolean, desc: String?)
    fun onDeleteCarResult(isSuccess: Boolean, desc: String?)
    fun onSetPwdResult(isSuccess: Boolean, desc: String?)
}
