/*
 * Hosts a map in the replace_map_layout frame and drives it through ReplaceBatteryPresenter,
 * passing MAP_TAG with every map call. initData2 creates the map view and registers the toolbar
 * buttons, and the location button asks for location permissions before refreshing the map.
 * Presenter callbacks come back through BatteryView: cabinet data fills the info panel on the UI
 * thread and triggers an address lookup, and a rotation value turns the compass. onResume, onPause
 * and onBeforeFinish resume, pause and destroy the map in step with the activity.
 */
package com.zalsator.blueshark.ui.map

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.dn.tim.lib_permission.annotation.Permission
import com.dn.tim.lib_permission.annotation.PermissionCanceled
import com.dn.tim.lib_permission.annotation.PermissionDenied
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showText
import com.zalsator.blueshark.bsconfig.tool.config.showToSystemPerssionDialog
import com.zalsator.blueshark.bsconfig.tool.view.dialog.WaitDialogManager
import com.zalsator.blueshark.mvp.battery.BatteryView
import com.zalsator.blueshark.mvp.module.bean.rb.BsCabinetInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.CabinetInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbBatteryBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderListBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbUserBean
import com.zalsator.blueshark.mvp.presenter.replacebattery.ReplaceBatteryPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.utils.FileLogger
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.lang.ref.WeakReference

@Route(path = "/activity/ReplaceBatteryMapActivity")
class ReplaceBatteryMapActivity : TrustMVPActivtiy<BatteryView, ReplaceBatteryPresenter>(),BatteryView{

    /**
     * Weak reference to this activity, set in initData2; until then it is null, so an earlier
     * onResume would hand resumeMap a null context.
     */
    private var contextRef :WeakReference<Context>?=null

    companion object{
        private const val MAP_TAG = "ReplaceBatteryMapAcy"
    }

    /**
     * Builds a new presenter through createPresenter on every call rather than caching one.
     */
    override fun getPresenter(): ReplaceBatteryPresenter {
        return createPresenter()
    }

    override fun initViews() {
    }

    override fun initData2(savedInstanceState: Bundle?) {
        contextRef = WeakReference(this)
        contextRef?.let {
            it.get()?.let {
                // Runs only when the weak reference still resolves; the saved state goes to the
                // presenter together with the frame that will hold the map.
                getPresenterOrNull()?.createMapView(it,savedInstanceState,findViewById<FrameLayout>(R.id.replace_map_layout), MAP_TAG)
            }
        }

        // All five buttons route their clicks to baseResultOnClick.
        setOnClickListeners(findViewById<ImageView>(R.id.ivRbBack),findViewById<ImageView>(R.id.ivRbmHelp),findViewById<ImageView>(R.id.ivRbUserLocation), findViewById<ImageView>(R.id.ivRbUserAccount),findViewById<ImageView>(R.id.ivRbCabinetList))
    }


    override fun baseResultOnClick(v: View) {
        when(v.id){
            R.id.ivRbBack->{
                finish()
            }
            R.id.ivRbCabinetList->{

            }
            R.id.ivRbUserAccount->{
                ArouterManager.navigateToRbAccount()
            }
            R.id.ivRbmHelp->{
                ArouterManager.navigateToWebViewHelp()
            }
            R.id.ivRbUserLocation->{
                // The cabinet info panel is hidden, if visible, before location is requested
                // again.
                if(findViewById<LinearLayout>(R.id.includeRbInfo) != null && findViewById<LinearLayout>(R.id.includeRbInfo).visibility == View.VISIBLE){
                    findViewById<LinearLayout>(R.id.includeRbInfo)?.visibility = View.GONE
                }
                getLocation()

            }
            else->{
                // Any id not matched above closes the screen, the same as the back button.
                finish()
            }

        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun showWaitDialog(msg: String?, fullXml: Boolean, pk: String?) {
        // Any dialog already showing is dismissed first, and a new one appears only when fullXml
        // is true.
        hideWaitDialog()
        if(fullXml){
            val instance = WaitDialogManager.getInstance()
            instance.showWait(supportFragmentManager, "ReplaceBatteryMapAcy")
        }
    }

    override fun hideWaitDialog() {
        // Dismisses through the shared WaitDialogManager instance, the same one showWaitDialog
        // uses.
        val instance = WaitDialogManager.getInstance()
        instance.dismiss()
    }

    override fun showToast(msg: String) {
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }

    override fun showError(msg: String) {
        // Errors reuse the toast path of showMessage.
        showMessage(msg)
    }



    override fun onBatteryResult(success: Boolean, msg: String?) {

    }

    override fun onBatteryInfo(success: Boolean, msg: String?, result: RbBatteryBean?) {
    }

    override fun onBatteryUserInfo(success: Boolean, msg: String?, result: RbUserBean?) {
    }

    override fun onCabinetInfo(cabinetInfoBean: BsCabinetInfoBean?) {
        cabinetInfoBean?.data?.let {info->
            runOnUiThread(CabinetInfoUpdater(info,this@ReplaceBatteryMapActivity))
            FileLogger.logDebugTagged(MAP_TAG,"point:${info.lat} ${info.lng}")
            getPresenterOrNull()?.requestAddress(MAP_TAG,info.lat.toDouble(),info.lng.toDouble())
        }
    }

    override fun onOrderInfo(success: Boolean, msg: String?, orderInfo: RbOrderInfoBean?) {
    }

    override fun onOrderList(success: Boolean, msg: String?, orderlist: ArrayList<RbOrderListBean.DataBean.ListBean>?) {
    }

    override fun onBatteryRefresh(smartRefresh: Boolean) {
        // When true, the map frame is made visible again, since onBeforeFinish sets it INVISIBLE,
        // and location is requested again; false is ignored.
        if(smartRefresh){
            runOnUiThread{
                findViewById<FrameLayout>(R.id.replace_map_layout)?.visibility = View.VISIBLE
            }
            getLocation()
        }
    }

    override fun onBatteryLevel(rotation: Float) {
        runOnUiThread {
            // The compass is shown only when isInternational() is false. View rotation is in
            // degrees, so a value of 90 turns the icon a quarter turn clockwise.
            if(!isInternational()){
                findViewById<ImageView>(R.id.ivRbCompass)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRbCompass)?.rotation = rotation
            }
        }
    }

    override fun createPresenter(): ReplaceBatteryPresenter{
        val presenter = ReplaceBatteryPresenter()
        // Tags the presenter with the same MAP_TAG that is used for every map call.
        presenter.setTag(MAP_TAG)
        return presenter
    }

    // The permission aspect asks for the location permissions before this body runs.
    @Permission(value = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION])
    private fun getLocation(){
        getPresenterOrNull()?.refreshMap()
    }

    /**
     * 被拒绝.
     */
    @PermissionDenied
    private fun denied() {
        // Runs when the location permission request is denied.
        showToSystemPerssionDialog(this)
    }

    /**
     * 被取消.
     */
    @PermissionCanceled
    private fun cancecl() {

    }

    override fun onResume() {
        super.onResume()
        // The context comes from the weak reference and may be null.
        getPresenterOrNull()?.resumeMap(contextRef?.get(),MAP_TAG)

    }

    override fun onPause() {
        super.onPause()
        getPresenterOrNull()?.pauseMap(MAP_TAG)
    }
    override fun onBeforeFinish() {
        // The frame is hidden and the map destroyed before the base class finish handling runs.
        findViewById<FrameLayout>(R.id.replace_map_layout)?.visibility = View.INVISIBLE
        getPresenterOrNull()?.destroyMap(MAP_TAG)
        super.onBeforeFinish()
    }

    /**
     * Holds the cabinet and a strong reference to the activity until run finishes.
     */
    private class CabinetInfoUpdater(private val cabinet: CabinetInfoBean,private val activity:ReplaceBatteryMapActivity) : Runnable {

        override fun run() {
            // Each step looks up includeRbInfo again, so if the panel is absent every step is
            // skipped.
            activity.findViewById<LinearLayout>(R.id.includeRbInfo)?.visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.includeRbInfo)?.findViewById<TextView>(R.id.rpb_address_tv)?.showText(cabinet.address)
            activity.findViewById<LinearLayout>(R.id.includeRbInfo)?.findViewById<TextView>(R.id.rpb_time_tv)?.showText(cabinet.serviceTime)
            // A null distance reaches showText as null rather than as a string.
            activity.findViewById<LinearLayout>(R.id.includeRbInfo)?.findViewById<TextView>(R.id.tvRbCabinetDistance)?.showText(cabinet.distance?.toString())
            // The available count and the total capacity fill the rb_num_info template; for
            // example, 3 and 10 are passed as "3" and "10".
            activity.findViewById<LinearLayout>(R.id.includeRbInfo)?.findViewById<TextView>(R.id.rpb_num_tv)?.showText(R.string.rb_num_info.setTextSpanneds(cabinet.availableCap.toString(),cabinet.capacity.toString())?.toString())
        }
    }


    override fun getLayoutId(): Int {
        // Layout that provides the map frame, the buttons and the info panel used above.
        return R.layout.activity_replace_battery_map
    }
}
