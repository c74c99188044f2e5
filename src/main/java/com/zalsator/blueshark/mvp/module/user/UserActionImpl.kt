/*
 * Implements UserActionApi over BsHttpModel. Every method pairs its BsConstants endpoint with the
 * bean class for its result and forwards the caller's map and callback to the inherited
 * sendRequest. uploadFile is the one exception: it first sets a multipart Content-Type header
 * through ConfigHelper and then passes an explicit httpMethod. The other calls leave that argument
 * at sendRequest's default.
 */
package com.zalsator.blueshark.mvp.module.user

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsCheckinDailyBean
import com.zalsator.blueshark.mvp.module.bean.BsDeleteCarBean
import com.zalsator.blueshark.mvp.module.bean.BsEditUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsPointDetailBean
import com.zalsator.blueshark.mvp.module.bean.BsSetPwdBean
import com.zalsator.blueshark.mvp.module.bean.BsUploadFileBean
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.retrofit.config.ConfigHelper
import java.util.HashMap

class UserActionImpl:BsHttpModel(),UserActionApi {
    override fun getPointDetail(
        hashMap: HashMap<String, Any>,
        resultInterface: ResultCallback<BsPointDetailBean>
    ) {
        val url = BsConstants.URL_POINT_DETAIL
        sendRequest(
            url = url,
            paramsMap = hashMap,
            clazz =BsPointDetailBean::class.java,
            callback =resultInterface
        )
    }
    override fun getCheckinDaily(
        hashMap: HashMap<String,Any>,
        resultInterface: ResultCallback<BsCheckinDailyBean>
    ) {
        val url = BsConstants.URL_CHECKIN_DAILY
        sendRequest(
            url = url,
            paramsMap = hashMap,
            clazz =BsCheckinDailyBean::class.java,
            callback =resultInterface
        )
    }

    override fun uploadFile(
        map: HashMap<String, Any>?,
        resultInterface: ResultCallback<BsUploadFileBean>
    ) {
        // This runs before sendRequest so the multipart Content-Type is registered ahead of the
        // upload request. Nothing in this class removes the header afterwards.
        ConfigHelper.addHeader("Content-Type", "multipart/form-data")
        val url = BsConstants.URL_UPLOAD_FILE
        // httpMethod = 7 replaces the value sendRequest uses when the argument is omitted, as it
        // is in every other call here. A null map throws NullPointerException at map!! before any
        // request is made.
        sendRequest(
            url = url,
            paramsMap = map!!,
            clazz =BsUploadFileBean::class.java,
            callback =resultInterface,
            httpMethod = 7
        )
    }

    override fun unbindCar(
        map: HashMap<String, Any>?,
        resultInterface: ResultCallback<BsDeleteCarBean>
    ) {
        val url = BsConstants.URL_UNBIND_CAR
        // map!! throws NullPointerException for a null map, so callers must pass one even though
        // the interface allows null. updateUserInfo and setPassword follow the same rule.
        sendRequest(
            url = url,
            paramsMap = map!!,
            clazz =BsDeleteCarBean::class.java,
            callback =resultInterface
        )
    }

    override fun updateUserInfo(
        map: HashMap<String, Any>?,
        resultInterface: ResultCallback<BsEditUserInfoBean>
    ) {
        // Uses the same URL constant as ProfileUpdaterImpl.updateProfile, but types the response
        // as BsEditUserInfoBean rather than BsHttpBean.
        val url = BsConstants.URL_UPDATE_PROFILE
        sendRequest(
            url = url,
            paramsMap = map!!,
            clazz =BsEditUserInfoBean::class.java,
            callback =resultInterface
        )
    }

    override fun setPassword(
        map: HashMap<String, Any>?,
        resultInterface: ResultCallback<BsSetPwdBean>
    ) {
        val url = BsConstants.URL_SET_PWD
        sendRequest(
            url = url,
            paramsMap = map!!,
            clazz = BsSetPwdBean::class.java,
            callback =resultInterface
        )
    }


}
