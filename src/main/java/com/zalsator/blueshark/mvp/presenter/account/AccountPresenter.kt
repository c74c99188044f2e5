/*
 * Routes account requests from a RegisterCheckView through the HTTP model and back to that view.
 * Each public method passes the caller's parameter map to a LoginApi or UserApi call with an
 * anonymous ResultCallback. On success the callback casts the untyped result to the bean for that
 * request and hands it to the matching proxy method. On error it hides the wait dialog and shows
 * the message.
 */
package com.zalsator.blueshark.mvp.presenter.account

import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsCheckUserRegisterBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsLoginBean
import com.zalsator.blueshark.mvp.module.bean.BsUserThressBean
import com.zalsator.blueshark.mvp.module.h.UserApi
import com.zalsator.blueshark.mvp.module.i.LoginApi
import com.zalsator.blueshark.mvp.register.RegisterCheckView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import java.util.HashMap

class AccountPresenter : ProxyHolder<RegisterCheckView>() {
    /**
     * Both models are separate BsHttpModel instances seen through the LoginApi and UserApi
     * interfaces. The methods below use the login one for login, registration and threshold
     * requests, and the user one for user and car info.
     */
    private var loginModel: LoginApi? = BsHttpModel()
    private var userModel: UserApi? = BsHttpModel()
    private var commonModel = BsHttpModel()

    /**
     * This method opens no wait dialog itself, yet it hides one on both success and error, so it
     * pairs with a dialog the caller has shown.
     */
    fun loadUserInfo(map: HashMap<String, Any>) {
        userModel!!.queryUserInfo(map, object : ResultCallback<Any> {
            // The nullable cast lets a null result through as a null bean, but any other type
            // throws ClassCastException; status is passed along and never read.
            override fun resultData(data: Any?, status: Int?) {
                handleUserInfo(data as BsGetUserInfoBean?, status)
            }

            fun handleUserInfo(bean: BsGetUserInfoBean?, status: Int?) {
                proxy.hideWaitDialog()
                proxy.onCheckUserInfo(bean)
            }

            override fun resultError(error: String) {
                proxy.hideWaitDialog()
                proxy.showError(error)
            }

        })
    }

    /**
     * Like loadUserInfo, this hides the wait dialog on both paths and forwards the bean, null
     * included, to onCheckCarInfo.
     */
    fun loadCarInfo(map: HashMap<String, Any>) {
        userModel!!.queryCarInfo(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, status: Int?) {
                handleCarInfo(data as BsGetCarInfoBean?, status)
            }

            fun handleCarInfo(bean: BsGetCarInfoBean?, status: Int?) {
                proxy.hideWaitDialog()
                proxy.onCheckCarInfo(bean)
            }

            override fun resultError(error: String) {
                proxy.hideWaitDialog()
                proxy.showError(error)
            }

        })
    }

    fun login(map: HashMap<String, Any>) {
        // Only login opens the wait dialog in this class; its success path does not close it,
        // while the error path does.
        proxy.showWaitDialog("", true, "")
        loginModel!!.login(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, status: Int?) {
                handleLogin(data as BsLoginBean?, status)
            }

            fun handleLogin(bean: BsLoginBean?, status: Int?) {
                proxy.onCheckLogin(bean)
            }

            override fun resultError(error: String) {
                proxy.hideWaitDialog()
                proxy.showError(error)
            }

        })
    }

    /**
     * As with login and loadUserThress, success forwards the bean without touching the wait
     * dialog, and only errors hide it.
     */
    fun checkUserRegister(map: HashMap<String, Any>) {
        loginModel!!.checkUserRegister(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, status: Int?) {
                handleCheckRegister(data as BsCheckUserRegisterBean?, status)
            }

            fun handleCheckRegister(bean: BsCheckUserRegisterBean?, status: Int?) {
                proxy.onCheckRegister(bean)
            }

            override fun resultError(error: String) {
                proxy.hideWaitDialog()
                proxy.showError(error)
            }

        })
    }

    fun loadUserThress(map: HashMap<String, Any>) {
        loginModel!!.queryUserThreshold(map, object : ResultCallback<Any> {
            override fun resultData(data: Any?, status: Int?) {
                handleUserThress(data as BsUserThressBean?, status)
            }

            fun handleUserThress(bean: BsUserThressBean?, status: Int?) {
                proxy.onCheckUserThress(bean)
            }

            // The error path matches every other request here: hide the dialog, then show the
            // message text unchanged.
            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }
        })
    }

}
