/*
 * The drawer's content, rebuilt each time the login state changes. initView wires three rows and
 * the vehicle list with its item listener. initData observes the login state, and each change
 * resets the shown name and the list's data. Vehicle events and the user row go to the host
 * through myCarCallback, which the host sets with setMyCarCallback. Until it is set those calls do
 * nothing.
 */
package com.zalsator.blueshark.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.homeUser
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.bsconfig.tool.config.sendUpdateDrawlayout
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.ui.home.cars.CarsAdapter
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * The drawer panel of the home screen: the user (or, as a guest, the way to log in), the settings
 * and check-in rows, and the vehicle list with its "add vehicle" row.
 */
class FragmentMy : BaseFragment<BaseView, ProxyHolder<BaseView>>(), BaseView {

    /**
     * Null until the host calls setMyCarCallback; every use goes through ?., so nothing fails
     * before then.
     */
    private var myCarCallback: MainHomeActivity.MyCarCallback? = null
    /**
     * One adapter serves the fragment's whole life; new login data is pushed into it instead of a
     * new adapter being made.
     */
    private val carsAdapter = CarsAdapter()

    fun setMyCarCallback(callback: MainHomeActivity.MyCarCallback) {
        myCarCallback = callback
    }

    override fun getLayoutId(): Int = R.layout.fragment_my

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        setOnClickListeners(findView(R.id.my_user_layout), findView(R.id.my_settings_layout), findView(R.id.my_checkin_layout))
        val list = findView<RecyclerView>(R.id.my_cars_rv)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = carsAdapter
        carsAdapter.setItemListener(object : CarsAdapter.CarsAdapterItemListener {
            // Selection is only passed on to the host; this fragment does not change the chosen
            // vehicle itself here.
            override fun onCarSelected(bike: CarInfoBean) {
                myCarCallback?.onCarChanged(bike)
            }

            // The chosen vehicle's row opens its page; another vehicle's row chooses it: the home shows it
            // and the drawer closes.
            override fun onCarClick(bike: CarInfoBean) {
                if (bike.bike_id == TrustAppConfig.currentBikeId) {
                    ArouterManager.navigateToCarsEdit(bike.bike_id)
                } else {
                    authentication.setChooseBid(bidPos = bike.bike_id)
                    sendUpdateDrawlayout()
                }
            }

            override fun onAddCar() {
                ArouterManager.navigateToBindVehicle()
            }
        })
    }

    override fun initData() {
        // The observer is tied to the view's lifecycle and stops with the view. Each new login
        // value rebinds the name and the list.
        ViewModelHolder.observeUserLogin(viewLifecycleOwner) { login ->
            val user = homeUser(login)
            // A guest sees the login prompt. Otherwise the first non-empty of name, phone and
            // email is shown: an empty name with a phone set shows the phone, and if all three are
            // empty the text is null.
            findView<TextView>(R.id.my_user_name_tv).text =
                if (isDemoStatus()) getBsString(R.string.home_guest_login)
                else listOf(user?.userName, user?.userPhone, user?.userEmail).firstOrNull { !it.isNullOrEmpty() }
            // A null user gives setData null; the full refresh after it redraws every row.
            carsAdapter.setData(user?.userBikeList)
            carsAdapter.notifyDataSetChanged()
        }
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            // A guest's tap opens login; a logged-in user's tap goes to the host, if it has set a
            // callback.
            R.id.my_user_layout -> if (isDemoStatus()) ArouterManager.navigateToLogin() else myCarCallback?.onMyClicked()
            R.id.my_settings_layout -> ArouterManager.navigate("/activity/GeneralSettingsActivity")
            R.id.my_checkin_layout -> ArouterManager.navigate("/activity/UserCheckinInfoActivity")
        }
    }

    /**
     * The presenter has no logic of its own.
     */
    override fun createPresenter(): ProxyHolder<BaseView> = MyPresenter()

    class MyPresenter : ProxyHolder<BaseView>()

    override fun showMessage(message: String?) {}

    override fun showToast(message: String) {}

    override fun showError(message: String) {}

    override fun showWaitDialog(msg: String?, cancelable: Boolean, title: String?) {}

    override fun hideWaitDialog() {}

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}
}
