/*
 * Runs a sign-up screen that takes a phone number or an email, asks LoginPresenter whether that
 * account exists, and then opens the verification-code screen or shows a popup. initData2 wires
 * the clicks and the input field, and initViews reads the flow type and draws the labels. A text
 * watcher copies the input into `account` and turns the submit button on or off. submit validates
 * `account` for the current loginMode and calls handleRegisterCheck, and the answer returns
 * through resultUserRegister, which branches on both `type` and the returned flag. The country
 * code comes from the app config and can be replaced by the result of the country picker.
 */
package com.zalsator.blueshark.ui.loging

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.TO_CC_RECODE
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_LOGIN
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_REGISTER
import com.zalsator.blueshark.bsconfig.tool.config.CHOOSE_COUNTRY_TYPE
import com.zalsator.blueshark.bsconfig.tool.config.CHOOSE_COUNTRY_CODE
import com.zalsator.blueshark.bsconfig.tool.config.RESULT_OK_CODE
import com.zalsator.blueshark.bsconfig.tool.config.COUNTRY_CODE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.ViewConfigPwdEditTextBean
import com.zalsator.blueshark.bsconfig.tool.config.initPhoneEdittext
import com.zalsator.blueshark.bsconfig.tool.config.changeEditextTypePhone
import com.zalsator.blueshark.bsconfig.tool.config.changeEditextTypeEmail
import com.zalsator.blueshark.bsconfig.tool.config.chengBtnIsNoclick
import com.zalsator.blueshark.bsconfig.tool.config.changeEditText
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.getUserCode
import com.zalsator.blueshark.bsconfig.tool.config.setHtmlSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.intentProtocol
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneNull
import com.zalsator.blueshark.bsconfig.tool.config.showEmailNull
import com.zalsator.blueshark.bsconfig.tool.config.showEmailError
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.ValidateUtils
import razerdp.basepopup.BasePopupWindow

/**
 * Registered with ARouter under this path, so other screens can open it by route string instead of
 * by class.
 */
@Route(path = "/activity/RegisterActivity")
class RegisterActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {
    /**
     * Keeps the dialog returned by showViewWaitDialog so hideWaitDialog dismisses that same
     * instance; it is null until the first show.
     */
    private var waitDialog : androidx.fragment.app.DialogFragment? = null
    /**
     * Bean built by initPhoneEdittext; its pwd field is the single input whose type is switched
     * between phone and email.
     */
    private var phoneEditBean: ViewConfigPwdEditTextBean? = null
    /**
     * Trimmed input text, rewritten on every keystroke by phoneWatcher; it stays null until the
     * user first types.
     */
    private var account: String? = null
    /**
     * Flow type from the opening intent; any value other than TYPE_REGISTER, including null, is
     * treated as the login-entry flow.
     */
    private var type: Int? = null
    /**
     * Assigned in initData2 and replaced whenever the country picker returns a code.
     */
    private lateinit var countryCode: String

    override fun getLayoutId(): Int = R.layout.activity_register

    override fun initData2(bundle: Bundle?) {
        setOnClick(findCachedView(R.id.title_back_btn) as ImageView)
        setOnClick(findCachedView(R.id.register_country_phone_num) as TextView)
        setOnClick(findCachedView(R.id.register_submint_btn) as TextView)
        setOnClick(findCachedView(R.id.regiser_change_login_type_btn) as TextView)
        // Falls back to getUserCode() when the app config has no country code.
        countryCode = getAppConfig().countryCode ?: getUserCode()
        showCountryCode(countryCode)


        phoneEditBean = initPhoneEdittext(findCachedView(R.id.register_phone_layout)!!, textWatcherListener = phoneWatcher, hintText = "ada")
        //隐私协议
        setHtmlSpanneds(
                findCachedView(R.id.user_protocol_tv) as TextView,
                R.string.privacy_policy_tx,
                "",
                R.color.color_2E68F6,
                object : SizeClickTagHandler.ClickListener {
                    // A tag of "0" opens the user agreement, and every other tag opens the privacy
                    // policy.
                    override fun OnClickListener(tag: String) { //0是用户协议，1是隐私政策
                        intentProtocol(this@RegisterActivity, if (tag == "0") BsConstants.URL_USER_AGREEMENT else BsConstants.URL_PRIVACY_POLICY)
                    }
                })

        // Matches the initial loginMode of LOGIN_TYPE_PHONE, so the keyboard type agrees with the
        // labels.
        phoneEditBean?.pwd?.let { it.changeEditextTypePhone() }
        // The button starts disabled and is enabled only once phoneWatcher sees non-empty text.
        chengBtnIsNoclick(findCachedView(R.id.register_submint_btn) as TextView,  false)
    }

    override fun initViews() {
        val b = intent.extras
        if (b != null) {
            // Bundle.getInt returns 0 when the key is missing, so extras without TYPE_KEY yield 0,
            // which is handled as the login flow.
            type = b.getInt(TYPE_KEY)
        }
        // The title and switch-button texts depend on `type`, so they are redrawn after it is
        // read.
        refreshLoginTypeViews()
    }

    override fun baseResultOnClick(v: View) {
        // Every click, including back, first hides the keyboard that belongs to the input layout.
        hideKeyboard(findCachedView(R.id.register_phone_layout)!!)
        when (v.id) {
            R.id.title_back_btn -> finish()
            R.id.register_submint_btn -> {
                submit()
            }
            R.id.regiser_change_login_type_btn -> {
                toggleLoginType()
            }
            R.id.register_country_phone_num -> {

                val intent = Intent(this, ChooseCountryActivity::class.java)
                val b = Bundle()
                b.putInt(CHOOSE_COUNTRY_TYPE, CHOOSE_COUNTRY_CODE)
                intent.putExtras(b)
                // The chosen code comes back through onActivityResult2, matched on TO_CC_RECODE.
                startActivityForResult(intent, TO_CC_RECODE)
            }

        }
    }

    override fun showWaitDialog(msg: String?, isFull: Boolean, tag: String?) {
        // The returned dialog is stored so that hideWaitDialog can close it later.
        waitDialog = showViewWaitDialog(isFull, supportFragmentManager, TAG) }

    override fun hideWaitDialog() { dismissViewWaitDialog(waitDialog) }


    override fun showMessage(message: String?) { showBsToast(message) }
    override fun showError(errorMessage: String) {
        // The wait dialog is dismissed before the error toast, so the spinner does not stay up
        // after a failure.
        hideWaitDialog()
        showMessage(errorMessage)
    }

    /**
     * Truth table: in the login flow, flag true shows the "not registered" popup and flag false
     * goes to the code screen to log in. In the register flow (type == TYPE_REGISTER), flag true
     * goes to the code screen to register and flag false shows the "already registered" popup.
     * Exceptions are printed and swallowed after the dialog is hidden.
     */
    override fun resultUserRegister(flag: Boolean, msg: String?) {
        hideWaitDialog()
        try {
            if (type == null || type != TYPE_REGISTER) {
                if (flag) {
                    showNotRegisteredPopup(msg)
                    return
                }
            }
            // Reached in the login flow only when flag is false, because the true case has already
            // returned.
            if (type == null || type != TYPE_REGISTER) {
                if (!flag) {
                    //登录
                    navigateToLoginVCode()
                    return
                }
            }
            // Reached only in the register flow, since both login-flow cases return earlier.
            if (flag) {
                //直接注册
                navigateToLoginVCode()
            } else {
                //已注册
                showRegisteredPopup(msg)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNotRegisteredPopup(msg: String?) {
        val content = getBsString(R.string.no_registered)
        getGPPopup().showConfirm(content,
                getBsString(R.string.not_now),
                getBsString(R.string.sign_up_now),
                object : DialogHelper.DialogCallbacks.DialogClickListener {
                    override fun onClickListener(isBtn1: Boolean) {
                        // The second button, "sign up now", reopens this screen in register mode
                        // and closes this instance, so only the register-flow copy stays on the
                        // stack.
                        if (!isBtn1) {
                            //直接注册
                            ArouterManager.navigateToRegister(TYPE_REGISTER)
                            finish()
                        }
                    }
                })
    }

    private fun showRegisteredPopup(msg: String?) {
        val currentLoginType: Int? = loginMode
        // Phone mode shows the server message, while email mode shows a fixed string telling the
        // user to log in.
        val showMsg: String = if (currentLoginType == BsConstants.LOGIN_TYPE_PHONE) msg!! else getBsString(R.string.user_is_registed_email_can_login)

        getGPPopup().showPopup(
                content = showMsg,
                btnText = getBsString(R.string.to_login),
                listener = object : DialogHelper.DialogCallbacks.PopupClickListener {
                    override fun onClickListener(view: BasePopupWindow) {
                        view.dismiss()
                        // Setting `type` to TYPE_LOGIN first makes navigateToLoginVCode pass the
                        // login flow to the code screen.
                        type = TYPE_LOGIN
                        navigateToLoginVCode()
                    }
                })
    }


    override fun showToast(msg: String) {

    }


    override fun resultLoginFlow(flag: Boolean, msg: String?) {

    }


    override fun resultRegisterFlow(flag: Boolean, msg: String?) {

    }


    override fun resultCheckVc(flag: Boolean, msg: String?) {

    }

    override fun resultSendVc(flag: Boolean, msg: String?) {

    }

    override fun resultVcCheck(flag: Boolean, msg: String?) {

    }

    override fun resultBindFlow(flag: Boolean, msg: String?) {

    }

    override fun resultUnbindFlow(flag: Boolean, msg: String?) {

    }

    override fun resultRegisterUser(flag: Boolean, msg: String?) {

    }

    override fun onRegisterStart() {
    }

    override fun onRegisterEnd() {
    }

    /**
     * Its handleRegisterCheck is what submit calls, and its answer arrives in resultUserRegister.
     */
    override fun createPresenter(): LoginPresenter = LoginPresenter()

    /*************以下定制单独方法*****************/
    private var loginMode: Int = BsConstants.LOGIN_TYPE_PHONE
    private val TAG = "RegisterActivity"

    /**
     * Keeps `account` and the submit button in step with the input after each change.
     */
    private val phoneWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            account = s?.trim().toString()
            updateSubmitButton()
        }
    }


    //切换登录方式
    private fun toggleLoginType() {
        // The input type is switched along with the mode, then refreshLoginTypeViews redraws the
        // labels to match.
        loginMode = if (loginMode == BsConstants.LOGIN_TYPE_PHONE) {
            phoneEditBean?.pwd?.let { it.changeEditextTypeEmail() }
            BsConstants.LOGIN_TYPE_EMAIL
        } else {
            phoneEditBean?.pwd?.let { it.changeEditextTypePhone() }
            BsConstants.LOGIN_TYPE_PHONE
        }
        refreshLoginTypeViews()
    }

    /**
     * Chooses the texts from loginMode and `type`. For example, email mode in the register flow
     * sets the switch button to rgst_phone and the title to rgst_email, and makes the country-code
     * row INVISIBLE, so it still takes up its space.
     */
    private fun refreshLoginTypeViews() {

        val txChange = findCachedView(R.id.regiser_change_login_type_btn) as TextView

        val editTextRes: Int
        val title: Int
        val changeText: String
        val visibility: Int
        if (loginMode == BsConstants.LOGIN_TYPE_PHONE) {
            visibility = View.VISIBLE
            if (type == null || type != TYPE_REGISTER) {
                changeText = getBsString(R.string.register_change_maile)
                title = R.string.phone_num_is
            } else {
                changeText = getBsString(R.string.rgst_email)
                title = R.string.rgst_phone
            }
            editTextRes = R.string.edittext_phone
        } else {
            visibility = View.INVISIBLE
            if (type == null || type != TYPE_REGISTER) {
                changeText = getBsString(R.string.register_change_phone)
                title = R.string.log_in_via_email
            } else {
                changeText = getBsString(R.string.rgst_phone)
                title = R.string.rgst_email
            }
            editTextRes = R.string.edittext_email
        }
        txChange.text = changeText
        (findCachedView(R.id.register_country_phone_num_layout) as RelativeLayout).visibility = visibility
        changeEditText(phoneEditBean?.pwd, getBsString(editTextRes))
        val txTitle = findCachedView(R.id.register_tx_1) as TextView
        txTitle.text = getBsString(title)
    }

    /**
     * Phone mode only checks that the input is not empty, while email mode also checks the email
     * format. Each failure shows its own message and stops before the request.
     */
    private fun submit() {
        if (loginMode == BsConstants.LOGIN_TYPE_PHONE) {
            if (ValidateUtils.isEmpty(account)) {
                showPhoneNull()
                return
            }
        } else {
            if (ValidateUtils.isEmpty(account)) {
                showEmailNull()
                return
            }

            if (!ValidateUtils.isEmail(account)) {
                showEmailError()
                return
            }


        }
        if (account == null || account == "")
            return
        if (countryCode == null || countryCode == "")
            return
        // The wait dialog is shown before the request so the user cannot submit again while the
        // check runs.
        showWaitDialog(null, true, TAG)
        val p = getPresenterOrNull() as LoginPresenter?
        if (p != null) {
            // Builds the check request from the mode, the trimmed account and the current country
            // code, with the third argument passed as null.
            val checkParams = BsConfigFacade.createHelper()
                    .buildCheckUserParams(loginMode, account!!, null, countryCode)
            p.handleRegisterCheck(checkParams)
        }
    }


    /**
     * Maps loginMode to a code type: phone gives VC_TYPE_PHONE, email gives VC_TYPE_EMAIL, and any
     * other mode gives VC_TYPE_OTHER. The local `type` shadows the field, so `this.type` is what
     * passes the flow type on.
     */
    private fun navigateToLoginVCode() {
        var type: Int
        if (loginMode == BsConstants.LOGIN_TYPE_PHONE) {
            type = BsConstants.VC_TYPE_PHONE
        } else {
            type = if (loginMode == BsConstants.LOGIN_TYPE_EMAIL) BsConstants.VC_TYPE_EMAIL else BsConstants.VC_TYPE_OTHER
        }
        ArouterManager.navigateToLoginVCode(3, account, countryCode, type, this.type)
    }



    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        // Accepts only the picker's own request code with an OK result and non-null data; any
        // other result leaves the code unchanged.
        if (requestCode == TO_CC_RECODE && resultCode == RESULT_OK_CODE&&data!=null){
            countryCode=data.getStringExtra(COUNTRY_CODE_KEY)!!
            showCountryCode(countryCode)
        }
    }

    /**
     * Writes the code with a plus sign in front, so "44" is shown as "+44".
     */
    private fun showCountryCode(cc: String) {

        (findCachedView(R.id.register_country_phone_num) as TextView).text = "+$cc"
    }



    /** 更新提交按钮状态 */
    private fun updateSubmitButton() {
        // The button is enabled only while `account` is non-null and non-empty; a cleared field
        // disables it again.
        chengBtnIsNoclick(
            findCachedView(R.id.register_submint_btn) as TextView,
            account!=null&&account != ""
        )
    }


    /**
     * Created lazily on the first lookup and kept for the life of the activity.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Lookups are cached by id, so repeated calls skip findViewById. A null result is looked up
     * again on the next call, because a stored null reads the same as a missing entry.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
