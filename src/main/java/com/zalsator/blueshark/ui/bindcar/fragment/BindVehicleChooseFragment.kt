/*
 * Shows a horizontally snapping carousel of two vehicle choices with a dot indicator under it, and
 * starts a Bluetooth disconnect when its data is initialised. initView fills the list, then wires
 * a custom layout manager, a snap helper and a scroll listener so that every settled position
 * reaches the indicator adapter through one listener. Tapping a card passes its position to the
 * host activity as the mode, then asks the shared companion callback for step 1. initData launches
 * the disconnect in a coroutine under its own Job, and onDestroyView cancels that Job if it is
 * still running.
 */
package com.zalsator.blueshark.ui.bindcar.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.bleSetIsReConnection
import com.zalsator.blueshark.bsconfig.tool.config.context as bsContext
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.setIsReGprsActivate
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.view.progress.utils.DensityUtils
import com.zalsator.blueshark.bsconfig.tool.view.recycler.DotIndicatorAdapter
import com.zalsator.blueshark.bsconfig.tool.view.recycler.layoutmanager.OverFlyingLayoutManager
import com.zalsator.blueshark.mvp.module.bean.BsVehicleChooseBean
import com.zalsator.blueshark.ui.bindcar.BindVehicleActivity
import com.zalsator.blueshark.ui.bindcar.adapter.VehicleChooseAdapter
import com.veltanix.demo.basis.base.BaseFragment
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BindVehicleChooseFragment : BaseFragment<BaseView, ProxyHolder<BaseView>>(), BaseView {

    private var vehicles: MutableList<BsVehicleChooseBean> = mutableListOf()
    private var vehicleAdapter: VehicleChooseAdapter? = null
    private var indicatorAdapter: DotIndicatorAdapter? = null
    private var selectedIndex = -1
    /**
     * Set only when onScrolled reports real movement, so an idle state after a scroll with no
     * movement reports nothing.
     */
    private var scrolling = false
    private var job: Job? = null
    private val tag = "BindVehicleChoose"

    companion object {
        /**
         * Kept in the companion, so every instance shares it and it stays set until reassigned;
         * while it is null, a tap only sets the mode.
         */
        var callback: BindVehicleActivity.FragmentCallback? = null

        fun assignCallback(fragmentCallback: BindVehicleActivity.FragmentCallback?) {
            Companion.callback = fragmentCallback
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_vehicle_choose
    }

    override fun initView(view: View?, bundle: Bundle?) {
        vehicles.add(
            BsVehicleChooseBean(
                R.drawable.bike_add_blue_ic,
                getBsString(R.string.blue_shark_r1)
            )
        )
        vehicles.add(
            BsVehicleChooseBean(
                R.drawable.bike_add_while_ic,
                getBsString(R.string.blue_shark_r1_lite)
            )
        )
        vehicleAdapter = VehicleChooseAdapter(R.layout.item_vehicle_choose, vehicles)
        val manager = OverFlyingLayoutManager(0.9f, DensityUtils.dp2px(bsContext, 70f), 0)
        manager.setOnItemSelectedListener(object : OverFlyingLayoutManager.OnItemSelectedListener {
            override fun onItemSelected(i: Int) {
                // Both the layout manager and the scroll listener can report the same position, so
                // a repeat is dropped here before it reaches the indicator.
                if (i == selectedIndex) return
                selectedIndex = i
                indicatorAdapter?.setSelectedPosition(selectedIndex)
            }
        })
        manager.setScaleEnabled(false)
        manager.setLoopEnabled(false)
        findView<RecyclerView>(R.id.recyclerViewVehicleChoose).layoutManager = manager
        // The snap helper makes a fling settle on one card, so the idle state seen by the scroll
        // listener sits on a single position.
        PagerSnapHelper().attachToRecyclerView(findView<RecyclerView>(R.id.recyclerViewVehicleChoose))
        findView<RecyclerView>(R.id.recyclerViewVehicleChoose).adapter = vehicleAdapter
        findView<RecyclerView>(R.id.recyclerViewVehicleChoose).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dx != 0 || dy != 0) {
                    scrolling = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Example: dragging from card 0 to card 1 sets scrolling; once the snap settles,
                // IDLE fires, currentPosition is 1, and the indicator moves to dot 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolling) {
                    scrolling = false
                    // report the position the scroll settled on
                    manager.onItemSelectedListener.onItemSelected(manager.currentPosition)
                }
            }
        })
        vehicleAdapter?.setOnItemClickListener { _, _, i ->
            run {
                (getHostActivity() as BindVehicleActivity).setMode(i)
                callback?.showStep(1, isNext = true)
            }
        }

        val indicatorManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findView<RecyclerView>(R.id.recyclerViewIndicator).layoutManager = indicatorManager
        // Created after the list is filled, so the number of dots matches the two cards.
        indicatorAdapter = DotIndicatorAdapter(vehicles.size)
        findView<RecyclerView>(R.id.recyclerViewIndicator).adapter = indicatorAdapter
        findView<RecyclerView>(R.id.recyclerViewIndicator).visibility = View.VISIBLE
        manager.onItemSelectedListener.onItemSelected(manager.currentPosition)
    }

    override fun initData() {
        setIsReGprsActivate(false)
        bleSetIsReConnection(false)
        // A fresh Job is the parent of the scope, so onDestroyView can stop the disconnect. With
        // no dispatcher given, launch runs on Dispatchers.Default.
        job = Job()
        job?.let {
            CoroutineScope(it).launch {
                bleDisConnection()
                // Cancelling the parent once the disconnect returns makes isActive false, so
                // onDestroyView skips cancelling work that is already done.
                it.cancel()
            }
        }
    }

    override fun createPresenter(): ProxyHolder<BaseView> = object : ProxyHolder<BaseView>() {}

    /**
     * Of the view hooks, only showMessage shows anything, as a toast; the rest do nothing here.
     */
    override fun showToast(msg: String) {

    }

    override fun showMessage(msg: String?) {
        msg.showBsToast()
    }

    override fun showError(msg: String) {

    }

    fun dismissLoading() {

    }

    fun setLoading(pullToRefresh: Boolean) {

    }

    override fun baseResultOnClick(v: View) {

    }

    override fun showWaitDialog(msg: String?, showProgress: Boolean, progressMsg: String?) {

    }

    override fun hideWaitDialog() {

    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the disconnect only while it is still running; cancellation takes effect at its
        // next suspension point.
        if (job?.isActive == true) job?.cancel()
    }
}
