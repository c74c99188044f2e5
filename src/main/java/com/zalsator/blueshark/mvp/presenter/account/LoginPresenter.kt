/*
 * Drives the account screens behind a RegisterResultView: registration checks, SMS code request
 * and check, login, password reset, phone binding and user registration. Each public method sends
 * one request through a BsHttpModel data source or a config helper, maps the returned state with
 * helpers such as isOk, vcIsOk or userRegister, and reports the outcome through proxy callbacks.
 * In most flows a network failure hides the wait dialog and shows the message. Login is a chain:
 * register check, salt from the authentication cache or queryUserKey, password encryption, login,
 * then user info and car info, ending in resultCheckVc. State shared across the chain is the
 * authentication object, which caches salts and user info, and the global BsConstants token, user
 * id and login account.
 */
package com.zalsator.blueshark.mvp.presenter.account

import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.CODE_ERROR_NO_USER
import com.zalsator.blueshark.bsconfig.tool.config.HttpListener
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_NOTHONG
import com.zalsator.blueshark.bsconfig.tool.config.REQUEST_SUCCESS
import com.zalsator.blueshark.bsconfig.tool.config.checkUserPhonehttpConfig
import com.zalsator.blueshark.bsconfig.tool.config.getAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.getAuthentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getUserData
import com.zalsator.blueshark.bsconfig.tool.config.isOk
import com.zalsator.blueshark.bsconfig.tool.config.loginCheckUserIsRegister
import com.zalsator.blueshark.bsconfig.tool.config.registerUserHttpConfig
import com.zalsator.blueshark.bsconfig.tool.config.tokenError
import com.zalsator.blueshark.bsconfig.tool.config.userRegister
import com.zalsator.blueshark.bsconfig.tool.config.vcIsOk
import com.zalsator.blueshark.bsconfig.tool.config.writeLogd
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsCheckUserRegisterBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsLoginBean
import com.zalsator.blueshark.mvp.module.bean.BsSetPwdBean
import com.zalsator.blueshark.mvp.module.bean.BsUserExtBean
import com.zalsator.blueshark.mvp.module.bean.BsUserRegisterKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsUserThressBean
import com.zalsator.blueshark.mvp.module.h.UserApi
import com.zalsator.blueshark.mvp.module.i.LoginApi
import com.zalsator.blueshark.mvp.module.i.VerifyApi
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

/**
 * 登陆的逻辑控制处理，以及网络结果的拉取
 * 结合netWork进行网络请类
 */
open class LoginPresenter: ProxyHolder<RegisterResultView>() {
    /**
     * Fetched once when the presenter is built and reused by every flow for salt lookup and for
     * storing user and car info; only loadUserData calls getAuthentication() again.
     */
    private var authentication = getAuthentication()
    private val tag = LoginPresenter::class.java.simpleName
    /**
     * Lets fetchSalt hand its salt to resetPassword whether it came from the cache or from the
     * network; it can pass null when a successful response carries no salt.
     */
    interface SaltCallback { fun onSalt(salt: String?) }

    /**
     * Each data source is its own BsHttpModel instance, seen through the interface whose calls it
     * serves: login and key queries here, user and car info below.
     */
    private var loginDataSource: LoginApi? = BsHttpModel()
    private var userInfoDataSource: UserApi? = BsHttpModel()
    /**
     * Kept as the concrete type because sendSmsv and resetPwd are called on it directly.
     */
    private var smsModel: BsHttpModel ?= BsHttpModel()

    private var smsCheckDataSource: VerifyApi? = BsHttpModel()
    /**
     * Used for queryRegisterKey and updatePhone.
     */
    private var userModel: BsHttpModel ?= BsHttpModel()

    /**
     * 只检查用户是否已注册，结果交给 resultVcCheck
     */
    open fun checkRegister(map: HashMap<String, Any>){
        // A non-success state still reaches the view as resultVcCheck(false, msg). The wait dialog
        // is hidden only on a transport error.
        loginDataSource!!.checkUserRegister(map, object : ResultCallback<BsCheckUserRegisterBean>{
            override fun resultData(bean: BsCheckUserRegisterBean?, code: Int?) {
                val vcBean = isOk(bean?.state)
                this@LoginPresenter.proxy.resultVcCheck(vcBean.isSuccess, vcBean.msgStr)
            }

            override fun resultError(msg: String) {
                this@LoginPresenter.proxy.hideWaitDialog()
                this@LoginPresenter.proxy.showError(msg)
            }
        })
    }

    /**
     * 查询用户门槛信息，结果交给 resultUnbindFlow
     */
    open fun checkUserThreshold(map: HashMap<String, Any>){
        loginDataSource!!.queryUserThreshold(map, object : ResultCallback<BsUserThressBean>{
            override fun resultData(bean: BsUserThressBean?, code: Int?) {
                // The outcome goes to resultUnbindFlow, so the view reads it as part of its unbind
                // flow.
                val result = isOk(bean?.state)
                this@LoginPresenter.proxy.resultUnbindFlow(result.isSuccess, result.msgStr)
            }

            override fun resultError(msg: String) {
                this@LoginPresenter.proxy.hideWaitDialog()
                this@LoginPresenter.proxy.showError(msg)
            }
        })
    }

    /**
     * 检查用户是否已注册，区分成功、未注册和错误
     */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    open fun handleRegisterCheck(map: HashMap<String, Any>?){
        // The `!!` on map throws before any request is sent if the caller passes null, even though
        // the parameter type allows null.
        loginDataSource?.checkUserRegister(map!!, object : ResultCallback<BsCheckUserRegisterBean>{
            override fun resultData(bean: BsCheckUserRegisterBean?, code: Int?) {
                // userRegister yields a three-way status. REQUEST_SUCCESS reports true,
                // REQUEST_NOTHONG reports false with its message, and any other status is shown as
                // an error.
                val result = userRegister(bean?.state)
                if(result.status == REQUEST_SUCCESS){
                    this@LoginPresenter.proxy.resultUserRegister(true)
                }else if(result.status == REQUEST_NOTHONG){
                    this@LoginPresenter.proxy.resultUserRegister(false, result.msgStr)
                }else{
                    this@LoginPresenter.proxy.hideWaitDialog()
                    this@LoginPresenter.proxy.showError(result.msgStr)
                }
            }

            override fun resultError(msg: String) {
                this@LoginPresenter.proxy.hideWaitDialog()
                this@LoginPresenter.proxy.showError(msg)
            }
        })
    }

    /**
     * 请求短信验证码
     */
    open fun requestSms(map: HashMap<String, Any>){
        // Shows the wait dialog itself, unlike the other flows, so both callbacks hide it.
        proxy.showWaitDialog("", true, "")
        smsModel!!.sendSmsv(map, object : ResultCallback<BsGetSmsBean>{
            override fun resultData(bean: BsGetSmsBean?, code: Int?) {
                proxy.hideWaitDialog()
                // Uses vcIsOk rather than isOk to interpret the SMS response state, and reports it
                // as resultRegisterUser.
                val vcIsOk = vcIsOk(bean?.state)
                proxy.resultRegisterUser(vcIsOk.isSuccess, vcIsOk.msgStr)
            }

            override fun resultError(msg: String) {
                this@LoginPresenter.proxy.hideWaitDialog()
                this@LoginPresenter.proxy.showError(msg)
            }
        })
    }

    /**
     * 校验短信验证码，成功后通知界面
     */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    open fun checkSmsCode(map: HashMap<String, Any>){
        this@LoginPresenter.checkSmsvc(map, object : ResultCallback<BsCheckSmsvcBean>{
            override fun resultData(bean: BsCheckSmsvcBean?, code: Int?) {
                val vcIsOk = isOk(bean?.state)
                // Both branches forward the same isSuccess value. The wait dialog stays up on a
                // data result and is hidden only on a transport error.
                if(vcIsOk.isSuccess){
                    this@LoginPresenter.proxy.resultVcCheck(true, vcIsOk.msgStr)
                }else{
                    this@LoginPresenter.proxy.resultVcCheck(false, vcIsOk.msgStr)
                }
            }

            override fun resultError(msg: String) {
                this@LoginPresenter.proxy.hideWaitDialog()
                this@LoginPresenter.proxy.showError(msg)
            }
        })
    }


    /**
     * 校验验证码，成功执行对象
     */
    private fun checkSmsvc(map: HashMap<String, Any>, callback: ResultCallback<BsCheckSmsvcBean>){
        // Does nothing and never calls back if smsCheckDataSource is null.
        smsCheckDataSource?.checkSmsvc(map, callback)
    }

    /**
     * 注册账号
     */
    fun registerKey(map: HashMap<String, Any>){
        this@LoginPresenter.userModel?.queryRegisterKey(map, object : ResultCallback<BsUserRegisterKeyBean>{
            override fun resultData(bean: BsUserRegisterKeyBean?, code: Int?) {
                // On failure the message is shown without hiding the wait dialog. On success the
                // view gets resultRegisterFlow(true, msg).
                val registerOk = isOk(bean?.state)
                if(registerOk.isSuccess){
                    this@LoginPresenter.proxy.resultRegisterFlow(true, registerOk.msgStr)
                }else{
                    this@LoginPresenter.proxy.showError(registerOk.msgStr)
                }
            }
            override fun resultError(msg: String) {
                this@LoginPresenter.proxy.hideWaitDialog()
                this@LoginPresenter.proxy.showError(msg)
            }
        })
    }

    /**
     * 直接登录
     */
    fun toLogin(map: HashMap<String, Any>) {
        // Passes a null salt, so a successful login here stores user info but never caches a salt.
        loginUser(map, null)
    }

    /**
     * 登录：
     * 1. 先检查用户是否注册
     * 2. 未注册 → 通知界面
     * 3. 已注册 → 读缓存盐值或查询盐值 → 加密密码 → loginUser
     */
    fun loginOrRegister(
        checkMap: HashMap<String, Any>,
        keyMap: HashMap<String, Any>,
        loginMap: HashMap<String, Any>,
        pwd: String
    ) {
        // checkMap drives the register check, keyMap the salt lookup and loginMap the login
        // itself. loginMap is changed in place: its "password" entry is replaced by the encrypted
        // value.
        loginDataSource!!.checkUserRegister(checkMap, object : ResultCallback<BsCheckUserRegisterBean> {
            override fun resultData(bean: BsCheckUserRegisterBean?, code: Int?) {
                val result = userRegister(bean?.state)
                // In this flow REQUEST_SUCCESS ends the attempt with resultCheckVc(false, msg),
                // while REQUEST_NOTHONG goes on to log in.
                if (result.status == REQUEST_SUCCESS) {
                    writeLogd(tag, "user no register")
                    proxy.hideWaitDialog()
                    proxy.resultCheckVc(false, result.msgStr)
                } else if (result.status == REQUEST_NOTHONG) {
                    // String.valueOf turns a missing key into the text "null". For example, a
                    // phone-only keyMap looks up the cache with ("13800000000", "null"), and
                    // loginUser writes the salt under the same pair.
                    val phone = java.lang.String.valueOf(keyMap["phone_num"])
                    val email = java.lang.String.valueOf(keyMap["email"])
                    val cacheSalt = authentication.getUserSalt(phone, email)
                    // A cached salt is used without a network round trip. loginUser gets null so
                    // the salt is not written again.
                    if (cacheSalt != null) {
                        val encrypt = BsConfigFacade.createHelper().encryptPassword(cacheSalt, pwd)
                        loginMap["password"] = encrypt
                        loginUser(loginMap, null)
                    } else {
                        loginDataSource!!.queryUserKey(keyMap, object : ResultCallback<BsGetUserKeyBean> {
                            override fun resultData(bean: BsGetUserKeyBean?, code: Int?) {
                                val result = isOk(bean?.state)
                                if (result.isSuccess) {
                                    val salt = bean?.data?.salt
                                    // If a successful response has no salt, neither login nor any
                                    // view callback follows.
                                    if (salt != null) {
                                        val encrypt = BsConfigFacade.createHelper().encryptPassword(salt, pwd)
                                        loginMap["password"] = encrypt
                                        // Passes the fetched salt so that loginUser caches it once
                                        // the login succeeds.
                                        loginUser(loginMap, salt)
                                    }
                                } else {
                                    proxy.hideWaitDialog()
                                    proxy.showError(result.msgStr)
                                }
                            }
                            override fun resultError(msg: String) {
                                proxy.showError(msg)
                                proxy.hideWaitDialog()
                            }
                        })
                    }
                } else {
                    proxy.hideWaitDialog()
                    proxy.showError(result.msgStr)
                }
            }
            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }
        })
    }

    /**
     * 重置密码：
     * 1. 获取盐值
     * 2. 加密密码
     * 3. resetPwd
     */
    fun resetPassword(keyMap: HashMap<String, Any>, resetMap: HashMap<String, Any>, pwd: String) {
        // The salt comes from fetchSalt, from the cache or queryUserKey. A null salt stops the
        // flow silently, and the result is reported through resultSendVc.
        fetchSalt(keyMap, object : SaltCallback {
            override fun onSalt(salt: String?) {
                if (salt != null) {
                    val encrypt = BsConfigFacade.createHelper().encryptPassword(salt, pwd)
                    resetMap["password"] = encrypt
                    // The reset request goes out only after encryption, because
                    // resetMap["password"] must already hold the encrypted value.
                    smsModel?.resetPwd(resetMap, object : ResultCallback<BsSetPwdBean> {
                        override fun resultData(bean: BsSetPwdBean?, code: Int?) {
                            val result = isOk(bean?.state)
                            proxy.resultSendVc(result.isSuccess, result.msgStr)
                        }
                        override fun resultError(msg: String) {
                            proxy.hideWaitDialog()
                            proxy.showError(msg)
                        }
                    })
                }
            }
        })
    }

    /**
     * 查询并返回盐值（优先读缓存）——重置密码专用
     */
    private fun fetchSalt(keyMap: HashMap<String, Any>, callback: SaltCallback) {
        // Builds the cache key the same way loginOrRegister does, so salts cached by a login are
        // found here.
        val phone = java.lang.String.valueOf(keyMap["phone_num"])
        val email = java.lang.String.valueOf(keyMap["email"])
        val cacheSalt = authentication.getUserSalt(phone, email)
        if (cacheSalt != null) {
            callback.onSalt(cacheSalt)
        } else {
            loginDataSource!!.queryUserKey(keyMap, object : ResultCallback<BsGetUserKeyBean> {
                override fun resultData(bean: BsGetUserKeyBean?, code: Int?) {
                    val result = isOk(bean?.state)
                    if (result.isSuccess) {
                        // The `!!` throws if a successful response has no data. A present data
                        // with a null salt is passed on as null.
                        callback.onSalt(bean?.data!!.salt)
                    } else {
                        // A failed state shows the message without hiding the wait dialog.
                        proxy.showError(result.msgStr)
                    }
                }
                override fun resultError(msg: String) {
                    proxy.hideWaitDialog()
                    proxy.showError(msg)
                }
            })
        }
    }

    /**
     * salt is non-null only when it was just fetched from the server; in that case it is cached
     * after a successful login.
     */
    private fun loginUser(map: HashMap<String, Any>, salt: String?){
        this@LoginPresenter.loginDataSource!!.login(map, object : ResultCallback<BsLoginBean>{
            override fun resultData(bean: BsLoginBean?, code: Int?) {
                // loginCheckUserIsRegister separates a "no user" code from other failures. That
                // code goes to resultCheckVc(false, ...) with a fixed message, and other failures
                // hide the dialog and show the error.
                val login = loginCheckUserIsRegister(bean?.state)
                if(login.code == CODE_ERROR_NO_USER){
                    writeLogd(this@LoginPresenter.tag, "no user")
                    this@LoginPresenter.proxy.resultCheckVc(false, "1231231231")
                }else{
                    if(login.isSuccess){
                        // When data is null on a successful state, nothing further happens and no
                        // callback reaches the view.
                        bean?.data?.let {
                            // The global token and user id are set before loadUserInfo issues the
                            // follow-up requests.
                            BsConstants.token = it.token
                            BsConstants.userId = it.user_id

                            // Phone and email go in as String.valueOf text, so an absent one is
                            // stored as "null".
                            this@LoginPresenter.authentication.setUserInfo(it.user_id, it.token, java.lang.String.valueOf(map["phone_num"]), java.lang.String.valueOf(map["email"]))

                            if(salt != null){
                                this@LoginPresenter.authentication.setUserSalt(java.lang.String.valueOf(map["phone_num"]),
                                        java.lang.String.valueOf(map["email"]), salt, it.user_id)
                            }

                            // The phone number wins whenever the key is present; email is used
                            // only when "phone_num" is absent.
                            val value = if(map["phone_num"] != null){
                                map["phone_num"] as String?
                            }else{
                                map["email"] as String?
                            }

                            // The "null" check guards against a value that is the literal text
                            // "null". Only a real account string is saved as saveUser and
                            // loginAccount.
                            if(value != null && value != "" && value != "null"){
                                getAppConfig().saveUser = value
                                BsConstants.loginAccount = value
                            }

                            // Continues the chain: user info, then car info, whose callback ends
                            // the login with resultCheckVc.
                            loadUserInfo(it.user_id)

                            writeLogd(tag, "user login success")
                        }
                    }else{
                        this@LoginPresenter.proxy.hideWaitDialog()
                        this@LoginPresenter.proxy.showError(login.msgStr)
                    }
                }
            }

            override fun resultError(msg: String) {
                this@LoginPresenter.proxy.hideWaitDialog()
                this@LoginPresenter.proxy.showError(msg)
            }
        })
    }

    /**
     * 用户信息加载 userinfo
     */
    private fun loadUserInfo(userId: Int){
        // The try covers building the encrypted params and starting the request. If either throws,
        // the trace is printed and no view callback follows.
        try {
            val encryptData = BsConfigFacade.createHelper().buildUserIdParams(userId)

            this@LoginPresenter.userInfoDataSource!!.queryUserInfo(encryptData, object : ResultCallback<BsGetUserInfoBean>{
                override fun resultData(bean: BsGetUserInfoBean?, code: Int?) {
                    val userInfoOk = isOk(bean?.state)
                    if(userInfoOk.isSuccess){
                        bean?.let {
                            // Stores the whole response bean in authentication before car info is
                            // requested.
                            this@LoginPresenter.authentication.setUserInfo(it)
                        }
                        loadCarInfo(userId)

                    }else{
                        proxy.hideWaitDialog()
                        this@LoginPresenter.proxy.showError(userInfoOk.msgStr)
                    }
                }

                override fun resultError(msg: String) {
                    this@LoginPresenter.proxy.hideWaitDialog()
                    this@LoginPresenter.proxy.showError(msg)
                }
            })
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 用户车辆信息加载
     */
    private fun loadCarInfo(userId: Int){
        // Builds its params again from userId rather than reusing those from loadUserInfo.
        this@LoginPresenter.userInfoDataSource!!.queryCarInfo(BsConfigFacade.createHelper().buildUserIdParams(userId), object : ResultCallback<BsGetCarInfoBean>{
            override fun resultData(bean: BsGetCarInfoBean?, code: Int?) {
                val carInfoOk = isOk(bean?.state)
                if(carInfoOk.isSuccess){
                    // Car info is stored only on success. resultCheckVc below fires either way
                    // with the success flag, which ends the login chain.
                    this@LoginPresenter.authentication.setCarInfo(bean?.data)
                }
                this@LoginPresenter.proxy?.resultCheckVc(carInfoOk.isSuccess, carInfoOk.msgStr)
            }

            override fun resultError(msg: String) {
                this@LoginPresenter.proxy?.hideWaitDialog()
                this@LoginPresenter.proxy?.showError(msg)
            }
        })
    }

    /**
     * 加载用户扩展信息
     */
    fun loadUserExtInfo(){
        // Sends an empty map, so the request carries no parameters from this presenter.
        this@LoginPresenter.userInfoDataSource?.queryUserExt(HashMap(), object : ResultCallback<BsUserExtBean>{
            override fun resultData(bean: BsUserExtBean?, code: Int?) {
                proxy?.hideWaitDialog()
                val goOk = isOk(bean?.state)
                if(goOk.isSuccess){
                    proxy?.resultLoginFlow(goOk.isSuccess, goOk.msgStr)
                }else if(tokenError(bean?.state)){
                    proxy?.resultLoginFlow(true, getBsString(goOk.msg))
                }else{
                    proxy?.showError(getBsString(goOk.msg))
                }
            }

            override fun resultError(msg: String) {
                proxy?.hideWaitDialog()
                proxy?.showError(msg)
            }
        })
    }

    /**
     * 用户解绑或者绑定手机号 维护entity
     */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    fun loadUserData(map: HashMap<String, Any>?){
        // A null map makes this a no-op with no callback.
        map?.let {
            userModel?.updatePhone(it, object : ResultCallback<BsHttpBean>{
                override fun resultData(bean: BsHttpBean?, code: Int?) {
                    val updateOk = isOk(bean?.state)
                    if(!updateOk.isSuccess){
                        proxy.showError(updateOk.msgStr)
                    }else{
                        // Reads a fresh authentication rather than the cached field. If userId is
                        // null, the update succeeds but the view gets no callback.
                        val userId = getAuthentication().userId

                        userId?.let{
                            getUserData(it, object : HttpListener{
                                override fun onResultListener(result: Boolean, msg: String?, err: String?, code: Int?) {
                                    if(result){
                                        // The text passed to resultBindFlow is the err argument of
                                        // the listener, not msg.
                                        proxy.resultBindFlow(result, err)
                                    }else{
                                        proxy.showError(err!!)
                                    }
                                }
                            }, false)
                        }
                    }
                }

                override fun resultError(msg: String) {
                    proxy.showError(msg)
                }
            })
        }
    }

    /**
     * 检查手机号状态，可用时继续注册
     */
    fun checkUserPhone(checkUserPhoneMap: HashMap<String, Any>, registerMap: HashMap<String, Any>){
        // Registration continues only when the check succeeds with code REQUEST_SUCCESS.
        // REQUEST_NOTHONG ends with onRegisterEnd, and any other code or failure shows err.
        checkUserPhonehttpConfig(checkUserPhoneMap, object : HttpListener{
            override fun onResultListener(result: Boolean, msg: String?, err: String?, code: Int?) {
                if(result){
                    if(code == REQUEST_SUCCESS){
                        this@LoginPresenter.registerUser(registerMap)
                    }else if(code == REQUEST_NOTHONG){
                        this@LoginPresenter.proxy.onRegisterEnd()
                    }else{
                        this@LoginPresenter.proxy.showError(err!!)
                    }
                }else{
                    this@LoginPresenter.proxy.showError(err!!)
                }
            }
        })
    }

    /**
     * 注册用户
     */
    fun registerUser(map: HashMap<String, Any>){
        // A successful registration only signals onRegisterStart; the view decides what follows.
        registerUserHttpConfig(map, object : HttpListener{
            override fun onResultListener(result: Boolean, msg: String?, err: String?, code: Int?) {
                if(result){
                    this@LoginPresenter.proxy.onRegisterStart()
                }else{
                    this@LoginPresenter.proxy.showError(err!!)
                }
            }
        })
    }
}
