/*
 * Drives the screen where a user types a one-time code sent to a phone number or email address.
 * After that it goes on to registration, login, third-party binding or unbinding, depending on the
 * extras in the launching intent. initViews copies those extras into fields and, after a short
 * countdown, asks LoginPresenter to send the code. The text watcher submits the code once
 * TrustTools accepts its format. The presenter answers through the RegisterResultView callbacks,
 * chiefly resultVcCheck, which reads funType and type to choose the next request or open the
 * set-password screen. account, countryCode, vCode and thirdPartyData are shared state that later
 * requests read, so they must be filled before any request is built.
 */
package com.zalsator.blueshark.ui.loging

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.*
import com.zalsator.blueshark.bsconfig.tool.view.VerifyCodeEditText
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.tool.view.dialog.WaitDialogManager
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.zalsator.blueshark.ui.settings.en.EnSafetyActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger

@Route(path = "/activity/LoginVCodeActivity")
class LoginVCodeActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {
    /**
     * Phone number or email address the code goes to. Several request builders below dereference
     * it with !!, so it must be present in the extras.
     */
    private var account: String? = null
    /**
     * Filled from the intent by ArouterManager.getUserThree. Its map goes into the login, bind and
     * set-password steps, and onRegisterStart and bindThirdParty dereference it with !!.
     */
    private var thirdPartyData: com.zalsator.blueshark.bsconfig.tool.bean.SerializableMap? = null
    /**
     * Read with a default of -1, and -1 is handled exactly like TYPE_REGISTER in verifyVCode and
     * resultVcCheck.
     */
    private var type: Int? = null
    /**
     * Assigned only in initViews, and only when the intent has extras.
     */
    private lateinit var countryCode: String
    /**
     * Unbinding sends a request only when this is non-null.
     */
    private var tempToken: String? = null
    private var isThirdParty = false//是否是第三方登录
    /**
     * Last code handed to verifyVCode. submitLogin and the unbind branches do nothing while it is
     * null.
     */
    private var vCode: String? = null

    private val logTag = "LoginVCodeActivity"

    /**
     * Stays -1 only when there are no extras. Otherwise getInt without a default gives 0 if the
     * key is absent.
     */
    private var loginType = -1
    /**
     * Keeps 3, the register-or-login flow, only when initViews finds no extras, since it is
     * otherwise overwritten from the intent.
     */
    private var funType = 3

    /**
     * Returns a new LoginPresenter. The methods below cast getPresenterOrNull() to LoginPresenter,
     * so this must stay that type.
     */
    override fun createPresenter(): com.veltanix.demo.basis.base.presenter.ProxyHolder<RegisterResultView> {
        return getPresenterHelper()
    }

    override fun initData2(savedInstanceState: Bundle?) {
        val resend_v_code_btn: TextView = findViewById(com.zalsator.blueshark.R.id.resend_v_code_btn)
        setOnClick(resend_v_code_btn)
        val title_back_btn1: ImageView = findViewById(com.zalsator.blueshark.R.id.title_back_btn)
        setOnClick(title_back_btn1)

        val inputVCode = findViewById<VerifyCodeEditText>(com.zalsator.blueshark.R.id.input_v_code_ed)
        inputVCode.addTextChangedListener(textWatcher)
        val title_tx: TextView = findViewById(com.zalsator.blueshark.R.id.title_tx)
        // initViews may replace this title for TYPE_LOGIN or hide it when funType is 0.
        title_tx.text=getBsString(R.string.rgst_account)
    }

    override fun initViews() {
        val bundle = intent.extras
        // With no extras, none of the fields are filled and no code is requested.
        if (bundle != null) { //路由器传参
            account = bundle.getString(USER_KEY)
            isThirdParty = bundle.getBoolean(USER_THREE_BOOLEAN_KEY)
            loginType = bundle.getInt(USER_LOGIN_TYPE_KEY)
            type = bundle.getInt(TYPE_KEY, -1)
            // Fallback chain: the intent value, then the app config value, then "86". For example,
            // a missing extra and a null config code give "86".
            countryCode = bundle.getString(USER_CODE_KEY) ?: getAppConfig().countryCode ?: "86"
            funType = ArouterManager.getFunExtra(intent)
            tempToken = ArouterManager.getOldUser(intent)
            showAccountInfo()

            // The first code request is sent through requestVCode once this countdown of 500 ms
            // ends, not directly from initViews.
            TrustTools.create("").setCountdown(500L, object : TrustTools.CountdownCallback {
                override fun onFinish() {
                    requestVCode()
                }
            })
            thirdPartyData = ArouterManager.getUserThree(intent)
            // For login the extra prompt line is hidden and the title names the channel. Any
            // loginType other than email gets the phone wording.
            if (type == TYPE_LOGIN) {
                val inputPhoneVCode: TextView = findViewById(com.zalsator.blueshark.R.id.input_phone_v_code)
                inputPhoneVCode.setVisibility(View.INVISIBLE)
                var title_tx: TextView = findViewById(com.zalsator.blueshark.R.id.title_tx)
                title_tx.text = getBsString(
                        if (loginType == BsConstants.LOGIN_TYPE_PHONE) {
                            R.string.input_phone_v_code
                        } else if (loginType == BsConstants.LOGIN_TYPE_EMAIL) {
                            R.string.input_email_v_code
                        } else R.string.input_phone_v_code
                )
            }
            // funType 0 is the email-unbind flow in resultVcCheck, and here it hides the title.
            if (funType == 0){
                var title_tx: TextView = findViewById(com.zalsator.blueshark.R.id.title_tx)
                title_tx.visibility = View.GONE
            }

        }

    }

    /**
     * The only other view given a click handler is the back button, so every other click closes
     * the screen.
     */
    override fun baseResultOnClick(v: View) {
        if (v.id == R.id.resend_v_code_btn) {
            requestVCode()
        } else {
            finish()
        }
    }

    /**
     * Any dialog already showing is dismissed first, so at most one is visible. A new one appears
     * only when isCancelableResult is true, and it always uses logTag instead of the tag argument.
     */
    override fun showWaitDialog(s: String?, isCancelableResult: Boolean, tag: String?) {
        hideWaitDialog()
        if (isCancelableResult) {
            WaitDialogManager.getInstance().showWait(supportFragmentManager, logTag)
        }
    }

    /**
     * Clearing the code field lets the user type a fresh code after a failed request.
     */
    override fun showError(msg: String) {
        hideWaitDialog()
        val inputVCode = findViewById<VerifyCodeEditText>(com.zalsator.blueshark.R.id.input_v_code_ed)
        inputVCode.setText("")
        showMessage(msg)
    }

    override fun hideWaitDialog() {
        // Posted to the UI thread so presenter callbacks can call it from any thread.
        runOnUiThread { WaitDialogManager.getInstance().dismiss() }
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }

    fun getPresenterHelper(): com.zalsator.blueshark.mvp.presenter.account.LoginPresenter = com.zalsator.blueshark.mvp.presenter.account.LoginPresenter()

    /**
     * On success the resend button goes into its countdown; on failure the server message is
     * shown.
     */
    override fun resultRegisterUser(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            startCountdown()
        } else {
            showMessage(msg)
        }
    }

    override fun resultRegisterFlow(isSuccess: Boolean, msg: String?) {
    }

    /**
     * Only a successful result acts: it confirms and closes the screen. A failure is ignored.
     */
    override fun resultBindFlow(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            showUnlinkSucceed()
            finish()
        }
    }

    override fun resultUnbindFlow(isSuccess: Boolean, msg: String?) {
    }

    override fun resultLoginFlow(isSuccess: Boolean, msg: String?) {
    }

    /**
     * Success opens the set-password screen; failure falls back to logging in with the stored
     * code.
     */
    override fun resultUserRegister(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            finishWithResult()
        } else {
            submitLogin()
        }
    }


    override fun showToast(msg: String) {
    }

    /**
     * Builds the "code sent to" line. Phone shows country code and account, for example "86" and
     * "5551234" give "+86 5551234", while email shows the account alone.
     */
    private fun showAccountInfo() {
        val vCodePhone: TextView = findViewById(com.zalsator.blueshark.R.id.v_code_phone)
        // Temporary value; the text is replaced further down in this method.
        vCodePhone.text = loginType.toString()

        var tempCode = countryCode
        var sbID = R.string.input_phone_v_code
        var sbStr = ""
        if (loginType == BsConstants.LOGIN_TYPE_PHONE) {
            sbStr = "+" + tempCode + " " + account
        } else if (loginType == BsConstants.LOGIN_TYPE_EMAIL) {
            sbStr = account.toString()
            sbID = R.string.input_email_v_code
        } else {
            sbStr = "+" + tempCode + " " + account
        }
        val inputVCode: TextView = findViewById(com.zalsator.blueshark.R.id.input_phone_v_code)
        inputVCode.text = getBsString(sbID)
        val vCodePhone1: TextView = findViewById(com.zalsator.blueshark.R.id.v_code_phone)
        vCodePhone1.text = getBsString(R.string.v_code_send_to, sbStr)
    }

    override fun onRegisterEnd() {
        finishWithResult()
    }

    override fun onRegisterStart() {
        // The dialog cannot be dismissed without its button. Pressing it shows the wait dialog and
        // logs in with the third-party map.
        DialogHelper.showDialog(getGPPopup(), getBsString(R.string.register_success_to_login)
                , getBsString(R.string.i_understand), "", object : DialogHelper.DialogCallbacks.DialogClickListener {
            override fun onClickListener(isBtn1: Boolean) {
                showWaitDialog()
                // If there is no presenter, no login is sent, but the wait dialog stays open.
                val presenter = getPresenterOrNull() as LoginPresenter?
                presenter?.toLogin(BsConfigFacade.createHelper().buildLoginRequest(thirdPartyData!!.map))
            }
        }, isCancel = false, countdownBtnTxt = null)

    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onBeforeFinish() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_vcode
    }


    override fun resultSendVc(isSuccess: Boolean, msg: String?) {

    }

    /**
     * 验证码验证
     */
    override fun resultVcCheck(isSuccess: Boolean, msg: String?) {

        // The wait dialog is dismissed before branching, so every outcome below starts with it
        // closed.
        hideWaitDialog()

        try {
            if (isSuccess) {
                FileLogger.logDebugTagged(logTag, "mType$type mFunType:${funType} ")
                // funType picks the flow after a successful check: 1 unbinds the phone, 0 unbinds
                // the email, and 3 runs register or login. Any other value does nothing. If vCode
                // is null, the unbind branches are skipped.
                when (funType) {
                    1 -> {
                        vCode?.let { unbindAccount(it, EnSafetyActivity.PHONE_TYPE) }
                    }
                    0 -> {
                        vCode?.let { unbindAccount(it, EnSafetyActivity.EMAIL_TYPE) }
                    }
                    3 -> {

                        try {
                            // Register path: a third-party user is bound to the verified account,
                            // and anyone else goes on to set a password.
                            if (type==TYPE_REGISTER || type==-1){
                                if (isThirdParty) {
                                    bindThirdParty()
                                } else {
                                    finishWithResult()
                                }
                            }else{
                                // Login path: international users log in with the code at once,
                                // and others are first checked for an existing registration.
                                if (isInternational()) {
                                    submitLogin()
                                }else {
                                    checkRegistered()
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            } else {
                // A wrong code clears the field and shows the server message, so the watcher can
                // fire again on new input.
                val inputVCode = findViewById<VerifyCodeEditText>(com.zalsator.blueshark.R.id.input_v_code_ed)
                inputVCode.setText("")
                showMessage(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startCountdown() {
        val resend_v_code_btn: TextView = findViewById(com.zalsator.blueshark.R.id.resend_v_code_btn)
        val v_code_time: TextView = findViewById(com.zalsator.blueshark.R.id.v_code_time)
        // Fully qualified on purpose: calling startCountdown unqualified here would resolve to
        // this member method and recurse.
        com.zalsator.blueshark.bsconfig.tool.config.startCountdown(this, resend_v_code_btn, v_code_time)
    }


    /**
     * On success the app config records the register login type before the main screen opens and
     * this one closes. On failure only the field is cleared.
     */
    override fun resultCheckVc(isSuccess: Boolean, msg: String?) {
        hideWaitDialog()
        if (isSuccess) {
            getAppConfig().loginType = BsConstants.LOGIN_TYPE_REGISTER
            ArouterManager.navigateToMainHome(true)
            finish()
        } else {
            val inputVCode = findViewById<VerifyCodeEditText>(com.zalsator.blueshark.R.id.input_v_code_ed)
            inputVCode.setText("")
        }
    }

    /**
     * Checks the input on every edit instead of waiting for a submit button.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The text is trimmed before the check. Only a value that
            // TrustTools.checkVerificationCode accepts is sent, and partial input does nothing.
            s?.trim()?.let {
                val vCode: String = it.toString()
                if (TrustTools<Any>().checkVerificationCode(vCode)) {
                    verifyCode(vCode)
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }

    }

    /**
     * 校验输入的验证码
     * @param vCode
     */
    private fun verifyCode(vCode: String) {
        val inputVCode = findViewById<VerifyCodeEditText>(com.zalsator.blueshark.R.id.input_v_code_ed)
        // The keyboard is hidden before the request starts, so the wait dialog is not covered.
        hideKeyboard(inputVCode)
        verifyVCode(loginType, vCode)
    }

    /**
     *  向服务器重新请求验证码
     */
    fun requestVCode() {
        (getPresenterOrNull()!! as LoginPresenter).requestSms(
                BsConfigFacade.createHelper().buildSmsRequest(
                        account = account!!,
                        codeType =
                        if (loginType == BsConstants.LOGIN_TYPE_PHONE || loginType == BsConstants.LOGIN_TYPE_REGISTER) BsConstants.SMS_BIND_TYPE
                        else BsConstants.SMS_LOGIN_TYPE,
                        isNeekCode = true,
                        userCode = countryCode

                )
        )
    }

    /**
     * 验证验证码
     * @param vCode
     */
    fun verifyVCode(i: Int, vCode: String) {
        // Stored first because resultVcCheck, submitLogin and unbindAccount read this field later
        // instead of a parameter.
        this.vCode = vCode
        showWaitDialog()

        // Registration always checks the code with the server. Phone and register login types use
        // SMS_BIND_TYPE, and any other type uses SMS_LOGIN_TYPE.
        if (type ==TYPE_REGISTER || type==-1) {
            (getPresenterOrNull() as LoginPresenter?)?.checkSmsCode(
                    BsConfigFacade.createHelper().buildVerifyRequest(
                            account = account,
                            codeType = if (loginType == BsConstants.LOGIN_TYPE_PHONE || loginType == BsConstants.LOGIN_TYPE_REGISTER) BsConstants.SMS_BIND_TYPE else BsConstants.SMS_LOGIN_TYPE,
                            vCode = vCode,
                            userCode = countryCode
                    )
            )
        } else{


            // International login skips the separate code check and sends the code straight as the
            // login credential.
            if (isInternational()) {
                submitLogin()
            }else {
                (getPresenterOrNull() as LoginPresenter?)?.checkSmsCode(
                        BsConfigFacade.createHelper().buildVerifyRequest(
                                account = account,
                                codeType = if (loginType == BsConstants.LOGIN_TYPE_PHONE || loginType == BsConstants.LOGIN_TYPE_REGISTER) BsConstants.SMS_BIND_TYPE else BsConstants.SMS_LOGIN_TYPE,
                                vCode = vCode,
                                userCode = countryCode
                        )
                )
            }


        }

     }

    /**
     * 验证手机号是否已经注册
     */
    fun checkRegistered() {
        // Sends a registration check with no code and TYPE_CHECK_REGISTERED, using the same
        // account and country code as the code request.
        val inputVCode = findViewById<VerifyCodeEditText>(com.zalsator.blueshark.R.id.input_v_code_ed)
        hideKeyboard(inputVCode)
        (getPresenterOrNull()!! as LoginPresenter).handleRegisterCheck(
                BsConfigFacade.createHelper().buildRegisterRequest(
                        account = account!!,
                        vCode = null,
                        type = BsConstants.TYPE_CHECK_REGISTERED,
                        userCode = countryCode

                )
        )
    }

    /**
     * 登录
     */
    fun submitLogin() {
        // Phone and register login types log in as LOGIN_TYPE_REGISTER, and any other as
        // LOGIN_TYPE_DEFAULT. Third-party data goes along when present.
        val inputVCode = findViewById<VerifyCodeEditText>(com.zalsator.blueshark.R.id.input_v_code_ed)
        hideKeyboard(inputVCode)
        // No request is sent until a code has passed through verifyVCode.
        vCode?.let {
            (getPresenterOrNull() as LoginPresenter?)?.toLogin(
                    BsConfigFacade.createHelper().buildSubmitRequest(
                            account = account,
                            type = if (loginType == BsConstants.LOGIN_TYPE_PHONE || loginType == BsConstants.LOGIN_TYPE_REGISTER) BsConstants.LOGIN_TYPE_REGISTER
                            else BsConstants.LOGIN_TYPE_DEFAULT,
                            vCode = it,
                            map = thirdPartyData?.map,
                            userCode = countryCode

                    )
            )
        }
    }

    /**
     * 绑定第三方账号
     */
    private fun bindThirdParty() {
        (getPresenterOrNull() as LoginPresenter?)?.checkUserPhone(
                BsConfigFacade.createHelper().buildCheckRequest(
                        account = account!!,
                        userCode = countryCode

                )
                , BsConfigFacade.createHelper().buildUserRequest(
                BsConstants.LOGIN_TYPE_BIND
                , account!!
                , thirdPartyData!!.map
                , userCode = countryCode
        )
        )
    }

    /**
     * Hands account, login type, country code and third-party data to the set-password screen,
     * then closes this one.
     */
    private fun finishWithResult() {
        val inputVCode: VerifyCodeEditText? = findViewById(com.zalsator.blueshark.R.id.input_v_code_ed)

        // Dereferenced with !!, so the layout must contain the code field.
        hideKeyboard(inputVCode!!)
        val bundle = Bundle()
        bundle.putString(USER_KEY, account)

        if (isThirdParty) {
            // A third-party user is passed on as an SMS login. This also overwrites the field for
            // the rest of this activity's life.
            loginType = BsConstants.BS_TYPE_LOGIN_SMS
        }
        bundle.putInt(USER_LOGIN_TYPE_KEY, loginType)
        bundle.putString(USER_CODE_KEY, countryCode)
        bundle.putParcelable(USER_THREE_KEY, thirdPartyData)
        ArouterManager.navigateToSetPwd(
                bundle
        )
        finish()
    }

    /**
     * 解绑
     */
    private fun unbindAccount(value: String, kind: Int) {
        // Sends an unbind request only when a token came with the intent. kind picks phone or
        // email, and value is the code just verified.
        tempToken?.let {
            (getPresenterOrNull() as LoginPresenter?)?.loadUserData(
                    BsConfigFacade.createHelper().buildBindRequest(
                            token = it,
                            num = account!!,
                            userCode = countryCode,
                            vCode = value,
                            type = kind,
                            bindType = BsConstants.BIND_TYPE_UNBIND
                    )
            )
        }
    }

}
