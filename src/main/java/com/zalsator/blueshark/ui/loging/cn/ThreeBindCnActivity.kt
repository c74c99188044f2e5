/*
 * Lets a user who signed in through a third party either bind a phone number or skip binding. The
 * third-party data (bindInfo) is read from the intent and reused by every request. Both paths
 * require isPress, which the agreement checkbox listener keeps up to date. Binding calls
 * checkUserThreshold; when resultUnbindFlow reports success, the screen opens the
 * verification-code screen in bind mode. Skipping calls registerKey; on success,
 * resultRegisterFlow logs in with the same map, and resultCheckVc then opens the main home screen
 * and closes this one.
 */
package com.zalsator.blueshark.ui.loging.cn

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
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.bean.SerializableMap
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.OnLayoutListener
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_REGISTER
import com.zalsator.blueshark.bsconfig.tool.config.ViewConfigPwdEditTextBean
import com.zalsator.blueshark.bsconfig.tool.config.changeEditextTypePhone
import com.zalsator.blueshark.bsconfig.tool.config.checkCnPhoneIsOk
import com.zalsator.blueshark.bsconfig.tool.config.chengBtnIsNoclick
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getUserCode
import com.zalsator.blueshark.bsconfig.tool.config.initPhoneEdittext
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.userPrivateStart
import com.zalsator.blueshark.mvp.presenter.account.LoginPresenter
import com.zalsator.blueshark.mvp.register.RegisterResultView
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder

/***
 * 绑定手机号的页面
 */
@Route(path = "/activity/ThreeBindCnActivity")
class ThreeBindCnActivity : TrustMVPActivtiy<RegisterResultView, ProxyHolder<RegisterResultView>>(), RegisterResultView {


    /**
     * Trimmed text from the phone field, updated on each edit.
     */
    private var phone: String? = null
    /**
     * Assigned in initData2; reading it before then throws.
     */
    private lateinit var mUserTextBean: ViewConfigPwdEditTextBean

    /**
     * Read from the intent in initData2. Each request dereferences it with !!, so a missing map
     * throws when a button is pressed.
     */
    private var bindInfo: SerializableMap? = null

    private var waitDialog: androidx.fragment.app.DialogFragment? = null

    /**
     * Passed as the fragment tag for the wait dialog.
     */
    private val className = ThreeBindCnActivity::class.java.simpleName

    /**
     * Starts as true, so the buttons work until the listener reports an unchecked agreement.
     */
    private var isPress = true
    /**
     * Passed to userPrivateStart, which reports the checkbox state back into isPress.
     */
    private val onLayoutLister = object : OnLayoutListener {
        override fun onLayoutListener(isSubmit: Boolean) {
            isPress = isSubmit
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_cn_three_login
    }

    override fun createPresenter(): ProxyHolder<RegisterResultView> = getPresenterHelper()

    override fun initViews() {

    }

    override fun initData2(bundle: Bundle?) {
        //协议跳转
        userPrivateStart(findViewById<TextView>(R.id.activity_threeligin_protocol_tx), R.color.color_2E68F6, this, findViewById<View>(R.id.three_check_box_layout), onLayoutLister)
        //设置点击监听
        setOnClick(findViewById<ImageView>(R.id.three_lg_black_btn))
        setOnClick(findViewById<TextView>(R.id.three_lg_jump_btn))
        setOnClick(findViewById<TextView>(R.id.cn_bind_btn))
        // Keeps the returned bean so its input field can be restricted to phone-style entry just
        // below.
        mUserTextBean = initPhoneEdittext(findViewById<View>(R.id.cn_bind_bs_edit_text_pwd), false, false, false, 0, 0, 0, textWatcher,getBsString(R.string.login_fragment_layout_phone_hint_ed))

        // The 11 matches the exact length that updateBindButton requires before the bind
        // button is enabled.
        mUserTextBean.pwd.changeEditextTypePhone(11)
        // Restores the third-party data carried by the intent; it is later sent as bindInfo.map.
        bindInfo = ArouterManager.getUserThree(intent)

    }

    /**
     * Any click other than skip or bind, which here is the back button, closes the screen.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.three_lg_jump_btn -> {
                registerWithoutPhone()
            }
            R.id.cn_bind_btn -> {
                bindPhone()
            }
            else -> {
                finish()
            }

        }
    }

    fun getPresenterHelper(): LoginPresenter {
        return LoginPresenter()
    }

    /**
     * 第三方绑定
     */
    private fun registerWithoutPhone() {
        // Without the accepted agreement, a toast is shown and no request is sent.
        if (!isPress) {
            showMessage(getString(R.string.please_agress_tx))
            return
        }
        showWaitDialog()
        (presenterOrNull as LoginPresenter?)?.also {

            // The phone argument is null because this path registers without binding a number.
            it.registerKey(BsConfigFacade.createHelper().buildBindRequest(BsConstants.THREE_BIND_TYPE, null, bindInfo!!.map))
        }
    }


    override fun showWaitDialog(message: String?, isShow: Boolean, type: String?) {

        // Dismisses any earlier dialog before storing the new one, so repeated calls leave only
        // one on screen.
        hideWaitDialog()
        waitDialog = showViewWaitDialog(isShow, supportFragmentManager, className)
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    override fun showMessage(message: String?) {
        message.showBsToast()
    }

    override fun showError(errorMsg: String) {
        // Hides the dialog so an error does not leave the screen blocked.
        hideWaitDialog()
        showMessage(errorMsg)
    }

    override fun showToast(msg: String) {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * On success the wait dialog stays open while the login request runs; resultCheckVc hides it
     * at the end.
     */
    override fun resultRegisterFlow(isSuccess: Boolean, data: String?) {
        if (isSuccess) {
            (presenterOrNull as LoginPresenter?)?.also {

                it.toLogin(BsConfigFacade.createHelper().buildLoginRequest(bindInfo!!.map))
            }
        } else {
            hideWaitDialog()
            showMessage(data)
        }


    }

    override fun resultLoginFlow(isSuccess: Boolean, data: String?) {

    }

    override fun resultSendVc(isSuccess: Boolean, data: String?) {

    }

    // The end of the login (LoginPresenter reports it after the user's vehicles are loaded).
    override fun resultCheckVc(isSuccess: Boolean, data: String?) {
        hideWaitDialog()
        if (!isSuccess) {
            showMessage(data)
        } else {
            ArouterManager.navigateToMainHome(true)
            // Closes this screen after opening the home screen, so going back does not return to
            // the bind step.
            finish()
        }
    }

    override fun resultBindFlow(isSuccess: Boolean, data: String?) {

    }

    override fun resultRegisterUser(isSuccess: Boolean, data: String?) {}

    /**
     * On success, opens the verification-code screen in bind mode, passing the phone number and
     * the full bindInfo so binding continues there; on failure, shows the returned message.
     */
    override fun resultUnbindFlow(isSuccess: Boolean, data: String?) {
        hideWaitDialog()
        if (isSuccess) {
            ArouterManager.navigateToLoginVCode(
                funType = 3,
                user = phone,
                code = getUserCode(),
                type = BsConstants.BIND_TYPE,
                userLoginType = TYPE_REGISTER,
                threeBind = true,
                userThree = bindInfo
            )

        } else {
            showMessage(data)
        }
    }


    override fun resultUserRegister(isSuccess: Boolean, data: String?) {
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            // The trimmed text is stored, so spaces do not count toward the 11 characters.
            phone = s?.trim().toString()
            updateBindButton()
        }
    }

    override fun onRegisterStart() {
        "注册成功了".showBsToast()
    }

    override fun onRegisterEnd() {
        "需要跳转到设置密码页面".showBsToast()
    }

    override fun resultVcCheck(isSuccess: Boolean, data: String?) {

    }
    private fun updateBindButton() {
        // Checks length only. For example, "1381234567" has 10 characters and keeps the button
        // disabled, while 11 digits enable it; the format is checked in bindPhone.
        chengBtnIsNoclick(findViewById<TextView>(R.id.cn_bind_btn), !phone.isNullOrEmpty() && phone?.length == 11)


    }


    private fun bindPhone() {
        if (!isPress) {
            showMessage(getString(R.string.please_agress_tx))
            return
        }
        // The request is sent only when checkCnPhoneIsOk accepts the number; otherwise this method
        // does nothing more.
        if (checkCnPhoneIsOk(phone)) {
            showWaitDialog()
            (presenterOrNull as LoginPresenter?)?.also {

                // After the length and format checks pass, phone cannot be null here.
                it.checkUserThreshold(BsConfigFacade.createHelper().buildThresholdRequest(phone!!, bindInfo!!.map))
            }

        }
    }

}
