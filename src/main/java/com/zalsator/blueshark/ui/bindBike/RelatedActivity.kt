/*
 * Binds a phone number to the current account using an SMS verification code. Two text watchers
 * copy the phone and code fields into the phone and vcCode fields, and each change re-evaluates
 * whether the submit button is enabled. Clicks go through baseResultOnClick. The send-code button
 * asks the presenter for an SMS, and onDeleteCarResult then starts a countdown on that button.
 * Submit validates both values and sends a combined check-and-bind request. A successful
 * onSetPwdResult reloads the user data, and UserDataListener then navigates onward and closes the
 * screen.
 */
package com.zalsator.blueshark.ui.bindBike

import android.content.Intent
import android.os.Bundle
import android.text.Editable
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
import com.zalsator.blueshark.bsconfig.tool.config.ViewConfigPwdEditTextBean
import com.zalsator.blueshark.bsconfig.tool.config.HttpListener
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.changeEditextTypePhone
import com.zalsator.blueshark.bsconfig.tool.config.chengBtnIsNoclick
import com.zalsator.blueshark.bsconfig.tool.config.checkCnPhoneIsOk
import com.zalsator.blueshark.bsconfig.tool.config.checkVc
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getUserData
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.initPhoneEdittext
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneError
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneNull
import com.zalsator.blueshark.bsconfig.tool.config.showVcNull
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.startCountdown
import com.zalsator.blueshark.bsconfig.tool.config.userCode
import com.zalsator.blueshark.mvp.presenter.user.UserPresenter
import com.zalsator.blueshark.mvp.user.view.UserResultView
import com.zalsator.blueshark.ui.settings.en.EnSafetyActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy

/**
 * 绑定手机号（手机号和验证码）
 */
@Route(path = "/activity/RelatedActivity")
class RelatedActivity : TrustMVPActivtiy<UserResultView, UserPresenter>(), UserResultView {

    /**
     * Trimmed text of the phone field, written by phoneWatcher on every change; it stays null
     * until the field first changes.
     */
    private var phone: String? = null
    /**
     * Raw, untrimmed text of the code field, written by vcWatcher.
     */
    private var vcCode: String? = null
    /**
     * Assigned in initData2. submitBind and sendVerifyCode read it to hide the keyboard, so clicks
     * must not arrive before initData2 has run.
     */
    private lateinit var mUserTextBean: ViewConfigPwdEditTextBean
    private lateinit var mVcTextBean: ViewConfigPwdEditTextBean
    /**
     * The dialog currently shown, if any. showWaitDialog dismisses it before creating a new one,
     * so only one is tracked at a time.
     */
    private var waitDialog: DialogFragment? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_related
    }

    override fun initViews() {

    }


    override fun initData2(bundle: Bundle?) {
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.bind_phone_tx)
        setOnClick(findViewById<ImageView>(R.id.title_back_btn))
        setOnClick(findViewById(R.id.rlt_submint_btn))
        setOnClick(findViewById(R.id.rlt_vc_btn))
        mUserTextBean = initPhoneEdittext(findViewById(R.id.rlt_phone_layout), false, textWatcherListener = phoneWatcher, hintText = getBsString(R.string.hint_phone))
        // The 11 here and the 6 below match the lengths updateSubmitButtonState requires before
        // enabling submit.
        mUserTextBean.pwd.changeEditextTypePhone(11)
        mVcTextBean = initPhoneEdittext(findViewById(R.id.rlt_vc_layout), false, textWatcherListener = vcWatcher, hintText = getBsString(R.string.please_enter_smms_code_tx))
        mVcTextBean.pwd.changeEditextTypePhone(6)
        // Runs once with both fields still null, so the submit button starts in the "not ready"
        // state.
        updateSubmitButtonState()
    }

    override fun showMessage(message: String?) {
        showBsToast(message)
    }

    /**
     * Checks run in order: a null phone shows the empty-phone message, a phone failing
     * checkCnPhoneIsOk shows the phone error, a null code shows the empty-code message, and only a
     * code passing checkVc reaches bindBike.
     */
    private fun submitBind() {
        hideKeyboard(mUserTextBean.pwd)
        val phone = this.phone
        if (phone == null) {
            showPhoneNull()
        } else if (checkCnPhoneIsOk(phone)) {
            val vcCode = this.vcCode
            if (vcCode == null) {
                showVcNull()
            } else {
                if (checkVc(vcCode)) {
                    bindBike()
                }
            }
        } else {
            showPhoneError()
        }

    }

    /**
     * Returns a new presenter on every call; createPresenter relies on it.
     */
    fun getPresenterHelper(): UserPresenter {
        return UserPresenter()
    }

    override fun createPresenter(): UserPresenter = getPresenterHelper()

    override fun showWaitDialog(message: String?, showProgressDialog: Boolean, messageColor: String?) {
        hideWaitDialog()
        // Of the parameters, only showProgressDialog is used here; the message and messageColor
        // are not passed on.
        waitDialog = showViewWaitDialog(showProgressDialog,  supportFragmentManager, tag)

    }
    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    /**
     * Hides the wait dialog in both cases. On success the send-code button counts down using the
     * send_vc_code text; otherwise the message is shown.
     */
    override fun onDeleteCarResult(success: Boolean, message: String?) {
        hideWaitDialog()
        if (success) {
            startCountdown(this, findViewById(R.id.rlt_vc_btn), str = R.string.send_vc_code)
        } else {
            showMessage(message)
        }
    }

    override fun onEditInfoResult(success: Boolean, message: String?) {

    }
    /**
     * On success, user data is fetched only when authentication.user is non-null; with no user,
     * nothing further happens.
     */
    override fun onSetPwdResult(success: Boolean, message: String?) {
        if (success) {
            authentication.user?.let {
                getUserData(it.userId, UserDataListener(this))
            }
        } else {
            showMessage(message)
        }
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.title_back_btn -> finish()
            R.id.rlt_vc_btn -> sendVerifyCode()
            R.id.rlt_submint_btn -> submitBind()
        }
    }

    /**
     * Unlike submitBind, this path only rejects a null or empty phone and does not run
     * checkCnPhoneIsOk before requesting the SMS.
     */
    private fun sendVerifyCode() {
        hideKeyboard(mUserTextBean.pwd)
        // 手机号为空或 presenter 不可用时都提示手机号为空
        phone?.let {
            if (it == "") {
                showPhoneNull()
            } else {
                showWaitDialog()
                presenter.sendVerifyCode(
                        BsConfigFacade.createHelper().buildSendSmsParams(it
                                , BsConstants.BIND_PHONE_VC_TYPE,
                                false, userCode)
                )
            }
        } ?: showPhoneNull()
    }

    /**
     * The !! reads depend on submitBind having already checked that phone and vcCode are
     * non-null. Both request objects are built from the same phone and code.
     */
    private fun bindBike() {
        // The dialog opened here is closed by showError on failure.
        showWaitDialog()
        presenter.let {
            it.checkVcAndBind(
                    BsConfigFacade.createHelper().buildCheckSmsParams(
                            phone!!, BsConstants.BIND_PHONE_VC_TYPE
                            , vcCode!!, userCode)
                    , BsConfigFacade.createHelper().bindAccountParams(phone!!
                    , vcCode!!, EnSafetyActivity.PHONE_TYPE, userCode)
            )
        }


    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun showError(error: String) {
        hideWaitDialog()
        showMessage(error)
    }

    override fun showToast(message: String) {
    }

    /**
     * This is a property initialized when the activity is constructed, so it already exists when
     * initData2 passes it to initPhoneEdittext.
     */
    private val phoneWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Trimming keeps leading or trailing spaces from counting toward the 11-character
            // length.
            phone = s?.trim().toString()
            updateSubmitButtonState()
        }
        override fun afterTextChanged(s: Editable?) {}
    }

    private val vcWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Not trimmed, so a space counts as one of the 6 characters.
            vcCode = s?.toString()
            updateSubmitButtonState()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * A nested class rather than an inner one, so it reaches the screen only through the activity
     * reference it is given.
     */
    class UserDataListener(private val activity: RelatedActivity) : HttpListener {
        override fun onResultListener(success: Boolean, json: String?, error: String?, code: Int?) {
            if (success) {
                // 等待 3 秒后回到主线程再关闭页面
                kotlin.concurrent.thread {
                    Thread.sleep(3000)
                    activity.runOnUiThread {
                        // Navigation happens before finish, so the next screen is requested while
                        // this activity still exists.
                        ArouterManager.navigateToBindVehicle()
                        activity.finish()
                    }
                }
            } else {
                activity.showMessage(error)
            }
        }

    }

    /**
     * Enabled only when both lengths match exactly. For example, an 11-character phone with a
     * 5-character code passes false, and a null value in either field also gives false.
     */
    private fun updateSubmitButtonState() {
        chengBtnIsNoclick(
                findViewById<TextView>(R.id.rlt_submint_btn),
                phone?.length == 11 && vcCode?.length == 6
        )
    }

    /**
     * Used as the fragment tag for the wait dialog. It is set at construction, before any call to
     * showWaitDialog.
     */
    private val tag = RelatedActivity::class.java.simpleName

}
