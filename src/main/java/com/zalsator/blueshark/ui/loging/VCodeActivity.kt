/*
 * Shows where a verification code was sent, requests that code and checks it as soon as six
 * characters are typed. initViews reads the account, login type and area code from the intent,
 * fills the title and hint text, then sends the first request. Presenter replies come back through
 * the RegisterResultView callbacks. A successful resultRegisterUser starts the resend countdown.
 * resultVcCheck hides the wait dialog and then either opens the reset-password screen or clears
 * the input. The fields account, loginType and mCode are shared by both the send and the check
 * calls.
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
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.*
import com.zalsator.blueshark.bsconfig.tool.view.VerifyCodeEditText
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder

@Route(path = "/activity/VCodeActivity")
class VCodeActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {
    /**
     * Filled in initViews; the first automatic code request only runs when this is non-null.
     */
    private var account: String? = null
    /**
     * Overwritten in initViews; if the intent lacks the extra, the value becomes -1.
     */
    private var loginType:Int=BsConstants.ACCOUNT_TYPE_PHONE
    private val tag = VCodeActivity::class.java.canonicalName!!
    /**
     * Kept so hideWaitDialog can dismiss the dialog; each showWaitDialog call replaces the
     * reference.
     */
    private var waitDialog: DialogFragment?=null
    /**
     * Empty unless the intent carries USER_CODE_KEY; it is shown after "+" in the phone hint and
     * passed to both the send and the check builders.
     */
    private var mCode: String = ""
    private val codeWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // a complete code is checked right away
            if(s!=null&&s.length==6){
                // This dialog is dismissed only in resultVcCheck.
                showWaitDialog()
               verifyCode(s.toString())

            }
        }
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }


    /**
     * Clicks on these three views are routed to baseResultOnClick.
     */
    override fun initData2(bundle: Bundle?) {
        setOnClick(findViewById<ImageView>(R.id.title_back_btn))
        setOnClick(findViewById<TextView>(R.id.send_v_code_btn))
        setOnClick(findViewById<TextView>(R.id.submint_btn))
        (findViewById<View>(R.id.input_v_code_ed) as VerifyCodeEditText).addTextChangedListener(codeWatcher)

    }

    override fun initViews() {
        account = ArouterManager.getUserExtra(intent)
        loginType = intent.getIntExtra(USER_LOGIN_TYPE_KEY, -1)
        intent.extras?.getString(USER_CODE_KEY)?.let {
            mCode = it
        }
        // For an email login the label reads " account"; otherwise it reads "+code account", so
        // code "86" and account "1380000" give "+86 1380000".
        account?.let {
            (findViewById<View>(R.id.vc_login_1_tv) as TextView).text = if (loginType == BsConstants.ACCOUNT_TYPE_EMAIL) {
                (findViewById<View>(R.id.title_tx) as TextView).text=getBsString(R.string.input_email_v_code)
                getBsString(R.string.v_code_send_to," $it")
            } else {
                (findViewById<View>(R.id.title_tx) as TextView).text=getBsString(R.string.input_phone_v_code)
                getBsString(R.string.v_code_send_to,"+$mCode $it")
            }
            // The first code is requested right after the text is set, without a tap.
            requestVCode()
        }
        (findViewById<View>(R.id.change_login_type_btn) as TextView).setHtmlSpanneds(
            R.string.change_login_type,
            color = R.color.color_2E68F6,
            listener = object : SizeClickTagHandler.ClickListener {
                // Tapping the tagged part of change_login_type closes this screen.
                override fun OnClickListener(tag: String?) {
                    finish()
                }
            },
        )
    }

    /**
     * The send button requests a new code and submit does nothing; any other registered view, here
     * the back button, finishes the activity.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.send_v_code_btn -> {
                requestVCode()
            }
            R.id.submint_btn -> {
            }
            else -> {
                finish()
            }
        }
    }
    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }
    /**
     * Only isCancel is used; msg and BsCode are ignored.
     */
    override fun showWaitDialog(msg:String?,isCancel:Boolean,BsCode:String?){
        waitDialog=showViewWaitDialog(isCancel,supportFragmentManager, tag)


    }
    override fun hideWaitDialog(){
        dismissViewWaitDialog(waitDialog)

    }
    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }
    override fun onRegisterStart() {

    }
    override fun onRegisterEnd() {
    }
    override fun showToast(msg: String) {
    }
    override fun showError(msg: String) {
    }
    /**
     * On success the send button shows a countdown with resend_v_code; on failure BsCode is shown
     * as a toast.
     */
    override fun resultRegisterUser(isSuccess: Boolean, BsCode: String?) {
        if(isSuccess){
            startCountdown(this,findViewById<TextView>(R.id.send_v_code_btn),false,R.string.resend_v_code)
        }else{
            showMessage(BsCode)
        }
    }
    override fun resultVcCheck(isSuccess: Boolean, BsCode: String?) {
        // Hidden before branching, so the dialog is closed on success and failure alike.
        hideWaitDialog()
        if(isSuccess){
            ArouterManager.navigateToResetPwdActivity(account,loginType,mCode)

        }else{
            (findViewById<View>(R.id.input_v_code_ed) as VerifyCodeEditText).setText("")
            showMessage(BsCode)
        }
    }
    override fun resultSendVc(isSuccess: Boolean, BsCode: String?) {

    }
    override fun resultCheckVc(isSuccess: Boolean, BsCode: String?) {

    }
    override fun resultUserRegister(isSuccess: Boolean, BsCode: String?) {
    }
    override fun resultRegisterFlow(isSuccess: Boolean, BsCode: String?) {

    }
    override fun resultLoginFlow(isSuccess: Boolean, BsCode: String?) {

    }
    override fun resultBindFlow(isSuccess: Boolean, BsCode: String?) {

    }
    override fun resultUnbindFlow(isSuccess: Boolean, BsCode: String?) {

    }
    protected override fun getLayoutId(): Int {
        return R.layout.activity_vcode_login
    }

    override fun createPresenter():ProxyHolder<RegisterResultView>{
        return getPresenterHelper()
    }
    fun getPresenterHelper(): LoginPresenter {
        return LoginPresenter()
    }
    /**
     * Needs an attached presenter and a non-null account, because both are forced with !!.
     */
    fun requestVCode(){
        (getPresenterOrNull()!! as LoginPresenter).requestSms(BsConfigFacade.createHelper().buildSendSmsParams(account!!,loginType,true,mCode))

    }

    /**
     * When no presenter is attached, nothing is sent and null is returned.
     */
    fun verifyCode(vc:String): Unit? {
        // a phone login is checked as a phone code, anything else as an e-mail code
        return (getPresenterOrNull() as LoginPresenter?)?.checkSmsCode(BsConfigFacade.createHelper().buildCheckSmsParams(account,if(loginType== BsConstants.LOGIN_TYPE_PHONE) BsConstants.ACCOUNT_TYPE_PHONE else BsConstants.ACCOUNT_TYPE_EMAIL,vc,mCode))
    }

}
