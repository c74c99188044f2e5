/*
 * Shows the signed-in user's phone, email and three third-party (WX, QQ, SINA) bindings as five
 * settings rows, and lets the user bind, change or unbind each one. loadBindStates reads the
 * stored login user into the state fields, then refreshItems redraws the rows; it runs again
 * whenever the user-login observer fires. Tapping phone or email opens an options popup or goes
 * straight to the change-account screen. Tapping a third-party row either shows an unbind dialog
 * or starts that partner's login through the user view model. The login result arrives on
 * thirdLoginObserver, which stores the partner data in mData and mThreeMap and passes it to the
 * ThirdPartyBindPresenter; the NotifyView callbacks then prompt the user, send bind or unbind
 * requests and toast the outcome.
 */
package com.zalsator.blueshark.ui.settings.cn

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.*
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.jetpack.bike.LoginViewModel
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.navigation.NotifyView
import com.zalsator.blueshark.mvp.presenter.account2.ThirdPartyBindPresenter
import com.zalsator.blueshark.ui.settings.en.EnSafetyActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import razerdp.basepopup.BasePopupWindow

/**
 * Registered with ARouter under this path. The activity is also the NotifyView for its own
 * presenter.
 */
@Route(path = "/activity/AccountNumberBindAndAuthorityActivity")
class AccountNumberBindAndAuthorityActivity : TrustMVPActivtiy<NotifyView, ProxyHolder<NotifyView>>(), NotifyView {

    private var email: String? = null
    private var phone: String? = null
    /**
     * The bind-state fields start unbound and are recomputed by loadBindStates. Every dialog and
     * option list reads them, so they are only as current as the last reload.
     */
    private var phoneBindState = BsConstants.BIND_STATUS_UNBOUND
    private var emailBindState = BsConstants.BIND_STATUS_UNBOUND
    private var qqState = BsConstants.BIND_STATUS_UNBOUND
    private var wxState = BsConstants.BIND_STATUS_UNBOUND
    private var weiboState = BsConstants.BIND_STATUS_UNBOUND
    /**
     * Holds the list popup opened by showBindOptions so the option listeners can dismiss it. It
     * stays null until a popup has been shown, and dismissPopupWindow does nothing on null.
     */
    private var popup: BasePopupWindow? = null
    /**
     * Set after the third-party open dialog is shown. thirdLoginObserver ignores results while
     * this is false and clears it, so only one login result is handled per attempt.
     */
    private var loading = false
    /**
     * Filled only by a successful thirdLoginObserver result. requestBindInfo reads it, so a bind
     * request must come after a third-party login has succeeded in this activity.
     */
    private lateinit var mData: HashMap<String, String>
    /**
     * Built from mData in thirdLoginObserver. getUserOpenId, and through it isThreeBound, read its
     * "partner" map, so both require a completed third-party login first.
     */
    private lateinit var mThreeMap: HashMap<String, Any>
    /**
     * Defaults to QQ. A row tap replaces it and a login result overwrites it, and it picks the
     * partner for bind, unbind and the toast names.
     */
    private var currentThirdParty = QQ
    private val tag = "AccountNumberBindAndAuthorityActivity"

    /**
     * Each call returns a new AccountNumberBindPresenter, which requestBindInfo and requestUnbind
     * later cast back to ThirdPartyBindPresenter.
     */
    override fun createPresenter(): ProxyHolder<NotifyView> = getPresenterHelper()


    override fun initData2(bundle: Bundle?) {
        setOnClick(findViewById<ImageView>(R.id.title_back_btn))
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.account_number_bind_and_authority_tx)
        // Third-party login results reach this screen through this observer; onBeforeFinish
        // removes it.
        ViewModelHolder.observeBikeUnit(this, thirdLoginObserver)
    }

    override fun initViews() {
        // Draws the rows once now, and again through the observer whenever the stored login user
        // changes.
        ViewModelHolder.observeUserLogin(this,userLoginObserver)
        loadBindStates()
    }


    /**
     * The back button is the only view given to setOnClick here, so any base click closes the
     * screen.
     */
    override fun baseResultOnClick(view: View) {
        finish()
    }

    override fun showMessage(t: String?) {
        showBsToast(t)
    }

    override fun showError(errorMsg: String) {
        showMessage(errorMsg)
    }


    fun getPresenterHelper(): ThirdPartyBindPresenter = AccountNumberBindPresenter()

    /**
     * Redraws the five rows from the state fields, so loadBindStates must set them first. A
     * third-party row shows the partner nickname only when its state is YESTOACHIEVE.
     */
    private fun refreshItems() {
        val phoneItem = findViewById<View>(R.id.account_number_phone_layout)
        // Falls back to the unlinked text when loadBindStates left phone null, for example when
        // the stored value was empty or the literal "null".
        val tip = phone?.formatPhone() ?: getBsString(R.string.unlinked)
        changeSettingItemLayout(
            phoneItem,
            title = R.string.phone_tx,
            tip = tip,
            listener = settingsListener
        )
        val emailItem = findViewById<View>(R.id.account_number_email_layout)
        val emailTip = email ?: getBsString(R.string.unlinked)
        changeSettingItemLayout(
            emailItem,
            title = R.string.email_tx,
            tip = emailTip,
            listener = settingsListener
        )

        val loginUser = getLoginUser()
        val partner = loginUser?.userInfoData?.data?.partner
        //微信
        val wxItem = findViewById<View>(R.id.account_number_wx_layout)
        // When bound, the tip is the nickname of the first partner entry for WX. It can be null if
        // the stored user has no matching entry at redraw time.
        val wxNickName = if (wxState == BsConstants.BIND_STATUS_BOUND) partner?.find { it.partner == WX }?.nick_name
        else getBsString(R.string.unlinked)
        changeSettingItemLayout(
            wxItem,
            title = R.string.wx_tx,
            tip = wxNickName,
            listener = settingsListener
        )
        //qq
        val qqItem = findViewById<View>(R.id.account_number_qq_layout)
        val qqTip = if (qqState == BsConstants.BIND_STATUS_BOUND) partner?.find { it.partner == QQ }?.nick_name
        else getBsString(R.string.unlinked)
        changeSettingItemLayout(
            qqItem,
            title = R.string.qq_tx,
            tip = qqTip,
            listener = settingsListener
        )
        //sina
        val wbItem = findViewById<View>(R.id.account_number_wb_layout)
        val wbTip = if (weiboState == BsConstants.BIND_STATUS_BOUND) partner?.find { it.partner == SINA }?.nick_name
        else getBsString(R.string.unlinked)
        changeSettingItemLayout(
            wbItem,
            title = R.string.wb_tx,
            tip = wbTip,
            listener = settingsListener
        )
    }


    /**
     * 手机号、邮箱及第三方 WX SINA QQ
     */
    private val settingsListener = object : ItemLayoutListener.SettingsItemListener {
        override fun settingsListener(parent: Int, isIcTextBtnTv: Boolean) {

            // The row's layout id decides the action: phone and email open their option flows, and
            // each third-party row passes its own bind state.
            when (parent) {
                R.id.account_number_email_layout -> {
                    showBindOptions(EnSafetyActivity.EMAIL_TYPE)
                }
                R.id.account_number_phone_layout -> {
                    showBindOptions(EnSafetyActivity.PHONE_TYPE)
                }
                R.id.account_number_qq_layout -> {
                    onThirdPartyClicked(QQ, qqState)
                }
                R.id.account_number_wb_layout -> {
                    onThirdPartyClicked(SINA, weiboState)
                }
                R.id.account_number_wx_layout -> {
                    onThirdPartyClicked(WX, wxState)
                }
                else -> {

                }
            }
        }
    }

    private fun onThirdPartyClicked(partner: String, userInfoState: Int) {
        currentThirdParty = partner
        // checkThreeIsBind maps the stored state to bound or not. Bound opens the unbind dialog;
        // otherwise the partner login starts at once.
        val criterionB = checkThreeIsBind(userInfoState)
        //第三方已绑定（显示解除绑定弹窗）
        if (criterionB) {
            showThirdPartyBindDialog(partner)
        }
        //第三方未绑定
        else {
            openThirdPartyApp(partner)
        }
    }

    /**
     * 显示第三方绑定的信息弹窗
     */
    private fun showThirdPartyBindDialog(partner: String) {

        // The unbind button is left out (null) when checkThreeBindStatus returns false for the
        // three partner states and neither phone nor email is bound.
        val btn1 = if (!checkThreeBindStatus(qqState, wxState, weiboState) && phoneBindState != BsConstants.BIND_STATUS_BOUND && emailBindState != BsConstants.BIND_STATUS_BOUND) null
        else R.string.unbind
        val msg = when (partner) {
            WX -> R.string.wx_tx
            QQ -> R.string.qq_tx
            else -> R.string.wb_tx
        }

        gPPopup.showCenterInfo(msg, R.string.update_email_address, btn1, object : DialogHelper.DialogCallbacks.DialogClickListener {
            override fun onClickListener(isBtn1: Boolean) {
                // The first button starts the partner login again. The other opens a confirmation
                // tip whose second button calls requestUnbind for currentThirdParty.
                if (isBtn1) {
                    openThirdPartyApp(partner)
                } else {
                    gPPopup.showCenterTip(
                            getBsString(R.string.is_bind_three),
                            getBsString(R.string.cancel),
                            getBsString(R.string.unbind),
                            btnListener = object : DialogHelper.DialogCallbacks.DialogClickListener {
                                override fun onClickListener(isBtn1: Boolean) {
                                    if (!isBtn1) {
                                        requestUnbind()
                                    }
                                }
                            })
                }
            }
        }, true)
    }


    /**
     * 打开第三方app
     */

    private fun openThirdPartyApp(partner: String) {

        val tip = when (partner) {
            WX -> R.string.layout_wei_xin
            QQ -> R.string.layout_qq
            else -> R.string.layout_wei_bo
        }

        // Asks before leaving for the partner app. The message names the app from the same
        // WX/QQ/other mapping used for the row titles.
        gPPopup.showCenterDialog(
            getBsString(R.string.app_open_other_app, getBsString(tip)),
            btn1Tx = getBsString(R.string.cancel),
            btn2Tx = getBsString(R.string.open),
            btnListener = object : DialogHelper.DialogCallbacks.PopupResultListener {
                override fun result(isBtn1: Boolean, window: BasePopupWindow?) {
                    when {
                        // Cancel sends no login request.
                        isBtn1 -> {
                        }
                        partner == WX -> {
                            // currentActivity!! throws if no current activity is set when the user
                            // confirms.
                            ViewModelHolder.mUserViewModel.loginWeixin(currentActivity!!)
                        }
                        partner == QQ -> {
                            ViewModelHolder.mUserViewModel.loginQq(currentActivity!!)
                        }
                        else -> {
                            ViewModelHolder.mUserViewModel.loginSina(currentActivity!!)
                        }
                    }

                }
            },
            activity = this,
            btn1Color = R.color.color_2E68F6,
            btn2Color = R.color.color_2E68F6
        )
        // Runs as soon as the dialog is shown, before the user picks a button, so the next login
        // result is accepted.
        loading = true
    }

    private val phoneOptionListener = object : DialogHelper.DialogCallbacks.PopupListener {
        override fun onClickListener(success: Boolean, cancel: Boolean, index: Int) {
            when {
                cancel -> {
                    dismissPopupWindow(popup)
                }
                (index == 0 && phoneBindState == BsConstants.BIND_STATUS_BOUND) || (index == 0 && phoneBindState != BsConstants.BIND_STATUS_BOUND) -> {
                    dismissPopupWindow(popup)
                    ArouterManager.navigateToChangeAccount(EnSafetyActivity.PHONE_TYPE, (if (phoneBindState == BsConstants.BIND_STATUS_BOUND) 0 else 1), phone)
                }
                // Index 1 exists only when showBindOptions added the unbind entry. It starts a
                // verification-code flow and does nothing if phone is null.
                index == 1 -> {
                    dismissPopupWindow(popup)
                    phone?.let {
                        // The first argument is 1 here and 0 in the email listener. Each passes
                        // its own unbind code type and the old account value.
                        ArouterManager.navigateToLoginVCode(1, it, userCode, userLoginType = BsConstants.PHONE_UNBIND_CODE_TYPE, oldUser = phone)
                    }
                }
            }

        }
    }

    private fun dismissPopupWindow(popup: BasePopupWindow?) = popup?.dismiss()

    private val emailOptionListener = object : DialogHelper.DialogCallbacks.PopupListener {
        override fun onClickListener(success: Boolean, cancel: Boolean, index: Int) {
            when {
                cancel -> {
                    dismissPopupWindow(popup)
                }
                (index == 0 && emailBindState == BsConstants.BIND_STATUS_BOUND) ||
                        (index == 0 && emailBindState != BsConstants.BIND_STATUS_BOUND) -> {
                    dismissPopupWindow(popup)
                    ArouterManager.navigateToChangeAccount(EnSafetyActivity.EMAIL_TYPE, if (emailBindState == BsConstants.BIND_STATUS_BOUND) 0 else 1, email)
                }
                index == 1 -> {
                    dismissPopupWindow(popup)
                    email?.let {
                        ArouterManager.navigateToLoginVCode(0, it, userCode, userLoginType = BsConstants.EMAIL_UNBIND_CODE_TYPE, oldUser = email)
                    }
                }
            }
        }
    }

    private fun showBindOptions(code: Int) {
        // Defaults to the phone title and listener. For any code other than the two types, the
        // international branch shows an empty list under the phone title.
        var bindList = arrayListOf<String>()
        var titleId = R.string.phone_tx
        var callback: DialogHelper.DialogCallbacks.PopupListener = phoneOptionListener
        when (code) {
            EnSafetyActivity.PHONE_TYPE -> {
                // A bound phone offers unbinding only when email is also bound. Example: phone
                // bound, email unbound gives a list with just the update entry.
                bindList = if (phoneBindState == BsConstants.BIND_STATUS_BOUND) {
                    val phoneList = arrayListOf(getBsString(R.string.update_phone))
                    if (emailBindState == BsConstants.BIND_STATUS_BOUND) {
                        phoneList.add(getBsString(R.string.unbind))
                    }
                    phoneList
                } else arrayListOf(getBsString(R.string.bind_phone))
                callback = phoneOptionListener
                // When isInternational() is false, no phone popup appears; the screen goes
                // straight to change-account with mode 0 for bound and 1 for unbound.
                if (!isInternational()) {
                    if (phoneBindState == BsConstants.BIND_STATUS_BOUND) {
                        dismissPopupWindow(popup)
                        ArouterManager.navigateToChangeAccount(EnSafetyActivity.PHONE_TYPE, (if (phoneBindState == BsConstants.BIND_STATUS_BOUND) 0 else 1), phone)
                    } else if (phoneBindState != BsConstants.BIND_STATUS_BOUND) {
                        dismissPopupWindow(popup)
                        ArouterManager.navigateToChangeAccount(EnSafetyActivity.PHONE_TYPE, (if (phoneBindState == BsConstants.BIND_STATUS_BOUND) 0 else 1), phone)
                    }
                }
            }
            EnSafetyActivity.EMAIL_TYPE -> {
                titleId = R.string.user_email
                bindList = if (emailBindState == BsConstants.BIND_STATUS_BOUND) {
                    val emailList = arrayListOf(getBsString(R.string.update_email_address))
                    // A bound email offers unbinding when phone or any of the three partners is
                    // also bound. Example: email and QQ bound, phone unbound gives update plus
                    // unbind.
                    if (qqState == BsConstants.BIND_STATUS_BOUND
                            || wxState == BsConstants.BIND_STATUS_BOUND
                            || weiboState == BsConstants.BIND_STATUS_BOUND
                            || phoneBindState == BsConstants.BIND_STATUS_BOUND
                    ) {
                        emailList.add(getBsString(R.string.unbind))
                    }
                    emailList
                } else arrayListOf(getBsString(R.string.bind_email))
                callback = emailOptionListener
                if (!isInternational()) popup = gPPopup.showListPopup(getBsString(R.string.user_email), getBsString(R.string.cancel), bindList, callback)

            }
        }

        if (isInternational()) popup = gPPopup.showListPopup(getBsString(titleId), getBsString(R.string.cancel), bindList, callback)
    }

    /**
     * Reads the stored login user under LOGIN_USER_KEY. Partner lookups and loadBindStates depend
     * on it, and a null user leaves every row unlinked.
     */
    private fun getLoginUser() = authentication.getUser(BsConstants.LOGIN_USER_KEY)


    /**
     * Asks whether to bind. Confirming sends the bind request with operator 1 using the partner
     * data stored from the last login result.
     */
    override fun onNotifyStart() {
        gPPopup.showCenterTip(
            getBsString(R.string.is_mandatory_bind_three),
            getBsString(R.string.i_tinking),
            getBsString(R.string.go_on_bind),
            btnListener = object : DialogHelper.DialogCallbacks.DialogClickListener {
                override fun onClickListener(isBtn1: Boolean) {
                    if (!isBtn1) {
                        //确定
                        requestBindInfo(1)
                    }
                }
            },
            isBottom = true,
            dismissOnClick = true)
    }

    /**
     * Sends the bind request with operator 0, with no prompt.
     */
    override fun onNotifyEnd() {
        requestBindInfo(0)
    }

    /**
     * Says the account is already bound when the partner openid matches the stored entry for
     * currentThirdParty. Otherwise it shows a one-button error tip that cannot be cancelled.
     */
    override fun onNotifyCancel() {
        if (isThreeBound()) showMessage(getBsString(R.string.error_is_binded))
        else {
            gPPopup.showCenterTip(
                getBsString(R.string.error_bind_three),
                getBsString(R.string.i_know),
                "",
                btnListener = EmptyClickListener(),
                cancelable = false,
                dismissOnClick = true,
                btn2TextColor = R.color.colorWhiteGay,
                btn2Bg = R.drawable.blue_bg
            )
        }
    }

    /**
     * On success the toast names the partner from currentThirdParty; on failure it shows the error
     * text as given.
     */
    override fun onNotifyResult(success: Boolean, error: String?) {
        if (success) showMessage(getBsString(R.string.three_bind_success, getThirdPartyName()))
        else showMessage(error)
    }

    /**
     * 绑定第三方账号
     */
    private fun requestBindInfo(operator: Int) {
        (presenterOrNull as ThirdPartyBindPresenter?)?.bindThirdParty(
            BsConfigFacade.createHelper().createBindThreeMap(
                BsConstants.LOGIN_USER_KEY,
                operator,
                mData,
                currentThirdParty
            )
        )
    }

    /**
     * 解绑第三方账号
     */
    private fun requestUnbind() {
        (presenterOrNull as ThirdPartyBindPresenter?)?.unbindThirdParty(
            BsConfigFacade.createHelper().createUnbindThreeMap(
                BsConstants.LOGIN_USER_KEY,
                currentThirdParty
            )
        )
    }

    /**
     * Success here shows the unbind-success toast, so this callback carries the unbind outcome.
     */
    override fun onNotifyError(success: Boolean, error: String?) {
        if (success) showMessage(getBsString(R.string.three_unbind_success, getThirdPartyName()))
        else showMessage(error)
    }

    /**
     * 检查对应的第三方账号是否已经绑定了本地app
     */
    private fun isThreeBound(): Boolean {
        // Bound means the stored entry for currentThirdParty has a user_uid equal to the openid
        // from the latest login result. If no entry exists or the user has no partner list, the
        // result is false.
        val partner = getLoginUser()?.userInfoData?.data?.partner
        var bound = false
        if (partner != null) {
            if (currentThirdParty == QQ) {
                val criterionQQ = partner.find { it.partner == QQ }
                if (criterionQQ != null) {
                    bound = criterionQQ.user_uid == getUserOpenId()
                }
            } else if (currentThirdParty == WX) {
                val criterionWX = partner.find { it.partner == WX }
                if (criterionWX != null) {
                    bound = criterionWX.user_uid == getUserOpenId()
                }
            } else {
                val criterionSINA = partner.find { it.partner == SINA }
                if (criterionSINA != null) {
                    bound = criterionSINA.user_uid == getUserOpenId()
                }
            }
            showTestLog(tag, "checkisLocaThree : partner:$partner")
            showTestLog(tag, "checkisLocaThree : map:$bound")
            showTestLog(tag, "checkisLocaThree : mThreeMap:$mThreeMap")
        }
        return bound
    }

    /**
     * Example: the user confirms the WX dialog, loading is true, and a successful bean stores its
     * data and partner, builds the check map, and sends it to the presenter's registerable check.
     * A failed bean only shows its error.
     */
    private val thirdLoginObserver = Observer<LoginViewModel.ThreeLoginBean> { bean ->
        if (loading) {
            loading = false
            if (bean.isOk) {
                showTestLog(tag, bean.toString())
                // An unchecked cast, so a non-string value fails only when read later.
                // bean.partner!! throws if a successful result has no partner.
                mData = bean.data as HashMap<String, String>
                currentThirdParty = bean.partner!!
                mThreeMap = BsConfigFacade.createHelper().createCheckThreeMap(BsConstants.THREE_CHECK_TYPE, mData, bean.partner)
                (presenterOrNull as ThirdPartyBindPresenter?)?.isThirdPartyRegisterable(mThreeMap)
            } else {
                showMessage(bean.error)
            }
        }
    }

    /**
     * Throws if mThreeMap is not initialised, has no "partner" map, or that map has no string
     * "user_openid".
     */
    private fun getUserOpenId(): String =
        (mThreeMap["partner"] as HashMap<*, *>)["user_openid"] as String

    /**
     * Anything other than QQ or WX is named as the Weibo app, as in the other partner mappings.
     */
    private fun getThirdPartyName(): String =
        when (currentThirdParty) {
            QQ -> getBsString(R.string.layout_qq)
            WX -> getBsString(R.string.layout_wei_xin)
            else -> getBsString(R.string.layout_wei_bo)
        }


    /**
     * Any change to the stored login status reloads and redraws all five rows.
     */
    private val userLoginObserver = Observer<DbUserLoginStatusBean?> {
        loadBindStates()
    }

    /**
     * Removes both observers this screen registered, so later updates don't reach a finishing
     * activity.
     */
    override fun onBeforeFinish() {
        ViewModelHolder.removeBikeUnitObserver(this)
        ViewModelHolder.removeUserLoginObserver(this)
    }

    private fun loadBindStates() {
        // Clears everything first, so a missing login user leaves all rows unlinked and no stale
        // value survives.
        email = null
        phone = null
        qqState = BsConstants.BIND_STATUS_UNBOUND
        wxState = BsConstants.BIND_STATUS_UNBOUND
        weiboState = BsConstants.BIND_STATUS_UNBOUND
        val loginUser = getLoginUser()
        loginUser?.let {
            /** 绑定手机号 */
            val userPhone = it.userPhone
            // Empty values and the literal string "null" both count as unbound, which keeps phone
            // null and the row unlinked.
            if(!userPhone.isNullOrEmpty() && userPhone!="null" && userPhone != ""){
                phone=userPhone
            }
            val userEmail=it.userEmail
            /** 绑定邮箱 */
            if(!userEmail.isNullOrEmpty() && userEmail!="null" && userEmail != ""){
                email=userEmail
            }
            /** 绑定第三方 */
            val partner = it.userInfoData?.data?.partner
            /** qq */
            qqState = BsConstants.BIND_STATUS_UNBOUND
            /** 微信 */
            wxState = BsConstants.BIND_STATUS_UNBOUND
            /** 新浪微博 */
            weiboState = BsConstants.BIND_STATUS_UNBOUND
            // A partner counts as bound if any entry names it; which entry matches only matters
            // for the nickname shown.
            val criterionQQ = partner?.find { entry -> entry.partner == QQ }
            if (criterionQQ != null) {
                qqState = BsConstants.BIND_STATUS_BOUND
            }
            val criterionWX = partner?.find { entry -> entry.partner == WX }
            if (criterionWX != null) {
                wxState = BsConstants.BIND_STATUS_BOUND
            }
            partner?.let{
                var criterionSINA: BsGetUserInfoBean.DataBean.Partner? = null
                for (entry in it) {
                    if (entry.partner == SINA){
                        criterionSINA = entry
                        break
                    }
                }
                if (criterionSINA != null) {
                    weiboState = BsConstants.BIND_STATUS_BOUND
                }
            }

        }
        // Phone and email states come only from the values filtered above. refreshItems must run
        // after this, since it reads these fields.
        phoneBindState = if (phone == null) BsConstants.BIND_STATUS_UNBOUND else BsConstants.BIND_STATUS_BOUND
        emailBindState = if (email == null) BsConstants.BIND_STATUS_UNBOUND else BsConstants.BIND_STATUS_BOUND
        refreshItems()
    }

    /**
     * Results from started activities are ignored; the rows refresh through the login observer
     * instead.
     */
    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Wait dialogs and toasts from this interface are ignored here; messages go through
     * showMessage.
     */
    override fun showWaitDialog(key: String?, isOk: Boolean, msg: String?) {}

    override fun showToast(msg: String) {}

    override fun getLayoutId(): Int = R.layout.activity_account_number_bind_and_authority

    override fun hideWaitDialog() {}

}
