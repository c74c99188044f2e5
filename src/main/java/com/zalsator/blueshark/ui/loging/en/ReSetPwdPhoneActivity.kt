/*
 * Collects a phone number or email address, validates it and checks it through LoginPresenter,
 * then moves on to the verification code screen when the check returns false. The user can switch
 * between phone and email and pick a country code for phone numbers. textWatcher keeps account in
 * step with the input and enables next only for non-empty text. submitAccount sends account, type
 * and area code to handleRegisterCheck behind a wait dialog, and resultUserRegister receives the
 * answer. The country picker's result updates areaCode in onActivityResult2.
 */
package com.zalsator.blueshark.ui.loging.en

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
import com.zalsator.blueshark.bsconfig.tool.config.CHOOSE_COUNTRY_CODE
import com.zalsator.blueshark.bsconfig.tool.config.COUNTRY_CODE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.RESULT_OK_CODE
import com.zalsator.blueshark.bsconfig.tool.config.TO_CC_RECODE
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.chengBtnIsNoclick
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.initPhoneEdittext
import com.zalsator.blueshark.bsconfig.tool.config.showAreaCodeTextDrawable
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showEmailError
import com.zalsator.blueshark.bsconfig.tool.config.showEmailNull
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneError
import com.zalsator.blueshark.bsconfig.tool.config.showPhoneNull
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.view.TextDrawable
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.ValidateUtils

@Route(path = "/activity/ReSetPwdUserActivity")
class ReSetPwdPhoneActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {
    /**
     * Dialog returned by showViewWaitDialog, kept so hideWaitDialog dismisses the same instance;
     * null until the first showWaitDialog.
     */
    private var waitDialog: DialogFragment? = null
    /**
     * Mirrors the input on every text change; null until the first change.
     */
    private var account: String? = null
    /**
     * Prefilled from appConfig.countryCode and replaced by the country picker; while it is null a
     * phone submit sends nothing.
     */
    private var areaCode: String? = null
    /**
     * Returned by initPhoneEdittext; its pwd view is the input whose hint and text
     * switchAccountType changes.
     */
    private var editTextBean: ViewConfigPwdEditTextBean? = null
    /**
     * Passed to showViewWaitDialog by showWaitDialog in place of the tag argument.
     */
    private val loginClassName = LoginInternationalActivity::class.java.canonicalName!!

    /**
     * 当前账号选择的类型 默认为 [BsConstants.PHONE_TYPE] 手机号登录
     * [BsConstants.EMAIL_TYPE] 邮箱
     */
    private var accountType = BsConstants.PHONE_TYPE
    /**
     * getPresenterHelper makes a new LoginPresenter per call; submitAccount later reaches the
     * presenter through presenterOrNull.
     */
    override fun createPresenter(): ProxyHolder<RegisterResultView> {
        return getPresenterHelper()
    }

    override fun initData2(savedInstanceState: Bundle?) {
        var titleBackBtn = findViewById<ImageView>(R.id.title_back_btn)
        setOnClick(titleBackBtn)
        setOnClick(findViewById<TextView>(R.id.reset_next_btn))
        setOnClick(findViewById<TextDrawable>(R.id.bs_edit_user_area_tv))
        setOnClick(findViewById<TextView>(R.id.change_type_btn))

        findViewById<TextView>(R.id.reset_phone_type_tv).text = getBsString(R.string.user_check_phone)

        // textWatcher is handed over here so that typing updates account and the next button.
        editTextBean = initPhoneEdittext(
            findViewById<View>(R.id.reset_phone_layout),
            isShowLeftIc = false,
            textWatcherListener = textWatcher,
            hintText = getBsString(R.string.edittext_phone)
        )
        // Next starts disabled; only updateNextButton enables it, once text is entered.
        chengBtnIsNoclick(findViewById<TextView>(R.id.reset_next_btn), false)
    }

    override fun initViews() {
        // When appConfig has no country code, areaCode stays null until one is picked.
        appConfig.countryCode?.let {
            areaCode = it
            showAreaCodeTextDrawable(findViewById<TextDrawable>(R.id.bs_edit_user_area_tv), it)
        }
    }

    override fun baseResultOnClick(v: View) {
        // The keyboard is hidden before every click is handled, back included.
        hideKeyboard(findViewById<View>(R.id.reset_phone_layout))
        if (v.id == R.id.title_back_btn) {
            finish()
        } else if (v.id == R.id.bs_edit_user_area_tv) {
            // The chosen code comes back through onActivityResult2, which reads it only for
            // request code TO_CC_RECODE.
            ArouterManager.navigateToChooseCountry(this, CHOOSE_COUNTRY_CODE)
        } else if (v.id == R.id.change_type_btn) {
            switchAccountType()
        } else {
            // The only other view registered for clicks is reset_next_btn.
            submitAccount()
        }
    }


    /**
     * text and tag are ignored; cancelable is passed on, and the returned dialog is kept for
     * hideWaitDialog.
     */
    override fun showWaitDialog(text: String?, cancelable: Boolean, tag: String?) {
        waitDialog = showViewWaitDialog(cancelable, supportFragmentManager, loginClassName)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }

    /**
     * Errors go through the same toast as plain messages.
     */
    override fun showError(msg: String) {
        showMessage(msg)
    }

    override fun showToast(msg: String) {
    }

    override fun onRegisterStart() {
    }

    override fun onRegisterEnd() {
    }

    override fun resultRegisterUser(value: Boolean, msg: String?) {

    }

    override fun resultRegisterFlow(value: Boolean, msg: String?) {
    }

    override fun resultUserRegister(value: Boolean, msg: String?) {
        hideWaitDialog()
        // true shows the error label and stays on this screen; false opens the verification screen
        // and hides the label. Email is passed on as EMAIL_VCODE_TYPE, while phone keeps its own
        // type PHONE_TYPE.
        val visibility = if (value) {
            View.VISIBLE
        } else {
            ArouterManager.navigateToVCodeActivity(
                account,
                if (accountType == BsConstants.EMAIL_TYPE) BsConstants.EMAIL_VCODE_TYPE else accountType,
                areaCode
            )
            View.INVISIBLE
        }
        findViewById<TextView>(R.id.reset_user_error_tv).visibility = visibility
    }

    override fun resultCheckVc(value: Boolean, msg: String?) {
    }

    override fun resultVcCheck(value: Boolean, msg: String?) {
    }

    override fun resultSendVc(value: Boolean, msg: String?) {
    }

    override fun resultLoginFlow(value: Boolean, msg: String?) {
    }

    override fun resultBindFlow(value: Boolean, msg: String?) {
    }

    override fun resultUnbindFlow(value: Boolean, msg: String?) {
    }

    /**
     * Returns a new instance on every call.
     */
    fun getPresenterHelper(): LoginPresenter {
        return LoginPresenter()
    }

    override fun getLayoutId(): Int = R.layout.activity_re_set_pwd_phone

    /**
     * Checks run empty-first, then format, and the first failure shows its message and returns;
     * e.g. in phone mode an input that fails isPhone shows the phone error and sends no request.
     */
    private fun submitAccount() {
        //邮箱操作逻辑
        if (accountType == BsConstants.EMAIL_TYPE) {
            if (ValidateUtils.isEmpty(account)) {
                showEmailNull()
                return
            }
            if (!ValidateUtils.isEmail(account)) {
                showEmailError()
                return
            }
        } else {
            //手机操作逻辑
            if (ValidateUtils.isEmpty(account)) {
                showPhoneNull()
                return
            }
            if (!ValidateUtils.isPhone(account)) {
                showPhoneError()
                return
            }
        }
        // In phone mode the request is sent only when an area code is set; email mode sends an empty
        // area code when none is set. In phone mode with areaCode null nothing is sent and no dialog shows.
        (areaCode ?: if (accountType == BsConstants.EMAIL_TYPE) "" else null)?.let {
            // Shown just before the request; resultUserRegister hides it when the answer arrives.
            showWaitDialog()
            (presenterOrNull as LoginPresenter?)?.apply {
                // The last argument is the area code, or the empty string in email mode when none
                // is set; a previously chosen area code is still sent in email mode, since it
                // takes precedence over the empty string. The third argument is always null here.
                handleRegisterCheck(BsConfigFacade.createHelper().buildCheckUserParams(
                    accountType,
                    account ?: "",
                    null,
                    it
                ))
            }
        }
    }

    /**
     * Only a TO_CC_RECODE result with RESULT_OK_CODE and non-null data changes the area code; a
     * missing extra sets it to null, which blocks phone submits again.
     */
    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TO_CC_RECODE) {
            if (resultCode == RESULT_OK_CODE) {
                data?.apply {
                    areaCode = data.getStringExtra(COUNTRY_CODE_KEY)
                    setAreaCode(areaCode)
                }
            }
        }
    }

    /**
     * Keeps the field and the displayed code in step; used with the picker's result.
     */
    private fun setAreaCode(areaCodeS: String?) {
        areaCode = areaCodeS
        showAreaCodeTextDrawable(findViewById<TextDrawable>(R.id.bs_edit_user_area_tv), areaCode)
    }

    /**
     * Only onTextChanged acts; the other two callbacks are required by TextWatcher and do nothing.
     */
    private val textWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            account = s?.toString()
            updateNextButton()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    /**
     * 切换接口参数 类型方式 邮箱 手机号
     */
    private fun switchAccountType() {
        // Toggles between PHONE_TYPE and EMAIL_TYPE. The area code picker is hidden for email, and
        // the hint, label and button text follow the chosen type.
        if (accountType == BsConstants.PHONE_TYPE) {
            //切换为邮箱
            val bsEditUserAreaTv: TextDrawable = findViewById<TextDrawable>(R.id.bs_edit_user_area_tv)
            // GONE takes the area picker out of the layout in email mode; areaCode is kept, so
            // switching back to phone reuses it.
            bsEditUserAreaTv.visibility = View.GONE
            accountType = BsConstants.EMAIL_TYPE
            val btn: TextView = findViewById<TextView>(R.id.change_type_btn)
            btn.text = getBsString(R.string.rvm)
            //邮箱
            editTextBean?.apply {
                pwd?.hint = getBsString(R.string.edittext_email)
            }
            val resetPhoneTypeTv = findViewById<TextView>(R.id.reset_phone_type_tv)
            resetPhoneTypeTv?.text = getBsString(R.string.user_check_email)
        } else {
            //切换为手机
            val bsEditUserAreaTv: TextDrawable = findViewById<TextDrawable>(R.id.bs_edit_user_area_tv)
            bsEditUserAreaTv.visibility = View.VISIBLE
            accountType = BsConstants.PHONE_TYPE
            val btn: TextView = findViewById<TextView>(R.id.change_type_btn)
            btn.text = getBsString(R.string.rve)
            editTextBean?.apply {
                pwd?.hint = getBsString(R.string.edittext_phone)
            }
            val resetPhoneTypeTv = findViewById<TextView>(R.id.reset_phone_type_tv)
            resetPhoneTypeTv?.text = getBsString(R.string.user_check_phone)
        }
        // Clearing the input and hiding the error label keeps text and errors from the previous
        // type from carrying over.
        editTextBean?.pwd?.setText("")
        val resetUserErrorTv = findViewById<TextView>(R.id.reset_user_error_tv)
        resetUserErrorTv?.visibility = View.INVISIBLE
    }

    /**
     * Enables next for any non-empty text, spaces included; e.g. a single space enables it, and
     * submitAccount's validation decides on submit.
     */
    private fun updateNextButton() {
        val resetNextBtn: TextView = findViewById<TextView>(R.id.reset_next_btn)
        chengBtnIsNoclick(resetNextBtn, account != null && account != "")
    }
}
