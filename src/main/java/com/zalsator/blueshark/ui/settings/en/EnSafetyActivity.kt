/*
 * Shows an account-security settings screen with rows for phone, email, password, privacy, help
 * and account deletion, labelled from the stored user record. initViews reads phone, email and
 * password status from authentication each time onResume runs, turns them into bound or unbound
 * states and refreshes the row tips. Taps go through baseResultOnClick. Phone and email taps go to
 * showSettingPopup, whose list popup is handled by a listener that maps the chosen position to a
 * change, bind or unbind navigation. The popupWindow field keeps the last shown popup so that
 * listener can dismiss it before navigating.
 */
package com.zalsator.blueshark.ui.settings.en

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.*
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.mvp.navigation.NotifyBaseView
import com.zalsator.blueshark.mvp.presenter.account2.AccountBasePresenter
import com.zalsator.blueshark.ui.settings.DelAccountNumberActivity
import com.zalsator.blueshark.ui.settings.PrivacyActivity
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import razerdp.basepopup.BasePopupWindow

@Route(path = "/activity/EnSafetyActivity")
class EnSafetyActivity : TrustMVPActivtiy<NotifyBaseView, ProxyHolder<NotifyBaseView>>(), NotifyBaseView {
    /**
     * These stay null unless the stored value is non-empty and not the literal text "null"; null
     * selects the unbound state and the unlinked label.
     */
    private var phone:String?= null
    private var email:String?= null
    /**
     * Last popup from showSettingPopup, dismissed by the listeners; may be null if no popup was
     * shown.
     */
    private var popupWindow:BasePopupWindow?= null
    /**
     * BOUND_FLAG is 0 and UNBOUND_FLAG is 1; both states start unbound until initViews reads a
     * user record.
     */
    private  var phoneState=UNBOUND_FLAG;
    private var emailState = UNBOUND_FLAG
    /**
     * Only compared against PWD_NOT_SET (2) for the row label; otherwise passed unchanged to the
     * edit-password route.
     */
    private var pwdStatus = PWD_NOT_SET
    private var placeState = UNBOUND_FLAG

    override fun createPresenter(): ProxyHolder<NotifyBaseView> = getPresenterHelper()



    override fun getLayoutId(): Int {
        return R.layout.activity_safety
    }

    /**
     * Registers click handling and fixed titles; phone, email and password rows get their tips
     * later in initViews.
     */
    override fun initData2(bundle: Bundle?) {
        findViewById<TextView>(R.id.title_tx).text=getBsString(R.string.safety_tx)
        setOnClick(findViewById(R.id.title_back_btn))
        setOnClick(findViewById(R.id.safety_phone_layout))
        setOnClick(findViewById(R.id.safety_email_layout))
        setOnClick(findViewById(R.id.safety_pwd_layout))
        setOnClick(findViewById(R.id.safety_user_help_layout))
        setOnClick(findViewById(R.id.safety_user_place_layout))
        setOnClick(findViewById(R.id.safety_del_layout))

        changeSettingItemLayout(findViewById(R.id.safety_user_place_layout),
            R.string.user_place
            )
        changeSettingItemLayout(findViewById(R.id.safety_user_help_layout),
            R.string.account_number_request_tx
        )
        changeSettingItemLayout(findViewById(R.id.safety_del_layout),
            R.string.account_number_del_tx
        )



    }

    /**
     * Runs on every onResume, so coming back from a bind or unbind screen rereads the record;
     * phone and email are cleared first so a value removed since the last pass is not kept.
     */
    override fun initViews() {

        email=null
        phone = null
       // With no record for USER_ID, phone and email end up null but the state fields and
       // pwdStatus keep their earlier values.
       var dbUserLoginStatusBean = authentication.getUser(BsConstants.USER_ID)
        if (dbUserLoginStatusBean!=null) {
            dbUserLoginStatusBean.userPhone?.let {
                if (it!="null" && it!="") {
                    phone = it
                }
            }
            dbUserLoginStatusBean.userEmail?.let {
                if (it!="null" && it!="") {
                    email = it
                }
            }
            // Example: stored userPhone "null" leaves phone null, so phoneState becomes
            // UNBOUND_FLAG (1).
            phoneState =if (phone==null) UNBOUND_FLAG else BOUND_FLAG
            emailState =if (email==null) UNBOUND_FLAG else BOUND_FLAG

            // pwdStatus changes only when the record carries a userBean.
            dbUserLoginStatusBean.userBean?.apply {
                pwdStatus=pwd_status
            }
        }
        updatePasswordItem()
        updatePhoneItem()
        updateEmailItem()

    }

    override fun baseResultOnClick(view: View) {
        when(view.id){
            R.id.title_back_btn->{finish()}
            R.id.safety_del_layout->{
                openActivity(DelAccountNumberActivity::class.java)
            }
            R.id.safety_user_place_layout->{
                openActivity(PrivacyActivity::class.java)
            }
            R.id.safety_phone_layout->{
                showSettingPopup(PHONE_TYPE)
            }
            R.id.safety_email_layout->{
                showSettingPopup(EMAIL_TYPE)
            }
            R.id.safety_pwd_layout->{
                // Passes the phone if known, else email.toString(), which is the text "null" when
                // email is also null.
                ArouterManager.navigateToEditPwd(pwdStatus,phone?:email.toString())
            }
        }
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }


    /**
     * Position 0 is the first popup row (update or bind). Position FLAG_DEFAULT (1) is the unbind
     * row, which showSettingPopup adds only when both phone and email are bound.
     */
    private val phoneListener=object: DialogHelper.DialogCallbacks.PopupListener{
        override fun onClickListener(isSelected: Boolean, isCancel: Boolean, position: Int) {
            if (isCancel){
                dismissPopup(popupWindow)
            }else {
                // Both halves reduce to position == 0; the state only picks the mode argument, 0
                // for a bound number and 1 for binding a new one.
                if (position == 0 && phoneState == BOUND_FLAG || position == 0 && phoneState != BOUND_FLAG ) {
                    dismissPopup(popupWindow)
                    //修改/绑定手机号
                    ArouterManager.navigateToChangeAccount(
                        PHONE_TYPE,
                        if (phoneState == BOUND_FLAG) 0 else 1,
                        phone
                    )
                } else if (position == FLAG_DEFAULT) {
                    dismissPopup(popupWindow)
                    //解绑手机号
                    phone?.let {
                        // Unbinding opens the verification-code route for the current number;
                        // nothing happens if phone is null.
                        ArouterManager.navigateToLoginVCode(
                            1,
                            it,
                            userCode,
                            BsConstants.PHONE_VCODE_TYPE,
                            oldUser = phone
                        )
                    }
                }
            }

        }
    }
    /**
     * Mirrors phoneListener for email, using EMAIL_TYPE, EMAIL_VCODE_TYPE and 0 as the first route
     * argument.
     */
    private val emailListener=object: DialogHelper.DialogCallbacks.PopupListener{
        override fun onClickListener(isSelected: Boolean, isCancel: Boolean, position: Int) {
            if (isCancel){
                dismissPopup(popupWindow)
            }else {
                if (position == 0 && emailState == BOUND_FLAG || position == 0 && emailState != BOUND_FLAG) {
                    dismissPopup(popupWindow)
                    //修改/绑定邮箱
                    ArouterManager.navigateToChangeAccount(
                        EMAIL_TYPE,
                        if (emailState == BOUND_FLAG) 0 else 1,
                        email
                    )
                } else if (position == FLAG_DEFAULT) {
                    dismissPopup(popupWindow)
                    //解绑邮箱
                    email?.let {
                        ArouterManager.navigateToLoginVCode(
                            0, it,
                            userCode,
                            BsConstants.EMAIL_VCODE_TYPE,
                            oldUser = email
                        )
                    }
                }
            }

        }
    }
    /**
     * Builds the popup rows from both states. Example: phone bound and email unbound gives only
     * the update-phone row, because unbind is offered only while the other contact stays bound.
     */
    private fun showSettingPopup(type: Int) {
        var listStr = arrayListOf<String>()
        var titleStr = R.string.phone_tx
        var listener: DialogHelper.DialogCallbacks.PopupListener = phoneListener
        if (PHONE_TYPE == type) {
            if (phoneState == BOUND_FLAG) {
                listStr = arrayListOf(
                    getBsString(R.string.update_phone)
                )
                if (emailState == BOUND_FLAG) {
                    listStr = arrayListOf(getBsString(R.string.update_phone), getBsString(R.string.unbind))

                }
            } else
                listStr = arrayListOf(getBsString(R.string.bind_phone))
            listener = phoneListener
            // Outside international mode a phone tap skips the popup and navigates straight to the
            // change-account route. Both branches make the same call, with mode 0 when bound and 1
            // otherwise.
            if (!isInternational()) {
                if (phoneState == BOUND_FLAG) {
                    //修改手机号
                    dismissPopup(popupWindow)
                    ArouterManager.navigateToChangeAccount(PHONE_TYPE, if (phoneState == BOUND_FLAG) 0 else 1, phone)
                } else {
                    //绑定手机号
                    dismissPopup(popupWindow)
                    ArouterManager.navigateToChangeAccount(PHONE_TYPE, if (phoneState == BOUND_FLAG) 0 else 1, phone)
                }
            }
        } else if (EMAIL_TYPE == type) {
            titleStr = R.string.user_email
            if (emailState == BOUND_FLAG) {
                listStr = arrayListOf(
                    getBsString(R.string.update_email_address),

                    )
                if (phoneState == BOUND_FLAG) {
                    listStr = arrayListOf(
                        getBsString(R.string.update_email_address),
                        getBsString(R.string.unbind)
                    )
                }

            } else
                listStr = arrayListOf(getBsString(R.string.bind_email))
            listener = emailListener
                // Outside international mode only the email popup is shown here, always titled
                // with user_email.
                if (!isInternational()) {
                    //非海外版才显示弹窗
                    popupWindow = gPPopup.showListPopup(
                            getBsString(R.string.user_email),
                            getBsString(R.string.cancel),
                            listStr,
                            listener
                    )
                }
        }
                // In international mode either type gets its popup here, titled by titleStr:
                // phone_tx for phone, user_email for email.
                if (isInternational()) {
                    //海外版处理
                    popupWindow = gPPopup.showListPopup(
                        getBsString(titleStr),
                        getBsString(R.string.cancel),
                        listStr,
                        listener
                    )
                }
    }

    /**
     * Returns the result of dismiss, or null when no popup was ever shown.
     */
    private fun dismissPopup(thisPopupWindow:BasePopupWindow?): Unit?
    {
            return thisPopupWindow?.dismiss()
    }




    private fun updatePhoneItem() {
        var view = findViewById<View>(R.id.safety_phone_layout)
        // A known number goes through formatPhone; otherwise the row shows the unlinked string.
        val phoneStr=phone?.formatPhone() ?: getBsString(R.string.unlinked)
        changeSettingItemLayout(view,
            title = R.string.phone_tx,
            tip = phoneStr
        )
    }

    private fun updateEmailItem() {
        var view = findViewById<View>(R.id.safety_email_layout)
        changeSettingItemLayout(view, R.string.email_tx,
                email?:getBsString(R.string.unlinked)
        )
    }

    /**
     * The row lookup is checked for null before the password tip is set from pwdStatus.
     */
    private fun updatePasswordItem() {
        if (null != findViewById<View>(R.id.safety_pwd_layout)) {
            changeSettingItemLayout(findViewById(R.id.safety_pwd_layout), R.string.pwd_tx
                     , if (pwdStatus==PWD_NOT_SET) getBsString(R.string.setting_no) else getBsString(R.string.done))
        }
    }

    /**
     * These view callbacks are empty, so wait dialogs, toasts and errors from the presenter are
     * dropped; only showMessage reaches the user.
     */
    override fun showWaitDialog(title: String?, cancelable: Boolean, tag: String?) {

    }

    override fun hideWaitDialog() {

    }

    override fun showToast(msg: String) {
    }

    override fun showError(msg: String) {
    }

    /**
     * Source of the presenter returned by createPresenter.
     */
    fun getPresenterHelper(): AccountBasePresenter {
        return EnSafetyPresenter()
    }

    private fun openActivity(clazz: Class<*>) {
        val intent = Intent(this, clazz)
        startActivity(intent)
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Calls super first, then rereads the user record and relabels the rows.
     */
    override fun onResume() {
        super.onResume()
        initViews()
    }

    /**
     * PHONE_TYPE and EMAIL_TYPE are also passed to ArouterManager as the account type.
     */
    companion object{
        val PHONE_TYPE=1
        val EMAIL_TYPE=2
        val  BOUND_FLAG=0
        private val  UNBOUND_FLAG=1
        /**
         * Shares the value 1 with UNBOUND_FLAG, but here it is compared with a popup row position.
         */
        private const val FLAG_DEFAULT=1
        private val PWD_NOT_SET = 2
    }
}
