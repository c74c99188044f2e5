/*
 * Runs the international login screen, where a user signs in with a phone number or an email
 * address plus a password. Two text watchers copy the typed account and password into fields and
 * turn the submit button on or off, while the tab listener switches between phone and email mode.
 * On submit, the input is checked and three parameter maps are built for
 * LoginPresenter.loginOrRegister. The presenter's resultCheckVc callback then opens the home
 * screen or offers sign-up. The country code comes from the app config or from the area-code
 * chooser result.
 */
package com.zalsator.blueshark.ui.loging

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.ViewConfigPwdEditTextBean
import com.zalsator.blueshark.bsconfig.tool.config.chengBtnIsNoclick
import com.zalsator.blueshark.bsconfig.tool.config.changeEditextTypeEmail
import com.zalsator.blueshark.bsconfig.tool.config.changeEditextTypePhone
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.getBsActivityLifecycleCallbacks
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.initPhoneEdittext
import com.zalsator.blueshark.bsconfig.tool.config.initPwdEdittext
import com.zalsator.blueshark.bsconfig.tool.config.intentProtocol
import com.zalsator.blueshark.bsconfig.tool.config.setHtmlSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.setShowPermission
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showEmailError
import com.zalsator.blueshark.bsconfig.tool.config.showEmailNull
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneNull
import com.zalsator.blueshark.bsconfig.tool.config.showPwdNull
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_LOGIN
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_REGISTER
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_UPDATE_PWD
import com.zalsator.blueshark.bsconfig.tool.config.TO_CC_RECODE
import com.zalsator.blueshark.bsconfig.tool.config.RESULT_OK_CODE
import com.zalsator.blueshark.bsconfig.tool.config.COUNTRY_CODE_KEY
import com.zalsator.blueshark.bsconfig.tool.view.TextDrawable
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.ValidateUtils

/**
 * 登录 -> 国际版
 */
@Route(path = "/activity/LoginInternationalActivity")
class LoginInternationalActivity: TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {

    /**
     * Passed as the fragment tag when the wait dialog is shown, in place of the tag argument of
     * showWaitDialog.
     */
    private val tag: String = "LoginInternationalActivity"

    // 登录方式
    private var type: Int = BsConstants.LOGIN_TYPE_PHONE

    //intent 过来的类型
    private var intentType: Int = -1

    /**
     * Trimmed text of the account field, written by userWatcher on every change and read by
     * submitLogin and performLogin.
     */
    private var account: String? = null

    //密码
    private var password: String? = null

    //区号
    private var countryCode: String? = null

    /**
     * Handle returned by showViewWaitDialog; each show replaces it, and hideWaitDialog dismisses
     * whichever dialog it holds.
     */
    private var waitDialog: DialogFragment? = null

    /**
     * Assigned in initData2; its pwd view is the account input, which initViews, onNewIntent and
     * switchLoginType all touch, so initData2 must have run before them.
     */
    private lateinit var mUserTextBean: ViewConfigPwdEditTextBean
    private lateinit var mPwdTextBean: ViewConfigPwdEditTextBean

    /**
     * The presenter is a fresh LoginPresenter, which is why performLogin can cast
     * getPresenterOrNull back to LoginPresenter.
     */
    override fun createPresenter(): ProxyHolder<RegisterResultView> {
        return getPresenterHelper()
    }

    fun getPresenterHelper():LoginPresenter{
       return  LoginPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_international_loging
    }
    /**
     * Binds the two inputs to their watchers, routes every clickable view to baseResultOnClick and
     * sets up the protocol text, the mode tabs and any stored country code.
     */
    override fun initData2(bundle: Bundle?) {
        //用户名
        val userEditText =findViewById<View>(R.id.bs_edit_text_user)
        // userWatcher keeps account in step with this field.
        mUserTextBean = initPhoneEdittext(userEditText, false, textWatcherListener = userWatcher, hintText = getBsString(R.string.edittext_phone))

        //密码
        val pwdEditText =findViewById<View>(R.id.bs_edit_text_pwd)
        // pwdWatcher keeps password in step with this field.
        mPwdTextBean = initPwdEdittext(pwdEditText, false, textWatcherListener = pwdWatcher, hintText = getBsString(R.string.edittext_pwd))

        //提交登录
        setOnClick(findViewById<TextView>(R.id.fragment_login_submint_btn))
        //验证码登录
        setOnClick(findViewById<TextView>(R.id.v_code_login_btn))
        //帮助
        setOnClick(findViewById<TextView>(R.id.login_help_btn))
        //注册
        setOnClick(findViewById<TextView>(R.id.title_submint_btn))
        //返回
        setOnClick(findViewById<ImageView>(R.id.title_back_btn))
        //选择区号
        setOnClick(findViewById<TextDrawable>(R.id.bs_edit_user_area_tv))

        // The title bar's action button is reused here as the register entry.
        findViewById<TextView>(R.id.title_submint_btn).setText(getBsString(R.string.layout_register))
        findViewById<TextView>(R.id.title_submint_btn).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.title_submint_btn).setTextColor(getBsColor(R.color.color_2E68F6))

        finishOtherActivities(this, getBsActivityLifecycleCallbacks().getFirstActivity(), getBsActivityLifecycleCallbacks().getLastActivity())

        val declareTex = findViewById<TextView>(R.id.user_protocol_tv)
        setHtmlSpanneds(declareTex,R.string.privacy_policy_tx,"",
            R.color.color_2E68F6,
            SizeClickTagHandler.ClickListener{
                // A clicked tag of "0" opens the user agreement, and any other tag opens the
                // privacy policy.
                val value = if(it== "0") BsConstants.URL_USER_AGREEMENT else BsConstants.URL_PRIVACY_POLICY
                intentProtocol(this,value)
                // Leaving to read a protocol clears the password, the same as the other non-submit
                // clicks.
                mPwdTextBean.pwd.setText("")
            });

        //登录方式切换
        findViewById<TabLayout>(R.id.login_type_tv).addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            // Tab position 0 is phone mode and every other position is email mode.
            override fun onTabSelected(tab: TabLayout.Tab?) = switchLoginType(tab!!.position)
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })


        // This local shadows the field. The field is set only when the config has a code, so
        // otherwise it stays null until the chooser returns one.
        val countryCode = getAppConfig().countryCode
        if (countryCode != null) {
            findViewById<TextDrawable>(R.id.bs_edit_user_area_tv).setText("+"+countryCode)
            this.countryCode = countryCode
        }

        // The button starts disabled, and only updateSubmitButton enables it once both inputs
        // qualify.
        chengBtnIsNoclick(findViewById<TextView>(R.id.fragment_login_submint_btn),false);

    }

    override fun initViews() {
        // Of the routing types, only TYPE_UPDATE_PWD is acted on here.
        intentType = ArouterManager.getTypeExtra(intent)
         val savedUser = getAppConfig().saveUser
        if (savedUser != null) {
            // Phone mode is set directly because selecting tab 0 while it is already selected only
            // fires onTabReselected, which does nothing. Selecting tab 1 fires onTabSelected,
            // which switches to email. A saved user that is neither an email nor a phone stays in
            // phone mode.
            switchLoginType(0)
            if(ValidateUtils.isEmail(savedUser)){
                findViewById<TabLayout>(R.id.login_type_tv).getTabAt(1)!!.select()
            }else if(ValidateUtils.isPhone(savedUser)){
                findViewById<TabLayout>(R.id.login_type_tv).getTabAt(0)!!.select()
            }
            // Setting the text fires userWatcher, so account is filled and the submit button is
            // rechecked without typing.
            mUserTextBean.pwd.setText(savedUser)
        }
        // After a password update, the cursor is placed in the password field.
        if (intentType == TYPE_UPDATE_PWD) {
            mPwdTextBean.pwd.requestFocus()
        }
        setShowPermission()
    }

    /**
     * Unlike initViews, any user extra that is not an email selects the phone tab here. Focus is
     * then taken off the account field.
     */
    override fun onNewIntent(intent: Intent?) {


        setShowPermission()
        var user =  ArouterManager.getUserExtra(intent)
        if (user != null) {
            if(ValidateUtils.isEmail(user)){
                findViewById<TabLayout>(R.id.login_type_tv).getTabAt(1)!!.select()
            }else{
                findViewById<TabLayout>(R.id.login_type_tv).getTabAt(0)!!.select()
            }
           mUserTextBean.pwd?.setText(user)
           mUserTextBean.pwd?.clearFocus()
        }
        super.onNewIntent(intent)
    }

    /**
     * Each click leads to one navigation or to submitLogin. A click on anything other than submit
     * then clears the password.
     */
    override fun baseResultOnClick(view: View) {
        when (view.id) {
            R.id.v_code_login_btn -> { // 验证码登录
                ArouterManager.navigateToRegister(TYPE_LOGIN)
            }

            R.id.fragment_login_submint_btn -> {
                submitLogin()
            }
            R.id.bs_edit_user_area_tv -> {// 选择区号
               ArouterManager.navigateToChooseCountryWithCode(this);
            }
            R.id.login_help_btn -> {
                ArouterManager.navigateToWebViewHelp()
            }
            R.id.title_submint_btn ->{
                ArouterManager.navigateToRegister(TYPE_REGISTER);
            }
            R.id.title_back_btn ->{
                finish();
            }
        }
        // 非点击登录都会清空数据
        if (view.id != R.id.fragment_login_submint_btn) {
            mPwdTextBean.pwd.setText("")
        }
    }

    /**
     * Only cancelable is forwarded, and message and waitDialogTag are not used.
     */
    override fun showWaitDialog(message: String?, cancelable: Boolean,waitDialogTag: String?) {
          waitDialog =   showViewWaitDialog(cancelable,this.supportFragmentManager,tag);
    }

    override fun hideWaitDialog() {
         dismissViewWaitDialog(waitDialog);
    }

    override fun onRegisterStart() {

    }

    override fun onRegisterEnd() {

    }



    override fun showMessage(message: String?) {
        showBsToast(message);
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        // A chooser result is accepted only when the request code, result code and data all match.
        // Only the code is stored.
        if(requestCode == TO_CC_RECODE && resultCode== RESULT_OK_CODE && data != null ){
            countryCode  = data.getStringExtra(COUNTRY_CODE_KEY);
            findViewById<TextDrawable>(R.id.bs_edit_user_area_tv).setText("+"+countryCode);
        }
    }

    /**
     * Errors from the presenter are shown as a toast through showMessage.
     */
    override fun showError(msg: String) {
        showMessage(msg);
    }

    override fun showToast(msg: String) {
    }

    /**
     * 提交登录
     */
    private fun submitLogin() {
        //收起键盘
        hideKeyboard(findViewById<View>(R.id.bs_edit_text_pwd));

        // 判断是否是手机号登录 用户名为手机或者邮箱 必填
        if (type == BsConstants.LOGIN_TYPE_PHONE) {
            // In phone mode only emptiness is checked, with no format check on the number.
            if (ValidateUtils.isEmpty(account)) {
                showPhoneNull();
                return
            }
        } else {
            if (ValidateUtils.isEmpty(account)) {
                showEmailNull()
                return
            }
            // 验证邮箱格式是否是邮箱
            if (!ValidateUtils.isEmail(account)) {
                showEmailError()
                return;
            }
        }
        // This checks only that the password is empty. The six-character minimum is enforced only
        // through the button state.
        if (ValidateUtils.isEmpty(password)) {
            showPwdNull()
            return
        }

        performLogin(type);
    }

    private fun performLogin(loginType: Int) {
        // Email login replaces a missing code with an empty string. Phone login keeps null, which
        // sends the user to the chooser below. For example, email mode with no code goes on with
        // "", while phone mode with no code opens the chooser.
        val countryCodeStr = if (loginType == BsConstants.LOGIN_TYPE_PHONE) countryCode else (countryCode ?: "");
        val accountStr = account;
        // Phone login needs a country code, so without a saved or chosen code the area-code
        // chooser is opened instead. Email login goes ahead without one.
        if (countryCodeStr == null) {
            ArouterManager.navigateToChooseCountryWithCode(this);
            return
        }
        // If account is null, nothing happens and no wait dialog is shown.
        if (accountStr != null) {
            // The wait dialog opens before the request is built. resultCheckVc closes it on both
            // success and failure.
            showWaitDialog()

            val presenter = getPresenterOrNull() as LoginPresenter?;
            if (presenter != null) {
                // This map holds the account type, the account and the country code.
                val params: HashMap<String, Any> = BsConfigFacade.createHelper().buildUserParams(
                    if (loginType == BsConstants.LOGIN_TYPE_PHONE) BsConstants.ACCOUNT_TYPE_PHONE else BsConstants.ACCOUNT_TYPE_EMAIL,
                    accountStr, countryCode = countryCodeStr
                );
                
                // This map holds the same account and type for the check step, together with the
                // code.
                val checkParams: HashMap<String, Any> = BsConfigFacade.createHelper().buildCheckParams(
                    account!!, true, 
                    if (loginType == BsConstants.LOGIN_TYPE_PHONE) BsConstants.ACCOUNT_TYPE_PHONE else BsConstants.ACCOUNT_TYPE_EMAIL, 
                    countryCodeStr
                );
                
                // This map holds the credentials, the login mode and the code. The raw password is
                // also passed separately below.
                val loginParams: HashMap<String, Any>  = BsConfigFacade.createHelper().buildLoginParams(
                    account!!, password!!, true, loginType, countryCodeStr
                );
                presenter.loginOrRegister(params, checkParams, loginParams, password!!);
            }
        }
    }

    override fun resultBindFlow(success: Boolean, msg: String?) {

    }

    /**
     * On failure, the sign-up prompt is shown. On success, the current mode is saved as the app's
     * login type before the home screen opens.
     */
    override fun resultCheckVc(success: Boolean, msg: String?) {

        if(!success) showUnregisteredDialog(msg)else {
            getAppConfig().loginType = type;
            ArouterManager.navigateToMainHome(true);
        }

        hideWaitDialog();
    }

    /**
     * The msg argument is not shown, and the fixed "not registered" text is used instead. The
     * first button only closes the prompt. The second opens registration and finishes this screen.
     */
    private fun showUnregisteredDialog(msg:String?) {
        val message = getBsString(R.string.no_registered)
        getGPPopup().show(message,getBsString(R.string.not_now),getBsString(R.string.sign_up_now),object : DialogHelper.DialogCallbacks.DialogClickListener {
            override fun onClickListener(isBtn1: Boolean) {
                if(!isBtn1){
                    ArouterManager.navigateToRegister(TYPE_REGISTER)
                    finish();
                }
            }
        });
    }



    override fun resultLoginFlow(success: Boolean, msg: String?) {

    }

    override fun resultRegisterFlow(success: Boolean, msg: String?) {

    }

    override fun resultUserRegister(success: Boolean, msg: String?) {

    }

    override fun resultRegisterUser(success: Boolean, msg: String?) {

    }

    override fun resultSendVc(success: Boolean, msg: String?) {
    }

    override fun resultUnbindFlow(success: Boolean, msg: String?) {
    }

    override fun resultVcCheck(success: Boolean, msg: String?) {
    }

    /**
     * 切换登录方式
     */
    private fun switchLoginType(type: Int) {
        if (type == 0) {
            this.type = BsConstants.LOGIN_TYPE_PHONE

            findViewById<TextDrawable>(R.id.bs_edit_user_area_tv).setVisibility(View.VISIBLE)
            mUserTextBean.pwd.changeEditextTypePhone()
            mUserTextBean.pwd.setHint(getBsString(R.string.edittext_phone))
        } else {
            this.type = BsConstants.LOGIN_TYPE_EMAIL
            findViewById<TextDrawable>(R.id.bs_edit_user_area_tv).setVisibility(View.GONE)
            mUserTextBean.pwd.setHint(getBsString(R.string.edittext_email))
            mUserTextBean.pwd.changeEditextTypeEmail()
        }
        mPwdTextBean.pwd.setText("");
    }

    /**
     * account is updated in onTextChanged, so it holds the trimmed text on every keystroke.
     */
    private val userWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            account = s?.trim().toString()
            updateSubmitButton()
        }
    }

    /**
     * Unlike account, the password is stored untrimmed, so spaces count toward its length.
     */
    private val pwdWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            password  = s?.toString();
            updateSubmitButton()
        }
    }

    // 账号和密码（至少 6 位）都填写后才可点击登录
    private fun updateSubmitButton(){
        // For example, "abc12" (5 characters) leaves the button disabled, while "abc123" with any
        // non-empty account enables it.
        chengBtnIsNoclick(findViewById<TextView>(R.id.fragment_login_submint_btn)
            , password != null && account != null && password!!.length >=6 && password != "" && account != "")
    }

    /**
     * Views are looked up once and then served from the map. A null lookup is stored but reads
     * back as null, so that id is looked up again on every call.
     */
    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache  = HashMap<Int, View?>();

        var caching=  viewCache!!.get(viewId)

        if(caching == null){
            caching = findViewById(viewId)
            viewCache !!.put(viewId, caching);
        }
        return caching

    }
    /**
     * This map is created lazily on the first findCachedView call.
     */
    private var viewCache: HashMap<Int,View?>? = null;
}
