/*
 * Screen for changing, linking or unlinking the user's phone number or email. initData2 reads the
 * account type, current account and operation from the intent, then picks labels and wires the
 * inputs. baseResultOnClick routes taps to picking a country code, sending a verification code or
 * submitting. checkAccount validates the typed account and stores it in the account field, which
 * the presenter requests built in sendVerifyCode, updateAccount and linkAccount then read. The
 * presenter's answers come back through onDeleteCarResult, onEditInfoResult and onSetPwdResult,
 * which hide the wait dialog and report the result.
 */
package com.zalsator.blueshark.ui.settings.account

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.*
import com.zalsator.blueshark.bsconfig.tool.view.ClearEditText
import com.zalsator.blueshark.bsconfig.tool.view.TextDrawable
import com.zalsator.blueshark.mvp.presenter.user.UserPresenter
import com.zalsator.blueshark.mvp.user.view.UserResultView
import com.zalsator.blueshark.ui.settings.en.EnSafetyActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.ValidateUtils

import kotlin.properties.Delegates

/****************
 *
 * 修改手机号/ 邮箱
 *
 ****************/
@Route(path = "/activity/ChangeAccountPhoneOrEmailActivity")
class ChangeAccountPhoneOrEmailActivity : TrustMVPActivtiy<UserResultView, ProxyHolder<UserResultView>>(), UserResultView {

    /**
     * Holds at most one wait dialog, because showWaitDialog dismisses the previous one before
     * storing the new one.
     */
    private var waitDialog: DialogFragment? = null
    // 原始账号
    private var originalAccount: String? = null
    // 验证码
    private var verifyCode: String? = null
    // 用户账号
    private var account: String? = null
    // 操作类型
    private var operationType: Int = 0
    // 国家码
    private var countryCode: String? = null

    /**
     * Used as the fragment tag for the wait dialog. The non-null assertion holds because a named
     * top-level class always has a canonical name.
     */
    private val canonicalName: String = ChangeAccountPhoneOrEmailActivity::class.java.canonicalName!!

    /**
     * Reading this before initData2 assigns it throws IllegalStateException. PHONE_TYPE selects
     * the phone labels; any other value gets the email labels.
     */
    private var mType: Int by Delegates.notNull()


    override fun getLayoutId(): Int = R.layout.activity_change_account_phone_or_email


    override fun initViews() {

    }

    /**
     * Later code casts presenterOrNull to UserPresenter, so this must keep returning that type.
     */
    override fun createPresenter(): ProxyHolder<UserResultView> = getPresenterHelper()

    override fun initData2(bundle: Bundle?) {
        mType = ArouterManager.getTypeExtra(intent)
        originalAccount = ArouterManager.getUserExtra(intent)
        // Starts as the original account so the hint text has a value before the user types.
        // checkAccount later overwrites it with the field's text.
        account = originalAccount
        // The field starts as null, so on first setup this falls back to the app's configured
        // country code.
        if (countryCode == null || countryCode == "") {
            countryCode = appConfig.countryCode
        }
        // A missing extra means 0, the update operation.
        operationType = ArouterManager.getIntExtra(intent) ?: 0
        // 账号类型字符串
        val txId: Int
        // 输入框Hint字符串
        val hintId: Int
        // 提示信息字符串
        var txHintId: Int
        // 标题字符串
        val titleId: Int

        // Only the phone update case sets this, to the formatted original number. Other cases fall
        // back to account in the hint text.
        var phoneOrEmail: String? = null
        // 手机号
        val areaCode = findViewById<TextDrawable>(R.id.bs_edit_user_area_tv)
        if (mType == EnSafetyActivity.PHONE_TYPE) {
            areaCode.visibility = View.VISIBLE
            showAreaCodeTextDrawable(findViewById<TextDrawable>(R.id.bs_edit_user_area_tv), countryCode)

            txId = R.string.user_phone
            hintId = R.string.hint_phone
            txHintId = R.string.bind_phone_msg
            // For example, operationType 0 gives the update_number title and the update_phone_msg
            // hint showing the current number. Operation 1 keeps bind_phone_msg.
            titleId = when (operationType) {
                0 -> {
                    phoneOrEmail = originalAccount?.formatPhone()
                    txHintId = R.string.update_phone_msg
                    R.string.update_number
                }
                1 -> R.string.link_to_phone_number
                else -> R.string.unlink_phone
            }

            val userEd = findViewById<ClearEditText>(R.id.change_account_user_ed)
            // Phone input gets a numeric keyboard; the email branch leaves the layout's input type
            // unchanged.
            userEd.setInputType(InputType.TYPE_CLASS_NUMBER)
        } else {
            areaCode.visibility = View.GONE

            txId = R.string.email_tx
            hintId = R.string.hint_email
            titleId = when (operationType) {
                0 -> R.string.update_email
                1 -> R.string.link_email
                else -> R.string.unlink_email
            }
            txHintId = R.string.bind_email_msg
        }

        // Fallback order for the placeholder is the formatted phone, then the account, then an
        // empty string.
        findViewById<TextView>(R.id.change_account_tv1).text = getBsString(txHintId, phoneOrEmail ?: account ?: "")
        findViewById<TextView>(R.id.change_account_type_tv).setText(getBsString(txId))
        findViewById<ClearEditText>(R.id.change_account_user_ed).setHint(getBsString(hintId))

        findViewById<ClearEditText>(R.id.change_account_user_ed).setTextWatcher(userTextWatcher)
        findViewById<ClearEditText>(R.id.change_account_vc_ed).setTextWatcher(codeTextWatcher)

        // baseResultOnClick handles taps on these views by their ids.
        findViewById<TextView>(R.id.send_vc_code_btn).setOnClick()
        findViewById<TextView>(R.id.change_account_submint_btn).setOnClick()
        findViewById<ImageView>(R.id.title_back_btn).setOnClick()
        findViewById<TextDrawable>(R.id.bs_edit_user_area_tv).setOnClick()
        findViewById<TextView>(R.id.title_tx).setText(getBsString(titleId))

    }

    /**
     * Any id not listed falls to the else branch, which is the submit path.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.bs_edit_user_area_tv -> {
                // 国家码
                ArouterManager.navigateToChooseCountryWithCode(this)
            }
            R.id.send_vc_code_btn -> sendVerifyCode()
            R.id.title_back_btn -> finish()
            else ->
                if (checkAccount()) {
                    // checkAccount has already stored the trimmed account, so only the code is
                    // read here.
                    val userVc = findViewById<ClearEditText>(R.id.change_account_vc_ed)
                    verifyCode = userVc.text.trim().toString()
                    if (checkVc(verifyCode)) {
                        // 正确
                        when (operationType) {
                            // Operation 0 replaces the existing account; the other operations go
                            // through linkAccount.
                            0 -> updateAccount()
                            1 -> linkAccount()
                            else -> linkAccount()
                        }
                    }
                }
        }

    }

    /**
     * The message and title arguments are ignored; only cancelable reaches the dialog.
     */
    override fun showWaitDialog(message: String?, cancelable: Boolean, title: String?) {
        waitDialog?.dismiss()
        waitDialog = showViewWaitDialog(cancelable, supportFragmentManager, canonicalName)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    override fun showMessage(message: String?) {
        showBsToast(message)
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only accepted when both the request code and result code match. A null intent leaves
        // countryCode and the label unchanged.
        if (requestCode == TO_CC_RECODE && resultCode == RESULT_OK_CODE) {
            if (data != null) {
                countryCode = data.getStringExtra(COUNTRY_CODE_KEY)
                showAreaCodeTextDrawable(findViewById<TextDrawable>(R.id.bs_edit_user_area_tv), countryCode)
            }
        }
    }


    /**
     * 发送请求
     */
    private fun sendVerifyCode() {
        // checkAccount must run first because it fills account, which the request reads. The code
        // type follows mType: phone or email.
        if (checkAccount()) {
            (presenterOrNull as UserPresenter?)?.sendVerifyCode(
                    BsConfigFacade.createHelper().buildSendSmsParams(account!!
                            ,if (mType == EnSafetyActivity.PHONE_TYPE) BsConstants.VC_TYPE_PHONE else BsConstants.VC_TYPE_EMAIL
                            ,false
                            ,countryCode!!))
        }
    }


    /**
     * 显示错误
     *
     * @param msg
     */
    override fun showError(msg: String) {
        // Hides the dialog first so the error message is not left behind it.
        hideWaitDialog()
        showMessage(msg)
    }

    override fun showToast(msg: String) {
    }

    /**
     * 账号操作
     */
    private fun linkAccount() {

        // Passes both the code-check parameters and the bind parameters in one call. When
        // countryCode is null, both fall back to userCode.
        showWaitDialog()
        (presenterOrNull as UserPresenter?)?.apply {
            checkVcAndBind(BsConfigFacade.createHelper()
                    .buildCheckSmsParams(account!!, if (mType == EnSafetyActivity.PHONE_TYPE) BsConstants.VC_TYPE_PHONE else BsConstants.VC_TYPE_EMAIL, verifyCode!!, countryCode ?: userCode)
                    , BsConfigFacade.createHelper().bindAccountParams(account!!, verifyCode!!, mType, countryCode?: userCode))

        }
    }

    /**
     * The bind result arrives here. A failure only hides the dialog and shows no message.
     */
    override fun onSetPwdResult(success: Boolean, message: String?) {
        hideWaitDialog()
        if (success) {
            showMessage(getBsString(if (mType == EnSafetyActivity.PHONE_TYPE) R.string.bind_phone_success else R.string.bind_email_success))
            finish()
        }
    }

    /**
     * 修改用户信息
     */
    private fun updateAccount() {
        // The change parameters carry both the original and the new account. Note the country code
        // fallback differs: userCode in the check parameters, an empty string in the change
        // parameters.
        showWaitDialog()
        (presenterOrNull as UserPresenter?)?.apply {
            checkVcAndChangeUser(BsConfigFacade.createHelper().buildCheckSmsParams(account!!, if (mType == EnSafetyActivity.PHONE_TYPE) BsConstants.VC_TYPE_PHONE else BsConstants.VC_TYPE_EMAIL,
                    verifyCode!!, countryCode ?: userCode),
                    BsConfigFacade.createHelper().changeAccountParams(originalAccount!!, account!!, countryCode?:"", verifyCode!!, mType))
        }
    }

    /**
     * 编辑账户
     *
     * @param success
     * @param message
     */
    override fun onEditInfoResult(success: Boolean, message: String?) {
        hideWaitDialog()
        // On success it shows a toast with the new account, stores that account through
        // authentication, opens the safety screen and closes this one. On failure it only hides
        // the dialog.
        if (success) {
            val successId = if (mType == EnSafetyActivity.PHONE_TYPE) R.string.update_phone_success else R.string.update_email_success
            account?.let {
                showMessage(getBsString(successId, it))
                account?.let { user -> authentication.setUser(user) }
            }
            ArouterManager.navigateToSafety()
            finish()
        }

    }

    /**
     * 发送验证码结果
     *
     * @param success
     * @param message
     */
    override fun onDeleteCarResult(success: Boolean, message: String?) {
        // Per the doc comment this reports the verification-code send. A failure clears the code
        // field and shows the server message; a success starts the resend countdown on the send
        // button.
        hideWaitDialog()
        if (!success) {
            findViewById<ClearEditText>(R.id.change_account_vc_ed).setText("")
            showMessage(message)
        } else {
            startCountdown(this@ChangeAccountPhoneOrEmailActivity, findViewById<TextView>(R.id.send_vc_code_btn), str = R.string.send_vc_code)
        }
    }

    private fun checkAccount(): Boolean {
        val accountEd = findViewById<ClearEditText>(R.id.change_account_user_ed)
        accountEd.text.trim().toString().also { this.account = it }
        if (mType == EnSafetyActivity.EMAIL_TYPE) {
            if (ValidateUtils.isEmpty(account)) {
                showEmailNull()
            } else if (!ValidateUtils.isEmail(account)) {
                showEmailError()
            } else {
                return true
            }
        } else {
            if (ValidateUtils.isEmpty(account)) {
                showPhoneNull()
            } else if (!ValidateUtils.isPhone(account)) {
                showPhoneError()
            } else {
                return true
            }
        }
        return false
    }

    /**
     * Runs readInputs on every change to the account field.
     */
    private val userTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this@ChangeAccountPhoneOrEmailActivity.readInputs()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Runs readInputs on every change to the verification-code field.
     */
    private val codeTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this@ChangeAccountPhoneOrEmailActivity.readInputs()
        }

        override fun afterTextChanged(s: Editable?) {}

    }

    /**
     * Reads the trimmed text of both fields into local values.
     */
    private fun readInputs() {
        val userAccount = findViewById<ClearEditText>(R.id.change_account_user_ed).text.trim().toString()
        val userVc = findViewById<ClearEditText>(R.id.change_account_vc_ed).text.trim().toString()
    }

    /**
     * Builds a new presenter on each call; createPresenter relies on it.
     */
    fun getPresenterHelper(): UserPresenter = UserPresenter()

    companion object
}
