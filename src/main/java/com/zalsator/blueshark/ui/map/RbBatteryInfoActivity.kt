/*
 * Shows one battery's basic information. On start it raises a wait dialog and asks the presenter
 * for battery info with an empty parameter map. onBatteryInfo then closes the dialog and, on
 * success, fills six label/value rows. Either onBatteryInfo or showError must follow the request,
 * or the dialog stays open. Only the back button is registered, and any click closes the activity.
 */
package com.zalsator.blueshark.ui.map

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.initDoubleTextLayout
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.mvp.battery.BatteryView
import com.zalsator.blueshark.mvp.module.bean.rb.BsCabinetInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbBatteryBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderListBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbUserBean
import com.zalsator.blueshark.mvp.presenter.replacebattery.ReplaceBatteryPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import java.util.ArrayList
import java.util.HashMap

@Route(path = "/activity/RbBatteryInfoActivity")
class RbBatteryInfoActivity : TrustMVPActivtiy<BatteryView, ReplaceBatteryPresenter>(), BatteryView {


    /**
     * Holds the dialog from the latest showWaitDialog call so that hideWaitDialog can dismiss it.
     */
    private var waitDialog: DialogFragment? = null
    private val tag = RbBatteryInfoActivity::class.java.canonicalName!!
    /**
     * Returns a new presenter from createPresenter on each call.
     */
    override fun getPresenter(): ReplaceBatteryPresenter {
        return createPresenter()
    }

    override fun initData2(bundle: Bundle?) {
        setOnClick(findViewById<ImageView>(R.id.title_back_btn))
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.basic_in_fo)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rb_battery_info
    }


    /**
     * The dialog is raised before the request so it covers the load. The empty map means this
     * screen adds no parameters of its own.
     */
    override fun initViews() {
        showWaitDialog()
        presenterOrNull?.loadBatteryInfo(HashMap<String, Any>())
    }


    /**
     * initData2 registers only the back button, so every click finishes the activity.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            else -> {
                finish()
            }
        }
    }


    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }


    override fun showWaitDialog(title: String?, cancancle: Boolean, res: String?) {
        waitDialog = showViewWaitDialog(cancancle, supportFragmentManager, tag)
    }


    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }


    override fun showToast(msg: String) {

    }


    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }


    /**
     * Closes the wait dialog before showing the message, so a failed load does not leave it open.
     */
    override fun showError(msg: String) {
        hideWaitDialog()
        showMessage(msg)
    }


    override fun createPresenter(): ReplaceBatteryPresenter {
        return ReplaceBatteryPresenter()
    }


    override fun onCabinetInfo(bsCabinetInfo: BsCabinetInfoBean?) {

    }


    override fun onBatteryLevel(level: Float) {

    }


    /**
     * The dialog is closed on both outcomes. On failure the rows keep their layout defaults, and
     * no message is shown from here.
     */
    override fun onBatteryInfo(success: Boolean, msg: String?, rbBatteryBean: RbBatteryBean?) {
        hideWaitDialog()
        if (success) {
            bindBatteryInfo(rbBatteryBean)
        }
    }


    private fun bindBatteryInfo(rbBatteryBean: RbBatteryBean?) {
        // A null bean or null data skips every row. Text fields fall back to "Loading" when null,
        // and numbers get a unit suffix with no space. For example, vol 48 gives 48V, capacity 20
        // gives 20Ah and user_num 12 gives 12times.
        rbBatteryBean?.data?.let { d ->
            initDoubleTextLayout(findViewById(R.id.rbif_b_num_layout), getBsString(R.string.b_number), d.batt_num ?: "Loading")

            initDoubleTextLayout(findViewById(R.id.rbif_b_v_layout), getBsString(R.string.b_v), "${d.vol}V")
            initDoubleTextLayout(findViewById(R.id.rbif_b_capacity_layout), getBsString(R.string.b_ah), "${d.capacity}Ah")
            initDoubleTextLayout(findViewById(R.id.rbif_b_use_num_layout), getBsString(R.string.b_use_num), "${d.user_num}times")
            initDoubleTextLayout(findViewById(R.id.rbif_b_date_layout), getBsString(R.string.b_date), d.pro_date ?: "Loading")

            initDoubleTextLayout(findViewById(R.id.rbif_b_version_layout), getBsString(R.string.b_version), d.version ?: "Loading")
        }

    }


    override fun onBatteryResult(success: Boolean, code: String?) {

    }


    override fun onBatteryUserInfo(success: Boolean, result: String?, data: RbUserBean?) {

    }


    override fun onOrderList(
        success: Boolean,
        code: String?,
        data: ArrayList<RbOrderListBean.DataBean.ListBean>?
    ) {

    }

    override fun onOrderInfo(success: Boolean, message: String?, rbOrderInfoBean: RbOrderInfoBean?) {

    }


    override fun onBatteryRefresh(success: Boolean) {

    }
}
