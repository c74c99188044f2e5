/*
 * Lets the user enter a registered phone number or email to start a password reset. The text
 * watcher stores each edit in account and enables the next button only when the input is valid for
 * the current accountType. switchAccountType toggles between phone and email mode, updates the
 * labels and hint, and clears the field. submitAccount validates again, shows the wait dialog and
 * asks LoginPresenter to check the account. The answer arrives in resultUserRegister: when
 * isSuccess is false it opens the verification-code screen, and when it is true it shows the error
 * label.
 */
package com.zalsator.blueshark.ui.loging.cn

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.ViewConfigPwdEditTextBean
import com.zalsator.blueshark.bsconfig.tool.config.chengBtnIsNoclick
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getUserCode
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.initPhoneEdittext
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showEmailError
import com.zalsator.blueshark.bsconfig.tool.config.showEmailNull
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneError
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneNull
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.ValidateUtils

/**
 * 国内找回密码：手机号/邮箱校验
 */
@Route(path = "/activity/ReSetPwdPhoneCnActivity")
class ReSetPwdPhoneCnActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {


    /**
     * Holds the dialog from the most recent showWaitDialog so hideWaitDialog can dismiss it; a new
     * call replaces the reference without dismissing the earlier one.
     */
    private var waitDialog: androidx.fragment.app.DialogFragment? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_re_set_pwd_phone_cn
    }

    /**
     * Raw, untrimmed text last reported by the watcher; it stays null until the user first types.
     */
    private var account: String? = null

    /**
     * Stays null until initData2 runs, so later calls reach its field through safe calls.
     */
    private var userTextBean: ViewConfigPwdEditTextBean? = null

    /**
     * Passed as the fragment tag when the wait dialog is shown.
     */
    private val className = ReSetPwdPhoneCnActivity::class.java.canonicalName!!

    /**
     * Starts in phone mode. switchAccountType is the only place that switches it between phone
     * and email.
     */
    private var accountType = BsConstants.PHONE_TYPE;

    override fun createPresenter(): ProxyHolder<RegisterResultView> {
        return getPresenterHelper()
    }

    override fun initViews() {

    }

    override fun initData2(bundle: Bundle?) {
        setOnClick(findViewById<ImageView>(R.id.title_back_btn))
        setOnClick(findViewById<TextView>(R.id.cn_reset_next_btn))
        setOnClick(findViewById<TextView>(R.id.cn_change_type_btn))
        findViewById<TextView>(R.id.reset_phone_type_tv).text = getBsString(R.string.user_check_phone)

        // The returned bean is kept so switchAccountType can later change the hint and text of
        // its pwd field.
        userTextBean = initPhoneEdittext(findViewById<View>(R.id.cn_reset_phone_layout), false, false, false, 0, 0, 0, textWatcher,getBsString(R.string.edittext_phone))

        // Replaces the label set a few lines above; switchAccountType later swaps this prompt
        // between phone and email.
        findViewById<TextView>(R.id.reset_phone_type_tv)?.text = getBsString(R.string.please_input_registed_phone)

        // The button starts disabled and only updateNextButtonState can enable it.
        chengBtnIsNoclick(findViewById<TextView>(R.id.cn_reset_next_btn), false)

    }


    override fun baseResultOnClick(v: View) {

        // Hides the keyboard before any click is handled, including back.
        hideKeyboard(findViewById<View>(R.id.cn_reset_phone_layout))

        // Any other registered id, which here is only the next button, submits the account.
        when (v.id) {
            R.id.title_back_btn -> finish()
            R.id.cn_change_type_btn -> switchAccountType()
            else -> submitAccount()
        }

    }

    /**
     * Only isShow is used; the message and type are ignored.
     */
    override fun showWaitDialog(s: String?, isShow: Boolean, type: String?) {
        waitDialog = showViewWaitDialog(isShow, supportFragmentManager, className)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    override fun showMessage(message: String?) {
        message.showBsToast()
    }

    override fun showError(errorMsg: String) {
        showMessage(errorMsg)
    }

    override fun showToast(msg: String) {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * This callback and the other empty ones below do nothing on this screen; only
     * resultUserRegister reacts to a presenter result.
     */
    override fun resultRegisterFlow(isSuccess: Boolean, data: String?) {}

    override fun resultLoginFlow(isSuccess: Boolean, data: String?) {

    }

    override fun resultSendVc(isSuccess: Boolean, data: String?) {

    }

    override fun resultCheckVc(isSuccess: Boolean, data: String?) {

    }

    override fun resultBindFlow(isSuccess: Boolean, data: String?) {}

    override fun resultUnbindFlow(isSuccess: Boolean, data: String?) {

    }

    override fun resultRegisterUser(isSuccess: Boolean, data: String?) {}

    /**
     * Always hides the wait dialog first, so the screen is never left blocked whatever the result.
     */
    override fun resultUserRegister(isSuccess: Boolean, data: String?) {
        hideWaitDialog()
        var visibility = View.VISIBLE
        if (isSuccess) {
            visibility = View.VISIBLE
        } else {
            visibility = View.INVISIBLE
            // Email mode sends EMAIL_VCODE_TYPE, while phone mode passes PHONE_TYPE unchanged,
            // together with the account as typed.
            ArouterManager.navigateToVCodeActivity(account, if (accountType == BsConstants.EMAIL_TYPE) BsConstants.EMAIL_VCODE_TYPE else accountType, getUserCode())
        }
        findViewById<TextView>(R.id.cn_reset_user_error_tv).visibility = visibility


    }

    override fun resultVcCheck(isSuccess: Boolean, data: String?) {
    }


    override fun onRegisterStart() {

    }

    override fun onRegisterEnd() {

    }

    fun getPresenterHelper(): LoginPresenter {
        return LoginPresenter()
    }


    /**
     * The checks run in a fixed order, empty first and then format, and the first failure shows
     * its message and stops. Any type that is not PHONE_TYPE uses the email checks.
     */
    private fun submitAccount() {

        if (accountType == BsConstants.PHONE_TYPE) {
            if (ValidateUtils.isEmpty(account)) {
                showPhoneNull()
                return
            } else if (!ValidateUtils.isValidPhone(account)) {
                showPhoneError()
                return
            }
        } else {
            if (ValidateUtils.isEmpty(account)) {
                showEmailNull()
                return
            } else if (!ValidateUtils.isEmail(account)) {
                showEmailError()
                return
            }
        }

        // The dialog stays up until resultUserRegister hides it; if no presenter is attached, no
        // request is sent and nothing hides it here.
        showWaitDialog()

        (presenterOrNull as LoginPresenter?)?.also {

            // The empty check above has already returned for null, so the fallback to an empty
            // string only satisfies the non-null parameter.
            it.handleRegisterCheck(BsConfigFacade.createHelper().buildCheckUserParams(accountType, account ?: "", null, getUserCode()))
        }


    }


    /**
     * Each call flips the mode. The button text is set to the option for switching back, and the
     * input hint and prompt are set to the new mode.
     */
    private fun switchAccountType() {

        if (accountType == BsConstants.PHONE_TYPE) {
            accountType = BsConstants.EMAIL_TYPE
            findViewById<TextView>(R.id.cn_change_type_btn).text = getBsString(R.string.rvm)
            userTextBean?.pwd?.hint = getBsString(R.string.edittext_email)
            findViewById<TextView>(R.id.reset_phone_type_tv)?.text = getBsString(R.string.please_input_registed_email)
        } else {
            accountType = BsConstants.PHONE_TYPE
            findViewById<TextView>(R.id.cn_change_type_btn).text = getBsString(R.string.rve)
            userTextBean?.pwd?.hint = getBsString(R.string.edittext_phone)

            findViewById<TextView>(R.id.reset_phone_type_tv)?.text = getBsString(R.string.please_input_registed_phone)

        }

        // Clears the field so input typed for one mode is not carried over and checked as the
        // other.
        userTextBean?.pwd?.setText("")
        findViewById<TextView>(R.id.cn_reset_user_error_tv)?.visibility = View.INVISIBLE
    }


    private fun updateNextButtonState() {


        val phoneOK = if (accountType == BsConstants.PHONE_TYPE) ValidateUtils.isValidPhone(account) else ValidateUtils.isEmail(account)

        findViewById<TextView>(R.id.cn_reset_next_btn).apply {
            val phoneStatus = (!account.isNullOrEmpty() && phoneOK)
            chengBtnIsNoclick(this, phoneStatus)
        }


    }

    /**
     * Only onTextChanged does anything; every keystroke updates account and then recomputes the
     * button state.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            account = s?.toString()
            updateNextButtonState()
        }
    }

}
