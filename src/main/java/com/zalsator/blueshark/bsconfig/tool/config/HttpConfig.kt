/*
 * Wraps each account request (SMS code check, salt lookup, user and car info, third-party
 * check/bind/unbind, phone availability, registration) and reduces the response state to a success
 * flag and message for an HttpListener. The three model objects below are created once when the
 * file loads and are shared by all these functions. getUserData can chain into getUserBikdInfo, so
 * when that chain runs the listener is called only after the car request returns. A `resultError`
 * always reaches the listener as `isSuccess` false with the message in `error`.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import android.util.Log
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsCheckUserRegisterBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsUserRegisterKeyBean
import com.zalsator.blueshark.mvp.module.i.LoginApi
import com.zalsator.blueshark.mvp.module.i.VerifyApi
import com.veltanix.demo.basis.base.ResultCallback

/**
 * Nullable, so configCheckVc skips the request and never calls its listener if this is ever null.
 */
private var loginVcModle: VerifyApi? = BsHttpModel()
private var loginModle: LoginApi = BsHttpModel()
private var httpModle: BsHttpModel = BsHttpModel()
/**
 * 描述：
 * 校验短信验证码
 */
fun configCheckVc(map: HashMap<String, Any>, listener: HttpListener) {
    loginVcModle?.checkSmsvc(map, object : ResultCallback<BsCheckSmsvcBean> {
        override fun resultData(bean: BsCheckSmsvcBean?, pos: Int?) {
            val status = isOk(bean?.state)
            listener.onResultListener(status.isSuccess, error = status.msgStr)
        }

        override fun resultError(msg: String) {
            listener.onResultListener(false, error = msg)
        }
    })
}

/**
 * 描述：
 *
 * 根据用户名输入获取密码是否被盐化过
 * */

fun configGetPwdKey(mUser: String, keyMap: HashMap<String, Any>, listener: HttpListener) {
    loginModle.queryUserKey(keyMap, object : ResultCallback<BsGetUserKeyBean> {
        override fun resultData(bean: BsGetUserKeyBean?, pos: Int?) {
            val status = isOk(bean?.state)
            // The salt travels in the listener's positional `msg` slot, and the status text goes
            // in `error`; callers must read the salt from `msg`.
            listener.onResultListener(status.isSuccess, bean?.data?.salt, status.msgStr)
        }

        override fun resultError(msg: String) {
            listener.onResultListener(false, error = msg)
        }
    })
}

/**
 * 描述：
 *
 * 通过userId获取用户信息
 * */
fun getUserData(userid: Int, listener: HttpListener? = null, isRequestBikes: Boolean = true) {
    // Success stores the whole bean, then either fetches bikes or finishes here; any failure
    // reports false with the status text.
    httpModle.queryUserInfo(BsConfigFacade.createHelper().buildUserIdParams(userid), object : ResultCallback<BsGetUserInfoBean> {
        override fun resultData(bean: BsGetUserInfoBean?, pos: Int?) {
            val status = isOk(bean?.state)
            if (status.isSuccess) {
                //用户信息请求成功
                bean?.let { getAuthentication().setUserInfo(it) }
                // The login observer for this id is removed and the phone is cached only when a
                // user object actually came back.
                bean?.data?.user?.let {
                    ViewModelHolder.mUserViewModel.removeUserLoginObserver(userid)
                    BsConstants.userPhone = it.phone_num
                }
                // With `isRequestBikes` true, the listener is handed to getUserBikdInfo, which
                // sets the user id and reports once the car request ends, so the listener is
                // called exactly once either way.
                if (isRequestBikes) {
                    getUserBikdInfo(userid, listener)
                    return
                } else {
                    ViewModelHolder.mUserViewModel.setUserId(userid.toString())
                    listener?.onResultListener(true, error = status.msgStr)
                }
            } else {
                listener?.onResultListener(false, error = status.msgStr)
            }
        }

        override fun resultError(msg: String) {
            listener?.onResultListener(false, error = msg)
        }
    })
}


/**
 * 描述：
 *
 * 获取用户所有车的信息
 * */
fun getUserBikdInfo(userid: Int, listener: HttpListener? = null) {
    httpModle.queryCarInfo(BsConfigFacade.createHelper().buildUserIdParams(userid), object : ResultCallback<BsGetCarInfoBean> {
        override fun resultData(bean: BsGetCarInfoBean?, pos: Int?) {
            val status = isOk(bean?.state)
            if (status.isSuccess) {
                // A throw from sorting, storing or setting the id is only logged; the listener
                // below still gets the server's success flag.
                try {

                    bean?.data?.let {
                        // Bikes are sorted newest binding first. Times that cannot be parsed count
                        // as 0 and so fall to the end.
                        if (it.bikes!=null&&it.bikes.size>1){
                            // The sort is in place, so the list stored by setCarInfo is already
                            // ordered.
                            it.bikes.sortByDescending { bike -> return@sortByDescending ConverToDate(bike.binded_time) }
                        }
                        getAuthentication().setCarInfo(it)
                        ViewModelHolder.mUserViewModel.setUserId(userid.toString())
                    }

                } catch (e: Exception) {
                    Log.d("getUserBikdInfo",e.toString())
                }
            }
            // Runs whether or not `data` was null or the block threw, so callers may see success
            // without car info having been stored.
            listener?.onResultListener(status.isSuccess, error = status.msgStr)
        }

        override fun resultError(msg: String) {
            listener?.onResultListener(false, error = msg)
        }
    })
}

/**
 * 描述：
 *
 * 第三方登录前判断是否可以注册叄方
 * */
fun getUserThreeIsCanRegister(map: HashMap<String, Any>, listener: HttpListener? = null) {
    httpModle.checkUserRegister(map, object : ResultCallback<BsCheckUserRegisterBean> {
        override fun resultData(bean: BsCheckUserRegisterBean?, pos: Int?) {
            val code = checkResultUserThree(bean?.state!!)
            // Unlike the plain checks, the message goes in `msg` (positional) and the numeric
            // status is passed, so callers can branch on the status value.
            listener?.onResultListener(code.isSuccess, code.msgStr, status = code.status)
        }

        override fun resultError(msg: String) {
            listener?.onResultListener(false, error = msg)
        }
    })
}

/**
 * 描述：
 * 绑定叄方
 *
 * */
fun bindThreeHttpConfig(map: HashMap<String, Any>, listener: HttpListener? = null) {
    httpModle.bindThreeUser(map, object : ResultCallback<BsHttpBean> {
        override fun resultData(bean: BsHttpBean?, pos: Int?) {
            val status = isOk(bean!!.state)
            // The result text is reported as `msg`, not `error`, even on failure.
            listener?.onResultListener(status.isSuccess, msg = status.msgStr)
        }

        override fun resultError(msg: String) {
            listener?.onResultListener(false, error = msg)
        }
    })
}

/**
 * 描述：
 * 解绑叄方
 *
 * */
fun unbindThreeHttpConfig(map: HashMap<String, Any>, listener: HttpListener? = null) {
    httpModle.unbindThreeUser(map, object : ResultCallback<BsHttpBean> {
        override fun resultData(bean: BsHttpBean?, pos: Int?) {
            val status = isOk(bean!!.state)
            // Same reporting as binding: the text goes in `msg`, with no status value.
            listener?.onResultListener(status.isSuccess, msg = status.msgStr)
        }

        override fun resultError(msg: String) {
            listener?.onResultListener(false, error = msg)
        }
    })
}


/**
 * 描述：
 *
 * 检测账号是否可用
 * */

fun checkUserPhonehttpConfig(map: HashMap<String, Any>, listener: HttpListener? = null) {
    httpModle.checkUserPhone(map, object : ResultCallback<BsHttpBean> {
        override fun resultData(bean: BsHttpBean?, pos: Int?) {
            val code = checkReusltUserPhoneStatus(bean?.state!!)
            // As with the third-party check, the text goes in `msg` and the status value is
            // forwarded for the caller to branch on.
            listener?.onResultListener(code.isSuccess, code.msgStr, status = code.status)
        }

        override fun resultError(msg: String) {
            listener?.onResultListener(false, error = msg)
        }
    })
}

/**
 * 描述：
 *
 * 注册账号
 * */
fun registerUserHttpConfig(map: HashMap<String, Any>, listener: HttpListener? = null) {
    httpModle.queryRegisterKey(map, object : ResultCallback<BsUserRegisterKeyBean> {
        override fun resultData(bean: BsUserRegisterKeyBean?, pos: Int?) {
            val status = isOk(bean?.state)
            // Both the text and the status value are forwarded, in `msg` and `status`.
            listener?.onResultListener(status.isSuccess, msg = status.msgStr, status = status.status)
        }

        override fun resultError(msg: String) {
            listener?.onResultListener(false, error = msg)
        }
    })
}

/** A binding time ("yyyy-MM-dd", a time of day after it is ignored) in milliseconds, 0 when absent or unreadable. */
fun ConverToDate(time: String?): Long = try {
    // Uses the device default locale. A null input becomes empty text, which throws ParseException
    // and so yields 0.
    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(time ?: "")?.time ?: 0
} catch (e: ParseException) {
    0
}
