/*
 * Shows a home-screen card with the chosen vehicle's bound days and accumulated mileage, and
 * routes taps to the find, ride-history or SOS screens. initData asks the presenter for status.
 * Its onRideStatus callback stores the vehicle id and calls loadSummary, whose onRideSummary
 * callback stores the mileage and redraws it. Mileage is also redrawn whenever the user view
 * model's bike sync count changes, in km or mi according to the user's unit. Views are fetched
 * through an id-keyed cache, which onDestroyView empties.
 */
package com.zalsator.blueshark.ui.home.fragment.history

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.bikeUnitIsKm
import com.zalsator.blueshark.bsconfig.tool.config.dataAnalyCenter
import com.zalsator.blueshark.bsconfig.tool.config.getBikeKmMileage
import com.zalsator.blueshark.bsconfig.tool.config.getBikeMiMileage
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getUserUnit
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.module.bean.BsRideReportBean
import com.zalsator.blueshark.mvp.module.bean.BsRideSummaryBean
import com.zalsator.blueshark.mvp.module.bean.BsRideTrackBean
import com.zalsator.blueshark.mvp.module.bean.BsTimeLevelBean
import com.zalsator.blueshark.mvp.presenter.history.HistoryPresenter
import com.zalsator.blueshark.mvp.ride.RideView
import com.zalsator.blueshark.ui.FindBsActivity
import com.zalsator.blueshark.ui.SosServiceActivity
import com.veltanix.demo.basis.base.BaseFragment

class FragmentHomeHistoryCard : BaseFragment<RideView, HistoryPresenter>(), RideView {


    /**
     * Stays 0 until the first onRideStatus callback sets it.
     */
    private var bikeId: Long = 0

    /** The vehicle's distance ridden (metres), from its ride summary. */
    private var mileage: Long = 0

    private val pageTag = "FragmentHomeHistoryCard"


    /**
     * Goes through newPresenter so the presenter carries pageTag.
     */
    override fun createPresenter(): HistoryPresenter {
        return newPresenter()
    }

    @SuppressLint("NewApi")
    override fun initData() {
        (findCachedView(R.id.home_mileage_num_tv) as TextView).paint.isFakeBoldText = true
        refreshData()
        ViewModelHolder.mUserViewModel.getUserToken(BsConstants.TOKEN_REQUEST_KEY)
        // The emitted count is ignored; each change only redraws the mileage already stored.
        ViewModelHolder.mUserViewModel.bikeSyncCount.observe(this, Observer<Int> {
            updateMileage()
        })
        // The user row changes as the user data arrive (a guest's demo ones) and as another vehicle is chosen.
        ViewModelHolder.observeUserLogin(viewLifecycleOwner) { refreshData() }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        setOnClickListeners(requireView(), findView(R.id.home_find_bs_btn))
    }

    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.home_find_bs_btn -> {
                // The !! throws if the fragment has no host activity at click time.
                startActivity(Intent(getHostActivity()!!, FindBsActivity::class.java))
            }
            // the card itself: the ride history
            R.id.home_history_card_layout -> ArouterManager.navigate("/activity/RideTrackActivity")
            else -> {
                // Every click other than the find button and the card lands here, so the SOS screen
                // opens for any other wired view outside demo status.
                if (!isDemoStatus()) {
                    startActivity(Intent(getHostActivity()!!, SosServiceActivity::class.java))
                } else {
                    // In demo status a toast is shown instead of the SOS screen.
                    showMessage(getBsString(R.string.no_login_battery))
                }

            }
        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun showMessage(string: String?) {
        showBsToast(string)

    }

    /**
     * Each call builds a new presenter tagged with pageTag.
     */
    fun newPresenter(): HistoryPresenter {
        return HistoryPresenter().also {
            it.setTag(pageTag)
        }
    }

    override fun onRideStatus(bikeId: Long, days: Int, value: Long) {
        // The chosen vehicle; its mileage follows with the ride summary.
        this.bikeId = bikeId
        // This redraws the mileage from the previous summary first; loadSummary's onRideSummary
        // replaces it later.
        updateMileage()
        getPresenter()?.loadSummary(bikeId)
        (findCachedView(R.id.home_bike_accompany_days_tv) as TextView).text =
            getBsString(R.string.bind_days, days.toString())
    }

    /**
     * Returns null when no presenter exists, and otherwise the result of loadStatus.
     */
    fun refreshData(): Unit? = getPresenter()?.run {
        loadStatus()
    }


    fun updateMileage() {
        // The unit picks both the label and the converter: km uses accumulated with
        // getBikeKmMileage, and anything else uses mi_accumulated with getBikeMiMileage.
        val isKm = bikeUnitIsKm(getUserUnit())
        val id = if (isKm) R.string.accumulated else R.string.mi_accumulated
        // This local shadows the field and holds the formatted value. The nullable cast below
        // makes the update a no-op when the view is not found.
        val mileage = if (isKm) getBikeKmMileage(mileage) else getBikeMiMileage(mileage)
        (findCachedView(R.id.home_mileage_num_tv) as TextView?)?.text = setTextSpanneds(id, mileage)
    }


    override fun onRideTrack(bean: BsRideTrackBean?) {


    }

    override fun onTimeLevel(bean: BsTimeLevelBean?) {
    }


    override fun onRideSummary(bean: BsRideSummaryBean?) {
        // A missing bean, data or miles value all become 0, so the card shows zero mileage.
        mileage = bean?.getData()?.miles ?: 0
        updateMileage()
    }


    override fun onRideReport(bean: BsRideReportBean?) {

    }

    override fun showWaitDialog(waitNoticeStr: String?, cancelable: Boolean, tag: String?) {

    }

    fun setLoading(pullToRefresh: Boolean) {

    }

    override fun hideWaitDialog() {

    }

    override fun showError(msg: String) {
    }

    override fun showToast(msg: String) {
    }

    fun hideLoading() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Puts pageTag under the home page-monitor key when the card's view is torn down.
        dataAnalyCenter().putCurrentPageMonitor(BsConstants.PAGE_MONITOR_PREFIX + BsConstants.PAGE_MONITOR_HOME, pageTag)

        // Cached views belong to the destroyed hierarchy, so they must be dropped or a recreated
        // view would get stale references.
        clearViewCache()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_car_hirstory_card
    }

    private var viewCache: HashMap<Int, View>? = null


    // Looks up a view by id once and keeps it for later calls.
    fun findCachedView(id: Int): View? {
        // The cache is created lazily on first lookup.
        if (null == viewCache) {
            viewCache = HashMap()
        }

        // Only found views are stored, so a lookup made before the view exists returns null and a
        // later call tries again.
        return viewCache!![id] ?: view?.findViewById<View>(id)?.also {
            viewCache!![id] = it
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
