/*
 * Takes the typed passwords and, on submit, runs two server calls in a row. Text watchers keep
 * oldPwd, pwd and rePwd in step with their fields. initViews reads isSet and account from the
 * intent, and baseResultOnClick checks both before calling submit. submit first asks the server
 * for a salt, then sends the encrypted passwords. Only a reply that passes its check reaches
 * onPasswordSet, which reloads the user before closing. A failure at either step goes to
 * showError.
 */
package com.zalsator.blueshark.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.HttpListener
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.checkPwds
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getUserData
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.initPwdEdittext
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showPwdNull
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsGetUserKeyBean
import com.zalsator.blueshark.mvp.module.bean.BsSetPwdBean
import com.zalsator.blueshark.mvp.module.user.UserActionImpl
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.veltanix.demo.basis.trust.utils.ValidateUtils

/**
 * Sets or changes the password (account and security), opened by ArouterManager.navigateToEditPwd with the
 * password status (TYPE_KEY: 1 set, 2 not set) and the account (USER_KEY). The current password is asked
 * for only when one is set; the passwords go to /user/pwd/set (UserActionImpl.setPassword) encrypted with
 * the account's salt, as login sends them. Done, the stored user is refreshed and the screen closes.
 */
@Route(path = "/activtiy/EditPwdActivity")
open class EditPwdActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {
    /**
     * True only when the intent's type extra is 1; it decides whether the old-password field is
     * shown, required and sent.
     */
    private var isSet = false
    /**
     * Null means a click on submit does nothing, even when the passwords pass their check.
     */
    private var account: String? = null
    /**
     * Each holds the trimmed current text of its field. Each stays null until that field is first
     * edited, so an untouched old-password field counts as empty.
     */
    private var oldPwd: String? = null
    private var pwd: String? = null
    private var rePwd: String? = null

    override fun getLayoutId(): Int = R.layout.activity_edit_pwd

    /**
     * Hands each change's trimmed text to store, so " abc " is kept as "abc"; the other two
     * callbacks do nothing.
     */
    private fun watcher(store: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = store(s.toString().trim())
        override fun afterTextChanged(s: Editable?) {}
    }

    override fun initData2(savedInstanceState: Bundle?) {
        // The click handler reads these properties, never the views, so each field writes into its
        // own property.
        initPwdEdittext(findViewById(R.id.old_pwd_tv), false, textWatcherListener = watcher { oldPwd = it }, hintText = getBsString(R.string.old_pwd_hint))
        initPwdEdittext(findViewById(R.id.pwd_1_tv), false, textWatcherListener = watcher { pwd = it }, hintText = getBsString(R.string.pwd_insufficient_tx))
        initPwdEdittext(findViewById(R.id.pwd_2_tv), false, textWatcherListener = watcher { rePwd = it }, hintText = getBsString(R.string.pwd_reenter_tx))
        // Submit and back are the only views registered, and baseResultOnClick treats any id other
        // than submit as back.
        setOnClick(findViewById(R.id.pwd_submint_btn))
        setOnClick(findViewById(R.id.title_back_btn))
    }

    override fun initViews() {
        // Any type other than 1 counts as "no password yet": the old field is hidden and the title
        // reads set instead of change.
        isSet = ArouterManager.getTypeExtra(intent) == 1
        account = ArouterManager.getUserExtra(intent)
        findViewById<View>(R.id.old_pwd_tv).visibility = if (isSet) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.title_tx).text = getBsString(if (isSet) R.string.change_password else R.string.set_password)
    }

    override fun baseResultOnClick(v: View) {
        // The keyboard is hidden before any branch, back included.
        hideKeyboard(v)
        if (v.id != R.id.pwd_submint_btn) {
            finish()
        } else if (isSet && oldPwd.isNullOrEmpty()) {
            showPwdNull()
        } else if (checkPwds(pwd, rePwd)) {
            // A null account makes the click do nothing.
            account?.let { submit(it) }
        }
    }

    /** Asks for the account's salt, then sends the passwords encrypted with it. */
    private fun submit(account: String) {
        // The same helper builds the salt query and encrypts with the salt it returns.
        val helper = BsConfigFacade.createHelper()
        val type = if (ValidateUtils.isEmail(account)) BsConstants.ACCOUNT_TYPE_EMAIL else BsConstants.ACCOUNT_TYPE_PHONE
        BsHttpModel().queryUserKey(helper.buildUserParams(type, account, appConfig.countryCode), object : ResultCallback<BsGetUserKeyBean> {
            override fun resultData(bean: BsGetUserKeyBean?, code: Int?) {
                val salt = bean?.data?.salt
                // A failed state check or a missing salt ends the chain here, and the screen stays
                // open.
                if (!SessionManager.checkResponse(bean?.state, bean?.state_info, this@EditPwdActivity) || salt == null) return
                // pwd is read when the salt reply arrives, so text typed while the query is
                // running is what gets encrypted.
                val params = hashMapOf<String, Any>("password" to helper.encryptPassword(salt, pwd!!))
                // old_password is added only when a password already exists, matching the field
                // shown in initViews.
                if (isSet) params["old_password"] = helper.encryptPassword(salt, oldPwd!!)
                UserActionImpl().setPassword(params, object : ResultCallback<BsSetPwdBean> {
                    override fun resultData(bean: BsSetPwdBean?, code: Int?) {
                        // A reply that fails the check leaves the screen open and does not refresh
                        // the user.
                        if (SessionManager.checkResponse(bean?.state, bean?.state_info, this@EditPwdActivity)) onPasswordSet()
                    }

                    // Errors from the second request take the same path as those from the salt
                    // query.
                    override fun resultError(msg: String) = showError(msg)
                })
            }

            override fun resultError(msg: String) = showError(msg)
        })
    }

    /**
     * Shows the success message first. When a userId exists it reloads that user's data and
     * finishes whatever the result; with no userId it finishes at once.
     */
    private fun onPasswordSet() {
        showMessage(getBsString(R.string.pwd_changed_tx))
        authentication.userId?.let {
            getUserData(it, object : HttpListener {
                override fun onResultListener(result: Boolean, msg: String?, err: String?, code: Int?) = finish()
            }, false)
        } ?: finish()
    }

    /**
     * The presenter holds no logic; both requests go straight through BsHttpModel and
     * UserActionImpl.
     */
    override fun createPresenter(): ProxyHolder<BaseView> = object : ProxyHolder<BaseView>() {}

    override fun showMessage(message: String?) = showBsToast(message)

    /**
     * Only showMessage shows anything on this screen; showToast and the dialog hooks below do
     * nothing.
     */
    override fun showToast(message: String) {}

    override fun showError(message: String) = showMessage(message)

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}

    override fun hideWaitDialog() {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
}
