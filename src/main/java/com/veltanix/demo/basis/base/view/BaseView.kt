/*
 * Declares the screen operations an implementer must supply: message, toast and error display, a
 * wait dialog shown and hidden, and one shared activity-result handler.
 */
package com.veltanix.demo.basis.base.view

import android.content.Intent

interface BaseView {

    // 显示消息
    fun showMessage(message: String?)


    //显示提示
    fun showToast(message: String)


    // 显示错误
    fun showError(message: String)

    // 等待
    fun showWaitDialog(msg: String? = null, cancelable: Boolean = true, title: String? = null)

    // 隐藏等待
    fun hideWaitDialog()

    /**
     * 统一处理onActivityResult
     */
    fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?)
}
