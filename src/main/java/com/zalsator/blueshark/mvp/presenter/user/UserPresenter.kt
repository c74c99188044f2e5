/*
 * Runs phone-binding and profile-update flows for a UserResultView. A verification code is sent,
 * then checked, and only a successful check lets the bind or update request go out. Once the
 * server replies, isOk reads the returned state. On success, and only if authentication.userId is
 * set, getUserData refreshes the user record before the view hears the outcome. The expected call
 * order is sendVerifyCode, then checkVcAndBind or checkVcAndChangeUser, which chain into loadUser
 * or updateUser. Only sendVerifyCode opens the wait dialog.
 */
package com.zalsator.blueshark.mvp.presenter.user

import com.zalsator.blueshark.bsconfig.tool.config.HttpListener
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.configCheckVc
import com.zalsator.blueshark.bsconfig.tool.config.getUserData
import com.zalsator.blueshark.bsconfig.tool.config.isOk
import com.zalsator.blueshark.bsconfig.tool.config.vcIsOk
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsTicketBean
import com.zalsator.blueshark.mvp.module.i.VerifyApi
import com.zalsator.blueshark.mvp.user.view.UserResultView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class UserPresenter : ProxyHolder<UserResultView>() {
    private var model: BsHttpModel? = BsHttpModel()
    private var tag: String = ""
    private var bindModel: VerifyApi? = BsHttpModel()
    /**
     * A null map sends nothing and reports nothing to the view.
     */
    fun loadUser(map: HashMap<String, Any>?) {
        if (map != null) {
            model?.updatePhoneAndThree(
                map ,
                object : ResultCallback<Any> {
                    override fun resultData(result: Any?, code: Int?) {
                        onResult(result as BsTicketBean?, code)
                    }
                    override fun resultError(exception: String) {
                        // Request failures on this path go to onSetPwdResult with false rather
                        // than to showError.
                        proxy.onSetPwdResult(false,exception)
                    }
                    private fun onResult(bean: BsTicketBean?, code: Int?) {
                        // isOk turns the server state into a success flag and a message. isOkBean
                        // is dereferenced without a null check in the else branch.
                        val isOkBean = isOk(bean?.state)
                        if (isOkBean?.isSuccess == true) {
                            //获取用户信息
                            authentication.userId?.let {
                                // userId is converted with toInt before the refresh. If userId is
                                // null, a successful bind produces no callback to the view at all.
                                getUserData(it.toInt(), object : HttpListener{
                                    override fun onResultListener(
                                        isSuccess: Boolean,
                                        response: String?,
                                        errorMsg: String?,
                                        status: Int?
                                    ) {
                                        // The view receives the outcome of the user-data refresh,
                                        // so a bind that succeeded but whose refresh failed is
                                        // reported as a failure.
                                        proxy.onSetPwdResult(isSuccess,errorMsg)
                                    }
                                },false)
                            }
                        } else {
                            proxy.showError(isOkBean.msgStr)
                        }
                    }
                }
            )
        }
    }

    /**
     * Mirrors loadUser, but it calls updatePhone, reads a BsHttpBean, reports success through
     * onEditInfoResult and sends errors to showError.
     */
    fun updateUser(map: HashMap<String, Any>?){
        if (map != null) {
            model?.updatePhone(
                map,
                object : ResultCallback<Any> {
                    override fun resultData(result: Any?, code: Int?) {
                        onResult(result as BsHttpBean?, code)
                    }

                    override fun resultError(exception: String) {
                        proxy.showError(exception)
                    }

                    private fun onResult(bean: BsHttpBean?, code: Int?) {
                        val isOkBean = isOk(bean?.state)
                        if (isOkBean?.isSuccess == true) {
                            //获取用户信息
                            authentication.userId?.let {
                                getUserData(it.toInt(), object : HttpListener{
                                    override fun onResultListener(
                                        isSuccess: Boolean,
                                        response: String?,
                                        errorMsg: String?,
                                        status: Int?
                                    ) {
                                        // As in loadUser, the reported result is that of the
                                        // user-data refresh, not of the phone update itself.
                                        proxy.onEditInfoResult(isSuccess,errorMsg)
                                    }
                                },false)
                            }
                        } else {
                            proxy.showError(isOkBean.msgStr)
                        }
                    }
                }
            )
        }
    }

    /**
     * 发送验证码
     */
    fun sendVerifyCode(map: HashMap<String, Any>) {
        // This dialog is closed on both the success and the error path below.
        proxy.showWaitDialog("",true,"")

        model?.sendSmsv(map,  object : ResultCallback<Any> {
            override fun resultData(result: Any?, code: Int?) {
               onResult(result as BsGetSmsBean?, code)
            }

            private fun onResult(bean: BsGetSmsBean?, code: Int?) {
                proxy.hideWaitDialog()
                // vcIsOk evaluates the SMS reply state. Its flag and message are passed to
                // onDeleteCarResult, which the view uses as the result of sending the code.
                val configResult = vcIsOk(bean?.state)
                proxy.onDeleteCarResult(configResult.isSuccess, configResult.msgStr)
            }

            override fun resultError(exception: String) {
                proxy.hideWaitDialog()
                proxy.showError(exception)
            }
        })
    }

    /*
    * 校验验证码，成功后提交 bindMap
    * */
    fun checkVcAndBind(checkVcMap: HashMap<String, Any>, bindMap: HashMap<String, Any>) {
        //第一步校验验证码是否正确
        configCheckVc(checkVcMap, object : HttpListener {
            override fun onResultListener(
                isSuccess: Boolean,
                response: String?,
                errorMsg: String?,
                status: Int?
            ) {
                // The bind request goes out only after the code check succeeds. A failure with a
                // null errorMsg shows nothing.
                if (isSuccess) {
                    loadUser(bindMap)
                } else {
                    errorMsg?.let { proxy.showError(it) }
                }
            }

        })
    }

    //用于校验验证码 更新用户模型手机数据
    fun checkVcAndChangeUser(checkVcMap: HashMap<String, Any>, changeUserMap: HashMap<String, Any>) {
        //第一步校验验证码是否正确
        configCheckVc(checkVcMap, object : HttpListener {
            override fun onResultListener(
                isSuccess: Boolean,
                response: String?,
                errorMsg: String?,
                status: Int?
            ) {
                if (isSuccess) {
                    updateUser(changeUserMap)
                } else {
                    // Unlike checkVcAndBind, a failed check is reported through onDeleteCarResult
                    // with false instead of showError.
                    errorMsg?.let { proxy.onDeleteCarResult(isSuccess, it) }
                }
            }

        })
    }
}
