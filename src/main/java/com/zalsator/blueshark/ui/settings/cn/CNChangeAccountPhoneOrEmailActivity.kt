/*
 * Drives a screen that updates, links or unlinks the phone number or email on an account.
 * initData2 reads the field type, the original account and the operation from the launching
 * intent, then fills in the title, label, hint and intro text and attaches watchers and click
 * handlers. The send button checks the typed account and asks UserPresenter for a code, and
 * onDeleteCarResult handles that reply. Submit checks the account and the code, then calls
 * checkVcAndChangeUser for an update (answered in onEditInfoResult) or checkVcAndBind otherwise.
 * The account and verifyCode fields are filled by the click path before any presenter call reads
 * them with !!.
 */
package com.zalsator.blueshark.ui.settings.cn

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.AppConfig
import com.zalsator.blueshark.bsconfig.tool.config.COUNTRY_CODE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.RESULT_OK_CODE
import com.zalsator.blueshark.bsconfig.tool.config.TO_CC_RECODE
import com.zalsator.blueshark.bsconfig.tool.config.checkVc
import com.zalsator.blueshark.bsconfig.tool.config.chengBtnIsNoclick
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.formatPhone
import com.zalsator.blueshark.bsconfig.tool.config.getAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.getAuthentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getUserCode
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.setEditText
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showEmailError
import com.zalsator.blueshark.bsconfig.tool.config.showEmailNull
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneError
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneNull
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.startCountdown
import com.zalsator.blueshark.bsconfig.tool.view.ClearEditText
import com.zalsator.blueshark.mvp.presenter.user.UserPresenter
import com.zalsator.blueshark.mvp.user.view.UserResultView
import com.zalsator.blueshark.ui.settings.en.EnSafetyActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.ValidateUtils
import kotlin.properties.Delegates

/**
 * ARouter resolves this screen by the path string, so callers and this annotation must use the
 * same value.
 */
@Route(path = "/activity/CNChangeAccountPhoneOrEmailActivity")
class CNChangeAccountPhoneOrEmailActivity : TrustMVPActivtiy<UserResultView, ProxyHolder<UserResultView>>(), UserResultView {

    /**
     * Read from the intent and passed as the old value to changeAccountParams; its !! there means
     * the update operation needs the user extra.
     */
    private var originalAccount: String? = null
    /**
     * After checkAccount runs, this holds the trimmed input; the send, bind and change calls read
     * it with !! only after checkAccount returned true.
     */
    private var account: String? = null
    /**
     * Set from the code field on submit, just before checkVc, so it holds the code that was
     * checked.
     */
    private var verifyCode: String? = null

    /**
     * Only changeAccountParams receives this value; the send and check calls read getUserCode()
     * directly, so a country picked in the chooser reaches only the update request.
     */
    private var countryCode: String? = null


    /**
     * The !! turns a class without a canonical name into an immediate exception; the string is
     * passed as the tag for the wait dialog.
     */
    private val tag = CNChangeAccountPhoneOrEmailActivity::class.java.canonicalName!!
    /**
     * At most one dialog is tracked, because showWaitDialog dismisses the old one before storing
     * the new one.
     */
    private var waitDialog: DialogFragment? = null
    /**
     * Chooses which length rule updateSubmitButton applies to the account field.
     */
    private var phoneMode = true
    override fun getLayoutId(): Int {
        return R.layout.activity_cnchange_account_phone_or_email
    }

    // 0: update, 1: bind, other: unbind
    private var operateType = 0

    override fun initData2(savedInstanceState: Bundle?) {
        mType = ArouterManager.getTypeExtra(intent)
        originalAccount = ArouterManager.getUserExtra(intent)
        // account starts as the original value so the intro text can show it.
        // checkAccount later replaces it with the typed input, while originalAccount keeps the
        // original.
        account = originalAccount
        countryCode = getUserCode()
        // An empty user code falls back to the country code in the app config.
        if (countryCode == "") countryCode = getAppConfig().countryCode
        // A missing int extra means 0, which is the update operation.
        operateType = ArouterManager.getIntExtra(intent) ?: 0

        // Only a phone update sets msgArg; other cases format the intro with account, and with ""
        // if that is null too.
        var msgArg: String? = null
        val labelRes: Int
        val hintRes: Int
        val titleRes: Int
        @StringRes val msgRes: Int
        // Any mType other than PHONE_TYPE takes the email branch.
        if (mType == EnSafetyActivity.PHONE_TYPE) {
            phoneMode = true
            labelRes = R.string.user_phone
            hintRes = R.string.hint_phone
            // Each branch assigns titleRes and yields msgRes, so both vals are definitely assigned
            // after the when.
            msgRes = when (operateType) {
                0 -> {
                    titleRes = R.string.update_number
                    msgArg = originalAccount?.formatPhone()
                    R.string.update_phone_msg
                }
                1 -> {
                    titleRes = R.string.link_to_phone_number
                    R.string.bind_phone_msg
                }
                else -> {
                    titleRes = R.string.unlink_phone
                    R.string.bind_phone_msg
                }
            }
            // A phone number uses the number input type, and updateSubmitButton needs exactly 11
            // characters.
            findViewById<ClearEditText>(R.id.change_account_user_ed).setEditText(11)
            findViewById<TextView>(R.id.change_account_tv2).text = getBsString(R.string.update_phone_msg1)
            findViewById<ClearEditText>(R.id.change_account_user_ed).inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            phoneMode = false
            labelRes = R.string.email_tx
            hintRes = R.string.hint_email
            // All three email operations share bind_email_msg, so only the title tells them apart.
            when (operateType) {
                0 -> {
                    titleRes = R.string.update_email
                    msgRes = R.string.bind_email_msg
                }
                1 -> {
                    titleRes = R.string.link_email
                    msgRes = R.string.bind_email_msg
                }
                else -> {
                    titleRes = R.string.unlink_email
                    msgRes = R.string.bind_email_msg
                }
            }

            // updateSubmitButton needs at least 8 characters for an email.
            findViewById<ClearEditText>(R.id.change_account_user_ed).setEditText(32)
            findViewById<ClearEditText>(R.id.change_account_user_ed).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        findViewById<TextView>(R.id.change_account_tv1).text = getBsString(msgRes, msgArg ?: account ?: "")
        findViewById<TextView>(R.id.change_account_type_tv).text = getBsString(labelRes)
        findViewById<ClearEditText>(R.id.change_account_user_ed).hint = getBsString(hintRes)


        // Both watchers re-run updateSubmitButton on each text change, so the button tracks both
        // fields.
        findViewById<ClearEditText>(R.id.change_account_user_ed).setTextWatcher(accountWatcher)
        findViewById<ClearEditText>(R.id.change_account_vc_ed).setTextWatcher(codeWatcher)
        findViewById<TextView>(R.id.send_vc_code_btn).setOnClick()
        findViewById<TextView>(R.id.change_account_submint_btn).setOnClick()
        // baseResultOnClick handles these ids, and any id it doesn't list counts as submit.
        findViewById<View>(R.id.title_back_btn).setOnClick()
        findViewById<TextView>(R.id.title_tx).text = getBsString(titleRes)
    }

    override fun createPresenter(): UserPresenter {
        return UserPresenter()
    }

    override fun initViews() {
        // Sets the submit button's state from whatever the two fields hold at this point.
        updateSubmitButton()
    }

    /**
     * Reading this before initData2 assigns it throws IllegalStateException, because
     * Delegates.notNull has no default.
     */
    private var mType: Int by Delegates.notNull()

    /**
     * msg and cancelMsg are ignored; only cancelable reaches the dialog helper.
     */
    override fun showWaitDialog(msg: String?, cancelable: Boolean, cancelMsg: String?) {
        waitDialog?.dismiss()
        waitDialog = showViewWaitDialog(cancelable, supportFragmentManager, tag)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    override fun showMessage(msg: String?) {
        msg.showBsToast()
    }

    /**
     * The dialog is hidden first so the error toast isn't left behind a spinner.
     */
    override fun showError(error: String) {
        hideWaitDialog()
        showMessage(error)
    }

    override fun showToast(msg: String) {
    }

    /**
     * On failure only the dialog is hidden; the screen stays open with no message.
     */
    override fun onSetPwdResult(result: Boolean, msg: String?) {
        hideWaitDialog()
        if (result) {
            showMessage(getBsString(if (mType == EnSafetyActivity.PHONE_TYPE) R.string.bind_phone_success else R.string.bind_email_success))
            finish()
        }
    }

    /**
     * On failure the typed code is cleared and the message shown. On success the resend countdown
     * starts on findViewById<TextView>(R.id.send_vc_code_btn), labelled with send_vc_code.
     */
    override fun onDeleteCarResult(result: Boolean, msg: String?) {
        hideWaitDialog()
        if (!result) {
            findViewById<ClearEditText>(R.id.change_account_vc_ed).setText("")
            showMessage(msg)
        } else {
            startCountdown(this@CNChangeAccountPhoneOrEmailActivity, findViewById<TextView>(R.id.send_vc_code_btn), str = R.string.send_vc_code)
        }
    }

    /**
     * On failure the dialog is hidden and nothing else happens. On success the new account is
     * shown, stored with setUser and maybe saved as the login name, then the screen closes.
     */
    override fun onEditInfoResult(result: Boolean, msg: String?) {
        hideWaitDialog()
        if (result) {
            val msgRes = if (mType == EnSafetyActivity.PHONE_TYPE) R.string.update_phone_success else R.string.update_email_success
            account?.let {
                showMessage(getBsString(msgRes, it))
                account?.let { user -> getAuthentication().setUser(user) }
            }
            val appConfig: AppConfig = getAppConfig()
            val loginType = appConfig.loginType
            if (mType == EnSafetyActivity.PHONE_TYPE && loginType == BsConstants.CN_LOGIN_TONE) {
                // account is non-null here because the submit path passed checkAccount.
                // The remembered login name changes only when the edited field is the one this
                // login type signs in with.
                appConfig.saveUser = account!!
            } else if (mType == EnSafetyActivity.EMAIL_TYPE && loginType == BsConstants.EN_LOGIN_TONE) {
                appConfig.saveUser = account!!
            }
            // International builds open the safety screen before this one finishes.
            if (isInternational()) ArouterManager.navigateToSafety()
            finish()
        }
    }

    /**
     * Overwrites account with the trimmed input even when the check fails. Any type other than
     * EMAIL_TYPE is checked as a phone. Example: email type with "  abc " gives "abc", which is
     * not empty but fails isEmail, so showEmailError runs and false is returned.
     */
    private fun checkAccount(): Boolean {
        account = findViewById<ClearEditText>(R.id.change_account_user_ed).text.toString().trim()
        var flag = false
        if (mType == EnSafetyActivity.EMAIL_TYPE) {
            if (ValidateUtils.isEmpty(account)) {
                showEmailNull()
            } else if (ValidateUtils.isEmail(account)) flag = true else showEmailError()
        } else {
            if (ValidateUtils.isEmpty(account)) {
                showPhoneNull()
            } else if (ValidateUtils.isValidPhone(account)) flag = true else showPhoneError()
        }
        return flag
    }


    /**
     * 发送验证码
     */
    private fun sendVerifyCode() {
        // No request goes out unless the account passes checkAccount; the code type follows mType,
        // and temporary is false.
        if (checkAccount()) {
            (getPresenterOrNull() as UserPresenter?)?.sendVerifyCode(BsConfigFacade.createHelper().buildSendSmsParams(account!!, if (mType == EnSafetyActivity.PHONE_TYPE) BsConstants.CODE_TYPE_PHONE else BsConstants.CODE_TYPE_EMAIL, temporary = false, countryCode = getUserCode()))
        }

    }


    /***
     * 验证验证码
     */
    private fun checkVerifyCode() {
        // The check params and the bind params are built from the same account and code, and both
        // go to one presenter call.
        showWaitDialog()
        (getPresenterOrNull() as UserPresenter?)?.checkVcAndBind(BsConfigFacade.createHelper().buildCheckSmsParams(account!!, if (mType == EnSafetyActivity.PHONE_TYPE) BsConstants.CODE_TYPE_PHONE else BsConstants.CODE_TYPE_EMAIL, verifyCode!!, getUserCode()),
                BsConfigFacade.createHelper().bindAccountParams(account!!, verifyCode!!, mType, getUserCode()))
    }

    /**
     * 提交修改的手机号或邮箱
     */
    private fun submitChange() {
        // Passes the original account and the new one together; if no country code is set, "" is
        // sent.
        showWaitDialog()
        (getPresenterOrNull() as UserPresenter?)?.checkVcAndChangeUser(BsConfigFacade.createHelper().buildCheckSmsParams(account!!, if (mType == EnSafetyActivity.PHONE_TYPE) BsConstants.CODE_TYPE_PHONE else BsConstants.CODE_TYPE_EMAIL, verifyCode!!, getUserCode()),
                BsConfigFacade.createHelper().changeAccountParams(originalAccount!!, account!!, countryCode ?: "", verifyCode!!, mType))
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            // Opens the country chooser, whose result arrives in onActivityResult2.
            R.id.bs_edit_user_area_tv -> {
                ArouterManager.navigateToChooseCountryWithCode(this@CNChangeAccountPhoneOrEmailActivity)
            }
            R.id.title_back_btn -> {
                finish()
            }
            R.id.send_vc_code_btn -> {
                sendVerifyCode()
            }
            // submit button
            else -> {
                if (checkAccount()) {
                    verifyCode = findViewById<ClearEditText>(R.id.change_account_vc_ed).text.toString().trim()
                    if (checkVc(verifyCode)) {
                        // Bind (1) and unbind (any other value) both make the same checkVerifyCode
                        // request; only the title shown differs.
                        when (operateType) {
                            0 -> {
                                submitChange()
                            }
                            1 -> {
                                checkVerifyCode()
                            }
                            else -> {
                                checkVerifyCode()
                            }
                        }

                    }
                }
            }
        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a matching request code, an OK result and non-null data are accepted. A result
        // without the extra sets countryCode to null, which submitChange then sends as "".
        if (requestCode == TO_CC_RECODE && resultCode == RESULT_OK_CODE && data != null) {
            countryCode = data.getStringExtra(COUNTRY_CODE_KEY)
        }
    }

    /**
     * Ignores the text it receives and re-reads both fields through updateSubmitButton.
     */
    private val accountWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateSubmitButton()
        }

    }
    /**
     * Same as accountWatcher, but for the code field, so editing either field refreshes the
     * button.
     */
    private val codeWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateSubmitButton()
        }

    }

    private fun updateSubmitButton() {
        val account = findViewById<ClearEditText>(R.id.change_account_user_ed).text.toString().trim()
        val vc = findViewById<ClearEditText>(R.id.change_account_vc_ed).text.toString().trim()
        val isAccount = if (phoneMode) {
            (account.isNotEmpty() && account.length == 11 && vc.isNotEmpty() && vc.length == 6)
        } else {
            (account.isNotEmpty() && account.length >= 8 && vc.isNotEmpty() && vc.length == 6)
        }
        chengBtnIsNoclick(findViewById<TextView>(R.id.change_account_submint_btn), isAccount)
    }

    companion object

}
