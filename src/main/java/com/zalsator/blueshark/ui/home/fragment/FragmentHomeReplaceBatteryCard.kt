/*
 * A home card fragment that shows the rider's remaining swap service counts and opens the battery
 * swap when tapped. initView makes the whole card clickable, and initData asks the
 * ReplaceBatteryPresenter for the user's swap account. The answer comes back in onBatteryUserInfo,
 * which fills the days text. The card implements every BatteryView callback, but only that one
 * acts; the others, and the dialog and message hooks, are left empty.
 */
package com.zalsator.blueshark.ui.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.mvp.battery.BatteryView
import com.zalsator.blueshark.mvp.module.bean.rb.BsCabinetInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbBatteryBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderListBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbUserBean
import com.zalsator.blueshark.mvp.presenter.replacebattery.ReplaceBatteryPresenter
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class FragmentHomeReplaceBatteryCard : BaseFragment<BatteryView, ProxyHolder<BatteryView>>(), BatteryView {

    private val tag = "FragmentReplaceBattery"

    override fun getLayoutId(): Int {
        return R.layout.fragment_emergency_battery
    }

    override fun onVisibleChange(isVisible: Boolean) {
    }

    override fun onFragmentStart() {
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The root view is registered, so a tap anywhere on the card reaches baseResultOnClick.
        setOnClick(requireView())
        refreshData()
    }

    /**
     * Loads the rider's swap account, as the account screen does (onBatteryUserInfo binds it). A
     * guest has none: their request would go out under a temporary token, set in the shared header
     * while the home's demo user is being fetched with the demo token. The cast holds because
     * createPresenter always returns a ReplaceBatteryPresenter; a null presenter skips the load.
     */
    override fun initData() {
        if (!isDemoStatus()) (getPresenter() as ReplaceBatteryPresenter?)?.loadUserInfo(BsConfigFacade.createHelper().buildUserIdParams(BsConstants.userId))
    }

    /** A tap on the card opens the battery swap. */
    override fun baseResultOnClick(view: View) {
        ArouterManager.navigateToReplaceBattery()
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun showWaitDialog(message: String?, showAnim: Boolean, tag: String?) {
    }

    override fun showMessage(message: String?) {
    }

    override fun showError(msg: String) {
    }

    override fun showToast(msg: String) {
    }

    override fun hideWaitDialog() {
    }

    /**
     * 设置Presenter
     */
    override fun createPresenter(): ProxyHolder<BatteryView> {
        // Goes through newPresenter so the presenter is always a ReplaceBatteryPresenter. initData
        // casts to that type, so returning another type here would make the cast fail.
        return newPresenter()
    }

    fun newPresenter(): ReplaceBatteryPresenter {
        return ReplaceBatteryPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Swap, cabinet, order and level results are not shown on this card, so these callbacks ignore
     * them.
     */
    override fun onBatteryResult(isSuccess: Boolean, message: String?) {

    }

    override fun onBatteryRefresh(isSuccess: Boolean) {


    }

    override fun onCabinetInfo(cabinetInfoBean: BsCabinetInfoBean?) {


    }

    override fun onBatteryInfo(isSuccess: Boolean, message: String?, bean: RbBatteryBean?) {

    }

    override fun onBatteryUserInfo(isSuccess: Boolean, message: String?, bean: RbUserBean?) {
        // A failed call, a null bean or a null data field leaves the text as the layout set it.
        if (!isSuccess || bean == null)
            return
        val mUserData = bean.data ?: return

        // The three values are turned into strings and fill the rb_s_days_num format in the order
        // ser_end, user_ex, ex_total. That order must match the order of the resource's
        // placeholders.
        findView<TextView>(R.id.battery_days_tx).text = getBsString(R.string.rb_s_days_num, mUserData.ser_end.toString(), mUserData.user_ex.toString(), mUserData.ex_total.toString())
    }

    override fun onBatteryLevel(powerPercentage: Float) {
    }

    override fun onOrderInfo(isSuccess: Boolean, message: String?, bean: RbOrderInfoBean?) {
    }

    override fun onOrderList(isSuccess: Boolean, message: String?, mList: java.util.ArrayList<RbOrderListBean.DataBean.ListBean>?) {

    }

    private fun refreshData() {
    }

}
