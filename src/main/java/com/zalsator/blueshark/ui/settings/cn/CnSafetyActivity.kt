/*
 * Shows the security center: the bound phone, bound email and whether a password is set, plus
 * entries for privacy, account deletion and account binding. initViews reads the current user from
 * getAuthentication into the phone, email and pwdStatus fields, then the refresh methods write
 * those values into the setting rows. onResume calls initViews again, so changes made on pages
 * opened from here show up on return. Clicks arrive at baseResultOnClick, which picks the action
 * by view id.
 */
package com.zalsator.blueshark.ui.settings.cn

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.changeSettingItemLayout
import com.zalsator.blueshark.bsconfig.tool.config.formatPhone
import com.zalsator.blueshark.bsconfig.tool.config.getAuthentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.navigation.NotifyBaseView
import com.zalsator.blueshark.mvp.presenter.account2.AccountBasePresenter
import com.zalsator.blueshark.ui.settings.DelAccountNumberActivity
import com.zalsator.blueshark.ui.settings.PrivacyActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder

/**
 * desc  :中文版安全中心
 */
@Route(path = "/activity/CnSafetyActivity")
class CnSafetyActivity :TrustMVPActivtiy<NotifyBaseView, ProxyHolder<NotifyBaseView>>(),NotifyBaseView{

    /**
     * The presenter is an empty anonymous subclass, so AccountBasePresenter supplies all of its
     * behaviour.
     */
    fun getPresenterHelper(): AccountBasePresenter = object : AccountBasePresenter() {}
    override fun createPresenter(): ProxyHolder<NotifyBaseView> = getPresenterHelper()

    /**
     * Wait dialogs, toasts and errors are ignored here; only showMessage displays text.
     */
    override fun showWaitDialog(message: String?, cancel: Boolean, tag: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun showToast(msg: String) {
    }

    override fun showError(msg: String) {
    }

    override fun getLayoutId(): Int = R.layout.activity_cn_safety
    override fun initData2(savedInstanceState: Bundle?) {
        findViewById<android.widget.TextView>(R.id.title_tx).text=getBsString(R.string.safety_tx)
        findViewById<View>(R.id.title_back_btn) .setOnClick()
        findViewById<View>(R.id.safety_phone_layout) .setOnClick()
        findViewById<View>(R.id.safety_email_layout).setOnClick()
        findViewById<View>(R.id.safety_pwd_layout).setOnClick()
        findViewById<View>(R.id.safety_user_help_layout).setOnClick()
        findViewById<View>(R.id.safety_user_place_layout).setOnClick()
        findViewById<View>(R.id.safety_del_layout).setOnClick()
        findViewById<View>(R.id.safety_account_layout).setOnClick()  // 账号管理

        // These rows get a fixed label only, while the phone, email and password rows get their
        // values from the refresh methods.
        findViewById<View>(R.id.safety_user_place_layout).changeSettingItemLayout(R.string.user_place) //用户隐私
        findViewById<View>(R.id.safety_user_help_layout).changeSettingItemLayout(R.string.account_number_request_tx) //账号申诉
        findViewById<View>(R.id.safety_del_layout).changeSettingItemLayout(R.string.account_number_del_tx) //注销账号
        findViewById<View>(R.id.safety_account_layout).changeSettingItemLayout(R.string.acc_bind_magner)
    }
    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }
    override fun initViews() {
        // Cleared before re-reading, so a phone or email removed since the last resume does not
        // stay on screen.
        phone=null
        email=null
        getAuthentication().getUser(BsConstants.CURRENT_USER_KEY)?.apply {
          // The literal text "null" counts as missing, like null or empty, so a userPhone of
          // "null" leaves phone null and the row shows unlinked.
          if(userPhone!=null && userPhone!="null" && userPhone!=""){
              phone=userPhone
          }
          if ( userEmail!=null && userEmail!="null" && userEmail!="" ){
              email=userEmail
          }

            // pwdStatus changes only when userBean exists; otherwise it keeps its previous value.
            this.userBean?.apply {
                pwdStatus = pwd_status
            }
        }
        // Runs after the fields are set, so each row shows the values just read.
        refreshPwdItem()
        refreshPhoneItem()
        refreshEmailItem()
    }
    override fun baseResultOnClick(v: View) {
        when(v.id){
            R.id.title_back_btn -> finish()
            // The phone is passed when present, otherwise the email; if both are null,
            // email.toString() yields the text "null".
            R.id.safety_pwd_layout ->ArouterManager.navigateToEditPwd(pwdStatus,phone?: email.toString() )
            R.id.safety_del_layout ->openActivity( DelAccountNumberActivity::class.java) //注销账号
            R.id.safety_user_place_layout -> openActivity(PrivacyActivity::class.java) //用户隐私

            R.id.safety_account_layout ->  ArouterManager.navigateToAccountNumberBind()
        }
    }
    /**打开新的页面*/
    private fun openActivity( clz:Class<*>){
        // Starts the page with no extras, so it must load its own data.
        startActivity(Intent(this, clz))
    }
    override fun showMessage(msg: String?) {
        msg.showBsToast()
    }
    /**账户相关参数*/
    companion object StateConstants{
        var activeState = 1 //已激活
            private set
        var inactiveState = 2 //未激活
            private set
        val noneState = 0 //没设置

        /**密码状态: 设置状态 1 代表设置  2  代表没有设置*/
        var setState = 1
            private set
        private const val STATE_ACTIVE = 1
        private var unSetState = 2
    }

    /**数据*/
    private var phone :String?=null
    private var email:String?=null
    /**
     * Starts at 2 (not set), so the password row reads not set until user data supplies
     * pwd_status.
     */
    private var pwdStatus = unSetState
    private  var initialPwdStatus = setState


    /**修改手机信息*/
    private fun refreshPhoneItem() {
        // The phone is shown through formatPhone, or the unlinked text when phone is null.
        findViewById<View>(R.id.safety_phone_layout).changeSettingItemLayout(R.string.phone_tx, phone?.formatPhone() ?: getBsString(
            R.string.unlinked))
    }

    /**修改邮箱信息*/
    private fun refreshEmailItem() {
        findViewById<View>(R.id.safety_email_layout).changeSettingItemLayout(R.string.email_tx,email?: getBsString(
            R.string.unlinked)
        )
    }

    /**修改密码信息*/
    private fun refreshPwdItem() {
        // Only a status of exactly 2 shows the not-set text; every other value shows done.
        findViewById<View>(R.id.safety_pwd_layout).changeSettingItemLayout(R.string.pwd_tx,if(pwdStatus== unSetState){ getBsString(R.string.setting_no)}else{getBsString(
            R.string.done)})
    }

    override fun onResume() {
        super.onResume()
        initViews()
    }
}
