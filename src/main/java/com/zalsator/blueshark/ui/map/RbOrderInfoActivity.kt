/*
 * Shows the details of one battery-swap order. The screen first fills every field with built-in
 * default text, then asks ReplaceBatteryPresenter for the order if it was opened with an order
 * number, and rebinds the fields from the reply. Control runs from initViews to
 * presenter.loadOrderInfo, then back through onOrderInfo into bindOrderInfo. The wait dialog is
 * shown before the request and hidden when the reply or an error arrives. The stored dialog handle
 * is the only state these calls share.
 */
package com.zalsator.blueshark.ui.map

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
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
import com.veltanix.demo.basis.trust.TrustTools
import android.widget.ImageView
import android.widget.TextView

@Route(path = "/activity/RbOrderInfoActivity")
class RbOrderInfoActivity : TrustMVPActivtiy<BatteryView, ReplaceBatteryPresenter>(), BatteryView {

    /**
     * Tag under which the wait dialog is added to the fragment manager; canonicalName is non-null
     * for a named top-level class, so the !! does not throw here.
     */
    private val className = RbOrderInfoActivity::class.java.canonicalName!!

    override fun createPresenter(): ReplaceBatteryPresenter = ReplaceBatteryPresenter()

    override fun getLayoutId(): Int = R.layout.activity_rb_order_info

    /**
     * Handle returned by showViewWaitDialog; hideWaitDialog dismisses whichever dialog was stored
     * here last, so a second show without a hide overwrites the earlier handle.
     */
    private var waitDialog: DialogFragment? = null

    /**
     * Any view whose click is routed here closes this screen.
     */
    override fun baseResultOnClick(v: View) {
        finish()
    }

    override fun initData2(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.title_back_btn).setOnClick()
        findViewById<TextView>(R.id.title_tx).text = getBsString(R.string.rb_order_info)
        // Called with no model, so every field shows the default values from bindOrderInfo until a
        // successful reply replaces them.
        bindOrderInfo()
    }

    override fun showWaitDialog(message: String?, show: Boolean, cancelable: String?) {
        // Only the show flag is passed on; message and cancelable are not used by this screen.
        waitDialog = showViewWaitDialog(show, supportFragmentManager, className)
    }

    override fun hideWaitDialog() = dismissViewWaitDialog(waitDialog)

    override fun showToast(msg: String) = showBsToast(msg)

    override fun showError(msg: String) {
        // The dialog is hidden first so a failed request does not leave the wait dialog over the
        // toast.
        hideWaitDialog()
        showToast(msg)
    }

    override fun initViews() {
        // The order number comes from the launching intent; when it is null no request is made and
        // the defaults stay on screen.
        val orderNo = ArouterManager.getStringExtra(intent)
        orderNo?.let {
            showWaitDialog()
            // The helper turns the order number into request parameters; the reply comes back
            // through onOrderInfo.
            presenter.loadOrderInfo(BsConfigFacade.createHelper().buildOrderInfoParams(it))
        }
    }


    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onBatteryLevel(progress: Float) {
    }

    override fun onCabinetInfo(bean: BsCabinetInfoBean?) {
    }

    override fun onBatteryResult(result: Boolean, message: String?) {
    }

    override fun onBatteryInfo(result: Boolean, message: String?, bean: RbBatteryBean?) {
    }

    override fun onBatteryUserInfo(result: Boolean, message: String?, bean: RbUserBean?) {
    }

    override fun onOrderList(
        result: Boolean,
        message: String?,
        bean: ArrayList<RbOrderListBean.DataBean.ListBean>?
    ) {
    }

    override fun showMessage(msg: String?) {
    }

    override fun onBatteryRefresh(state: Boolean) {
    }

    override fun onOrderInfo(result: Boolean, message: String?, bean: RbOrderInfoBean?) {
        hideWaitDialog()
        if (result) {
            // A successful reply with a null bean rebinds the defaults, because bindOrderInfo
            // treats a null model as no data.
            bindOrderInfo(bean)
        } else {
            // On failure the fields keep what they last showed, and a null message shows no toast.
            message?.let { showToast(it) }
        }
    }

    /**
     * Starts from fixed defaults and overrides each one only when model.data and that particular
     * field are non-null, so a partial reply mixes server values with defaults. The status
     * defaults to success; any status other than RbOrderListAdapter.successStatus (1) switches to
     * red text, the error string and the error icon. Example: status 1 keeps green success text
     * and the success icon, while status 2 or 0 gives the error set.
     */
    private fun bindOrderInfo(model: RbOrderInfoBean? = null) {
        var time = "2020.05.13"
        var orderNo1 = "HD20200513DFGS"
        var rbOrderNo = "D10210432859325"
        var rtOrderNo = "D10210432859325"
        var reOrderNo = "D10210432859325"
        var status = getBsString(R.string.rb_status_success)
        var statusColor = getBsColor(R.color.color_01BD3A)
        var imgRes = R.drawable.rbol_success_ic
        val title = getBsString(R.string.rb_name)

        model?.data?.let {
            // ts is in seconds and is multiplied by 1000 for milliseconds, so 1589328000 becomes
            // 1589328000000; if getTime yields null the dashed text is shown instead.
            time = TrustTools.getTime(it.ts * 1000L) ?: "----.--.--"
            it.order_no?.let { it1 -> orderNo1 = it1 }
            it.cid?.let { it1 -> rbOrderNo = it1 }
            it.in_bid?.let { it1 -> rtOrderNo = it1 }
            it.pop_bid?.let { it1 -> reOrderNo = it1 }
            // Unlike the other fields, the address is written only when data is present, and it is
            // set even when address is null, which blanks the view.
            findViewById<TextView>(R.id.item_rbol_address_ic)?.text = it.address
            if (it.status == RbOrderListActivity.RbOrderListAdapter.successStatus) {
                statusColor = getBsColor(R.color.color_01BD3A)
                status = getBsString(R.string.rb_status_success)
            } else {
                statusColor = getBsColor(R.color.color_FF4A4A)
                status = getBsString(R.string.rb_status_error)
                imgRes = R.drawable.rbol_error_ic
            }
        }
        // Views are looked up by id on every call and written through safe calls, so a view
        // missing from the layout is skipped instead of throwing.
        findViewById<TextView>(R.id.rboif_title_tv)?.text = title
        findViewById<TextView>(R.id.rboif_status_tv)?.setTextColor(statusColor)
        findViewById<TextView>(R.id.rboif_status_tv)?.text = status
        findViewById<ImageView>(R.id.rbif_status_ic)?.setImageResource(imgRes)
        findViewById<TextView>(R.id.rboif_date_tv)?.text = time
        findViewById<TextView>(R.id.rboif_pay_order_tv)?.text = orderNo1
        findViewById<TextView>(R.id.rboif_rb_order_tv)?.text = rbOrderNo
        findViewById<TextView>(R.id.rboif_rt_order_tv)?.text = rtOrderNo
        findViewById<TextView>(R.id.rboif_re_order_tv)?.text = reOrderNo
        // This field always gets this fixed text, whatever the reply holds.
        findViewById<TextView>(R.id.rboif_hp_order_tv)?.text = "13000000000"
    }
}
