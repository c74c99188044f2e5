/*
 * Runs the SMS-verified removal of one bike from the account. The user requests a code, types six
 * digits and confirms; once the code is accepted, a delete request for the bike id given through
 * setBikeId is submitted. Each presenter callback only moves on after SessionManager.checkResponse
 * passes, so the steps run as send code, check code, submit delete, BLE unbind, then local cleanup
 * and a return to the home screen. The bike id is the only state this flow needs: it starts at -1,
 * and while it is -1 or null no delete is ever submitted. Network errors become either a dialog
 * that closes the host activity or a toast.
 */
package com.zalsator.blueshark.ui.home.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.ble.callback.BleScanCallback
import com.zalsator.blueshark.bsconfig.db.dao.DbManager
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.AppConfig
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.gPPopup
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.setUnBind
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.userCode
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.tool.view.dialog.WaitDialogManager
import com.zalsator.blueshark.mvp.contract.vehicle.VerifyView
import com.zalsator.blueshark.mvp.module.bean.BsCheckSmsvcBean
import com.zalsator.blueshark.mvp.module.bean.BsGetSmsBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.presenter.car.VerifyCodePresenter
import com.zalsator.blueshark.ui.home.user.cars.CarInfoActivity
import com.zalsator.blueshark.ui.home.user.cars.CarsEditActivity
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.demo.basis.trust.utils.ValidateUtils
import io.reactivex.disposables.Disposable
import kotlin.concurrent.thread
import razerdp.basepopup.BasePopupWindow

class DeleteVerifyFragment : BaseFragment<VerifyView, VerifyCodePresenter>(), VerifyView {

    private val TAG by lazy { "FragmentDelVerify" }
    /**
     * Holds only the delayed delete submission created in runDeleteOnUi, so it can be disposed in
     * onDestroyView.
     */
    private var disposable: Disposable? = null
    /**
     * Both -1 and null mean no bike is selected, and runDeleteOnUi treats them the same way.
     */
    private var bikeId: Int? = -1

    override fun getLayoutId() = R.layout.fragment_vehicle_delete_verify

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        setOnClickListeners(findView<TextView>(R.id.tvDeleteVerifySend), findView<TextView>(R.id.tvDeleteVerifyConfirm))

        findView<EditText>(R.id.etDeleteVerifyCode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The confirm button only becomes active once the full 6-digit code is entered
                if (s?.length == 6) {
                    findView<TextView>(R.id.tvDeleteVerifyConfirm).alpha = 1.0f
                    findView<TextView>(R.id.tvDeleteVerifyConfirm).isEnabled = true
                    // The keyboard closes as soon as the sixth character is typed, so the confirm
                    // button is not hidden behind it.
                    hideKeyboard(findView<EditText>(R.id.etDeleteVerifyCode))
                } else {
                    // Any other length greys the button, so deleting one digit from "123456"
                    // disables confirm again.
                    findView<TextView>(R.id.tvDeleteVerifyConfirm).alpha = 0.5f
                    findView<TextView>(R.id.tvDeleteVerifyConfirm).isEnabled = false
                }
            }
        })
    }

    fun showAccount() {
        val user = authentication.getUser(BsConstants.XSY_CURRENT_LOGIN_USER)
        val email = user?.userEmail
        val phone = user?.userPhone
        val oldSaveUser = appConfig.saveUser


        // A saved login name that equals the user's phone or email is shown as it is. Otherwise a
        // phone that isPhone accepts wins over an email that isEmail accepts, and the saved login
        // name is the last fallback.
        val value = when (oldSaveUser) {
            phone -> phone
            email -> email
            else -> when {
                phone != null && ValidateUtils.isPhone(phone) -> phone
                email != null && ValidateUtils.isEmail(email) -> email
                else -> appConfig.saveUser
            }
        }
        // A value that isPhone accepts gets the userCode prefix. For example, with userCode 44 the
        // value 7700900 would show as "+44 7700900".
        val account = if (ValidateUtils.isPhone(value)) "+$userCode $value" else value
        findView<TextView>(R.id.tvDeleteVerifyAccount).text = account
    }


    override fun baseResultOnClick(v: View) {

        when (v.id) {
            R.id.tvDeleteVerifySend -> {
                // Only asks for the code here. The resend countdown starts later, in
                // onSendSmsResult.
                presenter?.requestSmsCode()
            }

            R.id.tvDeleteVerifyConfirm -> {
                val tvVerifyCode = findView<EditText>(R.id.etDeleteVerifyCode)
                hideKeyboard(tvVerifyCode)
                // The text is sent without a length check here, because the watcher enables this
                // button only at exactly six characters.
                presenter?.checkSmsCode(tvVerifyCode.text.toString())
            }
        }
    }

    /**
     * The account shown comes from the stored login data, with no network call.
     */
    override fun initData() = showAccount()

    fun onVisibilityChanged(isVisible: Boolean) {

    }

    override fun onSendSmsResult(result: BsGetSmsBean?) {
        // checkResponse receives this view to handle a rejected state, so the countdown only
        // starts after an accepted send.
        if (result != null && SessionManager.checkResponse(result.state, result.state_info, this)) {
            val trustTools = TrustTools<Any>()
            val tContext = activity
            val textView = findView<TextView>(R.id.tvDeleteVerifySend)
            findView<TextView>(R.id.tvDeleteVerifySend).setTextColor(getBsColor(R.color.color_5D6374))
            // The send button turns into a 60-step countdown that uses the resend_countdown_tx
            // text, and its dimmed colour marks it as waiting.
            trustTools.Countdown(
                tContext, textView, 60, R.string.resend_countdown_tx, object : TrustTools.CountdownListener {
                    override fun isFinshTimeListener() {
                        val activity = activity
                        // The countdown can end after the user has left the screen, so the button
                        // is restored only while the host activity is still alive.
                        if (activity != null && !activity.isFinishing()) {
                            findView<TextView>(R.id.tvDeleteVerifySend)?.visibility = View.VISIBLE
                            findView<TextView>(R.id.tvDeleteVerifySend)?.setText(getBsString(R.string.send_vc_code))
                            findView<TextView>(R.id.tvDeleteVerifySend).setTextColor(getBsColor(R.color.color_2E68F6))
                        }
                    }

                    override fun showVoiceVerificationCode() {}
                })
        }

    }

    override fun onCheckSmsResult(result: BsCheckSmsvcBean?) {
        if (result != null && SessionManager.checkResponse(result.state, result.state_info, this)) {
            // A verified code leads straight to the delayed delete submission.
            runDeleteOnUi()
        }
    }

    override fun onDeleteResult(result: BsHttpBean?) {
        if (result != null && SessionManager.checkResponse(result.state, result.state_info, this)) {
            // The unbind starts on a new thread. The timeout callback and the result callback both
            // do the same cleanup and show the same success message, and isSuccess is not read, so
            // the bike is removed locally either way.
            thread(start = true) {
                setUnBind(object : BleScanCallback.BleControlCallback {
                    override fun resultControllTimeOutCallBack() {
                        // This runs on whichever thread calls the callback. deleteBikeAndExit
                        // blocks that thread and moves its UI work to runOnUiThread itself.
                        deleteBikeAndExit()
                        activity?.runOnUiThread {
                            gPPopup.showMessage(
                                activity,
                                getBsString(R.string.del_bike_success)
                            )
                        }
                    }

                    override fun resultControllCallBack(isSuccess: Boolean, errorString: String?) {
                        deleteBikeAndExit()
                        activity?.runOnUiThread {
                            gPPopup.showMessage(
                                activity,
                                getBsString(R.string.del_bike_success)
                            )
                        }
                    }
                })
            }
        }
    }

    override fun onError(message: String) {
        FileLogger.logDebugTagged(TAG, "error:$message")
        // The message is matched against localized strings. An HTTP error and a timeout or generic
        // error each get a delete-specific dialog, and every other message becomes a toast.
        when (message) {
            getBsString(R.string.http_error_tx) -> {
                val s = getString(R.string.delete_vehicle_http_error_tx)
                showErrorDialog(s)
            }
            getString(R.string.HttpTimeOut),
            getBsString(R.string.error) -> {
                showErrorDialog(getBsString(R.string.delete_vehicle_service_timeout_tx))
            }
            else -> {
                showBsToast(message)
            }
        }
    }

    fun onMessage(message: String) {
    }

    fun onLoadingResult(url: String?, isLoading: Boolean, response: String?) {
        // Any wait dialog already showing is dismissed first, so calling this again never stacks
        // two of them. A new one appears only while isLoading is true and an activity is attached.
        dismissLoading()
        val tManager = activity?.supportFragmentManager
        if (tManager != null && isLoading) {
            WaitDialogManager.getInstance().showWaitCommitted(tManager, TAG)
        }
    }

    fun dismissLoading() {
        // Posting to the UI thread lets this be called from background callbacks. It does nothing
        // once the fragment is detached.
        activity?.runOnUiThread { WaitDialogManager.getInstance().dismissSafely() }
    }

    override fun showToast(text: String) {
        showBsToast(text)
    }

    fun onInputError(errorMsg: String) {
        if (errorMsg == getBsString(R.string.input_error)) {
            // Clearing a rejected code also greys the confirm button again through the text
            // watcher.
            findView<EditText>(R.id.etDeleteVerifyCode).setText(null)
        }
        showToast(errorMsg)
    }

    override fun createPresenter() = VerifyCodePresenter()

    fun clearCode() {
        // before its first showing the fragment has no view yet: nothing to clear
        view?.findViewById<EditText>(R.id.etDeleteVerifyCode)?.text = null
    }

    /**
     * Must be called before the user confirms. Otherwise bikeId stays -1 and runDeleteOnUi returns
     * without submitting.
     */
    fun setBikeId(id: Int?) {
        bikeId = id
    }

    fun hideKeyboard() {
        hideKeyboard(findView<EditText>(R.id.etDeleteVerifyCode))
    }

    override fun onDestroyView() {
        // Disposes a delete submission that is still pending and closes the wait dialog before the
        // view is gone.
        disposable?.dispose()
        dismissLoading()
        super.onDestroyView()
    }

    override fun showMessage(message: String?) {}

    override fun showError(message: String) = onError(message)

    /**
     * The message, title and cancelable flag are not used, so every wait request shows the same
     * dialog.
     */
    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) = onLoadingResult(null, true, null)

    override fun hideWaitDialog() = dismissLoading()

    fun onReady() {
    }

    private fun runDeleteOnUi() {
        activity?.runOnUiThread {

            // The id is read when the code check succeeds, not when the button was tapped.
            if (bikeId != null && bikeId == -1 || bikeId == null) {
                return@runOnUiThread
            }
            val id = bikeId ?: return@runOnUiThread

            // The delete is submitted only after setCountdown(2) fires, as a map with the single
            // key bike_id.
            disposable = TrustTools<Any>().setCountdown(2) {
                val map = hashMapOf<String, Any>()
                map["bike_id"] = id
                presenter?.submitForm(map)
            }
        }
    }

    // Removes the deleted bike from the local stores, then returns to the home screen
    private fun deleteBikeAndExit() {
        // With no id nothing happens at all, so there is no cleanup and no navigation.
        val id = bikeId ?: return
        // This blocks the calling thread for 500 ms before the stores are changed.
        Thread.sleep(500)
        // Removes the BLE, car info and alert rows for this bike, then marks its activation as
        // unconfirmed in AppConfig.
        BsApplication.getDbHelper()?.deleteBleByBikeId(id)
        BsApplication.getDbHelper()?.getCarInfoDbManager()?.deleteByBikeId(id)
        BsApplication.getDbHelper()?.getAlertDbManager()?.deleteByBikeId(id)
        AppConfig.getInstance().setVehicleActivateUnconfirmed(id.toString(), true)
        val login = DbManager.currentLogin
        val userBikeList = login?.userBikeList
        val bikes = userBikeList?.bikes
        if (bikes != null) {
            var targetBean: CarInfoBean? = null
            // Only the first bike whose bike_id matches is removed, so any duplicates stay in the
            // list.
            for (tempCarInfoBean in bikes) {
                if (tempCarInfoBean.bike_id == id) {
                    targetBean = tempCarInfoBean
                    break
                }
            }
            if (targetBean != null) {
                bikes.remove(targetBean)
            }
            // The edited list is written back to the current login and saved, so the removed bike
            // stays gone when the login data is reloaded.
            DbManager.currentLogin?.userBikeList?.bikes = bikes

            BsApplication.getDbHelper()?.saveUserLogin(DbManager.currentLogin!!)
        }

        // Disconnects the BLE link before leaving the screen.
        bleDisConnection()
        activity?.runOnUiThread {
            dismissLoading()
            // The flag tells MainHomeActivity that it was opened from this flow.
            val intent = Intent(requireContext(), MainHomeActivity::class.java)
            intent.putExtra(BsConstants.MAIN_HOME_INTENT_FLAG, true)
            startActivity(intent)
            TrustTools<Any>().setCountdown(2) {
                // The stack is copied with toList before any activity is finished. After the
                // delay, every CarInfoActivity and CarsEditActivity on the stack is closed, and
                // then the host activity is closed too.
                for (activity in TrustMVPActivtiy.getActivityStack().toList()) {
                    if (activity is CarInfoActivity || activity is CarsEditActivity) {
                        activity.finish()
                    }
                }
                getActivity()?.finish()
            }
        }
    }

    /**
     * Shows the dialog used for the errors that onError turns into dialogs. Dismissing it also
     * finishes the host activity, which ends the delete flow.
     */
    private fun showErrorDialog(message: String) {
        gPPopup.showDialog(
            getBsString(R.string.del_bike_error),
            message,
            getBsString(R.string.i_understand),
            object : DialogHelper.DialogCallbacks.PopupClickListener {
                override fun onClickListener(popup: BasePopupWindow) {
                    popup.dismiss()
                    activity?.finish()
                }
            })
    }

}
