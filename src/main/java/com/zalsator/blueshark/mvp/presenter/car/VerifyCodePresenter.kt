/*
 * Presenter for the SMS or email verification step and the car unbinding that follows it,
 * reporting to a VerifyView. Both code methods work out an account identifier and a type code from
 * appConfig.loginType. Phone and email logins read the stored user record, and other logins
 * classify appConfig.saveUser by its format. The identifier and type are then built into request
 * parameters by BsConfigFacade's helper and sent through a VerificationModule.
 */
package com.zalsator.blueshark.mvp.presenter.car

import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.userCode
import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.verification.VerificationApi
import com.zalsator.blueshark.mvp.module.verification.VerificationModule
import com.zalsator.blueshark.mvp.contract.vehicle.VerifyView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.ValidateUtils
import java.util.HashMap

class VerifyCodePresenter : ProxyHolder<VerifyView>() {

    /**
     * Assigned once at construction and never null within this class.
     */
    private val model: VerificationApi? = VerificationModule()


    /**
     * 请求短信验证API
     */
    fun requestSmsCode() {
        // The dialog can be cancelled by the user. It is hidden in both request callbacks.
        proxy.showWaitDialog(cancelable = true)
        var userName: String? = null
        var type = BsConstants.SMS_TYPE_NONE
        // If no user is stored under CURRENT_USER_ID, phone and email logins leave userName null.
        val mUser: DbUserLoginStatusBean? = authentication.getUser(BsConstants.CURRENT_USER_ID)

        val loginType = appConfig.loginType
        if (loginType == BsConstants.LOGIN_TYPE_PHONE || loginType == BsConstants.LOGIN_TYPE_PHONE_CODE) {
            type = BsConstants.SMS_TYPE_PHONE
            if (mUser != null) {
                userName = mUser.userPhone
            }


        } else if (loginType == BsConstants.LOGIN_TYPE_EMAIL || loginType == BsConstants.LOGIN_TYPE_EMAIL_CODE) {
            type = BsConstants.SMS_TYPE_EMAIL
            if (mUser != null) {
                userName = mUser.userEmail
            }
        } else if (loginType == BsConstants.LOGIN_TYPE_ACCOUNT) {
            // For account login the type follows the format of the saved name. A name that passes
            // isPhone gets SMS_TYPE_PHONE, one that passes isEmail gets SMS_TYPE_EMAIL, and
            // anything else gets SMS_TYPE_NONE.
            userName = appConfig.saveUser
            type = if (ValidateUtils.isPhone(userName)) BsConstants.SMS_TYPE_PHONE
            else if (ValidateUtils.isEmail(userName)) BsConstants.SMS_TYPE_EMAIL
            else BsConstants.SMS_TYPE_NONE
        } else {
            // Any other login type is handled exactly like account login.
            userName = appConfig.saveUser
            type = if (ValidateUtils.isPhone(userName)) BsConstants.SMS_TYPE_PHONE
            else if (ValidateUtils.isEmail(userName)) BsConstants.SMS_TYPE_EMAIL
            else BsConstants.SMS_TYPE_NONE
        }

        // The code is requested only when an identifier was found and the type is not -1.
        // Otherwise nothing is sent and no callback runs.
        if (userName != null) {
            if (type != -1) {
                // userCode is read from the shared config at call time and passed with every send
                // request.
                model?.sendSms(BsConfigFacade.createHelper().buildSendSmsParams(userName, type, true,userCode), object : ResultCallback<BsGetSmsBean> {
                    override fun resultError(msg: String) {
                        proxy.hideWaitDialog()
                        proxy.showError(msg)
                    }

                    override fun resultData(data: BsGetSmsBean?, mark: Int?) {
                        handleResult(data, mark)
                    }

                    fun handleResult(data: BsGetSmsBean?, type: Int?) {
                        proxy.hideWaitDialog()
                        proxy.onSendSmsResult(data)
                    }
                })
            }
        }
    }

    /**
     * 验证码API
     *
     * @param code
     */
    fun checkSmsCode(code: String) {
        // The same dialog pattern as requestSmsCode: it is shown here and hidden in either
        // callback.
        proxy?.showWaitDialog(cancelable = true)
        var type = BsConstants.SMS_TYPE_NONE
        var userName: String? = null
        val mUser: DbUserLoginStatusBean? = authentication.getUser(BsConstants.CURRENT_USER_ID)
        val loginType = appConfig.loginType

        if (loginType == BsConstants.LOGIN_TYPE_PHONE || loginType == BsConstants.LOGIN_TYPE_PHONE_CODE) {
            // Phone login uses SMS_TYPE_PHONE_CHECK for checking, while account login with a
            // phone-shaped name uses SMS_TYPE_PHONE.
            type = BsConstants.SMS_TYPE_PHONE_CHECK
            if (mUser != null) {
                userName = mUser.userPhone
            }
        } else if (loginType == BsConstants.LOGIN_TYPE_EMAIL || loginType == BsConstants.LOGIN_TYPE_EMAIL_CODE) {
            type = BsConstants.SMS_TYPE_EMAIL
            if (mUser != null) {
                userName = mUser.userEmail
            }
        } else if (loginType == BsConstants.LOGIN_TYPE_ACCOUNT) {
            userName = appConfig.saveUser
            type = if (ValidateUtils.isPhone(userName)) BsConstants.SMS_TYPE_PHONE
            else if (ValidateUtils.isEmail(userName)) BsConstants.SMS_TYPE_EMAIL
            else BsConstants.SMS_TYPE_NONE
        } else {
            userName = appConfig.saveUser
            type = if (ValidateUtils.isPhone(userName)) BsConstants.SMS_TYPE_PHONE
            else if (ValidateUtils.isEmail(userName)) BsConstants.SMS_TYPE_EMAIL
            else BsConstants.SMS_TYPE_NONE
        }

        // Unlike requestSmsCode, this request is sent even when userName is null or the type is
        // SMS_TYPE_NONE.
        model?.checkSmsCode(BsConfigFacade.createHelper().buildCheckSmsParams(userName, type, code,userCode), object : ResultCallback<BsCheckSmsvcBean> {
            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }

            override fun resultData(data: BsCheckSmsvcBean?, mark: Int?) {
                handleResult(data, mark)
            }

            fun handleResult(data: BsCheckSmsvcBean?, mark: Int?) {
                proxy.hideWaitDialog()
                proxy.onCheckSmsResult(data)
            }
        })
    }

    /**
     * 解绑车辆API
     */
    fun submitForm(map: HashMap<String, Any>) {
        // The map is passed through as given. Errors go to proxy.onError rather than showError,
        // and success goes to onDeleteResult.
        proxy?.showWaitDialog(cancelable = true)
        model?.unbindCar(map, object : ResultCallback<BsHttpBean> {
            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.onError(msg)
            }

            override fun resultData(data: BsHttpBean?, mark: Int?) {
                handleResult(data, mark)
            }

            fun handleResult(data: BsHttpBean?, mark: Int?) {
                proxy.hideWaitDialog()
                proxy.onDeleteResult(data)
            }
        })

    }
}
