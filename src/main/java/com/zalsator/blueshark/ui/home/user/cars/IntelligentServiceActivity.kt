/*
 * Builds a screen describing a car's intelligent services from the car info and bike type passed
 * in the launching intent. initData2 does all setup in one pass: a fixed four-column grid of
 * service entries, a snapping row of service cards (two for high-profile bikes, otherwise one), a
 * page indicator shown only when there are several cards, and a list of info texts. Selecting a
 * card updates the indicator and swaps the icon on the last grid entry. The lists live in fields
 * so the selection listener can read them, and they are cleared in onBeforeFinish.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.alibaba.android.arouter.facade.annotation.Route
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.config.bikeIsHighProfile
import com.zalsator.blueshark.bsconfig.tool.config.context
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.view.progress.utils.DensityUtils
import com.zalsator.blueshark.bsconfig.tool.view.recycler.layoutmanager.OverFlyingLayoutManager
import com.zalsator.blueshark.mvp.module.bean.ServiceDataBean
import com.zalsator.blueshark.mvp.module.bean.ServiceInfoBean
import com.zalsator.blueshark.mvp.module.bean.ServiceRightBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.ui.home.user.cars.intelligentservice.CarIndicatorAdapter
import com.zalsator.blueshark.ui.home.user.cars.intelligentservice.ServiceCardAdapter
import com.zalsator.blueshark.ui.home.user.cars.intelligentservice.ServiceInfoAdapter
import com.zalsator.blueshark.ui.home.user.cars.intelligentservice.ServiceRightAdapter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

/**
 * Shows the intelligent service of a car
 */
@Route( path = "/activity/IntelligentServiceActivity")
class IntelligentServiceActivity :TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(),
    BaseView{
    //region private
    private var carInfo:CarInfoBean?=null
    /**
     * Becomes true on any non-zero scroll delta and is reset once the card list settles idle, so
     * re-snapping runs only after real movement.
     */
    private var scrolling=false
    private var serviceAdapter:ServiceCardAdapter?=null
    /**
     * Created only when there is more than one card, so it stays null for a single card.
     */
    private var indicatorAdapter:CarIndicatorAdapter?=null
    private var rightAdapter:ServiceRightAdapter?=null
    private var infoAdapter:ServiceInfoAdapter?=null
    private val logTag="IntelligentService"

    private var bikeType=-1
    /**
     * Starts at -1 so the first selection callback, whatever its position, is never skipped by the
     * duplicate check.
     */
    private var currentPosition=-1
    /**
     * Holds one ServiceDataBean per card; its carType decides whether the navigation entry is
     * enabled.
     */
    private val serviceList: MutableList<ServiceDataBean> =mutableListOf()
    private val rightList:MutableList<ServiceRightBean> =mutableListOf()
    private val infoList: MutableList<ServiceInfoBean> =mutableListOf()



    //endregion


    override fun getLayoutId(): Int {
        return R.layout.activity_intelligent_service
    }

    /**
     * Left empty because every view is set up in initData2.
     */
    override fun initViews() {

    }

    override fun initData2(bundle: Bundle?) {
        setOnClickListeners(findViewById(R.id.ivIntelligentServiceBack)
            ,findViewById(R.id.tvServiceAgreement))

        //region check bundle data first
        bikeType= this.intent.getIntExtra(BsConstants.KEY_BIKE_TYPE,-1)
        // Reads the serialized car passed under the "carInfoBean" extra; the cast yields null when
        // it is absent.
        carInfo=this.intent.getSerializableExtra("carInfoBean") as CarInfoBean?
        if(carInfo==null){
            // finish() only marks the activity to close, so the rest of this method still runs and
            // the card adapter receives the null car info.
            this.finish()
            showBsToast("暂无车辆信息")
        }
        //endregion




        //region bottom-right-service
        rightList.add(ServiceRightBean(getBsString(R.string.vehicle_locate),R.drawable.icon_right_location))
        rightList.add(ServiceRightBean(getBsString(R.string.remote_control),R.drawable.icon_right_remote_control))
        rightList.add(ServiceRightBean(getBsString(R.string.lost_warn),R.drawable.icon_right_lost_warn))
        rightList.add(ServiceRightBean(getBsString(R.string.remote_monitor),R.drawable.icon_right_remote_monitor))
        rightList.add(ServiceRightBean(getBsString(R.string.vehicle_upgrade),R.drawable.icon_right_upgrade))
        rightList.add(ServiceRightBean(getBsString(R.string.trip_statistics),R.drawable.icon_right_trip_statistics))
        rightList.add(ServiceRightBean(getBsString(R.string.lost_track),R.drawable.icon_right_lost_track))
        // Must stay the last entry: the card selection listener changes the icon of
        // rightList.last(), and it starts in the disabled state.
        rightList.add(ServiceRightBean(getBsString(R.string.drive_navigation),R.drawable.icon_right_drive_navigation_disable))

        rightAdapter=ServiceRightAdapter(R.layout.item_intelligent_service_right,rightList)
        findViewById<RecyclerView>(R.id.recyclerViewRight).apply {
            // Eight entries in four columns lay out as two rows.
            layoutManager=GridLayoutManager(this@IntelligentServiceActivity,4,GridLayoutManager.VERTICAL,false)
            isNestedScrollingEnabled=false
            adapter=rightAdapter
        }
        //endregion

        //region border-service card
        if (bikeIsHighProfile(bikeType)){
            // High-profile bikes get the carType 2 card first, giving [2, 1]; any other bike gets
            // only [1].
            serviceList.add(ServiceDataBean(2))
        }
        serviceList.add(ServiceDataBean(1))

        serviceAdapter=ServiceCardAdapter(R.layout.item_intelligent_service,serviceList)
        serviceAdapter?.setCarInfo(carInfo)

        // Item spacing comes from DensityUtils.dp2px with 45f and is logged below.
        val spaceValue=DensityUtils.dp2px(context,45f)
        val layoutManager=OverFlyingLayoutManager(1.0f,spaceValue,0)
        Log.d(logTag,"itemSpace = $spaceValue")
        layoutManager.setOnItemSelectedListener(object :OverFlyingLayoutManager.OnItemSelectedListener{
            override fun onItemSelected(position:Int) {
                // Drops repeated callbacks for the card already selected, so the indicator and
                // grid are not rebound needlessly.
                if(position==currentPosition){
                    return
                }
                currentPosition=position
                indicatorAdapter?.setSelectedPosition(currentPosition)

                // Example: on a high-profile bike, position 0 holds carType 2 and shows the
                // enabled navigation icon, while position 1 holds carType 1 and shows the disabled
                // one.
                if(serviceList[currentPosition].carType==2){
                    rightList.last().rightResId=R.drawable.icon_right_drive_navigation
                }else{
                    rightList.last().rightResId=R.drawable.icon_right_drive_navigation_disable
                }
                // Passes the same mutated list back so the adapter rebinds and shows the new icon.
                rightAdapter?.setList(rightList)

            }
        })
        layoutManager.setLoopEnabled(false)
        layoutManager.setAutoFlyingEnabled(false)
        findViewById<RecyclerView>(R.id.recyclerViewService).apply {
            this.layoutManager=layoutManager

            // The RecyclerView's own findViewById matches its own id, so the snap helper attaches
            // to this same view.
            PagerSnapHelper().attachToRecyclerView(findViewById(R.id.recyclerViewService))
            adapter=serviceAdapter

            addOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (dx != 0 || dy != 0) scrolling = true
                }
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolling) {
                        scrolling = false
                        // The unqualified name resolves to the local OverFlyingLayoutManager,
                        // because locals shadow the RecyclerView's layoutManager property inside
                        // apply.
                        val lm = layoutManager
                        // After a user scroll ends, moves to the manager's current position so a
                        // card ends up fully aligned.
                        lm.scrollHelper.scrollTo(lm.currentPosition)
                    }
                }
            })
        }

        //show indicator when there is more than one card
        if(serviceList.size>1){
            val indicatorLayoutManager=LinearLayoutManager(this@IntelligentServiceActivity,LinearLayoutManager.HORIZONTAL,false)
            findViewById<RecyclerView>(R.id.recyclerViewServiceIndicator).apply {
                this.layoutManager=indicatorLayoutManager
                indicatorAdapter=CarIndicatorAdapter(serviceList.size)
                adapter=indicatorAdapter
                visibility=View.VISIBLE
            }
            // Aligns the initial card as soon as the indicator is set up.
            layoutManager.scrollHelper.scrollTo(layoutManager.currentPosition)
        }else{
            findViewById<RecyclerView>(R.id.recyclerViewServiceIndicator).apply {
                visibility=View.GONE
            }
        }
        //endregion

        //region service info description
        val infoLayoutManager=LinearLayoutManager(this@IntelligentServiceActivity,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerViewServiceInfo).apply {
            this.layoutManager=infoLayoutManager
            // Each info row pairs a question string with its answer string.
            infoList.add(ServiceInfoBean(getBsString(R.string.service_info_about_q),getBsString(R.string.service_info_about)))
            infoList.add(ServiceInfoBean(getBsString(R.string.service_info_renew_q),getBsString(R.string.service_info_renew)))
            infoList.add(ServiceInfoBean(getBsString(R.string.service_info_attention_q),getBsString(R.string.service_info_attention)))

            infoAdapter=ServiceInfoAdapter(R.layout.item_intelligent_service_info,infoList)

            isNestedScrollingEnabled=false
            adapter=infoAdapter
        }
        //endregion
    }

    /**
     * Returns a presenter with no members of its own; the screen needs no data loading.
     */
    override fun createPresenter(): ProxyHolder<BaseView> {
        return IntelligentServicePresenter()
    }

    override fun baseResultOnClick(v: View) {
        when(v.id){
            R.id.ivIntelligentServiceBack ->{
                // Calls the superclass onBackPressed directly.
                super.onBackPressed()
            }
            R.id.tvServiceAgreement ->{
                // Opens a web view titled with the agreement string, using the international URL
                // when isInternational() is true.
                ArouterManager.navigateToWebView(
                    getBsString(R.string.intelligent_service_agreement_t),
                    if (isInternational()) BsConstants.INTELLIGENT_SERVICE_AGREEMENT_URL_INTERNATIONAL else BsConstants.INTELLIGENT_SERVICE_AGREEMENT_URL
                )
            }
        }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * These BaseView callbacks are left empty, so messages, errors and wait dialogs from the base
     * classes show nothing on this screen.
     */
    override fun showError(msg: String) {

    }

    override fun showMessage(msg: String?) {

    }

    override fun showToast(msg: String) {

    }

    override fun showWaitDialog(msg: String?, isCancelable: Boolean, tag: String?) {


    }

    override fun hideWaitDialog() {

    }

    /**
     * Drops the car reference and empties all three lists before the activity finishes.
     */
    override fun onBeforeFinish() {
        carInfo=null
        if(serviceList.isNotEmpty()){
            serviceList.clear()
        }
        if(rightList.isNotEmpty()){
            rightList.clear()
        }
        if(infoList.isNotEmpty()){
            infoList.clear()
        }
    }

    class IntelligentServicePresenter:ProxyHolder<BaseView>()

    companion object
}
