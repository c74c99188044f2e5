/*
 * Presents battery-swap data to a BatteryView: it registers or fetches the swap user, lists and
 * details orders, loads battery and cabinet details, and draws cabinets on a map. All network work
 * goes through BsHttpModel callbacks, whose results reach the view through proxy. Map work goes
 * through one lazily created MapUtils, keyed by tag. A location fix draws the user marker and then
 * loads nearby points, which showCabinets turns into markers. Clicking a marker centres the map
 * and loads that cabinet's details. createMapView must run before the resume, pause, destroy and
 * marker calls, since they all use the stored mapView.
 */
package com.zalsator.blueshark.mvp.presenter.replacebattery

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.map.MapUtilsInterface
import com.example.modelsbasislibrary.map.bean.SharkMarker
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.config.checRbUserInfo
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.isOk
import com.zalsator.blueshark.mvp.battery.BatteryView
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.rb.BsCabinetInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.CabinetInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbBatteryBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbOrderListBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbPointsListBean
import com.zalsator.blueshark.mvp.module.bean.rb.RbUserBean
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

/**
 * 换电 Presenter：换电柜地图、换电用户、订单及电池信息
 */
class ReplaceBatteryPresenter :
    ProxyHolder<BatteryView>() {


    /**
     * Replaces the key used by showCabinets, refreshMap and the location marker. Set it before
     * drawing, so that clearMap removes markers drawn under the same key.
     */
    fun setTag(tag: String) {
        this.tag = tag
    }

    /**
     * Initialised to a non-null instance and never reassigned, so the safe calls on model never
     * skip a request.
     */
    private val model: BsHttpModel? = BsHttpModel()
    private var pointsList: RbPointsListBean? = null
    /**
     * Default map key is the class's canonical name until setTag is called.
     */
    private var tag: String = ReplaceBatteryPresenter::class.java.canonicalName!!
    /**
     * Created on first use by getMapUtils, never directly.
     */
    private var mapUtils: MapUtils? = null

    /**
     * 提交换电申请
     */
    fun submitReplace(hashMap: HashMap<String, Any>) {
        // On success the user record is fetched again with empty parameters, so the view receives
        // the user through loadUserInfo rather than from this response.
        model?.createBatteryUser(hashMap, object : ResultCallback<BsHttpBean> {
            override fun resultData(bean: BsHttpBean?, pos: Int?) {
                val msgBean = isOk(bean?.state)
                if (msgBean.isSuccess) {
                    loadUserInfo(HashMap())
                } else {
                    proxy.showError(msgBean.msgStr)
                }
            }

            override fun resultError(msg: String) {
                proxy.showError(msg)
            }
        })

    }

    /**
     * 获取换电用户信息
     */
    fun loadUserInfo(hashMap: HashMap<String, Any>) {
        model?.getBatteryUser(hashMap, object : ResultCallback<RbUserBean> {
            override fun resultData(bean: RbUserBean?, pos: Int?) {
                // A failed isOk only shows the message. The code still goes on to the user-info
                // check below.
                val msg = isOk(bean?.state)
                if (!msg.isSuccess) {
                    proxy.showError(msg.msgStr)
                }

                val msgStr = checRbUserInfo(bean?.state)

                if (msgStr.isSuccess) {
                    proxy.onBatteryUserInfo(msgStr.isSuccess, data = bean)
                } else {
                    // When the check fails, the user is created with the helper's default
                    // parameters. A successful creation calls loadUserInfo again, so the two
                    // methods alternate until the check passes or an error is shown.
                    submitReplace(BsConfigFacade.createHelper().getCreateUserParams())
                }
            }

            override fun resultError(msg: String) {
                proxy.showError(msg)
            }
        })
    }

    /**
     * 获取换电点的信息列表
     */
    fun loadPoints(hashMap: HashMap<String, Any>) {
        model?.getBatteryPointsList(hashMap, object : ResultCallback<RbPointsListBean> {
            override fun resultData(bean: RbPointsListBean?, pos: Int?) {
                // A null bean or a rejected response draws nothing, but the wait dialog is still
                // hidden below.
                if (bean != null) {
                    val accepted = SessionManager.checkResponse(bean.state, bean.state_info, proxy)
                    if (accepted) {
                        showCabinets(bean)

                        // After the markers are drawn, the view is told with false and no data.
                        proxy.onBatteryResult(false, null)
                    }
                }
                proxy.hideWaitDialog()
            }

            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }
        })
    }

    /**
     * 获取换电订单列表
     */
    fun loadOrders(hashMap: HashMap<String, Any>) {
        // The dialog is hidden in both callbacks, so a finished request never leaves it open.
        proxy.showWaitDialog()
        model?.getBatteryOrderList(hashMap, object : ResultCallback<RbOrderListBean> {
            override fun resultData(bean: RbOrderListBean?, pos: Int?) {
                proxy.hideWaitDialog()
                val msgStr = isOk(bean?.state)

                // The view gets the success flag, the message and the list even on failure. In
                // that case the list may be null.
                proxy.onOrderList(
                    msgStr.isSuccess, msgStr.msgStr,
                    bean?.data?.list
                )
            }

            override fun resultError(msg: String) {
                proxy.hideWaitDialog()
                proxy.showError(msg)
            }
        })
    }

    /**
     * 获取换电订单详情
     */
    fun loadOrderInfo(hashMap: HashMap<String, Any>) {
        model?.getBatteryOrderInfo(hashMap, object : ResultCallback<RbOrderInfoBean> {
            override fun resultData(bean: RbOrderInfoBean?, pos: Int?) {
                val msg = isOk(bean?.state)
                // The bean is passed whether or not the state check succeeded, so the view must
                // check the flag first.
                proxy.onOrderInfo(msg.isSuccess, msg.msgStr, bean)
            }

            override fun resultError(msg: String) {
                proxy.showError(msg)
            }
        })
    }

    /**
     * Keeps the accepted list and adds one marker per cabinet. An empty or null data list draws
     * nothing.
     */
    private fun showCabinets(bean: RbPointsListBean) {
        pointsList = bean

        val beanList = bean.data

        if (beanList != null && beanList.isNotEmpty()) {
            beanList.forEach { item ->
                var resId = R.drawable.icon_rb_cabinet_available
                var bitId = R.drawable.icon_rb_cabinet_big_available
                // Any status other than SERVICE_STATUS_AVAILABLE picks the paused icons. For
                // example, three cabinets with one paused give two available markers and one
                // paused marker.
                if (item.serviceStatus != CabinetInfoBean.SERVICE_STATUS_AVAILABLE) {
                    resId = R.drawable.icon_rb_cabinet_paused
                    bitId = R.drawable.icon_rb_cabinet_big_paused
                }
                // item.cid is passed as the final argument; the marker click handler later reads
                // sharkMarker.title as the cabinet id.
                getMapUtils()?.onShowPoint(
                    mapView, item.lat.toDouble(), item.lng.toDouble(), resId,
                    bitId, null, false, false, tag, false, false, item.cid
                )
            }
        }

    }

    fun loadCabinetInfo(cabinetId: String) {
        // Sends a map with the single key cid.
        model?.getCabinetInfo(HashMap<String, Any>().apply { this["cid"] = cabinetId },
            object : ResultCallback<BsCabinetInfoBean> {
                override fun resultData(bean: BsCabinetInfoBean?, pos: Int?) {
                    if (bean != null) {
                        val accepted = SessionManager.checkResponse(bean.state, bean.state_info, proxy)
                        if (accepted) {
                            proxy.onCabinetInfo(bean)
                        }
                    }
                }

                override fun resultError(msg: String) {
                    proxy.showError(msg)
                }
            })
    }

    /**
     * 获取电池详情
     */
    fun loadBatteryInfo(hashMap: HashMap<String, Any>) {
        model?.getBatteryInfo(hashMap, object : ResultCallback<RbBatteryBean> {
            override fun resultData(bean: RbBatteryBean?, pos: Int?) {
                val msg = isOk(bean?.state)
                if (msg.isSuccess) {
                    // A failed check shows the message and does not call onBatteryInfo.
                    proxy.onBatteryInfo(msg.isSuccess, data = bean)
                } else {
                    proxy.showError(msg.msgStr)
                }
            }

            override fun resultError(msg: String) {
                proxy.showError(msg)
            }
        })
    }

    /**
     * Builds MapUtils once and registers locationListener on it. This must not run during
     * construction, before locationListener is initialised.
     */
    fun getMapUtils(): MapUtils? {
        if (mapUtils == null) {
            mapUtils = BsConfigFacade.getMapUtils()
            mapUtils?.setMapLocationListener(locationListener)
        }
        return mapUtils
    }

    fun refreshMap() {
        // Removes the markers under tag, then asks for a location; the fix arrives in
        // locationListener, which redraws the user marker and reloads the cabinets.
        getMapUtils()?.clearMap(mapView, tag)
        getMapUtils()?.getLcoation(tag)
    }

    private var mapView: View? = null
    /**
     * Stores the created view for every later map call. The compass bearing from the map is
     * forwarded to proxy.onBatteryLevel.
     */
    fun createMapView(context: Context, savedInstanceState: Bundle?, parent: ViewGroup?, tag: String) {
        mapView = getMapUtils()?.onCreateMapView(
            context,
            savedInstanceState,
            parent, mapListener, tag, true, null, null,
            null, object : MapUtils.MapLcationListener.onCompassListener {
                override fun resultCompassbearing(bearing: Float) {
                    proxy.onBatteryLevel(bearing)
                }
            }
        )
        // The AMap map is ready once made and reports nothing: started here, as the other map screens do.
        if (!isInternational()) mapListener.initMapListener(true)

        // Only markers with a title react: they centre the map when both coordinates exist, then
        // load the cabinet. Returning true marks the click as handled.
        getMapUtils()?.setOnMarkerClickListener(mapView, object : MapUtils.OnMarkerClickListener{
            override fun onMarkerClick(sharkMarker: SharkMarker): Boolean {
                val cid = sharkMarker.title
                val lat= sharkMarker.lat
                val lng= sharkMarker.lng
                if (cid != null) {
                    if (lat !=null && lng !=null) {
                        getMapUtils()?.onCenter(mapView, lat, lng)
                    }
                    loadCabinetInfo(cid)
                }

                return true
            }
        })
    }

    /**
     * The presenter's own tag goes first, and the caller's tag is passed in both later positions.
     */
    fun requestAddress(tag: String, lat:Double, lng: Double) {
        getMapUtils()?.getAddress(this.tag,lat,lng,tag,tag)
    }

    fun resumeMap(context: Context?, tag: String) {
        getMapUtils()?.onResume(context, mapView, tag)
    }

    fun pauseMap(tag: String) {
        getMapUtils()?.onPause(mapView, tag)
    }

    fun destroyMap(tag: String) {
        getMapUtils()?.onDestroy(mapView, tag)
    }

    /**
     * Drops the map view after the base clear. mapUtils is kept and reused by later calls.
     */
    override fun clear() {
        super.clear()
        mapView=null
    }


    /**
     * Each location fix draws the user marker under tag and then calls loadPoints with parameters
     * built around that point.
     */
    private val locationListener = object : MapUtils.MapLcationListener {
        override fun lcoationListener(location: MapUtilsInterface.MapPoints?, error: String?) {
            location?.let {
                getMapUtils()?.onShowPoint(
                    mapView, it.lat, it.lng, R.drawable.icon_rb_user_location,
                    null, null, true, true, tag, true, false
                )
                // The helper receives the fix's latitude and longitude together with 50000000.
                val params =
                    BsConfigFacade.createHelper().getPointsParams(it.lat, it.lng, 50000000)
                loadPoints(params)
            }
        }

        override fun addressListener(
            address: MapUtils.MapAddress?, error: String?, tag: String, addressText: String?,
            markUid: String?
        ) {

        }

        override fun routeListener(issuccess: Boolean, msg: String?) {

        }
    }
    /**
     * Map initialisation is passed straight to proxy.onBatteryRefresh. For the non-international
     * map, createMapView calls this itself with true.
     */
    private val mapListener = object : MapUtils.MapUtilsListener {
        override fun initMapListener(isInit: Boolean) {
            proxy.onBatteryRefresh(isInit)
        }

        override fun onClickPoint(tag: String, lat: Double, lng: Double) {

        }
    }

}
