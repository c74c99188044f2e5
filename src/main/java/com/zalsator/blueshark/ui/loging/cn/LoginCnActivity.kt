/*
 * Drives the domestic login screen, which can hand a phone number to a verification-code screen,
 * log in with an account and password, or start a QQ, Weibo or WeChat login. A mode switch
 * reshapes the same two input fields and changes the rule that enables the submit button, while
 * text watchers keep phone and password in step with the fields. Password login passes through an
 * input check whose callback calls the presenter. Third-party login goes through the shared
 * LoginViewModel, whose result leads to a registration check, and the outcomes arrive in
 * resultVcCheck and resultCheckVc.
 */
package com.zalsator.blueshark.ui.loging.cn

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.*
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.jetpack.bike.LoginViewModel
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.ValidateUtils

/**
 * Function : 国内登录
 */
@Route(path = "/activity/LoginCnActivity")
class LoginCnActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(),RegisterResultView{
    /**
     * Wrappers for the account and password inputs; the pwd member of each holds the edit field
     * that is read, cleared and reconfigured below.
     */
    private lateinit var mUserTextBean: ViewConfigPwdEditTextBean
    private lateinit var mPwdTextBean: ViewConfigPwdEditTextBean


    private var waitDialog : DialogFragment?= null
    /**
     * phone and password mirror the fields' text and are written by phoneWatcher and pwdWatcher on
     * every change.
     */
    private var phone:String?=null
    private var password:String?=null
    private lateinit var mUserViewModel: LoginViewModel
    /**
     * Set when a third-party button is tapped, so the threeLoginResult observer acts only on
     * results after a tap; a value LiveData re-delivers when observation starts is otherwise
     * ignored.
     */
    private var thirdLoginPending = false

    override fun getLayoutId(): Int= R.layout.activity_login_cn

    fun getPresenterHelper(): LoginPresenter = LoginPresenter()

    /**
     * Binds clicks, builds both field wrappers and the shared view model; initViews reads the
     * lateinit mUserTextBean and mUserViewModel, so it must run after this or they throw.
     */
    override fun initData2(savedInstanceState :Bundle?) {
        setShowPermission()
        setOnClick(findCachedView(R.id.lg_black_btn) as ImageView)
        setOnClick(findCachedView(R.id.lg_wb_btn) as ImageView)
        setOnClick(findCachedView(R.id.lg_qq_btn) as ImageView)
        setOnClick(findCachedView(R.id.lg_wx_btn) as ImageView)
        setOnClick(findCachedView(R.id.cn_login_submint_btn) as TextView)
        setOnClick(findCachedView(R.id.login_vc_btn) as TextView)
        setOnClick(findCachedView(R.id.login_pwd_vc_btn) as TextView)
        setOnClick(findCachedView(R.id.login_pwd_help_btn) as TextView)
        setOnClick(findCachedView(R.id.login_help_btn) as TextView)

        //邮箱和手机号
        mUserTextBean = initPhoneEdittext(findCachedView(R.id.bs_edit_text_user)!!
                ,false, textWatcherListener = phoneWatcher,
                hintText = getBsString(R.string.edittext_email_phone))

        // The user field starts with a plain phone input type; switchLoginMode reapplies a type
        // and length limit per mode.
        mUserTextBean.pwd.changeEditextTypePhone()
        mPwdTextBean = initPwdEdittext(findCachedView(R.id.bs_edit_text_pwd)!!
                ,false, textWatcherListener = pwdWatcher,
                hintText = getBsString(R.string.edittext_pwd))

        mUserViewModel = ViewModelHolder.mUserViewModel
        // Starts in code mode; initViews may switch to password mode from the saved login type.
        switchLoginMode(false)
        updateSubmitButton()
    }

    override fun initViews() {
        mUserViewModel.threeLoginResult.observe(this@LoginCnActivity, Observer {
            if(thirdLoginPending){
                // The flag is true here, so this clears it and later deliveries are ignored until
                // the next tap.
                thirdLoginPending = !thirdLoginPending
                // Only a success carrying both data and its partner reaches threeCheckIsRegister
                // with thirdLoginCallback; a failure shows its error, and a success missing either
                // value does nothing.
                if(it.isOk)it.data?.let{ itIn-> it.partner?.let{isIn->
                        threeCheckIsRegister(isIn,itIn,thirdLoginCallback) }
                }else it.error.let(::showMessage)
            }
        })
        //获取裸数据
        val config = appConfig
        var lastType = config.loginType
        var lastUser = config.saveUser

        // A stored phone-code type keeps code mode, phone or email password types switch to
        // password mode, and any other type, such as a third-party one, leaves the code mode set
        // in initData2.
        if (lastType == BsConstants.LOGIN_TYPE_PHONE_CODE) {
            switchLoginMode(false)
        }else if (lastType == BsConstants.LOGIN_TYPE_PHONE_PWD
                ||lastType == BsConstants.LOGIN_TYPE_EMAIL_PWD) {
            switchLoginMode(true)
        }
        // Prefilling the saved user fires phoneWatcher, so phone and the button state follow the
        // restored text.
        mUserTextBean.pwd.setText(lastUser)
    }


    override fun baseResultOnClick(v: View) {
        when(v.id){
            R.id.cn_login_submint_btn->{
                // The agreement checkbox gates submit and the three third-party buttons, but not
                // mode switches or help.
                if(checkProtocolAgreed()){
                    // When isPasswordLogin is true the screen is in account-and-password mode and logs in
                    // directly. Otherwise it is in phone-code mode and moves on to the code
                    // screen.
                    if(isPasswordLogin)loginWithAccount()
                    else requestSmsCode()
                }
            }
            R.id.lg_black_btn-> finish()
            R.id.lg_qq_btn->{
                if(checkProtocolAgreed()){
                    // Set before the login starts so the result the view model posts is handled by
                    // the observer.
                    thirdLoginPending = true
                    mUserViewModel.loginQq(this)
                }
            }
            R.id.lg_wb_btn->{
                if(checkProtocolAgreed()){
                    thirdLoginPending = true
                    mUserViewModel.loginSina(this)
                }
            }
            R.id.lg_wx_btn->{
                if(checkProtocolAgreed()){
                    thirdLoginPending = true
                    mUserViewModel.loginWeixin(this)
                }
            }
            R.id.login_vc_btn->{
                // Clearing the field fires pwdWatcher, so password is emptied before the new
                // mode's button rule is applied.
                mPwdTextBean.pwd.setText("")
                switchLoginMode(false)
            }
            R.id.login_pwd_vc_btn->{
                mPwdTextBean.pwd.setText("")
                switchLoginMode(true)
            }
            R.id.login_help_btn,R.id.login_pwd_help_btn->{
                mPwdTextBean.pwd.setText("")
                ArouterManager.navigateToResetPwd()
            }
            else->{}
        }
    }

    /**
     * While the checkbox is unchecked, shows the agreement prompt and returns false.
     */
    fun checkProtocolAgreed():Boolean{
            return if ((findCachedView(R.id.checkBoxUserProtocol) as CheckBox).isChecked) {
                true
            } else {
                showMessage(getString(R.string.please_agress_tx))
                false
            }
    }

    /**
     * Invoked by checkInputUserAndPwdIsEffective; with a true first argument it records loginType
     * and calls loginOrRegister with user, check and login params built from the account string
     * and userCode, plus password, otherwise it only closes the wait dialog opened in
     * loginWithAccount.
     */
    private val loginCallback: (isPhoneLogin: Boolean, loginType: Int, phone: String?,email: String?) -> Unit = { isPhone, loginType, phone,email ->
        if (isPhone) {
            this.loginType = loginType
            // Example: LOGIN_TYPE_PHONE_PWD gives ACCOUNT_TYPE_PHONE; LOGIN_TYPE_EMAIL_PWD or any
            // other type gives ACCOUNT_TYPE_EMAIL.
            val code = if (loginType == BsConstants.LOGIN_TYPE_PHONE_PWD) BsConstants.ACCOUNT_TYPE_PHONE else BsConstants.ACCOUNT_TYPE_EMAIL
            (getPresenterOrNull() as LoginPresenter?)?.loginOrRegister(
                BsConfigFacade.createHelper().buildUserParams(code, phone!!, countryCode = userCode),
                BsConfigFacade.createHelper().buildCheckParams(phone!!, true, code, userCode),
                BsConfigFacade.createHelper().buildLoginParams(phone!!, email!!, true, loginType, userCode),
                password!!)
        } else {
            hideWaitDialog()
        }
    }

    /**
     * Written to appConfig.loginType only when resultCheckVc succeeds; initViews reads it back to
     * choose the mode.
     */
    private var loginType = BsConstants.LOGIN_TYPE_PHONE_CODE

    /**
     * Profile kept from thirdLoginCallback so resultVcCheck can reuse it for binding or login.
     */
    private var thirdPartyData: HashMap<String, String>? = null
    /**
     * The isRegister argument is not read; the stored map is sent to the presenter's checkRegister
     * instead.
     */
    private val thirdLoginCallback: (isRegister: Int, hashMap: HashMap<String,String>) -> Unit = { isRegister,hashMap->
        //判断是否已经注册过
        thirdPartyData = hashMap
        val platform = thirdPartyData?.get("partner")
        loginType = when(platform){
            // An unknown or missing partner falls back to LOGIN_TYPE_WECHAT.
            WX->BsConstants.LOGIN_TYPE_WECHAT
            QQ->BsConstants.LOGIN_TYPE_QQ
            SINA->BsConstants.LOGIN_TYPE_WEIBO
            else-> BsConstants.LOGIN_TYPE_WECHAT
        }
        (getPresenterOrNull() as LoginPresenter?)?.checkRegister(BsConfigFacade.createHelper().buildThreeParams(BsConstants.ACCOUNT_TYPE_THIRD_PARTY, thirdPartyData!!))}

    override fun showWaitDialog(message: String?, cancelable: Boolean, tag: String?)  {
        // Ignores message and tag, uses the class-name tag, and keeps the dialog so hideWaitDialog
        // can dismiss it.
        waitDialog = showViewWaitDialog(cancelable, supportFragmentManager, this.tag)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }

    private fun updateSubmitButton(){
        if(isPasswordLogin){
            var submint = (findCachedView(R.id.cn_login_submint_btn) as TextView?) !!
            // Password mode: true only for a password of at least 6 characters and a non-empty
            // account, so a 5-character password gives false.
            chengBtnIsNoclick(submint,(password != null && password!!.length >=6 && phone != null && password != "" && phone != ""))
        }else{
            var submint = (findCachedView(R.id.cn_login_submint_btn) as TextView?) !!
            // Code mode: true only for exactly 11 characters, so 10 or 12 give false.
            chengBtnIsNoclick(submint,(phone != null && phone!!.length ==11))
        }
    }

    private val phoneWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Leading and trailing spaces are trimmed, so they don't count toward the 11-character
            // rule.
            phone = s?.trim().toString()
            updateSubmitButton()
        }
    }

    private val pwdWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Kept untrimmed, so spaces count toward the six-character minimum.
            password = s?.toString()
            updateSubmitButton()
        }
    }

    override fun showError(error: String) {
        showMessage(error)
    }

    //验证码相关
    private fun switchLoginMode(isPasswordLogin: Boolean) {
        // Both switch helpers also set the flag; the button rule is refreshed last because it
        // depends on the mode.
        this.isPasswordLogin = isPasswordLogin
        if (isPasswordLogin) {

            switchToAccountLogin()
        } else {
            switchToPhoneLogin()
        }
        updateSubmitButton()

    }

    private var isPasswordLogin = false

    /**
     * Code mode: phone title, next label, restyled agreement link, user field limited to 11 phone
     * characters and password field to 16; the visibility toggles mirror switchToAccountLogin with
     * opposite flags.
     */
    private fun switchToPhoneLogin(){
        (findCachedView(R.id.lg_title_tv) as TextView).text = getBsString(R.string.phone_login_or_register)
        isPasswordLogin =false
        setViewHide(findCachedView(R.id.cn_phone_msg_tv) as TextView,false)
        (findCachedView(R.id.phone_login_layout) as LinearLayout).changeViewVisibleOrGone(false)
        (findCachedView(R.id.login_help_btn) as TextView).changeViewVisibleOrGone(false)
        findCachedView(R.id.bs_edit_text_pwd_line)!!.changeViewVisibleOrGone(true)
        findCachedView(R.id.bs_edit_text_pwd)!!.changeViewVisibleOrGone(true)
        (findCachedView(R.id.login_vc_btn) as TextView).changeViewVisibleOrGone(true)
        (findCachedView(R.id.login_help_btn) as TextView).changeViewVisibleOrGone(true)
        (findCachedView(R.id.cn_login_submint_btn) as TextView).text = getBsString(R.string.next_tx)
        userPrivateStart(findCachedView(R.id.user_protocol_tv) as TextView, R.color.color_2E6BED, this,findCachedView(R.id.checkBoxUserProtocol) as CheckBox?)
        changeEditText(mUserTextBean.pwd,getBsString(R.string.please_input_phone))
        mUserTextBean.pwd.changeEditextTypePhone(11)
        mPwdTextBean.pwd.changeEditextTypePwd(16)
    }

    /**
     * Password mode: account title, login label, email-or-phone hint and email input type on the
     * user field.
     */
    private fun switchToAccountLogin(){
        isPasswordLogin = true
        (findCachedView(R.id.lg_title_tv) as TextView).text = getBsString(R.string.account_pwd_login)
        changeEditText(mUserTextBean.pwd,getBsString(R.string.edittext_email_phone))
        setViewHide(findCachedView(R.id.cn_phone_msg_tv) as TextView,true)
        (findCachedView(R.id.phone_login_layout) as LinearLayout).changeViewVisibleOrGone(true)
        (findCachedView(R.id.login_help_btn) as TextView).changeViewVisibleOrGone(true)
        findCachedView(R.id.bs_edit_text_pwd_line)!!.changeViewVisibleOrGone(false)
        findCachedView(R.id.bs_edit_text_pwd)!!.changeViewVisibleOrGone(false)
        (findCachedView(R.id.login_vc_btn) as TextView).changeViewVisibleOrGone(false)
        (findCachedView(R.id.login_help_btn) as TextView).changeViewVisibleOrGone(false)
        (findCachedView(R.id.cn_login_submint_btn) as TextView).text = getBsString(R.string.login_fragment_layout_submint)
        mUserTextBean.pwd.changeEditextTypeEmail()
    }

    private val tag = LoginCnActivity::class.java.canonicalName!!

    /**
     * The wait dialog opened here closes in loginCallback's other branch or in resultCheckVc.
     */
    private fun loginWithAccount() {
        showWaitDialog()
        checkInputUserAndPwdIsEffective(phone, password, mUserTextBean.pwd, -1, loginCallback)// 检测输入的账号密码是否正确有效可用
    }

    /**
     * 申请短信验证码
     */
    private fun requestSmsCode() {
        // Only a number ValidateUtils accepts moves on to the code screen, with userCode and the
        // phone-code type; anything else shows the phone error.
        if (ValidateUtils.isValidPhone(phone)) {
            ArouterManager.navigateToLoginVCode(3, phone, userCode, BsConstants.LOGIN_TYPE_PHONE_CODE, TYPE_LOGIN)
        } else {
            showPhoneError()
        }
    }


    /**
     * Empty; among the result callbacks only resultVcCheck and resultCheckVc act on this screen.
     */
    override fun resultRegisterUser(success: Boolean, msg: String?) {


    }


    /**
     * After the third-party check, success opens the bind screen with the stored profile and
     * failure logs in with a request built from it.
     */
    override fun resultVcCheck(success: Boolean, msg: String?) {
        if(success){
            thirdPartyData?.let { ArouterManager.navigateToThreeBind(it) }
        }else{
            (getPresenterOrNull() as LoginPresenter?)?.toLogin(BsConfigFacade.createHelper().buildLoginRequest(thirdPartyData!!))
        }
    }

    override fun resultUserRegister(success: Boolean, msg: String?) {


    }

    /**
     * Success saves the type chosen by loginCallback or thirdLoginCallback and opens home; the
     * wait dialog closes either way.
     */
    override fun resultCheckVc(success: Boolean, msg: String?) {
        if (!success)showMessage("账号未注册")
        else {
            appConfig.loginType = loginType
            ArouterManager.navigateToMainHome(true)
        }
        hideWaitDialog()
    }

    override fun resultSendVc(success: Boolean, msg: String?) {
        //No Operate
    }

    override fun resultLoginFlow(success: Boolean, msg: String?) {

    }

    override fun resultRegisterFlow(success: Boolean, msg: String?) {

    }

    override fun resultBindFlow(success: Boolean, msg: String?) {

    }

    override fun resultUnbindFlow(success: Boolean, msg: String?) {

    }

    override fun onRegisterStart() {

    }

    override fun onRegisterEnd() {

    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }


    /**
     * Empty, so messages sent here are not shown; showMessage and showError go through
     * showBsToast.
     */
    override fun showToast(msg: String) {

    }

    /**
     * Each call builds a new LoginPresenter through getPresenterHelper.
     */
    override fun createPresenter(): ProxyHolder<RegisterResultView> = getPresenterHelper()

    private var viewCache: HashMap<Int, android.view.View?>? = null

    /**
     * Caches lookups by id in a lazily created map; a null result is stored but read back as a
     * miss, so a missing view is searched again on each call.
     */
    override fun findCachedView(id: Int): android.view.View? {

        if (viewCache == null) viewCache = HashMap<Int, android.view.View?>()

        var target: android.view.View? = viewCache !!.get(id)

        if (target == null) {

            target = findViewById(id)

            viewCache !!.put(id, target)

        }

        return target

    }

}
