/*
 * Shows the battery status screen for the battery type passed in the launching intent. initViews
 * passes that type to the presenter and asks it to refresh; the presenter then reports back
 * through updateBatteryInfo with up to two battery beans and an emergency battery bean. That
 * callback moves the work onto the UI thread and fills the emergency, remaining-panel and
 * per-battery views. Any click other than the info button closes the screen, and an exit event is
 * recorded before the activity finishes.
 */
package com.zalsator.blueshark.ui.battery

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.changeBatteryInfoView
import com.zalsator.blueshark.bsconfig.tool.config.dataAnalyCenter
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.contract.battery.BatteryView
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.presenter.battery.BatteryPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.utils.FileLogger

@Route(path = "/activity/BatteryActivity")
class BatteryActivity : TrustMVPActivtiy<BatteryView, BatteryPresenter>(), BatteryView {

    private val tag = "BatteryActivity"
    /**
     * Holds only the default until initViews replaces it with the intent extra.
     */
    private var batteryType: Int? = BsConstants.DEFAULT_BATTERY_TYPE

    override fun initData2(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.battery_title_tx)
        // Both views send their clicks to baseResultOnClick.
        setOnClickListeners(findViewById(R.id.title_back_btn), findViewById(R.id.battery_info_btn))
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            // The info button has its own empty branch so that it does not reach the else branch
            // and close the screen.
            R.id.battery_info_btn -> {
            }
            else -> {
                // Reached by the title back button and by any other id.
                finish()
            }
        }
    }

    override fun onBeforeFinish() {
        // Logs a page-exit event keyed by the analytics prefix plus the exit suffix, with this
        // screen's tag as its value.
        dataAnalyCenter().record(BsConstants.ANALYTICS_PREFIX + BsConstants.ANALYTICS_PAGE_EXIT, tag)
    }

    override fun initViews() {
        // Falls back to the default type when the launching intent carries no extra.
        batteryType = intent.getIntExtra(BsConstants.EXTRA_BATTERY_TYPE, BsConstants.DEFAULT_BATTERY_TYPE)
        // Sets the tag and type before refreshing; if presenter is null, ?. skips both calls.
        presenter?.setTAG(tag, batteryType)
        presenter?.refreshBattery(batteryType)
    }

    override fun updateBatteryInfo(isSuccess: Boolean, battery1: BattInfoBean.BodyBean.BattBean?, battery2: BattInfoBean.BodyBean.BattBean?, emergency: BattInfoBean.BodyBean.EmerBattBean?) {
        // The callback may arrive off the main thread, so all view updates are posted to the UI
        // thread.
        runOnUiThread {
            FileLogger.logDebugTagged(tag, "resultBattryInfo")
            if (emergency != null) {
                var src = R.drawable.b_info_ccsb_im_low
                var vis = View.VISIBLE
                // For example, left_days 3 shows the normal image and hides the low-power text,
                // while 0 or a negative count keeps the low image and shows the text.
                if (emergency.left_days > 0) {
                    src = R.drawable.b_info_ccsb_im_nomorl
                    vis = View.GONE
                }
                findViewById<TextView>(R.id.b_info_ccsb_lp_tv).visibility = vis
                findViewById<ImageView>(R.id.b_info_ccsb_im).setImageResource(src)

                findViewById<TextView>(R.id.battery_day_tv).text = getBsString(R.string.emergency_tx, "${emergency.left_days}")
                findViewById<TextView>(R.id.battery_time_tv).text = getBsString(R.string.emergency_time_tx, emergency.time_desc)
            }
            // The remaining panels are shown when either battery is in the given charge state and reports no faults
            if ((battery1 != null && battery1.status?.charge == BsConstants.CHARGE_STATUS_NORMAL && (battery1.status?.faults?.size ?: 0) == 0)
                || (battery2 != null && battery2.status?.charge == BsConstants.CHARGE_STATUS_NORMAL && (battery2.status?.faults?.size ?: 0) == 0)) {
                findViewById<ConstraintLayout>(R.id.constraintBatteryRemainOne).visibility =View.VISIBLE
                findViewById<ConstraintLayout>(R.id.constraintBatteryRemainTwo).visibility =View.VISIBLE

            } else {
                // For example, when both batteries are null, or each one has a different charge
                // state or at least one fault, both remaining panels are hidden.
                findViewById<ConstraintLayout>(R.id.constraintBatteryRemainOne).visibility =View.GONE
                findViewById<ConstraintLayout>(R.id.constraintBatteryRemainTwo).visibility =View.GONE

            }
            // The same helper fills each slot from its own bean; battery2 uses the matching set of
            // battery2 view ids.
            changeBatteryInfoView(findViewById(R.id.battery1_view),
                    findViewById(R.id.battery1_capacity_tx),
                    findViewById(R.id.battery1_status_tx),
                    findViewById(R.id.battery1_null_ic),
                    battery1,
                    findViewById(R.id.battery_info1_tv2),
                    findViewById(R.id.battery_info1_add_time_tv2),
                    findViewById(R.id.battery1_view_bg))
            changeBatteryInfoView(findViewById(R.id.battery2_view),
                    findViewById(R.id.battery2_capacity_tx),
                    findViewById(R.id.battery2_status_tx),
                    findViewById(R.id.battery2_null_ic),
                    battery2,
                    findViewById(R.id.battery_info2_tv2),
                    findViewById(R.id.battery_info2_add_time_tv2),
                    findViewById(R.id.battery2_view_bg))

        }

    }

    override fun getLayoutId() = R.layout.activity_battery

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun createPresenter(): BatteryPresenter = BatteryPresenter()

    /**
     * Errors also end up here, because showError forwards to this method.
     */
    override fun showMessage(message: String?) {
        showBsToast(message)
    }

    override fun showError(msg: String) {
        showMessage(msg)
    }

    override fun hideWaitDialog() {
    }

    /**
     * Nothing is shown through this override; toasts are shown through showMessage instead.
     */
    override fun showToast(msg: String) {
    }

    override fun showWaitDialog(title: String?, cancelable: Boolean, message: String?) {
    }

}
