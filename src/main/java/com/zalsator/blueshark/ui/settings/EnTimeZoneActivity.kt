/*
 * Screen that shows the current system time and lets the user sync the bike's clock. initViews
 * draws the time once and then redraws it on each tick from a TimeUtils listener registered under
 * tag, and onDestroy removes that listener. Tapping update_bike_time_layout asks
 * ChangeBikeConfigPresenter to sync, and onSyncTimeResult reports the outcome as a toast; the
 * other ControllCarView callbacks do nothing here.
 */
package com.zalsator.blueshark.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.changeSettingItemLayout
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getBsTime
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.contract.car.ControllCarView
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.presenter.car.ChangeBikeConfigPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.trust.utils.TimeUtils

/**
 * Registers this activity with ARouter under this path, so it can be opened by route.
 */
@Route(path = "/activity/EnTimeZoneActivity")
class EnTimeZoneActivity: TrustMVPActivtiy<ControllCarView, ProxyHolder<ControllCarView>>(), ControllCarView {

    override fun initData2(bundle: Bundle?) {
        (findCachedView(R.id.title_tx) as TextView).apply {
            text = getBsString(R.string.time_zone)
        }

        (findCachedView(R.id.title_back_btn) as ImageView).apply {
            setOnClick(this)

        }

        (findCachedView(R.id.update_bike_time_layout) as TextView).apply {
            setOnClick(this)

        }
    }

    override fun initViews() {
        showSystemTime(getBsTime())
        // The listener is keyed by tag, which is already set at construction even though it is
        // declared further down; onDestroy must remove it with the same key.
        TimeUtils.getInstance(this).addListener(tag, object : TimeUtils.TimeTickListener {
            override fun onTimeTick() {
                showSystemTime(getBsTime())
            }

        })
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.title_back_btn -> {
                finish()
            }
            // The answer to syncBikeTime arrives in onSyncTimeResult, not as a return value, and a
            // null presenter means the tap does nothing.
            R.id.update_bike_time_layout -> {//同步车子时间。

                (presenterOrNull as ChangeBikeConfigPresenter?)?.syncBikeTime()
            }
            else -> {

            }
        }
    }

    override fun showMessage(msg: String?) {
        showBsToast(msg)
    }

    override fun showError(msg: String) {
        showMessage(msg)
    }

    override fun onSyncTimeResult(success: Boolean, msg: String?) {
        // msg is ignored; only success chooses between setup_successful and setup_failed.
        showMessage(if (success) getBsString(R.string.setup_successful) else getBsString(R.string.setup_failed))
    }

    override fun onSettingResult(success: Boolean, msg: String?) {

    }



    /**
     * getPresenterHelper builds a new ChangeBikeConfigPresenter on every call.
     */
    override fun createPresenter(): ProxyHolder<ControllCarView> = getPresenterHelper()

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun showWaitDialog(msg: String?, showProgress: Boolean, time: String?) {

    }



    fun getPresenterHelper(): ChangeBikeConfigPresenter {

        return ChangeBikeConfigPresenter()

    }

    /**
     * 更新系统时间
     */
    private fun showSystemTime(msg: String?) {
        // If sys_time_layout is not found, the update is skipped; otherwise the row shows
        // system_time with msg and no arrow.
        val findViewv =findCachedView(R.id.sys_time_layout)
        if (findViewv!=null) {
            changeSettingItemLayout(findViewv, R.string.system_time, msg, showArrow = false)
        }

    }
    /** field **/
    private val tag = "EnTimeZoneActivity"

    override fun hideWaitDialog() {

    }


    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener by tag stops later ticks from calling showSystemTime on this
        // destroyed activity.
        TimeUtils.getInstance(this).removeListener(tag)
    }

    override fun onBatteryInfo(isNotNull: Boolean, battInfoBean: BattInfoBean.BodyBean.BattBean?, mainBattBLockRealTime: BattInfoBean.BodyBean.BattBean?, emerBatteryBLockRealTime: BattInfoBean.BodyBean.EmerBattBean?) {

    }

    override fun onLockResult(code: Int, state: Int?, msg: String?, done: Boolean?) {

    }

    override fun onUnlockResult(bmsSoc: Int, dirverMilage: Int?, bmsSOH: String?, flag: Boolean?) {

    }

    override fun onStartResult(bmsSoc: Int, dirverMilage: Int?, bmsSOH: String?, flag: Boolean?) {

    }

    override fun onStopResult(bmsSoc: Int, dirverMilage: Int?, bmsSOH: String?, flag: Boolean?) {

    }

    override fun onFindBikeResult(bmsSoc: Int, dirverMilage: Int?, bmsSOH: String?, flag: Boolean?) {

    }

    override fun onConfigResult(success: Boolean, key: Int?) {

    }

    /** region --------------------普通你changView fun -------------------- **/

    private var viewCache: HashMap<Int, View>? = null

    /**
     * This is the same lazy cache as on the delete-account screen: a hit returns the stored view,
     * a miss calls findViewById, and a null result is stored but looked up again next time.
     */
    override fun findCachedView(resId: Int): View? {
        if(viewCache==null){
            viewCache= HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = this@EnTimeZoneActivity.findViewById(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }
    /** endregion --------------------普通changView fun-------------------- **/
    override fun getLayoutId(): Int {
        return R.layout.activity_en_time_zone
    }

}
