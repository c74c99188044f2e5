package com.zalsator.blueshark.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.bleConnection
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.bleSetIsReConnection
import com.zalsator.blueshark.bsconfig.tool.config.getBikeHomeIc
import com.zalsator.blueshark.bsconfig.tool.config.homeUser
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.bsconfig.tool.config.loadDemoUser
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.module.bean.BsBleSignBean
import com.zalsator.blueshark.mvp.module.bind.BindInfoModule
import com.zalsator.blueshark.ui.controllcar.ControllTwoFragment
import com.zalsator.blueshark.ui.controllcar.callback.ControllCarCallback
import com.zalsator.blueshark.ui.home.fragment.FragmentHomeMoreCard
import com.zalsator.blueshark.ui.home.fragment.FragmentHomeReplaceBatteryCard
import com.zalsator.blueshark.ui.home.fragment.FragmentHomeSendPositionCard
import com.zalsator.blueshark.ui.home.fragment.history.FragmentHomeHistoryCard
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * The vehicle panel of the home screen: the chosen vehicle's name, the menu button that opens the
 * drawer, the vehicle's controls (ControllTwoFragment, whose taps it sends to the vehicle through the
 * panel's presenter) and the home cards (send position, ride history, battery swap, more).
 */
class FragmentMyCar : BaseFragment<BaseView, ProxyHolder<BaseView>>(), BaseView, ControllCarCallback {

    private val controllPanel = ControllTwoFragment().setCallback(this)

    private var myCarCallback: MainHomeActivity.MyCarCallback? = null

    fun setMyCarCallback(callback: MainHomeActivity.MyCarCallback) {
        myCarCallback = callback
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_car

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        setOnClick(findView(R.id.home_menu_btn))
        childFragmentManager.beginTransaction()
            .replace(R.id.home_controll_layout, controllPanel)
            .replace(R.id.home_send_position_layout, FragmentHomeSendPositionCard())
            .replace(R.id.home_history_layout, FragmentHomeHistoryCard())
            .replace(R.id.home_replace_battery_layout, FragmentHomeReplaceBatteryCard())
            .replace(R.id.home_more_layout, FragmentHomeMoreCard())
            .commit()
    }

    override fun initData() {
        // The user row (a guest gets the demo one, fetched here) names the vehicle chosen before, else the first.
        ViewModelHolder.observeUserLogin(viewLifecycleOwner) { login ->
            val user = homeUser(login)
            val bikes = user?.userBikeList?.bikes
            val pos = authentication.getChooseBidPos(true, bikes) ?: 0
            val bike = bikes?.getOrNull(pos)
            bike?.let { TrustAppConfig.currentBikeId = it.bike_id }
            findView<TextView>(R.id.home_car_name_tv).text = bike?.bike_name
            findView<ImageView>(R.id.home_car_ic).setImageResource(getBikeHomeIc(bike?.bike_id?.toString()))
            myCarCallback?.onCarChanged(bike)
            if (bike != null) bleStartConnection()
        }
        if (isDemoStatus()) loadDemoUser()
    }

    /** [refresh]: the home was opened again to show changed user or vehicle data. */
    fun onMainIntent(refresh: Boolean) {
        if (refresh) {
            ViewModelHolder.mUserViewModel.setUserId()
        }
    }

    /**
     * Connects the logged-in rider's chosen vehicle over BLE with its key stored on this phone; one whose key is not
     * stored yet (bound on another phone) has it fetched from the backend and stored first. Until then, and for a
     * guest's demo vehicle, no vehicle is connected: the link to the one chosen before ends. Bluetooth must be on.
     */
    fun bleStartConnection() {
        val bikeId = TrustAppConfig.currentBikeId
        val connect = { ble: DbBleBean -> ble.bleId?.let { bleConnection(it, ble) } }
        val guest = isDemoStatus()
        val stored = BsApplication.getDbHelper()?.findBleByBikeId(bikeId)?.takeUnless { guest }
        if (stored != null) {
            connect(stored)
            return
        }
        bleDisConnection()
        bleSetIsReConnection(true)
        if (!guest && bikeId > 0) BindInfoModule().getBleSign(hashMapOf(BsConstants.BIKE_ID_KEY to bikeId), object : ResultCallback<BsBleSignBean> {
            override fun resultData(bean: BsBleSignBean?, pos: Int?) {
                if (SessionManager.checkResponse(bean?.state, bean?.state_info, this@FragmentMyCar) && bean?.data?.btsign != null) {
                    BsApplication.getDbHelper()?.run { saveBleSign(bikeId, bean); findBleByBikeId(bikeId) }
                        ?.takeIf { bikeId == TrustAppConfig.currentBikeId }?.let(connect)
                }
            }

            override fun resultError(msg: String) {}
        })
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.home_menu_btn -> myCarCallback?.onSettingsClicked()
        }
    }

    override fun onLockControl(type: Int) {
        controllPanel.getPresenter()?.lockBike(type)
    }

    override fun onStartClick(start: Boolean) {
        controllPanel.getPresenter()?.startBike(start)
    }

    override fun onFindClick(find: Boolean) {
        controllPanel.getPresenter()?.findBike(find)
    }

    override fun onBucketClick(open: Boolean) {
        controllPanel.getPresenter()?.openBucket(open)
    }

    override fun createPresenter(): ProxyHolder<BaseView> = MyCarPresenter()

    class MyCarPresenter : ProxyHolder<BaseView>()

    override fun showMessage(message: String?) {}

    override fun showToast(message: String) {}

    override fun showError(message: String) {}

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}

    override fun hideWaitDialog() {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
}
