/*
 * Screen for deleting the user's account. initData2 fills the title and explanation text and
 * registers the back and submit buttons, and initViews loads the locally saved login status for
 * BsConstants.userId. Confirming the delete dialog checks for bound bikes first, then either opens
 * the verification-code screen or sends the delete request through DeleteAccountPresenter. The
 * request's outcome comes back in onSwitchOff, and findCachedView keeps each looked-up view in
 * viewCache.
 */
package com.zalsator.blueshark.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.bsconfig.tool.config.HtmlSpannedsCallBack
import com.zalsator.blueshark.bsconfig.tool.config.finshAllAndToMain
import com.zalsator.blueshark.bsconfig.tool.config.getAuthentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.setHtmlSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.mvp.navigation.NotifySwitchView
import com.zalsator.blueshark.mvp.presenter.account2.DeleteAccountPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder

/**
 * 该界面只有注销可操作
 */
class DelAccountNumberActivity: TrustMVPActivtiy<NotifySwitchView, ProxyHolder<NotifySwitchView>>(), NotifySwitchView {
    /** field **/
    private  var userLoginStatus: DbUserLoginStatusBean? = null


    override fun initData2(bundle: Bundle?) {
        //del_account_number_tx1_tv

        (findCachedView(R.id.del_account_number_tx1_tv) as TextView).apply {
            // The explanation text is built from del1_tx, and the callback returns 0 for every
            // source it is given.
            text = setHtmlSpanneds(R.string.del1_tx, "", 20, object : HtmlSpannedsCallBack {
                override fun callBack(source: String): Int {
                    return 0
                }

            })
        }

        (findCachedView(R.id.title_tx) as TextView).apply {
            text = getBsString(R.string.del_sl_account_number_tx)

        }

        (findCachedView(R.id.title_back_btn) as ImageView).apply {
            setOnClick(this)
        }

        (findCachedView(R.id.del_account_number_submint_btn) as TextView).apply {
            setOnClick(this)
        }
    }

    /**
     * The saved status is read once here, and confirmDeleteAccount later uses its userBean to pick
     * a path; if it is null, the last branch of that check does nothing.
     */
    override fun initViews() {
        //从本地获取当前用户。
        userLoginStatus = getAuthentication().getUser(BsConstants.userId)
    }

    override fun baseResultOnClick(v: View) {
        // Only the back and submit buttons are registered, so any id other than title_back_btn is
        // handled as the submit tap.
        when (v.id) {
            R.id.title_back_btn -> {
                finish()
            }
            else -> {//注销前注意判断是否绑定了车辆，如果绑定了则提示需要解绑
                confirmDeleteAccount()
            }
        }
    }

    /** region -------------------- 注销校验，弹窗-------------------- **/

    /**
     * 注销账号
     */
    private fun confirmDeleteAccount() {

        getGPPopup().showDialog(
                getBsString(R.string.del_account_number_txt1_tx),
                confirmText =  getBsString(R.string.go_on_del_tx),
                cancelText = getBsString(R.string.cancel_dle),callBack = object : DialogHelper.DialogCallbacks.DialogClickListener {
            override fun onClickListener(isBtn1: Boolean) {
                // The checks run only when the listener gets isBtn1 true; any other answer leaves
                // everything unchanged.
                if (isBtn1) {
                    val user = getAuthentication().getUser()
                    val userBikeList = user?.userBikeList

                    // A non-empty bikes list blocks deletion with the del_err1_tx message, while a
                    // null user, a null list or an empty list all go on to the next checks.
                    if (!userBikeList?.bikes.isNullOrEmpty()) {//先判断是否绑定了车辆
                        showErrorDialog(R.string.del_err1_tx)
                    } else {

                        if (BsConstants.loginAccount  != "") {//直接跳转验证码界面
                            ArouterManager.navigateToSendVCode()
                        } else {
                            val loginStatus = userLoginStatus
                            //否则在判断是否有绑定电话或邮箱
                            if (loginStatus != null) {
                                val userBean = loginStatus.userBean
                                if (userBean != null) {
                                    // A contact counts as bound only if it is non-null, non-empty
                                    // and not the literal text "null"; for example, phone_num set
                                    // to "null" falls through to the email check.
                                    if (userBean.getPhone_num() != null && userBean.phone_num != "" && userBean.phone_num != "null") {//先判断是否绑定手机号
                                        ArouterManager.navigateToSendVCode()
                                    } else if (userBean.getEmail() != null && userBean.email != "" && userBean.email != "null") {//再判断是否绑定了邮箱号
                                        ArouterManager.navigateToSendVCode()
                                    } else {//两已经都没有绑定了，则直接注销
                                        // With no phone and no email bound, the request is sent
                                        // without a verification code; a null userBean skips every
                                        // branch.
                                        deleteAccount()
                                    }
                                }
                            }
                        }
                    }
                } else {

                }

            }

        }, activity = this)
    }

    /**
     * 显示无法注销的提示弹窗
     */
    private fun showErrorDialog(title: Int) {

        // This dialog cannot be cancelled and has a single confirm_2 button whose listener does
        // nothing, so the user stays on this screen.
        getGPPopup().showDialog(getBsString(R.string.del_errtitle_tx),
                getBsString(title),
                confirmText =  getBsString(R.string.confirm_2),
                callBack = object : DialogHelper.DialogCallbacks.DialogClickListener {
            override fun onClickListener(isBtn1: Boolean) {

            }
        }, activity = this, isCancelable = false)
    }
    /** endregion -------------------- 注销校验，弹窗-------------------- **/

    /**
      * 注销结果返回
      */
    override fun onSwitchOff(msg: Boolean) {
        // Only a true result acts: it shows a success toast and then calls finshAllAndToMain. A
        // false result changes nothing here.
        if (msg) {
            showBsToast(getBsString(R.string.del_success_tx))
            finshAllAndToMain()

        }
    }

    override fun onSwitchOn(msg: Boolean) {

    }

    /**
     *请求注销账号
     */
    private fun deleteAccount() {
         (presenterOrNull as DeleteAccountPresenter?)?.deleteAccount(BsConfigFacade.createHelper().build(action = BsConstants.deleteAccountAction))
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }


    override fun showError(msg: String) {
        showBsToast(msg)
    }

    override fun showToast(msg: String) {

    }

    override fun hideWaitDialog() {

    }

    /**
     * presenterHelper is a getter, so each read builds a new anonymous DeleteAccountPresenter.
     */
    override fun createPresenter(): ProxyHolder<NotifySwitchView> = presenterHelper

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun showWaitDialog(msg: String?, showProgress: Boolean, time: String?) {

    }


    val presenterHelper: DeleteAccountPresenter
        get() = object : DeleteAccountPresenter() {

        }

    /** region --------------------普通changView fun -------------------- **/

    private var viewCache: HashMap<Int, View>? = null

    /**
     * The method creates the cache on first use. A hit returns the stored view; a miss calls
     * findViewById and stores the result. A null result is stored too, but it counts as a miss, so
     * the lookup is repeated on the next call.
     */
    override fun findCachedView(resId: Int): View? {
        if(viewCache==null){
            viewCache= HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = this@DelAccountNumberActivity.findViewById(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }
    /** endregion --------------------普通changView fun -------------------- **/

    override fun getLayoutId(): Int {
        return R.layout.activity_del_account_number
    }

}
