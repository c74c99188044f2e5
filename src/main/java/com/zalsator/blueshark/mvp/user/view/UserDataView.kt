/*
 * Declares the callbacks a user-data screen receives: one per request type, each taking a nullable
 * bean, plus switches for a loading indicator and a retry prompt. Because every result signature
 * allows null, implementers must handle a missing bean in each callback.
 */
package com.zalsator.blueshark.mvp.user.view

import com.zalsator.blueshark.mvp.module.bean.BsCheckUserRegisterBean
import com.zalsator.blueshark.mvp.module.bean.BsCheckinDailyBean
import com.zalsator.blueshark.mvp.module.bean.BsDeleteCarBean
import com.zalsator.blueshark.mvp.module.bean.BsEditUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsPointDetailBean
import com.zalsator.blueshark.mvp.module.bean.BsSetPwdBean
import com.zalsator.blueshark.mvp.module.bean.BsUpdateCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsUploadFileBean
import com.zalsator.blueshark.mvp.module.bean.BsUserExtBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.veltanix.demo.basis.base.view.BaseView

interface UserDataView : BaseView {
    /**
     * Takes a CarInfoBean from the socketbean package, unlike the other result callbacks, which
     * take Bs-prefixed beans.
     */
    fun onCarInfo(carInfo: CarInfoBean?)
    fun onGetSms(bean:BsGetSmsBean?)
    fun onUserExt(bean: BsUserExtBean?)
    fun onCheckUserRegister(bean: BsCheckUserRegisterBean?)
    fun onEditUserInfo(bean: BsEditUserInfoBean?)
    fun onDeleteCar(bean: BsDeleteCarBean?)
    fun onGetUserInfo(bean: BsGetUserInfoBean?)
    fun onGetUserKey(bean: BsGetUserKeyBean?)
    fun onUploadFile(bean: BsUploadFileBean?)
    fun onUpdateCarInfo(bean: BsUpdateCarInfoBean?)
    fun onPointDetail(bean: BsPointDetailBean?)
    fun onCheckinDaily(bean:BsCheckinDailyBean?)
    fun onSetPwd(bean: BsSetPwdBean?)
    /**
     * Takes a Boolean, so the same method both shows and hides the indicator; showRetry below
     * works the same way.
     */
    fun showLoading(isShow: Boolean)
    /**
     * Receives the generic BsHttpBean, the same type that HttpModule's postHttpRequest and
     * getHttpRequest report.
     */
    fun onHttpResult(bean:BsHttpBean?)
    fun showRetry(isShow: Boolean)
}
