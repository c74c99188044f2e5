/*
 * Runs a one-tap third-party sign-in screen. The submit button starts loginWeixin, loginQq or
 * loginSina on the shared LoginViewModel, picked by loginType. The observed threeLoginResult
 * passes partner and data to threeCheckIsRegister with threeLoginBlock as its callback. The block
 * stores the data, derives loginType from the partner and asks LoginPresenter whether the account
 * is registered. Presenter callbacks finish the flow: resultVcCheck opens the bind screen or sends
 * a login request, and resultCheckVc saves loginType and opens home, or shows a toast.
 */
package com.zalsator.blueshark.ui.loging.cn

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.QQ
import com.zalsator.blueshark.bsconfig.tool.config.SINA
import com.zalsator.blueshark.bsconfig.tool.config.WX
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.glideUserIc
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.threeCheckIsRegister
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.jetpack.bike.LoginViewModel
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder

@Route(path = "/activity/ThreeLoginCnActivity")
class ThreeLoginActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {
    /**
     * The instance held by ViewModelHolder; it is assigned in initViews and must be set before
     * startLogin uses it.
     */
    private lateinit var mUserViewModel: LoginViewModel
    /**
     * Set by startLogin and cleared after one result is handled, so the observer ignores
     * threeLoginResult values that arrive without a tap, such as one already held when observing
     * begins.
     */
    private var loginRequested = false
    /**
     * Third-party data from the latest result; null until threeLoginBlock runs, and
     * resultVcCheck's false branch reads it with !!, so that callback relies on the block having
     * run first.
     */
    private var loginData: java.util.HashMap<String, String>? = null
    /**
     * Chooses the platform in startLogin; starts as bh, is replaced from the intent in initViews
     * and again from the partner in threeLoginBlock, and that last value is what resultCheckVc
     * saves.
     */
    private var loginType = BsConstants.bh


    /**
     * Partner mapping: WX gives bf, QQ gives bh, SINA gives bg, and any other or missing partner
     * falls back to bf. The type argument is not read.
     */
    private val threeLoginBlock: (Int, java.util.HashMap<String, String>) -> Unit = { type: Int, data: java.util.HashMap<String, String> ->
        loginData = data
        //是否注册
        if (loginData?.get("partner") == WX) {
            loginType = BsConstants.bf
        } else if (loginData?.get("partner") == QQ) {
            loginType = BsConstants.bh
        } else if (loginData?.get("partner") == SINA) {
            loginType = BsConstants.bg
        } else {
            loginType = BsConstants.bf
        }
        (presenterOrNull as LoginPresenter?)?.checkRegister(
            BsConfigFacade.createHelper().buildThreeParams(BsConstants.ACCOUNT_TYPE_THIRD_PARTY, loginData!!)
        )
    }

    /**
     * presenterHelper builds a new LoginPresenter on every read; the callbacks later reach the
     * presenter through presenterOrNull.
     */
    override fun createPresenter(): ProxyHolder<RegisterResultView> {
        return presenterHelper
    }

    override fun initData2(mSavedInstanceState: Bundle?) {
        val submintBtn: Button = findViewById(R.id.three_login_submint_btn)
        setOnClick(submintBtn)
        //其它账号登录
        val submintOther: TextView = findViewById(R.id.three_login_other_submint_btn)
        setOnClick(submintOther)
    }

    override fun initViews() {
        mUserViewModel = ViewModelHolder.mUserViewModel
        mUserViewModel.threeLoginResult.observe(this, Observer {
            if (!loginRequested) {
                return@Observer
            }
            // The check runs only when both data and partner are non-null; the flag is reset
            // either way, so one tap handles at most one result.
            it.data?.let { data ->
                it.partner?.let { it1 ->
                    threeCheckIsRegister(it1, data, threeLoginBlock)
                }
            }
            loginRequested = false
        })
        // Falls back to bh when the intent carries no login type.
        loginType = ArouterManager.getUserLoginType(intent) ?: BsConstants.bh

        // The image view is updated only when appConfig holds an avatar; otherwise it is left
        // untouched.
        var userIc = appConfig.threeUserIc
        if (userIc != null) {
            val userIcView: ImageView = findViewById(R.id.three_user_ic)
            glideUserIc(userIcView, userIc, isQqOrWeixin = true, isFresco = false)
        }
    }

    /**
     * Any click other than submit closes the screen, which covers the other-account link.
     */
    override fun baseResultOnClick(v: View) {
        if (v.id == R.id.three_login_submint_btn) {
            startLogin()
        } else {
            finish()
        }
    }

    override fun showWaitDialog(text: String?, cancelable: Boolean, tag: String?) {

    }

    override fun hideWaitDialog() {
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }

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
    }

    /**
     * On success loginType, by now taken from the partner, is stored as the app's login type
     * before navigating home.
     */
    override fun resultCheckVc(value: Boolean, msg: String?) {
        hideWaitDialog()
        if (value) {
            //登录成功 入库
            appConfig.loginType = loginType
            ArouterManager.navigateToMainHome(true)
        } else {
            showMessage("用户未注册")
        }
    }


    /**
     * true opens the bind screen with the stored third-party data; false sends a login request
     * built from that same data.
     */
    override fun resultVcCheck(value: Boolean, msg: String?) {
        if (value) {
            loginData?.apply {
                ArouterManager.navigateToThreeBind(this)
            }
        } else {
            (presenterOrNull as LoginPresenter?)?.apply {
                toLogin(BsConfigFacade.createHelper().buildLoginRequest(loginData!!))
            }
        }
    }

    override fun resultSendVc(value: Boolean, msg: String?) {
    }

    override fun resultLoginFlow(value: Boolean, msg: String?) {
    }

    /**
     * A getter, not a stored field: each access yields a fresh LoginPresenter.
     */
    val presenterHelper: LoginPresenter
        get() = LoginPresenter()

    override fun resultBindFlow(value: Boolean, msg: String?) {
    }

    override fun resultUnbindFlow(value: Boolean, msg: String?) {
    }

    override fun getLayoutId(): Int = R.layout.activity_three_login_2


    /**
     * An unmatched loginType starts no login but still leaves loginRequested set, so the next
     * result that arrives is handled.
     */
    private fun startLogin() {
        loginRequested = true
        if (loginType == BsConstants.bf) {
            mUserViewModel.loginWeixin(this)
        } else if (loginType == BsConstants.bh) {
            mUserViewModel.loginQq(this)
        } else if (loginType == BsConstants.bg) {
            mUserViewModel.loginSina(this)
        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
