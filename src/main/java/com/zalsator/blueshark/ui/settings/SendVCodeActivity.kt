/*
 * Runs the verification step for deleting an account. It sends a code to the user's phone or
 * email, watches the code field, and sends the delete request once the code passes TrustTools'
 * check. initData2 picks the account and code type from the stored user. requestSmsCode and
 * sendVCode both build their requests from those values through the DeleteAccountPresenter.
 * onSwitchOn starts the resend countdown after a send succeeds. onSwitchOff either leaves for the
 * main screen after a successful deletion or clears the field so the user can try again.
 */
package com.zalsator.blueshark.ui.settings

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
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.finshAllAndToMain
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.sendUpdateDrawlayout
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.startCountdown
import com.zalsator.blueshark.bsconfig.tool.config.userCode
import com.zalsator.blueshark.bsconfig.tool.view.VerifyCodeEditText
import com.zalsator.blueshark.mvp.navigation.NotifySwitchView
import com.zalsator.blueshark.mvp.presenter.account2.DeleteAccountPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.TrustTools

@Route(path = "/activity/SendVCodeActivity")
class SendVCodeActivity : TrustMVPActivtiy<NotifySwitchView, ProxyHolder<NotifySwitchView>>(), NotifySwitchView {

    fun getPresenterHelper(): DeleteAccountPresenter = SendVCodePresenter()
    override fun createPresenter(): ProxyHolder<NotifySwitchView> = getPresenterHelper()
    override fun getLayoutId(): Int = R.layout.activity_send_vcode

    override fun initViews() {
        // requestSmsCode sends only when account is already set, and account is assigned in
        // initData2.
        requestSmsCode()
    }

    override fun initData2(savedInstanceState: Bundle?) {

        val titileTx = findViewById<TextView>(R.id.title_tx)
        titileTx.text = getBsString(R.string.input_phone_v_code)

        // Keeps userCode in mCode for the displayed number; the SMS request reads userCode
        // directly.
        mCode = userCode
        var phoneNum = ""
        var userInfo = authentication.getUser(TrustAppConfig.USER_ID)
        if (userInfo != null) {
            // Phone is preferred. Email is used only when the phone is null or empty. With
            // neither, codeType stays VERIFY_TYPE_PHONE, account stays null and the text shows an
            // empty string.
            if (userInfo.userPhone != null && userInfo.userPhone != "") {
                codeType = TrustAppConfig.VERIFY_TYPE_PHONE
                account = userInfo.userPhone
                // For example, code 44 with account 7000 shows "+44 7000".
                phoneNum = "+${mCode} $account"
            } else if (userInfo.userEmail != null && userInfo.userEmail != "") {
                codeType = TrustAppConfig.VERIFY_TYPE_EMAIL
                account = userInfo.userEmail
                phoneNum = "$account"
            }
        }

        val sendVerCodeTx = findViewById<TextView>(R.id.send_ver_code_tx)
        sendVerCodeTx.text = getBsString(R.string.v_code_send_to, phoneNum)

        val sendReacquireBtn = findViewById<TextView>(R.id.send_reacquire_btn)
        setOnClick(sendReacquireBtn)


        val titileBtn = findViewById<ImageView>(R.id.title_back_btn)
        setOnClick(titileBtn)

        val sendBerificationCodeEd = findViewById<VerifyCodeEditText>(R.id.send_berification_code_ed)
        sendBerificationCodeEd.addTextChangedListener(textWatcher)


    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun showWaitDialog(message: String?, cancelable: Boolean, tag: String?) {
    }

    override fun hideWaitDialog() {
    }

    override fun showToast(message: String) {
    }

    override fun baseResultOnClick(v: View) {
        // The resend button sends another code; the only other registered view, the back button,
        // closes the screen.
        if (v.id == R.id.send_reacquire_btn) {
            requestSmsCode()
        } else {
            finish()
        }
    }

    /**
     * Set in initData2 and used by requestSmsCode and sendVCode to build the SMS and
     * delete-account requests.
     */
    private var codeType = TrustAppConfig.VERIFY_TYPE_PHONE
    private var account: String? = null
    /**
     * lateinit and assigned only in initData2, so reading it earlier throws.
     */
    private lateinit var mCode: String


    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Runs after every edit and reads the whole field. The delete request goes out only when
        // checkVerificationCode accepts the current text.
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                val code = findViewById<VerifyCodeEditText>(R.id.send_berification_code_ed).text.toString()
                if (TrustTools.create(this@SendVCodeActivity.packageName)
                            .checkVerificationCode(code)) {
                    hideKeyboard(findViewById<VerifyCodeEditText>(R.id.send_berification_code_ed))
                    sendVCode(code)
                }
            }
        }
    }

    private fun requestSmsCode() {
        // The local copy lets the null check smart-cast the mutable property to non-null.
        val account = account
        if (account != null) {
            (getPresenterOrNull()!! as DeleteAccountPresenter).requestSmsCode(
                    BsConfigFacade.createHelper()
                            .buildSendSmsParams(account, codeType, true, userCode)
            )
        }
    }

    override fun showMessage(message: String?) {
        showBsToast(message)
    }

    override fun showError(errorMsg: String) {
        showMessage(errorMsg)
    }

    /**
     * After a code is sent successfully, the resend button runs a countdown showing resend_v_code.
     */
    override fun onSwitchOn(isSuccess: Boolean) {
        if (isSuccess) {
            startCountdown(this, findViewById<TextView>(R.id.send_reacquire_btn), str = R.string.resend_v_code)
        }
    }

    /**
     * On success the drawer is refreshed and the activity stack is replaced by the main screen. On
     * failure the field is emptied, which triggers the text watcher again with an empty value.
     */
    override fun onSwitchOff(isSuccess: Boolean) {
        if (isSuccess) {
            sendUpdateDrawlayout()
            hideKeyboard(findViewById<VerifyCodeEditText>(R.id.send_berification_code_ed))
            finshAllAndToMain()
        } else {
            findViewById<VerifyCodeEditText>(R.id.send_berification_code_ed).setText("")
        }
    }

    /**
     * The typed code is sent with codeType so that it matches the channel the code was sent to.
     * Nothing is sent if no DeleteAccountPresenter is attached.
     */
    private fun sendVCode(code: String) {
        (getPresenterOrNull() as? DeleteAccountPresenter)?.deleteAccount(
                BsConfigFacade.createHelper()
                        .buildDeleteAccountRequest(code, codeType)
        )
    }
}
