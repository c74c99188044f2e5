/*
 * Shows the fault code and prompt text for one alert, looked up through ViewClickHelper by an
 * alert id. setAlertId must be called before initData runs; otherwise alertId is null and the text
 * views keep their layout defaults. The title is a fixed string, and the back button finishes the
 * host activity. The BaseView callbacks for errors, toasts, messages and wait dialogs do nothing
 * here.
 */
package com.zalsator.blueshark.ui.alert

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.bslibrarys.alert.ViewClickHelper
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import com.veltanix.demo.basis.trust.utils.TrustLog
import android.widget.TextView

class AlertWebFragment : BaseFragment<BaseView,ProxyHolder<BaseView>>(),BaseView{

    override fun showError(errorMsg: String) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_alert_web
    }

    override fun hideWaitDialog() {
    }

    override fun showToast(msg: String) {
    }

    override fun showWaitDialog(msg: String?, isCancelable: Boolean, isModal: String?) {
    }


    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }
    /**
     * Stays null until setAlertId is called.
     */
    private var alertId :Int? =null


    fun refreshView() {
    }

    fun onScreenStateChanged(isOpenScreen: Boolean) {
    }

    override fun showMessage(msg: String?) {

    }
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // baseResultOnClick below handles this button's id.
        setOnClick(findView(R.id.title_back_btn))
        findView<TextView>(R.id.title_tx).text  = R.string.fail_info.getBsString()
    }
    private val logTag = "AlertWebFragment"


    override fun baseResultOnClick(v: View) {
        when(v.id){
            // Does nothing if there is no host activity.
            R.id.title_back_btn ->getHostActivity()?.finish()
        }
    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        // The presenter adds no behaviour; it only satisfies the base fragment's presenter type.
        return AlertWebPresenter()
    }

    fun setAlertId(alertId: Int) {
        this.alertId = alertId
    }

    // The code and info text are filled only when both the code and promptTx are present.
    // Otherwise the views keep their layout defaults.
    override fun initData() {
        TrustLog.logDebug(logTag,"AlertWebFragment :initData()")
       // A null alertId skips the lookup, leaving eventHolder null.
       val eventHolder = alertId?.run {
            ViewClickHelper.getEventHolder(this)
        }
        eventHolder?.faultInfo?.run {
            code?.let { code ->
                promptTx?.let { info ->
                   showAlertInfo(code.getBsString(), info.getBsString())
                }
            }
        }
    }
    /**
     * Both texts are set together, and a null value gives an empty text view.
     */
    private fun showAlertInfo(errorCode:String?,errorInfo: String?){
        findView<TextView>(R.id.alert_code_tv).text =errorCode
        findView<TextView>(R.id.alert_info_tv).text =errorInfo
    }

    companion object
}
