/*
 * Declares six user account calls, each pairing a parameter map with a callback typed to its own
 * result bean. unbindCar, updateUserInfo, setPassword and uploadFile take a nullable map, while
 * getPointDetail and getCheckinDaily require a non-null one. UserActionImpl unwraps the nullable
 * maps with !!, so a null map there throws instead of sending a request.
 */
package com.zalsator.blueshark.mvp.module.user

import com.zalsator.blueshark.mvp.module.bean.BsCheckinDailyBean
import com.zalsator.blueshark.mvp.module.bean.BsDeleteCarBean
import com.zalsator.blueshark.mvp.module.bean.BsEditUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsPointDetailBean
import com.zalsator.blueshark.mvp.module.bean.BsSetPwdBean
import com.zalsator.blueshark.mvp.module.bean.BsUploadFileBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

interface UserActionApi {
    fun unbindCar(map: HashMap<String, Any>?, resultInterface: ResultCallback<BsDeleteCarBean>)
    fun updateUserInfo(map: HashMap<String, Any>?, resultInterface: ResultCallback<BsEditUserInfoBean>)
    fun setPassword(map: HashMap<String, Any>?, resultInterface: ResultCallback<BsSetPwdBean>)
    //积分详情
    fun getPointDetail(hashMap: HashMap<String, Any>, resultInterface: ResultCallback<BsPointDetailBean>)
    //签到信息
    fun getCheckinDaily(hashMap: HashMap<String, Any>, resultInterface: ResultCallback<BsCheckinDailyBean>)
    //上传文件信息
    fun uploadFile(map: HashMap<String, Any>?, resultInterface: ResultCallback<BsUploadFileBean>)
}
