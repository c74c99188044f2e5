/*
 * Shows the battery-swap account screen. When it starts, it asks the presenter for the user's
 * info, and a successful onBatteryUserInfo fills the name, id, service-period and status views.
 * Tapping the battery or order rows opens those screens through ArouterManager, and the back
 * button closes the activity. The other BatteryView callbacks are empty, so only the user-info
 * result changes this screen.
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
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.changeSettingItemLayout
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds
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

@Route(path = "/activity/RbAccountActivity")
class RbAccountActivity : TrustMVPActivtiy<BatteryView, ReplaceBatteryPresenter>(), BatteryView {


    /**
     * Holds the dialog returned by the latest showViewWaitDialog call so that hideWaitDialog can
     * dismiss it. A second show overwrites this reference.
     */
    private var waitDialog: DialogFragment? = null
    /**
     * These are the status codes that bindUserInfo compares against the user's status. Only
     * statusExpiring makes the status label visible.
     */
    private val statusValid = 1
    private val statusExpiring = 2
    private val statusUnused = 3

    /**
     * Fragment tag for the wait dialog. The !! holds because a named top-level class always has a
     * canonical name.
     */
    private val tag = RbAccountActivity::class.java.canonicalName!!
    /**
     * Returns a fresh presenter from createPresenter on every call instead of a cached one.
     */
    override fun getPresenter(): ReplaceBatteryPresenter {
        return createPresenter()
    }

    /**
     * Only the back button and the order-list and battery rows get a click listener. The pay,
     * services and help rows get their labels from changeSettingItemLayout, but taps on them never
     * reach baseResultOnClick.
     */
    override fun initData2(bundle: Bundle?) {
        setOnClick(findViewById<ImageView>(R.id.title_back_btn))
        setOnClick(findViewById<View>(R.id.rba_list_layout))
        setOnClick(findViewById<View>(R.id.rba_battery_layout))


        changeSettingItemLayout(findViewById(R.id.rba_pay_list_layout), R.string.rb_order_pay_info)
        changeSettingItemLayout(findViewById(R.id.rba_list_layout), R.string.rb_order_info)
        changeSettingItemLayout(findViewById(R.id.rba_battery_layout), R.string.rb_battery)
        changeSettingItemLayout(findViewById(R.id.rba_services_layout), R.string.rb_service)
        changeSettingItemLayout(findViewById(R.id.rba_help_layout), R.string.rb_help)

        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.user_info_tx)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rb_account
    }


    /**
     * Loads the swap account's user info (onBatteryUserInfo binds it). The request is keyed by the stored user id. The safe cast skips the call if no presenter is
     * attached.
     */
    override fun initViews() {
        presenterOrNull?.loadUserInfo(BsConfigFacade.createHelper().buildUserIdParams(BsConstants.userId))
    }


    /**
     * Routes clicks from the three views registered in initData2. The battery and order rows open
     * their screens, and the back button, like any other id, falls through to else and closes the
     * activity.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {

            R.id.rba_battery_layout -> ArouterManager.navigateToRbBatteryInfo()

            R.id.rba_list_layout -> ArouterManager.navigateToRbOrderList()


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
     * Errors appear as the same toast as ordinary messages, and no wait dialog is dismissed here.
     */
    override fun showError(msg: String) {
        showMessage(msg)
    }


    override fun createPresenter(): ReplaceBatteryPresenter {
        return ReplaceBatteryPresenter()
    }


    override fun onCabinetInfo(bsCabinetInfo: BsCabinetInfoBean?) {

    }


    override fun onBatteryLevel(level: Float) {

    }


    override fun onBatteryInfo(success: Boolean, msg: String?, rbBatteryBean: RbBatteryBean?) {

    }

    override fun onOrderInfo(success: Boolean, message: String?, rbOrderInfoBean: RbOrderInfoBean?) {

    }


    override fun onBatteryResult(success: Boolean, code: String?) {

    }


    /**
     * On failure nothing changes: the views keep what the layout shows, and no message is
     * displayed.
     */
    override fun onBatteryUserInfo(success: Boolean, result: String?, data: RbUserBean?) {
        if (success) {
            bindUserInfo(data)
        }
    }


    private fun bindUserInfo(data: RbUserBean?) {
        // If either the bean or its inner data is null, nothing is bound.
        data?.data?.let { d ->
            findViewById<TextView>(R.id.rba_name_tv).text = getBsString(R.string.rb_account, d.nickname.toString())

            findViewById<TextView>(R.id.rba_id_tv).text = getBsString(R.string.rb_id, d.uid.toString())

            // ser_end, user_ex and ex_total are passed in that order as the resource's format
            // arguments, and rba_tv3 repeats ex_total on its own.
            findViewById<TextView>(R.id.rba_tv2).text = setTextSpanneds(
                R.string.rb_sif_days_num, d.ser_end.toString(), d.user_ex.toString(), d.ex_total.toString()
            )

            findViewById<TextView>(R.id.rba_tv3).text = getBsString(R.string.rb_s_month_num, d.ex_total.toString())

            // For example, status 2 shows the label with the expiring-soon text. Status 1, 3 or
            // any other value hides it, so a label shown by an earlier bind is hidden again.
            when (d.status) {

                statusValid -> findViewById<TextView>(R.id.rba_status_tv).visibility = View.GONE

                statusExpiring -> {
                    findViewById<TextView>(R.id.rba_status_tv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.rba_status_tv).text = getBsString(R.string.expiring_soon)
                }
                else -> {
                    findViewById<TextView>(R.id.rba_status_tv).visibility = View.GONE
                }
            }
        }
    }


    override fun onOrderList(
        success: Boolean,
        code: String?,
        data: ArrayList<RbOrderListBean.DataBean.ListBean>?
    ) {

    }


    override fun onBatteryRefresh(success: Boolean) {

    }
}
