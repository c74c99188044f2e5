/*
 * Shows a cached check-in count at once, then updates it from the presenter's replies. initData2
 * wires the two buttons, shows the day count stored in authentication and asks for the point
 * detail. A tap on check-in calls checkinDaily. Its reply disables the button and, when it carries
 * data, stores and shows the new days and points. UserDataView asks for many callbacks, but only
 * onCheckinDaily and onPointDetail do anything here.
 */
package com.zalsator.blueshark.ui.home.user.checkininfo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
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
import com.zalsator.blueshark.mvp.presenter.user.UserDataPresenter
import com.zalsator.blueshark.mvp.user.view.UserDataView
import com.veltanix.demo.basis.base.TrustMVPActivtiy

/**
 * Daily check-in: the user's check-in days and points, and the button that checks in once a day.
 */
@Route(path = "/activity/UserCheckinInfoActivity")
class UserCheckinInfoActivity : TrustMVPActivtiy<UserDataView, UserDataPresenter>(), UserDataView {

    override fun createPresenter(): UserDataPresenter = UserDataPresenter()

    override fun getLayoutId(): Int = R.layout.activity_user_checkin_info

    override fun initData2(savedInstanceState: Bundle?) {
        // Back and check-in are the only registered views, and baseResultOnClick treats any id
        // that is not check-in as back.
        findViewById<View>(R.id.title_back_btn).setOnClick()
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.checkin_title)
        findViewById<View>(R.id.checkin_btn).setOnClick()
        // The stored count shows before any reply. Points keep the layout's text until
        // onPointDetail fills them.
        showDays(authentication.getUserCheckinNum())
        presenter.loadPointDetail()
    }

    override fun initViews() {
    }

    override fun baseResultOnClick(v: View) {
        // Each tap sends a request; the reply's handler is what disables the button.
        if (v.id == R.id.checkin_btn) presenter.checkinDaily() else finish()
    }

    private fun showDays(days: Int) {
        // days goes into the string template as text; 3 fills the template with "3".
        findViewById<TextView>(R.id.checkin_days_tv).text = getBsString(R.string.checkin_days_tx, days.toString())
    }

    private fun showPoints(points: Int) {
        findViewById<TextView>(R.id.checkin_points_tv).text = getBsString(R.string.checkin_points_tx, points.toString())
    }

    /** null: already checked in today. */
    override fun onCheckinDaily(bean: BsCheckinDailyBean?) {
        // The button is disabled on every reply, even one without data, so this screen sends no
        // more check-ins until it is opened again.
        findViewById<TextView>(R.id.checkin_btn).apply {
            isEnabled = false
            text = getBsString(R.string.checkin_done_tx)
        }
        // Only a reply with data changes the stored count, and the next opening shows that new
        // count.
        bean?.getData()?.let {
            authentication.setUserCheckinNum(it.checkin_num)
            showDays(it.checkin_num)
            showPoints(it.points)
        }
    }

    override fun onPointDetail(bean: BsPointDetailBean?) {
        // A null reply or missing data leaves the points as they were.
        bean?.getData()?.let { showPoints(it.points) }
    }

    /**
     * Errors and messages become toasts; showToast and the dialog hooks do nothing.
     */
    override fun showError(message: String) = showBsToast(message)

    override fun showMessage(message: String?) = showBsToast(message)

    override fun showToast(message: String) {
    }

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * This screen only asks for the point detail and the check-in, so loading, retry and the other
     * UserDataView callbacks below stay empty.
     */
    override fun showLoading(isShow: Boolean) {
    }

    override fun showRetry(isShow: Boolean) {
    }

    override fun onHttpResult(bean: BsHttpBean?) {
    }

    override fun onCarInfo(carInfo: CarInfoBean?) {
    }

    override fun onGetSms(bean: BsGetSmsBean?) {
    }

    override fun onUserExt(bean: BsUserExtBean?) {
    }

    override fun onCheckUserRegister(bean: BsCheckUserRegisterBean?) {
    }

    override fun onEditUserInfo(bean: BsEditUserInfoBean?) {
    }

    override fun onDeleteCar(bean: BsDeleteCarBean?) {
    }

    override fun onGetUserInfo(bean: BsGetUserInfoBean?) {
    }

    override fun onGetUserKey(bean: BsGetUserKeyBean?) {
    }

    override fun onUploadFile(bean: BsUploadFileBean?) {
    }

    override fun onUpdateCarInfo(bean: BsUpdateCarInfoBean?) {
    }

    override fun onSetPwd(bean: BsSetPwdBean?) {
    }
}
