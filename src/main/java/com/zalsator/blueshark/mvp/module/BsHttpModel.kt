/*
 * Builds and sends this app's HTTP calls. Each public method pairs one BsConstants URL with the
 * bean class the reply is parsed into, then hands off to sendRequest. sendRequest checks
 * connectivity, wraps the caller's ResultCallback in a RequestListener, runs prepareParams and
 * dispatches to currentModel. prepareParams picks the token, sets headers and stamps ts and seq
 * into the caller's own map. It works through shared global state (BsConstants.token,
 * BsConstants.userId and ConfigHelper's token and headers), so the order of the setToken calls
 * decides which token a request carries. getCarInfo chains two calls: user info first, then car
 * info.
 */
package com.zalsator.blueshark.mvp.module

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.agent
import com.zalsator.blueshark.bsconfig.tool.config.getAppVersionToShow
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.showTestLog
import com.zalsator.blueshark.bsconfig.tool.config.writeHttpLogd
import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsAlertBean
import com.zalsator.blueshark.mvp.module.bean.BsAppConfigBean
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsCheckUserRegisterBean
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsLoginBean
import com.zalsator.blueshark.mvp.module.bean.BsLostModeBean
import com.zalsator.blueshark.mvp.module.bean.BsPushIdBean
import com.zalsator.blueshark.mvp.module.bean.BsSetPwdBean
import com.zalsator.blueshark.mvp.module.bean.BsTicketBean
import com.zalsator.blueshark.mvp.module.bean.BsUserExtBean
import com.zalsator.blueshark.mvp.module.bean.BsUserRegisterKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsUserThressBean
import com.zalsator.blueshark.mvp.module.bean.rb.BsCabinetInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbBatteryBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderListBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbPointsListBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbUserBean
import com.zalsator.blueshark.mvp.module.h.UserApi
import com.zalsator.blueshark.mvp.module.i.LoginApi
import com.zalsator.blueshark.mvp.module.i.VerifyApi
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.model.http.HttpRequestModel
import com.veltanix.demo.basis.base.model.BaseModel
import com.veltanix.demo.basis.base.model.BaseModelHolder
import com.veltanix.demo.basis.base.model.RequestListener
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.demo.basis.trust.utils.HttpErrorUtils
import com.veltanix.demo.basis.trust.utils.Md5Utils
import com.veltanix.demo.basis.trust.utils.TrustAppUtils
import com.veltanix.demo.basis.trust.utils.TrustHttpUtils
import com.veltanix.retrofit.config.ConfigHelper
import org.json.JSONObject

/**
 * Requests go to currentModel, inherited from BaseModelHolder. getFallbackModel gives the holder
 * an HttpRequestModel, and the interfaces listed here are met by thin wrappers that each forward
 * to sendRequest with a fixed endpoint.
 */
open class BsHttpModel : BaseModelHolder<BaseModel>(), HttpModule, BikeUpdateModule, UserApi, LoginApi, VerifyApi {

    /**
     * Tag used for both the URL log in sendRequest and the parameter logs in prepareParams.
     */
    private val logTag: String = "HttpModel"

    /**
     * Returns a fresh HttpRequestModel on each call; nothing is cached, so two calls never share
     * an instance.
     */
    fun getPresenter(): HttpRequestModel {
        return HttpRequestModel()
    }

    /**
     * Each call delegates to getPresenter and therefore yields a new HttpRequestModel.
     */
    override fun getFallbackModel(): BaseModel {
        return getPresenter()
    }

    /**
     * Open, so a subclass can redirect or decorate the config call. Like every wrapper here, it
     * passes the caller's map through, and prepareParams writes into that map.
     */
    open fun getAppConfig(map: HashMap<String, Any>, resultInterface: ResultCallback<BsAppConfigBean>) {
        sendRequest(BsConstants.URL_APP_CONFIG, map, BsAppConfigBean::class.java, resultInterface)
    }

    /**
     * This and the next six methods cover the battery-replacement endpoints. Each differs only in
     * URL and reply type, and all use the default httpMethod 0.
     */
    fun getBatteryInfo(map: HashMap<String, Any>, resultInterface: ResultCallback<RbBatteryBean>) {
        sendRequest(BsConstants.URL_REPLACE_BATTERY_BATTERY_INFO, map, RbBatteryBean::class.java, resultInterface)
    }

    fun getBatteryOrderList(map: HashMap<String, Any>, resultInterface: ResultCallback<RbOrderListBean>) {
        sendRequest(BsConstants.URL_REPLACE_BATTERY_INFO_LIST, map, RbOrderListBean::class.java, resultInterface)
    }

    fun getBatteryOrderInfo(map: HashMap<String, Any>, resultInterface: ResultCallback<RbOrderInfoBean>) {
        sendRequest(BsConstants.URL_REPLACE_BATTERY_INFO, map, RbOrderInfoBean::class.java, resultInterface)
    }

    fun getBatteryPointsList(map: HashMap<String, Any>, resultInterface: ResultCallback<RbPointsListBean>) {
        sendRequest(BsConstants.URL_REPLACE_BATTERY_LIST, map, RbPointsListBean::class.java, resultInterface)
    }

    fun getCabinetInfo(map: HashMap<String, Any>, resultInterface: ResultCallback<BsCabinetInfoBean>) {
        sendRequest(BsConstants.URL_REPLACE_BATTERY_ONE_INFO, map, BsCabinetInfoBean::class.java, resultInterface)
    }

    fun getBatteryUser(map: HashMap<String, Any>, resultInterface: ResultCallback<RbUserBean>) {
        sendRequest(BsConstants.URL_REPLACE_BATTERY_USER_INFO, map, RbUserBean::class.java, resultInterface)
    }

    fun createBatteryUser(map: HashMap<String, Any>, resultInterface: ResultCallback<BsHttpBean>) {
        sendRequest(BsConstants.URL_REPLACE_BATTERY_CREATE_USER, map, BsHttpBean::class.java, resultInterface)
    }

    /**
     * The only BikeUpdateModule member; same forwarding pattern with BikeUpdateInfoBean as the
     * parsed type.
     */
    override fun getBikeUpdateInfo(map: HashMap<String, Any>, resultInterface: ResultCallback<BikeUpdateInfoBean>) {
        sendRequest(BsConstants.URL_BIKE_UPDATE_INFO, map, BikeUpdateInfoBean::class.java, resultInterface)
    }

    /**
     * Despite the generic name, this always targets the edit-user endpoint with httpMethod 0, so
     * the name does not pick the HTTP verb.
     */
    override fun postHttpRequest(map: HashMap<String, Any>, resultInterface: ResultCallback<BsHttpBean>) {
        sendRequest(BsConstants.URL_EDIT_USER_PERSION, map, BsHttpBean::class.java, resultInterface)
    }

    /**
     * Likewise fixed to the clear-bike-data endpoint; the "get" in the name has no effect on how
     * the request is sent.
     */
    override fun getHttpRequest(map: HashMap<String, Any>, resultInterface: ResultCallback<BsHttpBean>) {
        sendRequest(BsConstants.URL_CLEAR_BIKE_DATA, map, BsHttpBean::class.java, resultInterface)
    }

    fun deleteAccount(map: HashMap<String, Any>, resultInterface: ResultCallback<BsHttpBean>) {
        sendRequest(BsConstants.URL_DELETE_ACCOUNT, map, BsHttpBean::class.java, resultInterface)
    }

    fun updatePhoneAndThree(map: HashMap<String, Any>, resultInterface: ResultCallback<BsTicketBean>) {
        sendRequest(BsConstants.URL_UPDATE_PHONE_AND_THREE, map, BsTicketBean::class.java, resultInterface)
    }

    //下载文件
    fun downloadFile(url: String, map: HashMap<String, Any>, size: Long, downLoadListener: RequestListener.DownloadListener) {
        // Reorders the arguments into downloadRequest's (url, size, map) order; the Any type
        // argument is only there to satisfy the generic signature.
        downloadRequest<Any>(url, size, map, downLoadListener)
    }

    fun updatePhone(map: HashMap<String, Any>, resultInterface: ResultCallback<BsHttpBean>) {
        sendRequest(BsConstants.URL_UPDATE_PHONE, map, BsHttpBean::class.java, resultInterface)
    }

    override fun queryPushId(map: HashMap<String, Any>, resultInterface: ResultCallback<BsPushIdBean>) {
        sendRequest(BsConstants.URL_PUSH_POST_PUSH, map, BsPushIdBean::class.java, resultInterface)
    }

    fun sendSmsv(map: HashMap<String, Any>, resultInterface: ResultCallback<BsGetSmsBean>) {
        sendRequest(BsConstants.URL_SEND_SMSV, map, BsGetSmsBean::class.java, resultInterface)
    }

    /**
     * login and loginByCode hit the same URL_USER_LOGIN endpoint, so which login the server
     * performs depends only on what the caller puts in the map.
     */
    override fun login(map: HashMap<String, Any>, resultInterface: ResultCallback<BsLoginBean>) {
        sendRequest(BsConstants.URL_USER_LOGIN, map, BsLoginBean::class.java, resultInterface)
    }

    override fun checkUserRegister(map: HashMap<String, Any>, resultInterface: ResultCallback<BsCheckUserRegisterBean>) {
        sendRequest(BsConstants.URL_CHECK_USER_IS_REGISTER, map, BsCheckUserRegisterBean::class.java, resultInterface)
    }

    override fun loginByCode(map: HashMap<String, Any>, resultInterface: ResultCallback<BsLoginBean>) {
        sendRequest(BsConstants.URL_USER_LOGIN, map, BsLoginBean::class.java, resultInterface)
    }

    override fun queryUserKey(map: HashMap<String, Any>, resultInterface: ResultCallback<BsGetUserKeyBean>) {
        sendRequest(BsConstants.URL_GET_USER_PWD_KEY, map, BsGetUserKeyBean::class.java, resultInterface)
    }

    override fun queryUserThreshold(map: HashMap<String, Any>, resultInterface: ResultCallback<BsUserThressBean>) {
        sendRequest(BsConstants.URL_CHECK_USER_THREE, map, BsUserThressBean::class.java, resultInterface)
    }

    /**
     * Common path for every JSON call. httpMethod is forwarded to the model unchanged, and no
     * caller in this class passes anything other than the default 0.
     */
    protected fun <T> sendRequest(url: String, paramsMap: HashMap<String, Any>, clazz: Class<T>, callback: ResultCallback<T>, httpMethod: Int = 0) {

        // Checked before any parameter work, so with no network the caller's map is left untouched
        // and only resultError fires, with the localized message.
        if (!TrustHttpUtils.getInstance(TrustAppUtils.getContext()).isNetworkConnected()) {
            //如果没有网络
            callback.resultError(TrustAppUtils.getContext().getString(R.string.http_error_tx))
            return
        }

        // Adapts the model's three outcomes onto the two-method ResultCallback: failures and
        // server errors both become resultError, and a successful parse becomes resultData.
        val requestListener = object : RequestListener {

            override fun onFailure(e: Throwable?) {
                // HttpErrorUtils turns the throwable into a display message.
                callback.resultError(HttpErrorUtils.getErrorMessage(e!!)!!)
            }

            // The cast to T is unchecked because of erasure. If the model returns something other
            // than clazz, the error shows up only where the caller uses the value.
            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(data: Any?) {
                callback.resultData(data as T)
            }

            override fun onError(errorMsg: String?) {
                callback.resultError(errorMsg!!)
            }

        }
        // The URL is logged before dispatch, so it is written even when currentModel is null and
        // nothing is sent.
        writeHttpLogd(logTag, "uri:" + url)
        // Only httpMethod == 7 goes through requestAlt. Every other value, including the default 0, goes
        // through request.
        if (httpMethod == 7) {
            // With the safe call, prepareParams is evaluated only when currentModel is non-null.
            // If no model is set, no parameters are prepared, nothing is sent and the callback is
            // never invoked.
            currentModel?.requestAlt(url, httpMethod, prepareParams(paramsMap, url), requestListener, clazz)
        } else {
            currentModel?.request(url, httpMethod, prepareParams(paramsMap, url), requestListener, clazz)
        }

    }

    /**
     * Same connectivity gate as sendRequest, but errors go to the DownloadListener and no
     * parameter preparation happens.
     */
    protected fun <T> downloadRequest(uri: String, size: Long, map: HashMap<String, Any>, downLoadListener: RequestListener.DownloadListener) {
        if (!TrustHttpUtils.getInstance(TrustAppUtils.getContext()).isNetworkConnected()) {
            //如果没有网络
            downLoadListener.onError(TrustAppUtils.getContext().getString(R.string.http_error_tx))
            return
        }
        // Unlike sendRequest, a missing model here throws instead of silently doing nothing.
        if (currentModel == null)
            throw NullPointerException()
        currentModel?.download(uri, size, "", map, downLoadListener)
    }

    /**
     * get user info
     */
    override fun queryUserInfo(map: HashMap<String, Any>, resultInterface: ResultCallback<BsGetUserInfoBean>) {
        // Also used as the first step of getCarInfo's chained lookup.
        sendRequest(BsConstants.URL_GET_USER_INFO, map, BsGetUserInfoBean::class.java, resultInterface)
    }

    /**
     * get car info
     */
    override fun queryCarInfo(map: HashMap<String, Any>, resultInterface: ResultCallback<BsGetCarInfoBean>) {
        // Second step of getCarInfo's chain, called there with the map after user_id has been
        // added.
        sendRequest(BsConstants.URL_GET_CAR_INFO, map, BsGetCarInfoBean::class.java, resultInterface)
    }

    override fun queryUserExt(map: HashMap<String, Any>, resultInterface: ResultCallback<BsUserExtBean>) {
        sendRequest(BsConstants.URL_USER_EXT, map, BsUserExtBean::class.java, resultInterface)
    }

    fun resetPwd(map: HashMap<String, Any>, resultInterface: ResultCallback<BsSetPwdBean>) {
        sendRequest(BsConstants.URL_RESET_PWD, map, BsSetPwdBean::class.java, resultInterface)
    }

    override fun queryRegisterKey(map: HashMap<String, Any>, resultInterface: ResultCallback<BsUserRegisterKeyBean>) {
        // Fetches the register key from the user-register endpoint itself.
        sendRequest(BsConstants.URL_USER_REGISTER, map, BsUserRegisterKeyBean::class.java, resultInterface)
    }

    override fun checkSmsvc(map: HashMap<String, Any>, resultInterface: ResultCallback<BsCheckSmsvcBean>) {
        sendRequest(BsConstants.URL_CHECK_SMSVC, map, BsCheckSmsvcBean::class.java, resultInterface)
    }

    open fun getAppVersionInfo(map: HashMap<String, Any>, resultInterface: ResultCallback<BsAppVersionInfoBean>) {
        sendRequest(BsConstants.URL_CHECK_APP_VERSION, map, BsAppVersionInfoBean::class.java, resultInterface)
    }

    fun getLostMode(map: HashMap<String, Any>, resultInterface: ResultCallback<BsLostModeBean>) {
        sendRequest(BsConstants.URL_LOST_MODE, map, BsLostModeBean::class.java, resultInterface)
    }

    override fun getAlertBean(map: HashMap<String, Any>, resultInterface: ResultCallback<BsAlertBean>) {
        sendRequest(BsConstants.URL_ALERT_LIST, map, BsAlertBean::class.java, resultInterface)
    }

    /****************************HttpRequestModel 参数区域start**********************************/

    /**
     * 设置token与请求头，并加入时间戳参数
     */
    fun prepareParams(map: HashMap<String, Any>?, tag: String): HashMap<String, Any>? {
        // The token is chosen by successive overrides, and the last setToken call wins: stored
        // token, then the logged-in user's token, then the temporary token when none exists, then
        // the map flags, then demo env. Example: a logged-in user in a non-demo env with
        // isUseTemporaryToken=true gets the auth token at the user check, then the temporary one
        // at the flag check. BsConstants.token still keeps the auth token.
        val ts = TrustTools.getSystemTimeDataSecond()
        val user = authentication.user
        if (BsConstants.token != null && BsConstants.token != "") {
            ConfigHelper.setToken(BsConstants.token)
        }
        // A logged-in user's token also overwrites BsConstants.token, so later calls reuse it even
        // before this branch runs again.
        if (user != null && user.userLoginStatus) {
            BsConstants.token = authentication.token
            ConfigHelper.setToken(BsConstants.token)
        }


        // Derived from ts, so its value differs between calls made at different timestamps. It is
        // computed on every call even when it is not used.
        val temporaryToken = Md5Utils.md5Concat("PREFIX_PLACEHOLDER", ts.toString(), "SUFFIX_PLACEHOLDER")
        // Reached only when neither the stored token nor a logged-in user supplied one.
        if (BsConstants.token == null || BsConstants.token == "") {  //没有token，意味着没有登录过，设置临时token
            ConfigHelper.setToken(temporaryToken)
        }

        // The flag must be a Boolean; any other non-null value makes the cast throw. The flag key
        // is not removed and stays in the returned map.
        if (map != null && map["isUseTemporaryToken"] != null && map["isUseTemporaryToken"] as Boolean) {
            ConfigHelper.setToken(temporaryToken)
            showTestLog(logTag, "TemporaryToken:" + temporaryToken)
        }

        // Checked after the temporary-token flag, so if both flags are true the demo token wins.
        if (map != null && map["isUseDemoToken"] != null && map["isUseDemoToken"] as Boolean) {  //demo使用固定token
            ConfigHelper.setToken(BsConstants.demoToken)
        }

        //演示用固定的token
        if (BsConstants.env == BsConstants.demoEnv) {
            ConfigHelper.setToken(BsConstants.demoToken)
        }
        ConfigHelper.addHeader("SGAGENT", agent)
        ConfigHelper.addHeader("APPVER", getAppVersionToShow())
        // ts and seq get the same value and overwrite any existing keys. Because this is the
        // caller's map, a reused map carries the newest timestamp afterwards.
        map?.put("ts", ts)
        map?.put("seq", ts)
        ConfigHelper.addHeader("ts", ts.toString())

        // The JSON copy exists only for the debug log; the returned value is the same map object
        // that was passed in.
        val jsonObject = JSONObject(map as Map<*, *>)
        FileLogger.logDebugTagged(logTag, "tag : $tag |map :$jsonObject|")
        FileLogger.logDebugTagged(logTag, "tag : " + agent)
        return map
    }

    /**
     * Runs user info first, then car info. It succeeds only when both server replies pass
     * SessionManager.checkResponse; any transport error or rejected reply ends the chain with
     * resultError and skips later steps.
     */
    override fun getCarInfo(map: HashMap<String, Any>, resultInterface: ResultCallback<BsGetCarInfoBean>) {
        val carInfoRequest: (HashMap<String, Any>) -> Unit = { mapParam ->
            queryCarInfo(mapParam, object : ResultCallback<BsGetCarInfoBean> {
                override fun resultData(data: BsGetCarInfoBean?, code: Int?) {
                    // A null body or a failed state check reports the server's state_info, or an
                    // empty string when that is missing.
                    if(data != null && SessionManager.checkResponse(data.state,data.state_info,null)){
                        // The car data is cached in authentication before the caller sees it, so
                        // code run from resultData can already read it.
                        authentication.setDemoUserBikes(data)
                        resultInterface.resultData(data)
                    }else
                        resultInterface.resultError(data?.state_info?:"")

                }

                override fun resultError(msg: String) {
                    resultInterface.resultError(msg)
                }
            })
        }

        val userInfoRequest: (HashMap<String, Any>) -> Unit = { mapParam ->
            queryUserInfo(mapParam, object : ResultCallback<BsGetUserInfoBean> {
                override fun resultData(data: BsGetUserInfoBean?, code: Int?) {
                    if(data != null && SessionManager.checkResponse(data.state,data.state_info,null)){
                        // The id is saved globally in BsConstants.userId and added to the shared
                        // map, so the car request and any later reuse of that map carry it.
                        BsConstants.userId = data.data?.user?.user_id!!
                        map["user_id"] = BsConstants.userId
                        // Receives the same map object the chain started with, now also holding
                        // ts, seq and user_id from the first call.
                        carInfoRequest(map)
                        // Called after the car request has been handed off, so the user cache is
                        // updated on the user-info reply, not after the car reply.
                        authentication.setDemoUser(data)
                    }else
                        resultInterface.resultError(data?.state_info?:"")
                }

                override fun resultError(msg: String) {
                    resultInterface.resultError(msg)
                }
            })
        }
        // Starting the chain here means the caller's map is prepared twice: ts and seq are
        // overwritten by the second request.
        userInfoRequest(map)
    }

    /**
     * Binds a third-party account with a fixed endpoint and BsHttpBean reply, sent through the
     * shared sendRequest path.
     */
    fun bindThreeUser(map: HashMap<String, Any>, resultInterface: ResultCallback<BsHttpBean>){
        sendRequest(BsConstants.URL_BIND_THREE_USER, map, BsHttpBean::class.java, resultInterface)
    }

    /**
     * Mirror of bindThreeUser on the unbind endpoint; any server state checks are left to the
     * caller's callback.
     */
    fun unbindThreeUser(map: HashMap<String, Any>, resultInterface: ResultCallback<BsHttpBean>){
        sendRequest(BsConstants.URL_UNBIND_THREE_USER, map, BsHttpBean::class.java, resultInterface)
    }

    /**
     * Phone check; only the network gate and parameter stamping apply here, and the reply is
     * parsed as a plain BsHttpBean.
     */
    fun checkUserPhone(map: HashMap<String, Any>, resultInterface: ResultCallback<BsHttpBean>){
        sendRequest(BsConstants.URL_USER_CHECK_PHONE, map, BsHttpBean::class.java, resultInterface)
    }

}
