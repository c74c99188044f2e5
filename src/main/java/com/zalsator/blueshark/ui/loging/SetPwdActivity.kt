/*
 * Collects a new password twice and submits a registration request built from the user details
 * carried in the launching intent. initViews reads the user key, login type, user code and extra
 * map from the extras. initData2 attaches a watcher to each password field that stores the trimmed
 * text and re-evaluates the submit button. On submit, the two entries go through checkPwds, the
 * login type is mapped to a register type, and LoginPresenter.registerKey sends the request. The
 * outcome arrives in resultRegisterFlow, which either opens login with the user key or shows the
 * returned message.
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
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.USER_CODE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.USER_KEY
import com.zalsator.blueshark.bsconfig.tool.config.USER_LOGIN_TYPE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.changeEditextTypePwd
import com.zalsator.blueshark.bsconfig.tool.config.chengBtnIsNoclick
import com.zalsator.blueshark.bsconfig.tool.config.checkPwds
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.initPwdEdittext
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder

@Route(path = "/activity/SetPwdActivity")
class SetPwdActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {
    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun createPresenter(): ProxyHolder<RegisterResultView> {
        return getPresenterHelper()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_pwd
    }

    override fun initData2(bundle: Bundle?) {
        // Each field gets its own watcher: pwdWatcher writes password and rePwdWatcher writes
        // rePassword. submitRegister sends password and uses rePassword only for the check, so the
        // watchers must stay on the matching fields.
        initPwdEdittext(findViewById<View>(R.id.pwd_1_tv), false, textWatcherListener = pwdWatcher, hintText = getBsString(R.string.pwd_insufficient_tx))
                .pwd.changeEditextTypePwd()

        initPwdEdittext(findViewById<View>(R.id.pwd_2_tv), false, textWatcherListener = rePwdWatcher, hintText = getBsString(R.string.pwd_reenter_tx))
                .pwd.changeEditextTypePwd()
        setOnClick(findViewById<TextView>(R.id.pwd_submint_btn))
        setOnClick(findViewById<ImageView>(R.id.title_back_btn))
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.set_password)
    }

    private var userKey: String? = null
    private var loginType: Int? = null
    /**
     * Taken from getUserThree(intent) and may stay null; it is passed to buildRegisterRequest as
     * is.
     */
    private var extraMap: HashMap<String?, String?>? = null
    private var userCode: String? = null
    override fun initViews() {
        // Without extras all four fields stay null, and submitRegister then sends nothing because
        // userCode is null. getInt yields 0, not null, when USER_LOGIN_TYPE_KEY is absent.
        intent.extras?.let {
            userKey = it.getString(USER_KEY)
            loginType = it.getInt(USER_LOGIN_TYPE_KEY)
            userCode = it.getString(USER_CODE_KEY)
            extraMap = ArouterManager.getUserThree(intent)?.map
        }
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.pwd_submint_btn -> {
                submitRegister()
            }
            R.id.title_back_btn -> {
                finish()
            }
        }
    }


    /**
     * Serves as the fragment tag for the wait dialog. canonicalName is non-null for this named
     * top-level class, so the !! holds.
     */
    private val tag = SetPwdActivity::class.java.canonicalName!!
    private var waitDialog: DialogFragment? = null
    /**
     * Only the cancel flag is used; message and resultType are ignored. The dialog is kept so that
     * hideWaitDialog can dismiss this same instance.
     */
    override fun showWaitDialog(message: String?, cancel: Boolean, resultType: String?) {
        waitDialog = showViewWaitDialog(cancel, supportFragmentManager, tag)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }


    override fun showMessage(message: String?) {
        message.showBsToast()
    }

    /**
     * Does nothing, whereas showMessage and showError both raise a toast.
     */
    override fun showToast(msg: String) {
    }

    override fun showError(msg: String) {
        showMessage(msg)
    }


    /**
     * On success, login opens with the same userKey, and this activity is not finished here.
     */
    override fun resultRegisterFlow(success: Boolean, resultMsg: String?) {
        if (success) {
            ArouterManager.navigateToLogin(userKey)
        } else {
            showMessage(resultMsg)
        }
    }

    override fun resultCheckVc(success: Boolean, resultMsg: String?) {
    }


    /**
     * Only failures are surfaced, and a successful send is silent.
     */
    override fun resultSendVc(success: Boolean, resultMsg: String?) {
        if (!success) {
            showMessage(resultMsg)
        }
    }

    override fun resultRegisterUser(success: Boolean, resultMsg: String?) {
    }

    override fun resultUserRegister(success: Boolean, resultMsg: String?) {
    }

    override fun resultVcCheck(success: Boolean, resultMsg: String?) {
    }

    override fun resultLoginFlow(success: Boolean, resultMsg: String?) {
    }

    override fun resultBindFlow(success: Boolean, resultMsg: String?) {
    }

    override fun resultUnbindFlow(success: Boolean, resultMsg: String?) {
    }

    /**
     * The cast in submitRegister assumes that the presenter is exactly this LoginPresenter type.
     */
    fun getPresenterHelper(): LoginPresenter {
        return LoginPresenter()
    }


    override fun onRegisterStart() {

    }

    override fun onRegisterEnd() {

    }


    /**
     * Examples: a loginType of qqKey maps to thirdRegisterKey, while a null or unmatched type
     * falls back to phoneRegisterKey. No request is sent when checkPwds fails or userCode is null.
     * When userCode is set, userKey and password must be non-null, or the !! operators throw.
     */
    private fun submitRegister() {
        if (checkPwds(password, rePassword)) {
            val registerType = when (loginType) {
                BsConstants.weChatKey,
                BsConstants.qqKey -> BsConstants.thirdRegisterKey
                BsConstants.sinaKey -> BsConstants.sinaRegisterKey
                BsConstants.phoneKey -> BsConstants.phoneRegisterKey
                else -> {
                    BsConstants.phoneRegisterKey
                }
            }
            userCode?.let {
                (getPresenterOrNull() as LoginPresenter?)?.registerKey(
                        BsConfigFacade.createHelper().buildRegisterRequest(
                                registerType,
                                userKey!!,
                                extraMap
                                , password!!
                                ,
                                it
                        )
                )
            }
        }
    }

    private val pwdWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Trimming drops surrounding spaces, so "  abc123 " is stored as "abc123". If s is
            // null, the null-safe call produces the string "null".
            password = s?.trim().toString()
            updateSubmitButton()
        }
    }

    private val rePwdWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            rePassword = s?.trim().toString()
            updateSubmitButton()
        }
    }

    private var password: String? = null
    private var rePassword: String? = null

    // Enables the submit button only when both entries have at least 6 characters
    private fun updateSubmitButton() {
        // Length is measured after trimming. For example, " abcde " becomes "abcde" with 5
        // characters and fails the test, while "abc def" keeps its inner space, has 7 characters
        // and passes.
        val pwdValid = password != null && password != "" && password!!.length >= 6
        val rePwdValid = rePassword != null && rePassword != "" && rePassword!!.length >= 6
        // This runs on every keystroke in either field, so the button always reflects the latest
        // pair of values.
        chengBtnIsNoclick(findViewById<TextView>(R.id.pwd_submint_btn), pwdValid && rePwdValid)
    }
}
