/*
 * Drives a password-reset screen that reads an account, login type and code from the launching
 * intent and collects a new password twice. Two text watchers store each trimmed entry and
 * re-evaluate whether the submit button is enabled. A submit click validates the entries and asks
 * LoginPresenter to reset the password with two parameter maps built by the config helper. The
 * presenter answers through resultSendVc, which opens login on success or shows the message on
 * failure. Back actions close this screen together with any VCodeActivity on the shared activity
 * stack.
 */
package com.zalsator.blueshark.ui.loging

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.changeEditextTypePwd
import com.zalsator.blueshark.bsconfig.tool.config.chengBtnIsNoclick
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.initPwdEdittext
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.checkPwds
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.reSetPwdSuccess
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder

@Route(path = "/activity/ReSetPwdActivity")
class ReSetPwdActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {
    /**
     * Used as the fragment tag for the wait dialog, so the dialog is added under one fixed tag.
     */
    private val tag = ReSetPwdActivity::class.java.canonicalName!!
    /**
     * Holds the dialog returned by showWaitDialog so hideWaitDialog can dismiss that same
     * instance.
     */
    private var waitDialog: DialogFragment? = null
    private var pwd1: String? = null
    private var pwd2: String? = null
    private var account: String? = null
    private var type: Int? = null
    /**
     * Being lateinit, code must be assigned in initViews before submitNewPassword reads it,
     * otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var code: String
    /**
     * Created on the first findCachedView call rather than at construction.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId() = R.layout.activity_re_set_pwd
    private val pwd1Watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Each keystroke overwrites pwd1 with the trimmed text and immediately recomputes the
            // submit button state, so the button tracks the field live.
            pwd1 = s?.trim().toString()
            updateSubmitButton()
        }
    }

    private val pwd2Watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            pwd2 = s?.trim().toString()
            updateSubmitButton()
        }
    }


    /**
     * Wires both password fields to their watchers and registers the submit and back buttons with
     * the shared click handler.
     */
    override fun initData2(savedInstanceState: Bundle?) {
        initPwdEdittext(findCachedView(R.id.pwd_1_tv)!!, false, textWatcherListener = pwd1Watcher, hintText = getBsString(R.string.pwd_insufficient_tx)).pwd.changeEditextTypePwd(16)
        initPwdEdittext(findCachedView(R.id.pwd_2_tv)!!, false, textWatcherListener = pwd2Watcher, hintText = getBsString(R.string.pwd_reenter_tx)).pwd.changeEditextTypePwd(16)
        findCachedView(R.id.pwd_submint_btn)!!.setOnClick()
        findCachedView(R.id.title_back_btn)!!.setOnClick()
        (findCachedView(R.id.title_tx) as TextView).text = getBsString(R.string.set_password)
    }

    override fun initViews() {
        // All three values come from extras put on the intent by whichever screen navigated here.
        account = ArouterManager.getUserExtra(intent)
        type = ArouterManager.getUserLoginType(intent)
        code = ArouterManager.getUserCode(intent)
    }

    override fun baseResultOnClick(v: View) {
        // The keyboard is hidden before either action, using the first password field as the
        // anchor view.
        hideKeyboard(findCachedView(R.id.pwd_1_tv)!!)

        if (v.id == R.id.pwd_submint_btn) {
            submitNewPassword()
        } else {
            finishResetScreens()
        }
    }

    override fun showWaitDialog(cancelString: String?, status: Boolean, message: String?) {
        waitDialog = showViewWaitDialog(status,supportFragmentManager,tag)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    override fun showMessage(message: String?) {
        showBsToast(message)
    }

    override fun showError(errorMsg: String) {
        showMessage(errorMsg)
    }


    /***
     * 重置密码，不做登录
     */
    private fun submitNewPassword(){
        // Nothing happens unless checkPwds accepts both entries and both type and account were
        // supplied by the intent.
        if(checkPwds(pwd1, pwd2) && type != null && account !=null){
            showWaitDialog()
            (getPresenterOrNull() as LoginPresenter?)?.apply {
                // The type expression is evaluated separately for each parameter map:
                // LOGIN_TYPE_VC is swapped for LOGIN_TYPE_RESET_PWD, and any other type is passed
                // through unchanged. The same pwd1 is also given on its own as the last argument.
                resetPassword(
                    BsConfigFacade.createHelper().buildCheckVcParams(
                        account!!,true,
                        if(type == BsConstants.LOGIN_TYPE_VC){
                            BsConstants.LOGIN_TYPE_RESET_PWD
                        }else
                            type!!
                        ,code
                    ),
                    BsConfigFacade.createHelper().buildResetPwdParams(
                        if(type == BsConstants.LOGIN_TYPE_VC){
                            BsConstants.LOGIN_TYPE_RESET_PWD
                        }else
                            type!!
                        ,account!!, pwd1!!,code
                    ),
                    pwd1!!
                )
            }
        }
    }

    private fun updateSubmitButton(){
        // The button is enabled only when both entries are at least six characters; for example
        // "abc12" (5) keeps it disabled, while "abc123" in both fields enables it. Whether the two
        // entries match is not checked here.
        chengBtnIsNoclick(findCachedView(R.id.pwd_submint_btn) as TextView, !(pwd1.isNullOrEmpty() || pwd1!!.length < 6 || pwd2.isNullOrEmpty() || pwd2!!.length < 6))
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Reset results arrive through this callback; the wait dialog is dismissed first in both
     * outcomes.
     */
    override fun resultSendVc(result: Boolean, message: String?) {
        hideWaitDialog()
        if(result){
            // Login is opened before reSetPwdSuccess runs.
            ArouterManager.navigateToLogin()
            reSetPwdSuccess()
        }else
            showMessage(message)
    }

    override fun resultCheckVc(result: Boolean, msg: String?) {
    }

    override fun resultVcCheck(result: Boolean, msg: String?) {
    }

    override fun resultRegisterUser(result: Boolean, msg: String?) {
    }

    override fun resultUserRegister(result: Boolean, msg: String?) {
    }

    override fun resultLoginFlow(result: Boolean, msg: String?) {
    }

    override fun resultRegisterFlow(result: Boolean, msg: String?) {
    }

    override fun createPresenter(): ProxyHolder<RegisterResultView> = getPresenterHelper()

    fun getPresenterHelper() = LoginPresenter()

    override fun onRegisterStart() {
    }

    override fun onRegisterEnd() {
    }

    override fun resultBindFlow(result: Boolean, msg: String?) {
    }

    override fun resultUnbindFlow(result: Boolean, msg: String?) {
    }



    override fun showToast(text: String) {
    }

    /**
     * Overridden so the system back key closes the whole reset flow rather than only this screen.
     */
    override fun onBackPressed() {
        finishResetScreens()
    }

    fun finishResetScreens() {
        //关闭修改密码页面及发送验证码页面
        for (activity in TrustMVPActivtiy.getActivityStack()) {
            // Every matching instance on the stack is finished, including this activity, while
            // other screens stay open.
            if (activity is VCodeActivity || activity is ReSetPwdActivity) {
                activity.finish()
            }
        }
    }
    override fun findCachedView(id: Int): View? {
        val cache = this.viewCache ?: HashMap<Int, View?>().also { this.viewCache = it }
        var cached = cache[id]
        // A null cached entry is treated as a miss, so an id that findViewById cannot resolve is
        // looked up again on each call.
        if (cached == null) {
            cached = this.findViewById(id) as View?
            cache[id] = cached
        }

        return cached
    }
}
