/*
 * Lets the user pick a destination and send it to the bike as a navigation target. The destination
 * can come from typed search, search history or the saved home and company addresses. initData2
 * shows a wait dialog and creates the map view, but most setup waits for
 * mapListener.initMapListener; SafeHandler then hides the dialog and runs SheetRevealRunnable 500
 * ms later. Typed text reaches probablyAddressListener (suggestions, pages of 10) and
 * detailedAddressListener (results with numbered map markers, pages of 4). Each pick goes through
 * selectPoi, which hides the bottom sheet and opens a popup. When the bike position is enabled and
 * a vehicle point exists, a route from the vehicle is searched before sending; otherwise
 * sendNavigationBean runs at once. The flags selectedPoi, vehiclePoint, dismissHandled and
 * positionSent, together with the bottom sheet state, decide what back presses and popup
 * dismissals do.
 */
package com.zalsator.blueshark.ui.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dn.tim.lib_permission.annotation.Permission
import com.example.modelsbasislibrary.map.MapUtils
import com.example.modelsbasislibrary.map.MapUtilsInterface
import com.example.modelsbasislibrary.map.ResultSearchDetailedAddressListener
import com.example.modelsbasislibrary.map.ResultSearchProbablyAddressListener
import com.example.modelsbasislibrary.map.ResultSearchRoutesListener
import com.example.modelsbasislibrary.map.SearchPoiItem
import com.example.modelsbasislibrary.map.SearchRoutesItem
import com.example.modelsbasislibrary.map.SearchTip
import com.example.modelsbasislibrary.map.bean.SharkMarker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.SocketDataDispatcher
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.StatusBarUtils
import com.zalsator.blueshark.bsconfig.tool.config.dismissViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.config.formatKM
import com.zalsator.blueshark.bsconfig.tool.config.getAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.getAuthentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.bsconfig.tool.config.getGPPopup
import com.zalsator.blueshark.bsconfig.tool.config.hideKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.isNetworkAvailable
import com.zalsator.blueshark.bsconfig.tool.config.releaseSendPositionToNavigation
import com.zalsator.blueshark.bsconfig.tool.config.setEditText
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.bsconfig.tool.config.showKeyboard
import com.zalsator.blueshark.bsconfig.tool.config.showViewWaitDialog
import com.zalsator.blueshark.bsconfig.tool.view.DefaultLoadMoreView
import com.zalsator.blueshark.bsconfig.tool.view.DividerLoadMoreView
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.tool.view.dialog.TrustRoutesChooseDialog
import com.zalsator.blueshark.mvp.findcar.HttpView
import com.zalsator.blueshark.mvp.module.bean.BsBleNavigationBean
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsUsualBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean
import com.zalsator.blueshark.mvp.presenter.sendposition.SendPositionPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger
import razerdp.basepopup.BasePopupWindow
import java.lang.ref.WeakReference

/**
 * ARouter registers this activity under the path string, so other modules can open it by path
 * rather than by class reference.
 */
@Route(path = "/activity/SendPositionActivity")
class SendPositionActivity : TrustMVPActivtiy<HttpView, SendPositionPresenter>(), HttpView {
    private val logTag = "SendPosition"
    /**
     * Starts as null and is filled in by the reverse geocode in getVehicleInfo. It is passed as
     * the city for every detailed address search, so searches made before that lookup returns go
     * out with a null city.
     */
    internal var searchCity: String? = null

    /**
     * Runs before the map is ready, so it only wires click targets, shows a cancellable wait
     * dialog and creates the map view. The lists, the bottom sheet and the vehicle lookup are set
     * up later in mapListener.initMapListener.
     */
    override fun initData2(bundle: Bundle?) {
        //显示加载框
        showWaitDialog(canCancel = true)

        //设置状态栏
        StatusBarUtils.setActivityStatusBar(this)

        //设置控件样式
        findViewById<TextView>(R.id.tvSendSearch).paint.isFakeBoldText = true

        //点击事件
        setOnClickListeners(
            findViewById<ImageView>(R.id.iv_send_position_back),
            findViewById<ConstraintLayout>(R.id.viewHistoryFooter),
            findViewById<EditText>(R.id.etSendSearch),
            findViewById<ImageView>(R.id.ivSendDownArrow),
            findViewById<TextView>(R.id.tvAddressHome),
            findViewById<TextView>(R.id.tvAddressCompany),
            findViewById<ImageView>(R.id.ivAddressHomeAction),
            findViewById<ImageView>(R.id.ivAddressCompanyAction),
            findViewById<TextView>(R.id.tvSendSearch)
        )

        // The mapUtils getter creates the utility on first use. If the facade returns null, the
        // whole block is skipped, no map view is created and mapListener never runs from here.
        mapUtils?.let { utils ->
            mapView = utils.onCreateMapView(
                this, null, findViewById<FrameLayout>(R.id.frame_send_position_map), mapListener, logTag,
                compassListener = object : MapUtils.MapLcationListener.onCompassListener {
                    // Rotates the compass icon by the map bearing each time the map reports one.
                    override fun resultCompassbearing(bearing: Float) {
                        findViewById<ImageView>(R.id.iv_send_map_compass).rotation = bearing
                    }
                }
            )
            // On non-international builds, the map-ready setup is started directly here and the
            // compass icon is shown. Otherwise setup runs only when the map utility calls the
            // mapListener handed to onCreateMapView.
            if (!isInternational()) {
                mapListener.initMapListener(true)
                findViewById<ImageView>(R.id.iv_send_map_compass).visibility = View.VISIBLE
            }
            // Markers drawn by showPoiOnMap carry their result index as the title. A click on
            // marker "2" selects mSearchResultAdapter.data[2]. The single selected-POI marker is
            // titled "-1", which fails the indices check and is ignored. Returning true consumes
            // the click.
            utils.setOnMarkerClickListener(mapView, object : MapUtils.OnMarkerClickListener {
                override fun onMarkerClick(sharkMarker: SharkMarker): Boolean {
                    // 标记的 title 保存的是搜索结果的下标
                    sharkMarker.title?.toInt()?.let {
                        // dismissHandled records whether a POI popup is already showing. When
                        // selectPoi dismisses it, its dismiss listener then clears the flag
                        // instead of calling onBackPressed. Passing false keeps all result markers
                        // on the map instead of clearing them.
                        if (it in mSearchResultAdapter.data.indices) {
                            dismissHandled = poiPopup?.isShowing == true
                            selectPoi(mSearchResultAdapter.data[it], false)
                        }
                    }
                    return true
                }
            })
        }
    }

    /**
     * Created lazily. The first successful access also registers mapLocationListener. While the
     * facade returns null, each access tries again.
     */
    internal var mapUtils: MapUtils? = null
        get() {
            if (field == null) {
                field = BsConfigFacade.getMapUtils()
                field?.setMapLocationListener(mapLocationListener)
            }
            return field
        }
    /**
     * Held so that showWaitDialog can show the same DialogFragment again instead of creating a new
     * one each time.
     */
    private var waitDialog: DialogFragment? = null

    //位置信息
    private var currentLocation: MapUtilsInterface.MapPoints? = null

    //车辆定位地址信息
    private var vehiclePoint: MapUtilsInterface.MapPoints? = null

    /**
     * Does nothing unless initViews has left bikePositionEnabled true. It reads the cached
     * location packet for BsConstants.bikeId under the location topic. If that packet has GPS, it
     * draws the vehicle marker without clearing the map, reverse geocodes the city into searchCity
     * and centers on the vehicle at zoom 10.
     */
    private fun getVehicleInfo() {
        if (bikePositionEnabled) {
            val carLocation = SocketDataDispatcher.getInstance().getBatteryInfo<CarLoctionBean>(
                BsConstants.topicPrefix + BsConstants.locationTopic,
                BsConstants.bikeId
            )
            val gps = carLocation?.body?.gps
            vehiclePoint = if (gps != null) {
                MapUtilsInterface.MapPoints(gps.lat, gps.lng)
            } else null

            if (vehiclePoint != null) {
                showMyLocation(false)
                mapUtils?.let { utils ->
                    vehiclePoint?.let { vehicle ->
                        utils.getLocationCity(
                            this@SendPositionActivity,
                            MapUtils.MapPoints(vehicle.lat, vehicle.lng)
                        ) { city ->
                            searchCity = city
                            vehiclePoint?.let { point ->
                                utils.onCenter(mapView, point.lat, point.lng, 10f, true)
                            }
                        }
                    }
                }
            } else {
                // showMessage has no body in this class, so this call produces no visible output.
                showMessage(getBsString(R.string.vehicle_location_error))
            }
        }
    }

    /**
     * Created in initHistoryList during map-ready setup. clearHistory and updateHistoryPage assume
     * it is already initialized.
     */
    private lateinit var mHistoryAdapter: SearchPoiHistoryAdapter
    /**
     * Assigned by both initHistoryList and initSearchProbably. After setup it refers to the view
     * inflated for the suggestion list.
     */
    internal var emptyView: View? = null
    /**
     * The history list uses manual load-more: auto load is off and preload is 0, so the next page
     * is requested only when the user taps the footer. The first page is loaded immediately at the
     * end.
     */
    private fun initHistoryList() {
        mHistoryAdapter = SearchPoiHistoryAdapter(R.layout.item_search_history, historyDisplayList)
        findViewById<RecyclerView>(R.id.recyclerViewHistory).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerViewHistory).layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.recyclerViewHistory).adapter = mHistoryAdapter

        emptyView =
            View.inflate(getContext(), R.layout.empty_common_layout, null)
        emptyView?.let { view ->
            view.findViewById<TextView>(R.id.tvCommonEmptyView)?.text = getBsString(R.string.no_history_record)
            mHistoryAdapter.setEmptyView(view)
        }

        // The listener receives this activity so that it can act on the tapped history item.
        mHistoryAdapter.setOnItemClickListener(SearchHistoryClickListener(this))
        //加载更多事件
        mHistoryAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreHistory()
        }
        //加载视图
        mHistoryAdapter.loadMoreModule.loadMoreView = DividerLoadMoreView(true)
        //启用加载更多
        mHistoryAdapter.loadMoreModule.isEnableLoadMore = true
        //不自动加载更多
        mHistoryAdapter.loadMoreModule.isAutoLoadMore = false
        //不满一页时不加载更多
        mHistoryAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        //启用加载结束单击
        mHistoryAdapter.loadMoreModule.enableLoadMoreEndClick = true
        //预加载
        mHistoryAdapter.loadMoreModule.preLoadNumber = 0

        updateHistoryPage()
    }

    /**
     * Switches the footer to its loading state, then appends the page that historyPage currently
     * points at.
     */
    private fun loadMoreHistory() {
        mHistoryAdapter.loadMoreModule.loadMoreToLoading()
        updateHistoryPage()
    }

    /**
     * Pages through historyCacheList by historyPageSize. With 10 cached items, page 1 takes
     * subList(0,4), page 2 takes subList(4,8) and page 3 takes subList(8,10). The short last page
     * ends loading. If the cache holds exactly 4 items, loading ends right after the first page
     * and historyPage is not incremented.
     */
    internal fun updateHistoryPage() {
        if (!historyCacheList.isNullOrEmpty()) {
            // The range is a subList view of historyCacheList. When (historyPage-1)*4 equals the
            // cache size, the subList is empty and the short-page branch below runs.
            val pageItems =
                if ((historyPage - 1) * historyPageSize <= historyCacheList!!.size) historyCacheList!!.subList(
                    (historyPage - 1) * historyPageSize,
                    if ((historyPage) * historyPageSize < historyCacheList!!.size) (historyPage) * historyPageSize else historyCacheList!!.size
                ) else null
            pageItems?.let {
                // Page 1 replaces the adapter contents; later pages are appended.
                if (historyPage == 1) {
                    if (historyDisplayList.size > 0) {
                        historyDisplayList.clear()
                    }
                    mHistoryAdapter.setList(it)
                } else {
                    mHistoryAdapter.addData(it)
                }
                if (pageItems.size == historyPageSize) {
                    mHistoryAdapter.loadMoreModule.loadMoreComplete()
                    // A cache of exactly one page has nothing more to load, so the footer is
                    // hidden right away instead of advancing historyPage.
                    if (!historyCacheList.isNullOrEmpty() && historyCacheList!!.size == historyPageSize) {
                        mHistoryAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        historyPage++
                    }
                } else {
                    // loadMoreEnd(false) shows the "no more" footer. When the 3-count countdown
                    // finishes, loadMoreEnd(true) hides it. With no data at all, the footer shows
                    // the fail state instead.
                    if (mHistoryAdapter.data.size > 0) {
                        //没有更多提示启用
                        mHistoryAdapter.loadMoreModule.loadMoreEnd(false)

                        TrustTools<String>().setCountdown(3, object : TrustTools.CountdownCallback {
                            override fun onFinish() {
                                mHistoryAdapter.loadMoreModule.loadMoreEnd(true)
                            }
                        })
                    } else {
                        mHistoryAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            }
            // The clear-history footer is shown once there is something to clear. This block never
            // hides it; clearHistory does that.
            if (findViewById<ConstraintLayout>(R.id.viewHistoryFooter).visibility == View.GONE) {
                findViewById<ConstraintLayout>(R.id.viewHistoryFooter).visibility =
                    if (historyDisplayList.isEmpty()) View.GONE else View.VISIBLE
            }
        } else {
            //加载失败重试
            mHistoryAdapter.loadMoreModule.loadMoreFail()
        }
    }

    /**
     * Backed by probablyDisplayList and reuses the history adapter type and item layout for
     * suggestions.
     */
    private lateinit var mSearchProbablyAdapter: SearchPoiHistoryAdapter
    /**
     * Holds every suggestion from the latest probable-address response; probablyDisplayList holds
     * only the pages shown so far.
     */
    private var probablyFullList: MutableList<SearchPoiItem> = mutableListOf()
    private var probablyDisplayList: MutableList<SearchPoiItem> = mutableListOf()
    private val probablyPageSize = 10
    private var probablyPage = 1
    /**
     * Configured like the history list, but no page is loaded here. The first page appears when
     * probablyAddressListener delivers results and calls loadMoreProbably.
     */
    private fun initSearchProbably() {
        mSearchProbablyAdapter = SearchPoiHistoryAdapter(R.layout.item_search_history, probablyDisplayList)
        findViewById<RecyclerView>(R.id.recyclerViewSearchProbably).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerViewSearchProbably).layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.recyclerViewSearchProbably).adapter = mSearchProbablyAdapter

        // The empty view for the suggestion list uses the same no-history text as the history
        // list.
        emptyView =
            View.inflate(getContext(), R.layout.empty_common_layout, null)
        emptyView?.let { view ->
            view.findViewById<TextView>(R.id.tvCommonEmptyView)?.text = getBsString(R.string.no_history_record)
            mSearchProbablyAdapter.setEmptyView(view)
        }

        mSearchProbablyAdapter.setOnItemClickListener(SearchProbableClickListener(this))
        //加载更多事件
        mSearchProbablyAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreProbably()
        }
        //加载视图
        mSearchProbablyAdapter.loadMoreModule.loadMoreView = DefaultLoadMoreView()
        //启用加载更多
        mSearchProbablyAdapter.loadMoreModule.isEnableLoadMore = true
        //不自动加载更多
        mSearchProbablyAdapter.loadMoreModule.isAutoLoadMore = false
        //不满一页时不加载更多
        mSearchProbablyAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        //启用加载结束单击
        mSearchProbablyAdapter.loadMoreModule.enableLoadMoreEndClick = true
        //预加载
        mSearchProbablyAdapter.loadMoreModule.preLoadNumber = 0
    }

    /**
     * Uses the same paging scheme as updateHistoryPage with pages of 10. With 25 suggestions, the
     * pages are 0–10, 10–20 and 20–25, and the third, short page ends loading. Here the "no more"
     * footer is hidden after a countdown of 1 instead of 3.
     */
    private fun loadMoreProbably() {
        if (probablyFullList.isNotEmpty()) {
            val pageItems =
                if ((probablyPage - 1) * probablyPageSize <= probablyFullList.size) probablyFullList.subList(
                    (probablyPage - 1) * probablyPageSize,
                    if ((probablyPage) * probablyPageSize < probablyFullList.size) (probablyPage) * probablyPageSize else probablyFullList.size
                ) else null
            pageItems?.let {
                if (probablyPage == 1) {
                    if (probablyDisplayList.size > 0) {
                        probablyDisplayList.clear()
                    }

                    mSearchProbablyAdapter.setList(it)
                } else {
                    mSearchProbablyAdapter.addData(it)
                }
                if (pageItems.size == probablyPageSize) {
                    mSearchProbablyAdapter.loadMoreModule.loadMoreComplete()

                    // Exactly 10 suggestions fill one page with nothing after it, so loading ends
                    // without incrementing probablyPage.
                    if (probablyFullList.size == probablyPageSize) {
                        mSearchProbablyAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        probablyPage++
                    }
                } else {
                    if (mSearchProbablyAdapter.data.size > 0) {
                        //没有更多提示启用
                        mSearchProbablyAdapter.loadMoreModule.loadMoreEnd(false)

                        TrustTools<String>().setCountdown(1, object : TrustTools.CountdownCallback {
                            override fun onFinish() {
                                mSearchProbablyAdapter.loadMoreModule.loadMoreEnd(true)
                            }
                        })
                    } else {
                        mSearchProbablyAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            }
        } else {
            //加载失败重试
            mSearchProbablyAdapter.loadMoreModule.loadMoreFail()
        }
    }

    private lateinit var mSearchResultAdapter: SearchPoiHistoryAdapter

    /**
     * Backing list of mSearchResultAdapter. detailedAddressListener uses it to frame all results
     * on the map, and finish clears it.
     */
    private var searchResultList: MutableList<SearchPoiItem> = mutableListOf()
    /**
     * Four results per request. The same value is sent to the map search and compared against each
     * response to decide whether more pages may exist.
     */
    private val searchPageSize = 4
    private var searchPage = 1
    /**
     * Tapping a result calls selectPoi with animation on, which clears the map and leaves only the
     * chosen marker.
     */
    private fun initSearchResult() {
        mSearchResultAdapter =
            SearchPoiHistoryAdapter(R.layout.item_search_history, searchResultList)
        findViewById<RecyclerView>(R.id.recyclerViewSearchResult).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerViewSearchResult).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewSearchResult).adapter = mSearchResultAdapter

        val searchResultEmptyView =
            View.inflate(getContext(), R.layout.empty_common_layout, null)
        // The empty text is built from the empty_text template with the search_result string
        // inserted.
        if (searchResultEmptyView != null) {
            mSearchResultAdapter.setEmptyView(searchResultEmptyView)
            searchResultEmptyView.findViewById<TextView>(R.id.tvCommonEmptyView)?.text =
                getBsString(R.string.empty_text, getBsString(R.string.search_result))
        }

        mSearchResultAdapter.setOnItemClickListener { adapter, _, position ->
            adapter as SearchPoiHistoryAdapter
            selectPoi(adapter.data[position])
        }

        mSearchResultAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreSearchResult()
        }

        mSearchResultAdapter.loadMoreModule.loadMoreView = DefaultLoadMoreView()
        //启用加载更多
        mSearchResultAdapter.loadMoreModule.isEnableLoadMore = true
        //不自动加载更多
        mSearchResultAdapter.loadMoreModule.isAutoLoadMore = false
        //不满一页时不加载更多
        mSearchResultAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        //启用加载结束单击
        mSearchResultAdapter.loadMoreModule.enableLoadMoreEndClick = true
        //预加载
        mSearchResultAdapter.loadMoreModule.preLoadNumber = 0
    }

    /**
     * Requests the next page only while the search box is focusable (the sheet is expanded) and
     * not empty. detailedPending must be set first, or detailedAddressListener drops the response.
     * searchPage was already advanced by the listener after the last full page.
     */
    private fun loadMoreSearchResult() {
        if (findViewById<EditText>(R.id.etSendSearch).isFocusable && findViewById<EditText>(R.id.etSendSearch).text?.length ?: 0 > 0) {
            mSearchResultAdapter.loadMoreModule.loadMoreToLoading()
            detailedPending = true
            detailedAddressListener?.let {
                mapUtils?.onSearchDetailedAddress(
                    mapView, findViewById<EditText>(R.id.etSendSearch).text.toString(),
                    searchCity, searchPageSize, searchPage, it
                )
            }
        }
    }

    @Permission(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Applies setEditText with the value 100 to the search box. It also attaches
     * SearchTextWatcher, which receives this activity so it can react to typed text.
     */
    private fun initEditText() {
        setEditText(findViewById<EditText>(R.id.etSendSearch), 100)

        findViewById<EditText>(R.id.etSendSearch).addTextChangedListener(SearchTextWatcher(this))
    }

    //点击输入框外部时关闭键盘
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        //根据Action事件进行判断
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //获取当前的View
            val view = this.currentFocus
            //判断是否点击了输入框外部
            if (isTouchOutsideEditText(view, ev)) {
                //关闭键盘
                hideKeyboard(view!!.windowToken)
            }
        }
        // The touch is always passed on, so hiding the keyboard never swallows the tap.
        return super.dispatchTouchEvent(ev)
    }

    //判断触摸点是否在输入框之外
    private fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        // Compares the touch point with the focused EditText's window rectangle using strict
        // bounds, so a touch exactly on an edge counts as outside. If focus is on something other
        // than an EditText, this returns false and the keyboard is left alone.
        if (v != null && v is EditText) {
            //如果是输入框，就获取输入框的高宽，左右位置等信息
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width

            //根据触摸的位置，判断有没有在输入框内
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * This overload takes a window token. The bottom sheet callback uses the imported hideKeyboard
     * that takes a view. A null token does nothing.
     */
    private fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            //关闭软键盘
            val inputMethodManager =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * initMapListener drives all remaining setup on the UI thread. The bottom sheet is created
     * before anything reads bottomSheetBehavior, and all three adapters are built before the
     * delayed reveal message is posted.
     */
    private val mapListener = object : MapUtils.MapUtilsListener {
        override fun initMapListener(isInit: Boolean) {
            // Location is requested before the UI work is queued; the result arrives through
            // mapLocationListener.
            mapReady = isInit
            startUserLocation()
            runOnUiThread {
                initBottomSheet()
                getVehicleInfo()
                initScrollListener()
                initEditText()
                initHistoryList()
                initSearchProbably()
                initSearchResult()

                // Hides the wait dialog shown in initData2 and reveals the sheet
                // (SheetRevealRunnable) 500 ms after setup.
                mHandler = SafeHandler(this@SendPositionActivity)
                mHandler.sendEmptyMessageDelayed(0, 500)
            }
        }

        // Point clicks from the map utility are not handled here; marker clicks go through
        // setOnMarkerClickListener in initData2.
        override fun onClickPoint(tag: String, lat: Double, lng: Double) {

        }
    }

    /**
     * Records the flag passed to initMapListener.
     */
    internal var mapReady = false
    override fun createPresenter(): SendPositionPresenter {
        return SendPositionPresenter()
    }

    /**
     * Returned by onCreateMapView and passed to every mapUtils call. It is set to null in
     * onBeforeFinish after the map is destroyed.
     */
    internal var mapView: View? = null
    /**
     * Forwards the resume and pause lifecycle events to the map view so it can start and stop
     * rendering with the activity.
     */
    override fun onResume() {
        super.onResume()
        mapUtils?.onResume(this, mapView, logTag)
    }

    override fun onPause() {
        super.onPause()
        mapUtils?.onPause(mapView, logTag)
    }

    /**
     * Handles back only on key down and routes it through onBackPressed, so the layered back
     * behaviour below also applies to the hardware key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Back works in layers. With the sheet hidden (a POI, a route or results on the map), it
     * restores the expanded sheet, closes the popups, clears the selection and redraws only the
     * vehicle. With the sheet expanded, it collapses it. In any other state, it finishes.
     */
    override fun onBackPressed() {
        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
            findViewById<RecyclerView>(R.id.recyclerViewSearchResult).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.constraint_layout_scroll).visibility = View.VISIBLE

            // The sheet is made non-hideable so the user cannot swipe it away until a selection
            // hides it again.
            bottomSheetBehavior?.isHideable = false
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

            poiPopup?.dismissPopup()
            secondaryPopup?.dismissPopup()
            routesChooseDialog?.dismissPopup()

            selectedPoi = null

            //显示车辆位置
            mapUtils?.clearMap(mapView, logTag)
            // goNav true makes onShowPoint clear the map before drawing the vehicle. When there is
            // no vehicle point, the map is centered on defaultLocation instead.
            showMyLocation(true)
        } else if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            finish()
        }
    }

    /**
     * Pending handler messages are removed so the delayed reveal does not run while the activity
     * is finishing. The isInitialized check is needed because mHandler exists only after map-ready
     * setup.
     */
    override fun finish() {
        if (this::mHandler.isInitialized) {
            mHandler.removeCallbacksAndMessages(null)
        }

        poiPopup?.dismissPopup()
        secondaryPopup?.dismissPopup()
        routesChooseDialog?.dismissPopup()

        confirmPopup?.dismissPopup()

        releaseSendPositionToNavigation()
        searchResultList.clear()
        super.finish()
    }

    // 关闭正在显示的弹窗，始终返回 null
    private fun BasePopupWindow?.dismissPopup(): BasePopupWindow? {
        if (this != null && this.isShowing && !isFinishing) {
            this.dismiss()
        }
        return null
    }

    /**
     * Detaches the marker listener and destroys the map before nulling the view. The search
     * listeners are nulled so that later search calls, which are guarded with ?.let, are skipped.
     */
    override fun onBeforeFinish() {
        mapUtils?.removeOnMarkerClickListener(mapView)
        mapUtils?.onDestroy(mapView, logTag)
        mapView = null
        mapLocationListener = null
        probablyAddressListener = null
        detailedAddressListener = null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_send_position_to_car
    }

    /**
     * Null until initBottomSheet runs during map-ready setup. Every use goes through ?., so sheet
     * operations before then do nothing.
     */
    internal var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null

    // 1：底部面板展开，0：其他状态
    private var sheetFlag = 0

    /**
     * The sheet starts hidden and hideable. The posted block runs after layout and sets maxHeight
     * to the screen height minus the title offset. Example: a 2400 px screen, topMargin 100,
     * bottomMargin 40 and an 80 px status bar give 100 - 20 + 80 = 160, so maxHeight is 2240.
     */
    private fun initBottomSheet() {
        bottomSheetBehavior =
            BottomSheetBehavior.from<ConstraintLayout>(findViewById<ConstraintLayout>(R.id.constraint_layout_scroll))
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        val height = resources.displayMetrics.heightPixels

        var maxHeight = 0
        findViewById<ConstraintLayout>(R.id.constraint_layout_title).post {
            val lp = findViewById<ConstraintLayout>(R.id.constraint_layout_title).layoutParams as ConstraintLayout.LayoutParams
            var statusBarHeight = 0
            // The status bar height is looked up from the platform dimension resource; if the
            // resource is missing, it stays 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }
            FileLogger.logDebugTagged(logTag, "statusBarHeight:" + statusBarHeight)
            val titleOffset = lp.topMargin - lp.bottomMargin / 2 + statusBarHeight
            FileLogger.logDebugTagged(logTag, "statusBarHeight:" + statusBarHeight)
            FileLogger.logDebugTagged(
                logTag,
                "findViewById<ConstraintLayout>(R.id.constraint_layout_title).getHeight:" + findViewById<ConstraintLayout>(R.id.constraint_layout_title).getHeight()
            )
            FileLogger.logDebugTagged(logTag, "lp.topMargin:" + lp.topMargin)
            FileLogger.logDebugTagged(logTag, "lp.bottomMargin:" + lp.bottomMargin)
            FileLogger.logDebugTagged(logTag, "lp.bottomMargin/2:" + lp.bottomMargin / 2)
            maxHeight = height - titleOffset
        }
        FileLogger.logDebugTagged(logTag, "maxHeight:$maxHeight")
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                val layoutParams = bottomSheet.layoutParams
                Log.d(logTag, "maxHeight:$maxHeight | bottomSheet.getHeight() " + bottomSheet.height)
                // On every state change, the sheet height is capped at maxHeight so the sheet
                // never rises past the title area.
                if (bottomSheet.height > maxHeight) {
                    layoutParams.height = maxHeight
                    bottomSheet.layoutParams = layoutParams
                }

                when (newState) {
                    // Making the search box unfocusable when collapsed means the next tap reaches
                    // baseResultOnClick, which expands the sheet and shows the keyboard. sheetFlag
                    // 0 changes the threshold used in onSlide.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        sheetFlag = 0
                        findViewById<View>(R.id.view_scroll_cover).visibility = View.GONE
                        findViewById<EditText>(R.id.etSendSearch).apply {
                            isFocusable = false
                            isFocusableInTouchMode = false
                        }
                        hideKeyboard(findViewById<EditText>(R.id.etSendSearch))
                    }
                    // Focus is restored when expanded so the user can type straight away, and
                    // sheetFlag becomes 1.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        findViewById<View>(R.id.view_scroll_cover).visibility = View.VISIBLE
                        if (findViewById<EditText>(R.id.etSendSearch).isFocusable.not()) {
                            findViewById<EditText>(R.id.etSendSearch).apply {
                                isFocusable = true
                                isFocusableInTouchMode = true
                            }
                        }
                        sheetFlag = 1
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> findViewById<View>(R.id.view_scroll_cover).visibility = View.VISIBLE
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        sheetFlag = 0
                        findViewById<View>(R.id.view_scroll_cover).visibility = View.GONE
                    }
                }
            }

            // slideOffset runs from 0 (collapsed) to 1 (expanded) and goes negative toward hidden.
            // When expanded (sheetFlag 1), any downward slide hides the keyboard. From collapsed
            // (sheetFlag 0), only a slide toward hidden does. The cover fades in step with the
            // offset.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

                Log.d(logTag, "bottomSheet = $bottomSheet")
                Log.d(logTag, "slideOffset = $slideOffset")
                if (slideOffset < sheetFlag) {
                    hideKeyboard(findViewById<EditText>(R.id.etSendSearch))
                }

                findViewById<View>(R.id.view_scroll_cover).alpha = slideOffset
            }
        })
    }

    /**
     * Switches the title background to the shadowed drawable once the list scrolls away from the
     * top, and back at scrollY 0.
     */
    private fun initScrollListener() {
        findViewById<NestedScrollView>(R.id.nestedScrollSearch).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 0) {
                findViewById<ConstraintLayout>(R.id.constraintSendSearchTitle).setBackgroundResource(R.drawable.bg_send_position_title)
            } else {
                findViewById<ConstraintLayout>(R.id.constraintSendSearchTitle).setBackgroundResource(R.drawable.bg_send_position_title_unshadow)
            }
        })
    }


    /**
     * Single dispatcher for every view registered in initData2.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.etSendSearch -> {
                // Runs only while the box is unfocusable. Once it is focusable, taps fall through
                // to normal text editing.
                if (findViewById<EditText>(R.id.etSendSearch).isFocusable.not()) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

                    findViewById<EditText>(R.id.etSendSearch).apply {
                        isFocusable = true
                        isFocusableInTouchMode = true

                        requestFocus()
                        requestFocusFromTouch()
                        showKeyboard(this)
                    }
                }
            }

            R.id.iv_send_position_back -> {
                onBackPressed()
            }

            // Asks for confirmation first; the history is cleared when the second button (isBtn1
            // false) is chosen.
            R.id.viewHistoryFooter -> {
                getGPPopup().showConfirmDialog(
                    currentActivity!!,
                    getBsString(R.string.clear_history_cache_confirm),
                    callbacks = object : DialogHelper.DialogCallbacks.DialogClickListener {
                        override fun onClickListener(isBtn1: Boolean) {
                            if (!isBtn1) {
                                clearHistory()
                            }
                        }
                    })
            }
            // The action icons always open the edit dialog. The labels go through
            // handleAddressAction, which depends on whether an address is set.
            R.id.ivAddressHomeAction -> {
                showUsualAddressDialog(1, homeMode)
            }
            R.id.ivAddressCompanyAction -> {
                showUsualAddressDialog(2, companyMode)
            }

            R.id.tvAddressHome -> {
                handleAddressAction(1, homeMode)
            }

            R.id.tvAddressCompany -> {
                handleAddressAction(2, companyMode)
            }

            // Starts a fresh detailed search: the map is cleared, the result page is reset to 1
            // and detailedPending is set so the listener accepts the response. Nothing happens for
            // an empty or unfocused box.
            R.id.tvSendSearch -> {
                if (isNetworkAvailable()) {
                    if (findViewById<EditText>(R.id.etSendSearch).isFocusable && findViewById<EditText>(R.id.etSendSearch).text?.length ?: 0 > 0) {
                        mapUtils?.clearMap(mapView, logTag)

                        searchPage = 1
                        detailedPending = true

                        detailedAddressListener?.let { listener ->
                            mapUtils?.onSearchDetailedAddress(
                                mapView, findViewById<EditText>(R.id.etSendSearch).text.toString(),
                                searchCity, searchPageSize, searchPage, listener
                            )
                        }
                    }
                } else {
                    showBsToast(getBsString(R.string.http_error_tx))
                }
            }
        }
    }

    // 1：家，2：公司
    internal var pendingAddressType = -1
    /**
     * Clears the stored history, then reloads the cache from config. The display list is cleared
     * directly, which is why the adapter is notified by hand. The clear footer is then hidden.
     */
    private fun clearHistory() {
        getAppConfig().clearSearchHistoryListCache()
        historyPage = 1
        historyCacheList = getAppConfig().searchHistoryListCache
        historyDisplayList.clear()

        mHistoryAdapter.notifyDataSetChanged()

        if (findViewById<ConstraintLayout>(R.id.viewHistoryFooter).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.viewHistoryFooter).visibility = View.GONE
        }
    }

    /**
     * Mode 1 (not set) opens the edit dialog. Mode 2 (set) uses the saved address as the
     * destination. A missing network stops both paths with a toast.
     */
    private fun handleAddressAction(type: Int, mode: Int) {
        if (isNetworkAvailable().not()) {
            showBsToast(getBsString(R.string.http_error_tx))
            return
        }

        when (mode) {
            1 -> {
                showUsualAddressDialog(type, mode)
            }
            2 -> {
                selectUsualAddress(type)
            }

            else -> {}
        }
    }

    /**
     * pendingAddressType is recorded first, so onHttpResult and onDeleteUsualResult know which
     * label to update. The first button opens the edit screen with request code 1000, passing the
     * existing id when one is stored. The other button asks the presenter to delete the address
     * with that id, or with -1 if none matches.
     */
    private fun showUsualAddressDialog(type: Int, mode: Int) {
        if (isNetworkAvailable().not()) {
            showBsToast(getBsString(R.string.http_error_tx))
            return
        }
        pendingAddressType = type

        getGPPopup().showAddressEditDialog(currentActivity!!,
            mode == 1,
            object : DialogHelper.DialogCallbacks.DialogClickListener {
                override fun onClickListener(isBtn1: Boolean) {
                    if (isBtn1) {
                        // Looks up the stored entry whose t matches the type (1 home, 2 company);
                        // a missing entry gives -1.
                        val id =
                            usualAddresses?.data?.firstOrNull { it.t == type }?.id ?: -1
                        if (id != -1) {
                            ArouterManager.navigateToUsualAddress(
                                this@SendPositionActivity, 1000, type, mode, id
                            )
                        } else {
                            ArouterManager.navigateToUsualAddress(
                                this@SendPositionActivity, 1000, type, mode
                            )
                        }
                        // Applies the dialog-style enter and exit animations to the edit screen.
                        overridePendingTransition(R.anim.pop_dialog_in, R.anim.pop_dialog_out)
                    } else {
                        val paramsMap = HashMap<String, Any>()
                        paramsMap["id"] =
                            usualAddresses?.data?.firstOrNull { it.t == type }?.id ?: -1
                        getPresenterOrNull()?.deleteUsualAddress(paramsMap)
                    }
                }
            })
    }

    /**
     * Last response that passed checkResponse. The address dialog and selectUsualAddress look up
     * ids and coordinates here.
     */
    private var usualAddresses: BsUsualBean? = null

    // 1：未设置，2：已设置
    private var homeMode = 1
    /**
     * Same meaning as homeMode, for the company address.
     */
    private var companyMode = 1

    /**
     * Entries with t 1 or 2 fill the home or company label and mark that slot as set; other types
     * are ignored. Slots missing from the response keep their previous mode.
     */
    override fun onUsualResult(usualBean: BsUsualBean?) {
        if (usualBean == null) {
            return
        }
        if (!SessionManager.checkResponse(usualBean.state, usualBean.state_info, this)) {
            return
        }
        usualAddresses = usualBean
        usualBean.data?.let { data ->
            data.forEach { item ->
                when (item.t) {
                    1 -> {
                        findViewById<TextView>(R.id.tvAddressHome).setText(item.alias)
                        homeMode = 2
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tvAddressCompany).setText(item.alias)
                        companyMode = 2
                    }
                }
            }
        }
    }

    /**
     * Builds a SearchPoiItem from the saved entry, passing des and alias in the same slots that
     * search tips use for address and name. With a vehicle point available, it skips the POI
     * popup, hides the sheet and searches a route straight away. Otherwise it goes through
     * selectPoi.
     */
    private fun selectUsualAddress(type: Int) {
        val address = usualAddresses?.data?.firstOrNull { it.t == type }
        if (address != null) {
            val selectedPoi =
                SearchPoiItem(address.des, address.alias, address.lat, address.lng, null, 0)
            if (bikePositionEnabled && vehiclePoint != null) {
                this.selectedPoi = selectedPoi
                if (bottomSheetBehavior == null || bottomSheetBehavior?.state != BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior?.isHideable = true
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                    findViewById<ConstraintLayout>(R.id.constraint_layout_scroll).visibility = View.GONE
                }
                searchRoute()
            } else {
                selectPoi(selectedPoi, true)
            }
        }
    }

    /**
     * With animation, the map is cleared and only the chosen marker is drawn, titled -1. Without
     * animation (marker clicks), all result markers stay. The result list and sheet are hidden,
     * any previous POI popup is closed and the map centers on the POI at zoom 16.
     */
    internal fun selectPoi(item: SearchPoiItem, animation: Boolean = true) {
        this.selectedPoi = item

        if (animation) {
            mapUtils?.clearMap(mapView, logTag)
            showPoiOnMap(selectedPoi, -1, false, true)
        }

        if (findViewById<RecyclerView>(R.id.recyclerViewSearchResult).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.recyclerViewSearchResult).visibility = View.GONE
        }

        if (bottomSheetBehavior == null || bottomSheetBehavior?.state != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior?.isHideable = true
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            findViewById<ConstraintLayout>(R.id.constraint_layout_scroll).visibility = View.GONE
        }
        poiPopup?.dismissPopup()
        selectedPoi?.let {
            mapUtils?.onCenter(mapView, it.lat, it.lng, 16f, isOffset = true)
            // The distance line appears only when a route can be searched; formatKM formats the
            // line distance between the POI and the vehicle.
            val distanceNew =
                if (bikePositionEnabled && vehiclePoint != null) mapUtils?.let { utils ->
                    formatKM(utils.calculateLineDistance(
                        MapUtils.MapPoints(it.lat, it.lng),
                        vehiclePoint?.let { vehicle -> MapUtils.MapPoints(vehicle.lat, vehicle.lng) }
                    ))
                } else null
            poiPopup = getGPPopup().showPoiDialog(
                currentActivity!!,
                it.name,
                it.addressStr,
                distanceNew,
                isSwitch = bikePositionEnabled && vehiclePoint != null,
                callbacks = object : DialogHelper.DialogCallbacks.PopupClickListener {
                    // With a vehicle point, the popup button searches a route. Otherwise it sends
                    // the POI directly without route data.
                    override fun onClickListener(view: BasePopupWindow) {
                        if (bikePositionEnabled && vehiclePoint != null) {
                            // Route search replaces this popup. The flag stops the dismiss
                            // listener below from calling onBackPressed when view.dismiss() runs.
                            dismissHandled = true
                            searchRoute()
                            view.dismiss()
                        } else {
                            sendNavigationBean()
                        }
                    }
                })
            // A dismiss the user causes while the sheet is hidden returns to the list through
            // onBackPressed. A dismiss the code triggers on purpose sets dismissHandled first; the
            // flag is consumed here by resetting it to false.
            poiPopup?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    if (!dismissHandled && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
                        onBackPressed()
                    } else dismissHandled = false
                }
            })
        }
    }

    /**
     * Does nothing without a selected POI or presenter. With no route, time and distance are sent
     * as 0. With no mode given, the user's navigationSetup is used. Coordinates are narrowed to
     * Float.
     */
    internal fun sendNavigationBean(
        route: SearchRoutesItem? = null, mode: Int? = null
    ) {
        selectedPoi?.let { poi ->
            getPresenterOrNull()?.sendNavigation(
                BsBleNavigationBean(
                    mode ?: navigationSetup,
                    poi.lat.toFloat(),
                    poi.lng.toFloat(),
                    route?.time?.toInt() ?: 0,
                    route?.distance ?: 0f,
                    poi.name
                ))
        }
    }

    /**
     * Created during map-ready setup; finish checks isInitialized before touching it.
     */
    private lateinit var mHandler: SafeHandler

    /**
     * Destination used by sendNavigationBean, searchRoute and the history save after a successful
     * send. onBackPressed sets it to null.
     */
    internal var selectedPoi: SearchPoiItem? = null

    /**
     * Fallback map center used by showMyLocation when there is no vehicle point.
     */
    private val defaultLocation = Location("gps").apply {
        latitude = 31.140000
        longitude = 121.280000
    }

    @Permission(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )
    /**
     * No location request is made in demo status. Otherwise the result arrives through
     * mapLocationListener.
     */
    private fun startUserLocation() {
        if (!isDemoStatus()) {
            mapUtils?.getLcoation(logTag)
        }
    }

    /**
     * Despite its name, this draws the vehicle position with the "mine" icon. goNav decides
     * whether the map is cleared first. wgs84 is true here because the point comes from vehicle
     * GPS, while search POIs are drawn with wgs84 false.
     */
    private fun showMyLocation(goNav: Boolean, animation: Boolean = true) {
        //车辆地址显示
        val vehicle = vehiclePoint
        if (vehicle != null) {
            mapUtils?.onShowPoint(
                mapView, vehicle.lat, vehicle.lng, R.drawable.icon_send_position_mine,
                isCenter = animation, isClear = goNav, isCoordinateTransfprmatin = true, wgs84 = true
            )
        } else {
            mapUtils?.onCenter(mapView, defaultLocation.latitude, defaultLocation.longitude, 10f, true)
        }
    }

    /**
     * The position is stored as the marker title so the marker click handler can map it back to a
     * list index. goNav true would clear the map before drawing.
     */
    private fun showPoiOnMap(
        item: SearchPoiItem?,
        position: Int,
        goNav: Boolean = false,
        animation: Boolean = false
    ) {
        if (item != null) {
            // 标记的 tag 记录结果下标，点击标记时据此取回对应的地点
            mapUtils?.onShowPoint(
                mapView, item.lat, item.lng, R.drawable.icon_send_position_marker,
                isCenter = animation, isClear = goNav, isCoordinateTransfprmatin = true, wgs84 = false,
                markTitle = position.toString()
            )
        }
    }

    /**
     * Holds the activity only weakly, so the delayed message does not keep a finished activity
     * alive. The no-argument Handler binds to the current thread's looper; it is created inside
     * runOnUiThread, so that is the main looper.
     */
    private class SafeHandler(activity: SendPositionActivity) : Handler() {
        private val reference: WeakReference<SendPositionActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            this.reference.get()?.let { act ->
                act.runOnUiThread {
                    act.hideWaitDialog()
                    SheetRevealRunnable(act).run()
                }
            }
        }
    }

    /**
     * Created on the first successful send. Later successes show this popup again instead of
     * saving history a second time.
     */
    private var confirmPopup: BasePopupWindow? = null
    private var poiPopup: BasePopupWindow? = null
    internal var secondaryPopup: BasePopupWindow? = null
    internal var routesChooseDialog: TrustRoutesChooseDialog? = null
    internal var navigationMode = 0
    /**
     * Stays true until initViews reads the per-bike setting. It gates the vehicle lookup, the
     * distance display and the route path.
     */
    private var bikePositionEnabled = true
    internal var navigationSetup = 0
    /**
     * Set just before a POI popup is dismissed on purpose, so that dismissal does not trigger
     * onBackPressed; the dismiss listener resets it.
     */
    private var dismissHandled = false
    /**
     * Reset at each route search and set on a successful send, so routesDismissListener can tell a
     * completed send from a cancelled route choice.
     */
    private var positionSent = false
    /**
     * Set after a successful send adds the POI to the search history.
     */
    internal var historyChanged = false

    /**
     * Needs both a selected POI and a vehicle point; otherwise only the map is cleared. Route
     * results from vehicle to POI go to RoutesResultListener, which receives this activity.
     */
    private fun searchRoute() {
        mapUtils?.clearMap(mapView, logTag)
        positionSent = false
        selectedPoi?.let { item ->
            vehiclePoint?.let { vehicle ->
                showWaitDialog(canCancel = true)
                mapUtils?.onRouteSearch(
                    mapView, MapUtils.MapPoints(vehicle.lat, vehicle.lng),
                    MapUtils.MapPoints(item.lat, item.lng), RoutesResultListener(this), true, false, false
                )
            }
        }
    }

    /**
     * On success, the first route is sent with its time and distance. An empty or failed result
     * goes to showMessage, which has no body here. The wait dialog is hidden in both cases.
     */
    private val routeListener: ResultSearchRoutesListener = object : ResultSearchRoutesListener {
        override fun onResultListener(isGetSearch: Boolean, error: String?, beanList: List<SearchRoutesItem?>?) {
            runOnUiThread {
                hideWaitDialog()
                if (isGetSearch && !beanList.isNullOrEmpty()) {
                    sendNavigationBean(beanList[0])
                } else {
                    showMessage(error)
                }
            }
        }

        override fun onResultRoutesPathPos(pos: Int) {
        }
    }

    /**
     * If a route popup closes before any send succeeds and the sheet is still hidden, the user is
     * returned to the list as if back were pressed.
     */
    val routesDismissListener: BasePopupWindow.OnDismissListener =
        object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                if (!positionSent) {
                    if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HIDDEN) {
                        onBackPressed()
                    }
                }
            }
        }

    /**
     * Requests the saved addresses for the current user (uid 0 when there is no user) and the
     * current bike. It also reads whether the bike position is available and the default
     * navigation mode, falling back to 1.
     */
    override fun initViews() {
        getPresenterOrNull()?.let { presenter ->
            val map = HashMap<String, Any>()
            map["uid"] = getAuthentication().getUser()?.userId ?: 0
            map["bid"] = BsConstants.bikeId
            presenter.getUsualAddress(map)
        }
        bikePositionEnabled = getAuthentication().getBikeposition(bikeId = BsConstants.bikeId)
        navigationSetup = getAuthentication().user?.userBean?.navigationSetup ?: 1
    }

    /**
     * After a successful save response, marks the pending slot as set. A pendingAddressType of -1
     * changes nothing.
     */
    override fun onHttpResult(bean: BsHttpBean?) {
        if (bean != null) {
            if (!SessionManager.checkResponse(bean.state, bean.state_info, this)) {
                return
            }
            when (pendingAddressType) {
                1 -> {
                    homeMode = 2
                }
                2 -> {
                    companyMode = 2
                }
            }
        }
    }

    override fun onHttpError(bean: BsHttpBean?) {

    }

    override fun onHttpFailure(bean: BsHttpBean?) {
    }

    override fun onHttpTimeout(bean: BsHttpBean?) {
    }

    /**
     * After a successful delete, the pending slot goes back to unset and its label is emptied, so
     * the next tap on it opens the edit dialog.
     */
    override fun onDeleteUsualResult(bean: BsHttpBean?) {
        if (bean != null) {
            if (!SessionManager.checkResponse(bean.state, bean.state_info, this)) {
                return
            }
            when (pendingAddressType) {
                1 -> {
                    homeMode = 1
                    findViewById<TextView>(R.id.tvAddressHome).setText(null)
                }
                2 -> {
                    companyMode = 1
                    findViewById<TextView>(R.id.tvAddressCompany).setText(null)
                }
            }
        }
    }

    override fun showError(msg: String) {
    }

    /**
     * Runs on the UI thread. The first success saves the POI to history, closes the route popups
     * and sets positionSent so routesDismissListener does not go back. It then shows a success
     * popup whose button finishes the activity. A null or rejected response hides the dialog and
     * shows a failure toast.
     */
    override fun onSendNavigationResult(bean: BsHttpBean?) {
        runOnUiThread {
            if (bean != null && SessionManager.checkResponse(bean.state, bean.state_info, this)) {
                hideWaitDialog()
                if (confirmPopup == null) {
                    selectedPoi?.let {
                        getAppConfig().setSearchHistoryListCache(it)
                        historyChanged = true
                    }
                    secondaryPopup?.dismissPopup()
                    routesChooseDialog?.dismissPopup()
                    positionSent = true
                    confirmPopup = getGPPopup().showSendSuccessDialog(
                        currentActivity!!,
                        object : DialogHelper.DialogCallbacks.PopupClickListener {
                            override fun onClickListener(view: BasePopupWindow) {
                                view.dismiss()
                                finish()
                            }
                        })
                } else {
                    confirmPopup?.showPopupWindow()
                }
            } else {
                hideWaitDialog()
                showBsToast(getBsString(R.string.send_position__failed))
            }
        }
    }

    override fun showToast(msg: String) {
    }

    override fun showMessage(message: String?) {
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Request 1000 is the usual-address edit screen opened from showUsualAddressDialog. Result
     * 1001 triggers a fresh load of the saved addresses.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == 1001) {
            getPresenterOrNull()?.let { presenter ->
                val map = HashMap<String, Any>()
                map["uid"] = getAuthentication().getUser()?.userId ?: 0
                map["bid"] = BsConstants.bikeId
                presenter.getUsualAddress(map)
            }
        }
    }

    /**
     * Hides any visible wait dialog first, then shows the stored instance again or creates one.
     * The msg and confirmText parameters are not used here.
     */
    override fun showWaitDialog(
        msg: String?,
        canCancel: Boolean,
        confirmText: String?
    ) {
        hideWaitDialog()
        val dialog = waitDialog
        if (dialog == null) {
            waitDialog = showViewWaitDialog(canCancel, supportFragmentManager, logTag)
        } else {
            dialog.show(supportFragmentManager, logTag)
        }
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    /**
     * Nullable so onBeforeFinish can drop it. The mapUtils getter registers it when the utility is
     * first created.
     */
    private var mapLocationListener: MapUtils.MapLcationListener? = object : MapUtils.MapLcationListener {
        override fun routeListener(issuccess: Boolean, msg: String?) {
            if (!issuccess) {
                showMessage(msg)
            }
        }

        override fun lcoationListener(location: MapUtilsInterface.MapPoints?, error: String?) {
            error?.let { showMessage(it) }
            location?.let {
                currentLocation = it
            }
        }

        // Address results from the location listener are not used here.
        override fun addressListener(
            address: MapUtils.MapAddress?,
            error: String?,
            tag: String,
            addressText: String?,
            tag2: String?
        ) {

        }
    }

    companion object

    /**
     * A response is accepted only if it succeeded, detailedPending is set and the box still has
     * text; anything else shows the network-error toast. On success, the saved-address row is
     * hidden and the suggestion paging restarts from the new list.
     */
    internal var probablyAddressListener: ResultSearchProbablyAddressListener? =
        object : ResultSearchProbablyAddressListener {
            override fun onResultListener(
                isGetSearch: Boolean,
                error: String?,
                beanList: List<SearchTip>?
            ) {
                runOnUiThread {
                    if (isGetSearch && detailedPending && findViewById<EditText>(R.id.etSendSearch).text.toString().isNotEmpty()) {
                        findViewById<Group>(R.id.groupSendUsualAddress).visibility = View.GONE

                        // The full list is replaced, the page is reset to 1 and the first page is
                        // loaded. If beanList is null the full list stays empty and loadMoreProbably
                        // shows the fail state.
                        if (probablyFullList.size > 0) {
                            probablyFullList.clear()
                        }

                        if (probablyDisplayList.size > 0) {
                            probablyDisplayList.clear()
                        }

                        // Each SearchTip becomes a SearchPoiItem with the address first, the name
                        // second, tip.ext in the fifth slot and 0 last.
                        beanList?.map { tip ->
                            SearchPoiItem(tip.addressStr, tip.name, tip.lat, tip.lng, tip.ext, 0)
                        }?.toMutableList()?.let {
                            probablyFullList = it
                        }

                        probablyPage = 1
                        loadMoreProbably()
                    } else {
                        showBsToast(getBsString(R.string.http_error_tx))
                    }
                }
            }
        }

    /**
     * Page 1 replaces the results and later pages append. The map is framed around all results so
     * far. Markers for the new page get titles continuing from the earlier ones: after two pages
     * of 4, the second page's markers are titled 4 to 7, matching adapter indices.
     */
    private var detailedAddressListener: ResultSearchDetailedAddressListener? =
        object : ResultSearchDetailedAddressListener {
            override fun onResultListener(
                isGetSearch: Boolean,
                error: String?,
                beanList: List<SearchPoiItem>?
            ) {
                runOnUiThread {
                    if (isGetSearch && detailedPending) {
                        if (searchPage == 1) {
                            if (searchResultList.size > 0) {
                                searchResultList.clear()
                            }
                            mSearchResultAdapter.setList(beanList)
                        } else {
                            beanList?.let {
                                mSearchResultAdapter.addData(it)
                            }
                        }
                        mapUtils?.showAreaBounds(
                            mapView,
                            searchResultList.map { MapUtils.MapPoints(it.lat, it.lng) } as ArrayList<MapUtils.MapPoints>)
                        val pageOffset = mSearchResultAdapter.data.size - (beanList?.size ?: 0)
                        beanList?.forEachIndexed { index, item ->
                            showPoiOnMap(item, pageOffset + index)
                        }

                        // The first accepted response hides the sheet and shows the result list;
                        // later pages leave the visibility alone.
                        when (findViewById<RecyclerView>(R.id.recyclerViewSearchResult).visibility) {
                            View.GONE -> {
                                bottomSheetBehavior?.isHideable = true
                                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                                findViewById<ConstraintLayout>(R.id.constraint_layout_scroll).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.recyclerViewSearchResult).visibility = View.VISIBLE
                            }
                        }

                        // A full page of 4 means more may follow, so searchPage advances. A short
                        // page shows "no more", which the 3-count countdown then hides. No data at
                        // all shows the fail footer.
                        if (beanList != null && beanList.size == searchPageSize) {
                            //加载完成
                            mSearchResultAdapter.loadMoreModule.loadMoreComplete()
                            searchPage++
                        } else if (mSearchResultAdapter.data.size > 0) {
                            //没有更多提示启用
                            mSearchResultAdapter.loadMoreModule.loadMoreEnd(false)
                            TrustTools<String>().setCountdown(3, object : TrustTools.CountdownCallback {
                                override fun onFinish() {
                                    mSearchResultAdapter.loadMoreModule.loadMoreEnd(true)
                                }
                            })
                        } else {
                            //设置搜索为失败
                            mSearchResultAdapter.loadMoreModule.loadMoreFail()
                        }

                        // searchPage is still 1 only when the first response was not a full page.
                        // If that response held exactly one result, it is selected automatically.
                        if (searchPage == 1 && mSearchResultAdapter.data.size == 1) {
                            selectPoi(mSearchResultAdapter.data[0])
                        }
                    } else {
                        // A failed search or one not marked pending shows the network toast and
                        // puts the footer into its retry state.
                        showBsToast(getBsString(R.string.http_error_tx))
                        mSearchResultAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            }
        }

    private val historyPageSize = 4
    /**
     * Read once when the activity is constructed, in reverse of the stored order; clearHistory
     * later replaces it with the reloaded cache.
     */
    internal var historyCacheList: List<SearchPoiItem>? =
        getAppConfig().searchHistoryListCache?.reversed()?.toMutableList()
    /**
     * Backing list of mHistoryAdapter. updateHistoryPage checks it to decide whether the clear
     * footer should appear.
     */
    internal var historyDisplayList: MutableList<SearchPoiItem> = mutableListOf()
    internal var historyPage = 1

    /**
     * Set to true before each detailed search. Both search listeners drop their results while it
     * is false.
     */
    internal var detailedPending = false
}
