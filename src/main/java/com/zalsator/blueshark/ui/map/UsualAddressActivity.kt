/*
 * Lets the user pick a place on a map and save it as a usual address, either adding a new one or
 * updating an existing one depending on the status passed in the starting intent. Typing in the
 * search field fills a suggestion list, and the search button runs a paged detailed search whose
 * results are listed and drawn as numbered markers. When the field is empty, a paged list of
 * cached search history is shown instead. Picking an item from any of the three lists, or a
 * marker, goes through showSelectedPoi, which centres the map and, once a location fix has
 * arrived, opens a popup whose button sends the address to the presenter. Shared fields such as
 * searchPage, isSearching, selectedPoi, popupWindow and restoreOnDismiss tie these paths together,
 * and the map helper is fetched lazily through obtainMapUtils and released in onDestroy.
 */
package com.zalsator.blueshark.ui.map

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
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
import com.example.modelsbasislibrary.map.SearchPoiItem
import com.example.modelsbasislibrary.map.SearchTip
import com.example.modelsbasislibrary.map.bean.SharkMarker
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConfigFacade
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.StatusBarUtils
import com.zalsator.blueshark.bsconfig.tool.config.*
import com.zalsator.blueshark.bsconfig.tool.SessionManager
import com.zalsator.blueshark.bsconfig.tool.view.DefaultLoadMoreView
import com.zalsator.blueshark.bsconfig.tool.view.DividerLoadMoreView
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.mvp.findcar.HttpView
import com.zalsator.blueshark.mvp.module.bean.BsHttpBean
import com.zalsator.blueshark.mvp.module.bean.BsUsualBean
import com.zalsator.blueshark.mvp.presenter.usual.UsualAddressPresenter
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.trust.TrustTools

import razerdp.basepopup.BasePopupWindow

/**
 * Registered under this route path, so the router can start the activity by path. The activity is
 * also its own HttpView, so presenter replies land in the onHttp callbacks below.
 */
@Route(path = "/activity/UsualAddressActivity")
class UsualAddressActivity : TrustMVPActivtiy<HttpView, UsualAddressPresenter>(), HttpView {
    private val tag = "UsualAddress"
    /**
     * initViews reads this and the next two fields from the intent, and each stays -1 when its
     * extra is missing. In the popup, usualAddressStatus 1 adds an address and 2 updates one, and
     * only the update sends usualAddressId.
     */
    private var usualAddressId = -1 //设置常用地址ID
    private var usualAddressType = -1 //设置常用地址类型
    private var usualAddressStatus = -1 //设置常用地址状态
    /**
     * Created on the first showWaitDialog and reused after that, so every later call only shows
     * the same fragment again.
     */
    private var waitDialog: DialogFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_usual_address
    }

    /**
     * Set only by the location listener and never cleared. While it is null, showSelectedPoi
     * centres the map but opens no popup, so nothing can be saved before the first fix arrives.
     */
    private var currentPosition: MapUtilsInterface.MapPoints? = null

    /**
     * 地图Util
     */
    private var mapUtils: MapUtils? = null

    /**
     * 地图View
     */
    private var mapView: View? = null
    /**
     * 地图初始化
     */
    private var mapInitialized: Boolean = false
    /**
     * 定位当前城市
     */
    private var currentCity: String? = null


    /**
     * The lists are set up before the map so that searchResultAdapter, a lateinit, already exists
     * when the marker click listener reads it.
     */
    override fun initData2(bundle: Bundle?) {
        StatusBarUtils.setActivityStatusBar(this)
        initScrollListener()
        setupSearchView()
        setupHistoryList()
        setupProbablyList()
        setupResultList()
        // If obtainMapUtils returns null, the map view, compass, location start and marker clicks
        // are all skipped, but the lists and click handlers are still set up.
        obtainMapUtils()?.let { utils ->
            mapView = utils.onCreateMapView(
                this,
                null,
                findViewById<FrameLayout>(R.id.frame_send_position_map),
                mapUtilsListener,
                tag,
                compassListener = object : MapUtils.MapLcationListener.onCompassListener {
                    override fun resultCompassbearing(bearing: Float) {
                        findViewById<ImageView>(R.id.iv_send_map_compass).rotation = bearing
                    }
                })
            //1.判断是否是国内版
            if (!isInternational()) {
                // On this branch the listener is called here directly, which records the map as
                // initialised and starts location. On the other branch location starts only if the
                // map library itself calls initMapListener.
                mapUtilsListener.initMapListener(true)
                //2.设置罗盘可见性
                findViewById<ImageView>(R.id.iv_send_map_compass).visibility = View.VISIBLE
            }
            utils.setOnMarkerClickListener(mapView, object : MapUtils.OnMarkerClickListener {
                override fun onMarkerClick(sharkMarker: SharkMarker): Boolean {
                    // Marker titles are the list indexes written by showPoiMarker. The selection
                    // marker uses -1, so it falls outside the range and a click on it does
                    // nothing, while returning true still consumes the click.
                    val index = sharkMarker.title?.toInt()
                    val range = 0 until searchResultAdapter.data.size
                    if (index != null && index in range) {
                        showSelectedPoi(searchResultAdapter.data[index], false)
                    }
                    return true
                }
            })
        }
        setOnClickListeners(
            findViewById<ImageView>(R.id.iv_send_position_back),
            findViewById<ImageView>(R.id.ivUsualAddressBack),
            findViewById<EditText>(R.id.etUsualAddressSearch),
            findViewById<TextView>(R.id.tvUsualSearch)
        )

    }

    /**
     * Fetches the helper from BsConfigFacade on the first call and registers the location listener
     * once. Later calls return the cached instance, or try the fetch again if the last one gave
     * null.
     */
    private fun obtainMapUtils(): MapUtils? {
        if (mapUtils == null) {
            mapUtils = BsConfigFacade.getMapUtils()
            mapUtils?.setMapLocationListener(mapLocationListener)
        }
        return mapUtils
    }

    override fun initViews() {
        //获取传递过来的参数信息
        intent?.run {
            usualAddressId = getIntExtra("usualAddressIdKey", -1)
            usualAddressType = getIntExtra("usualAddressTypeKey", -1)
            usualAddressStatus = getIntExtra("usualAddressStatusKey", -1)
        }
    }

    /**
     * Both back buttons go through onBackPressed, so a tap first closes an open map panel and only
     * a second tap finishes the activity.
     */
    override fun baseResultOnClick(v: View) {
        when (v.id) {
            R.id.ivUsualAddressBack, R.id.iv_send_position_back -> {
                onBackPressed()
            }

            R.id.etUsualAddressSearch -> {
                // A first tap makes the field focusable and opens the keyboard. The text watcher,
                // the search button and load-more all require isFocusable, so no search runs until
                // this has happened.
                if (!findViewById<EditText>(R.id.etUsualAddressSearch).isFocusable) {
                    findViewById<EditText>(R.id.etUsualAddressSearch).run {
                        isFocusable = true
                        isFocusableInTouchMode = true
                        requestFocus()
                        requestFocusFromTouch()
                        showKeyboard(this)
                    }
                }
            }

            R.id.tvUsualSearch -> {
                // Searches only when the field is focusable and holds text. It clears old markers
                // and resets searchPage to 1 so that the result listener replaces the list instead
                // of appending to it.
                if (findViewById<EditText>(R.id.etUsualAddressSearch).isFocusable && (findViewById<EditText>(R.id.etUsualAddressSearch).text?.length ?: 0) > 0) {
                    hideKeyboard(findViewById<EditText>(R.id.etUsualAddressSearch))
                    obtainMapUtils()?.clearMap(mapView, tag)
                    searchPage = 1
                    isSearching = true
                    findViewById<FrameLayout>(R.id.include_usual_map).visibility = View.VISIBLE
                    detailedAddressListener?.also {
                        obtainMapUtils()?.onSearchDetailedAddress(
                            mapView,
                            findViewById<EditText>(R.id.etUsualAddressSearch).text.toString(),
                            currentCity,
                            searchPageSize,
                            searchPage,
                            it
                        )
                    }
                }
            }

        }
    }

    private fun initScrollListener() {
        // Swaps the title background to the shadowed drawable as soon as the history scroll leaves
        // the top, and back again at scrollY 0.
        findViewById<NestedScrollView>(R.id.nestedScrollUsualHistory).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > 0) {
                findViewById<ConstraintLayout>(R.id.constraintUsualTitle).setBackgroundResource(R.drawable.bg_send_position_title)
            } else {
                findViewById<ConstraintLayout>(R.id.constraintUsualTitle).setBackgroundResource(R.drawable.bg_send_position_title_unshadow)
            }
        })
    }

    /** 地图初始化监听 */
    private val mapUtilsListener = object : MapUtils.MapUtilsListener {
        override fun onClickPoint(tag: String, lat: Double, lng: Double) {

        }

        // Only this callback does work. It records the init flag and starts location, which in
        // turn leads to the current city being resolved.
        override fun initMapListener(isInit: Boolean) {
            mapInitialized = isInit
            startUserLocation()
        }

    }

    /** 获取定位权限后开始定位 */
    @Permission(Manifest.permission.ACCESS_FINE_LOCATION)
    private fun startUserLocation() {
        // Location is requested only when not in demo status. The annotation requires fine
        // location permission before the call.
        if (!isDemoStatus()) {
            obtainMapUtils()?.getLcoation(tag)
        }
    }

    /** 获取当前位置所在城市 */
    fun showUserPosition(isShowCircular: Boolean, isShowMarker: Boolean) {
        // Both flags are ignored. The city found for the current position is stored in currentCity
        // and scopes later suggestion and detailed searches. Until it arrives, those searches get
        // null.
        currentPosition?.also {
            obtainMapUtils()?.getLocationCity(
                this,
                MapUtils.MapPoints(it.lat, it.lng)
            ) { city ->
                currentCity = city
            }
        }
    }

    /** 显示地图Marker */
    private fun showPoiMarker(poi: SearchPoiItem?, index: Int, needAnim: Boolean, showInfo: Boolean) {
        // showInfo is passed as isCenter and needAnim as wgs84, and both callers here pass false
        // for needAnim. isClear is false, so markers pile up until a caller runs clearMap.
        poi?.run {
            obtainMapUtils()?.onShowPoint(
                mapView,
                lat,
                lng,
                R.drawable.icon_send_position_marker,
                isCenter = showInfo,
                wgs84 = needAnim,
                isCoordinateTransfprmatin = true,
                isClear = false,
                markTitle = index.toString()
            )
        }
    }

    /**
     * Each text change either starts a suggestion search and shows the suggestion list, or, when
     * the field is empty, shows the history list. It also rewrites the empty-view text to match.
     */
    private fun setupSearchView() {
        setEditText(findViewById<EditText>(R.id.etUsualAddressSearch), 100)
        findViewById<EditText>(R.id.etUsualAddressSearch).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((s?.length ?: 0) > 0) {
                    findViewById<TextView>(R.id.tvUsualSearch).visibility = View.VISIBLE
                    //开启搜索地址
                    if (findViewById<EditText>(R.id.etUsualAddressSearch).isFocusable && (findViewById<EditText>(R.id.etUsualAddressSearch).text?.length ?: 0) > 0) {
                        // isSearching is set on the first typed character and never reset in this
                        // code. The listeners also check the field text so that late replies do
                        // not replace the history view.
                        isSearching = true
                        findViewById<RecyclerView>(R.id.recyclerViewUsualProbably).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerViewUsualHistory).visibility = View.GONE
                        probablyAddressListener?.also {
                            //模糊查询(地址联想搜索)
                            obtainMapUtils()?.onSearchProbablyAddress(
                                mapView,
                                findViewById<EditText>(R.id.etUsualAddressSearch).text.toString(),
                                currentCity,
                                it
                            )
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.tvUsualSearch).visibility = View.GONE
                    findViewById<TextView>(R.id.tvUsualHistoryTitle).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewUsualProbably).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerViewUsualHistory).visibility = View.VISIBLE
                }
                // emptyView holds the suggestion list's empty view at this point, because
                // setupProbablyList reassigns the field after setupHistoryList.
                emptyView?.findViewById<TextView>(R.id.tvCommonEmptyView)?.run {
                    text = if ((s?.length ?: 0) > 0)
                        getBsString(R.string.empty_text, getBsString(R.string.search_result))
                    else
                        getBsString(R.string.no_history_record)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private lateinit var historyAdapter: SearchPoiHistoryAdapter
    /**
     * A reversed copy of the cached history, so paging starts from the cache's last entry. A null
     * cache leaves this null, and loadHistoryPage then reports a failed load.
     */
    private var historyList: MutableList<SearchPoiItem>? =
        appConfig.searchHistoryListCache?.reversed()
            ?.toMutableList() //历史记录倒序
    private var pagedHistory: MutableList<SearchPoiItem> = mutableListOf()
    private var historyPage = 1
    private val pageSize = 4
    private var emptyView: View? = null

    /** 设置历史记录 **/
    private fun setupHistoryList() {
        // Starts with the cache in its stored order, but the first loadHistoryPage call below
        // replaces it with the first reversed page through setList.
        historyAdapter = SearchPoiHistoryAdapter(
            R.layout.item_search_history,
            appConfig.searchHistoryListCache?.toMutableList()
        )
        findViewById<RecyclerView>(R.id.recyclerViewUsualHistory).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerViewUsualHistory).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewUsualHistory).adapter = historyAdapter
        emptyView = View.inflate(getContext(), R.layout.empty_common_layout, null)
        emptyView?.run {
            findViewById<TextView>(R.id.tvCommonEmptyView)?.text =
                getBsString(R.string.no_history_record)
            historyAdapter.setEmptyView(this)
        }
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            if (findViewById<FrameLayout>(R.id.include_usual_map).visibility != View.VISIBLE) {
                findViewById<FrameLayout>(R.id.include_usual_map).visibility = View.VISIBLE
            }
            showSelectedPoi((adapter as SearchPoiHistoryAdapter).data[position], true)
        }
        // With auto-load off, no pre-load and no load on a short first page, the next page is
        // fetched only when the user clicks the footer, which calls loadMoreHistoryPage.
        historyAdapter.loadMoreModule.setOnLoadMoreListener { loadMoreHistoryPage() }
        historyAdapter.loadMoreModule.loadMoreView = DividerLoadMoreView()
        historyAdapter.loadMoreModule.isEnableLoadMore = true
        historyAdapter.loadMoreModule.isAutoLoadMore = false
        historyAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        historyAdapter.loadMoreModule.enableLoadMoreEndClick = true
        historyAdapter.loadMoreModule.preLoadNumber = 0
        loadHistoryPage()
    }

    /** 查看更多历史记录 **/
    private fun loadMoreHistoryPage() {
        // Puts the footer into its loading state before the page is sliced, so loadHistoryPage can
        // then move it to complete, end or fail.
        historyAdapter.loadMoreModule.loadMoreToLoading()
        loadHistoryPage()
    }

    /** 加载历史记录分页 **/
    private fun loadHistoryPage() {
        // A null or empty history ends paging with loadMoreFail right away and leaves the adapter
        // with its initial, equally empty data.
        if (historyList?.isNotEmpty() != true) {
            historyAdapter.loadMoreModule.loadMoreFail()
            return
        }
        val subData =
            if ((historyPage - 1) * pageSize <= historyList?.size!!)
                historyList?.subList(
                    pageSize * (historyPage - 1),
                    if (pageSize * historyPage < historyList?.size!!)
                        historyPage * pageSize
                    else
                        historyList?.size!!
                )
            else
                null
        subData?.run {
            // Page 1 replaces the adapter data and every later page appends, so historyPage must
            // only advance after a full page.
            if (historyPage == 1) {
                if (pagedHistory.size > 0) pagedHistory.clear()
                historyAdapter.setList(this)
            } else {
                historyAdapter.addData(this)
            }
            // A full page keeps paging open. The one exception is a history of exactly 4 entries,
            // which hides the footer at once because no second page exists.
            if (size == pageSize) {
                historyAdapter.loadMoreModule.loadMoreComplete()
                if (historyList?.size == pageSize) {
                    historyAdapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    historyPage++
                }
            } else {
                // A short or empty page shows the end footer and hides it after the countdown. If
                // the adapter is still empty, the load is marked failed instead.
                if (historyAdapter.data.size > 0) {
                    historyAdapter.loadMoreModule.loadMoreEnd(false)
                    TrustTools<Any>().setCountdown(3, object : TrustTools.CountdownCallback {
                        override fun onFinish() {
                            //3秒后隐藏加载完毕提示
                            historyAdapter.loadMoreModule.loadMoreEnd(true)
                        }
                    })
                } else {
                    historyAdapter.loadMoreModule.loadMoreFail()
                }
            }
        }
    }

    private lateinit var searchProbablyAdapter: SearchPoiHistoryAdapter
    private var probablyList: MutableList<SearchPoiItem> = mutableListOf()

    /** 模糊查询结果监听 **/
    private var probablyAddressListener: ResultSearchProbablyAddressListener? = object : ResultSearchProbablyAddressListener {
        // Runs on the UI thread. Only a successful reply that arrives while a search is active and
        // the field still holds text replaces the suggestion list. Every other reply, including a
        // successful one after the field was emptied, shows message as a toast.
        override fun onResultListener(isGetSearch: Boolean, message: String?, beanList: List<SearchTip>?) {
            runOnUiThread {
                if (isGetSearch && isSearching && findViewById<EditText>(R.id.etUsualAddressSearch).text.toString().isNotEmpty()) {
                    findViewById<TextView>(R.id.tvUsualHistoryTitle).visibility = View.GONE
                    // Each tip becomes a SearchPoiItem with 0 as its last argument, so the shared
                    // adapter type can show suggestions. A null beanList gives a null list.
                    searchProbablyAdapter.setNewInstance(beanList?.map {
                        SearchPoiItem(
                            it.addressStr,
                            it.name,
                            it.lat,
                            it.lng,
                            it.ext,
                            0
                        )
                    } as MutableList<SearchPoiItem>?)
                } else {
                    showBsToast(message)
                }
            }
        }
    }

    /** 设置模糊查询列表 **/
    private fun setupProbablyList() {
        // Uses the same adapter class and row layout as the history list. Clicks select the item
        // with needAnim true, so the map is cleared and only that point is marked.
        searchProbablyAdapter = SearchPoiHistoryAdapter(R.layout.item_search_history, probablyList)
        findViewById<RecyclerView>(R.id.recyclerViewUsualProbably).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerViewUsualProbably).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewUsualProbably).adapter = searchProbablyAdapter
        emptyView = View.inflate(getContext(), R.layout.empty_common_layout, null)
        emptyView?.run {
            findViewById<TextView>(R.id.tvCommonEmptyView)?.text =
                getBsString(R.string.no_history_record)
            searchProbablyAdapter.setEmptyView(this)
        }
        searchProbablyAdapter.setOnItemClickListener { adapter, view, position ->
            if (findViewById<FrameLayout>(R.id.include_usual_map).visibility != View.VISIBLE) {
                findViewById<FrameLayout>(R.id.include_usual_map).visibility = View.VISIBLE
            }
            showSelectedPoi((adapter as SearchPoiHistoryAdapter).data[position], true)
        }
    }


    private lateinit var searchResultAdapter: SearchPoiHistoryAdapter
    private var searchResults: MutableList<SearchPoiItem> = mutableListOf()
    /**
     * The page size also decides whether paging continues: a reply with exactly 3 items advances
     * searchPage, and any other count ends paging.
     */
    private val searchPageSize = 3
    private var isSearching = false
    private var searchPage = 1

    /** 详细查询结果监听 **/
    private var detailedAddressListener: ResultSearchDetailedAddressListener? = object : ResultSearchDetailedAddressListener {
        // Runs on the UI thread. On success, page 1 replaces the list and later pages append to
        // it. The map is fitted to the listed points, and numbered markers are added for the new
        // items.
        override fun onResultListener(isGetSearch: Boolean, message: String?, beanList: List<SearchPoiItem>?) {
            runOnUiThread {
                if (isGetSearch && isSearching) {
                    searchResultAdapter.run {
                        if (searchPage == 1) {
                            if (searchResults.size > 0) searchResults.clear()
                            setList(beanList)
                        } else {
                            beanList?.run {
                                addData(this)
                            }
                        }
                        // Bounds come from searchResults, the list given to the adapter at setup,
                        // not from beanList.
                        obtainMapUtils()?.showAreaBounds(mapView, searchResults.map {
                            MapUtils.MapPoints(it.lat, it.lng)
                        } as ArrayList<MapUtils.MapPoints>)
                        //显示marker
                        val pageOffset = data.size - (beanList?.size ?: 0)
                        beanList?.forEachIndexed { index, item ->
                            showPoiMarker(item, pageOffset + index, false, false)
                        }
                    }
                    if (findViewById<RecyclerView>(R.id.recyclerViewUsualResult).visibility == View.GONE) findViewById<RecyclerView>(R.id.recyclerViewUsualResult).visibility =
                        View.VISIBLE
                    // searchPage only advances after a full page, so the next load-more call asks
                    // for the following page. A short reply ends paging, or marks the load failed
                    // when nothing is listed.
                    if (beanList != null && beanList.size == searchPageSize) {
                        searchResultAdapter.loadMoreModule.loadMoreComplete()
                        searchPage++
                    } else if (searchResultAdapter.data.size > 0) {
                        searchResultAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        searchResultAdapter.loadMoreModule.loadMoreFail()
                    }
                    //只有一个Item时自动选中
                    if (searchPage == 1 && searchResultAdapter.data.size == 1) {
                        showSelectedPoi(searchResultAdapter.data[0], true)
                    }
                } else {
                    // A failed reply, or one arriving while isSearching is false, shows the
                    // message and puts the footer into its failed state.
                    showBsToast(message)
                    searchResultAdapter.loadMoreModule.loadMoreFail()
                }
            }
        }
    }

    /** 设置搜索结果列表 **/
    private fun setupResultList() {
        // The result list hides itself when an item is clicked. Its empty view always shows the
        // no-results text, unlike the suggestion list's empty view, which the text watcher
        // rewrites.
        searchResultAdapter = SearchPoiHistoryAdapter(R.layout.item_search_history, searchResults)
        findViewById<RecyclerView>(R.id.recyclerViewUsualResult).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerViewUsualResult).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewUsualResult).adapter = searchResultAdapter
        val emptyView = View.inflate(getContext(), R.layout.empty_common_layout, null)
        if (emptyView != null) {
            searchResultAdapter.setEmptyView(emptyView)
            emptyView.findViewById<TextView>(R.id.tvCommonEmptyView)?.text =
                getBsString(R.string.empty_text, getBsString(R.string.search_result))
        }
        searchResultAdapter.setOnItemClickListener { adapter, view, position ->
            if (findViewById<RecyclerView>(R.id.recyclerViewUsualResult).visibility == View.VISIBLE) findViewById<RecyclerView>(R.id.recyclerViewUsualResult).visibility = View.GONE
            showSelectedPoi((adapter as SearchPoiHistoryAdapter).data[position], true)
        }
        // Load-more runs searchDetailedAddress with the searchPage already advanced by the last
        // full reply, so pages are fetched in order.
        searchResultAdapter.loadMoreModule.setOnLoadMoreListener { searchDetailedAddress() }
        searchResultAdapter.loadMoreModule.loadMoreView = DefaultLoadMoreView()
        searchResultAdapter.loadMoreModule.isEnableLoadMore = true
        searchResultAdapter.loadMoreModule.isAutoLoadMore = false
        searchResultAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        searchResultAdapter.loadMoreModule.enableLoadMoreEndClick = true
        searchResultAdapter.loadMoreModule.preLoadNumber = 0
    }

    /** 搜索详细地址 **/
    private fun searchDetailedAddress() {
        // Shares its guard with the search button but keeps searchPage and the existing markers,
        // so new results append to the list.
        if (findViewById<EditText>(R.id.etUsualAddressSearch).isFocusable && (findViewById<EditText>(R.id.etUsualAddressSearch).text?.length ?: 0) > 0) {
            searchResultAdapter.loadMoreModule.loadMoreToLoading()
            isSearching = true
            detailedAddressListener?.also {
                //详细查询
                obtainMapUtils()?.onSearchDetailedAddress(
                    mapView,
                    findViewById<EditText>(R.id.etUsualAddressSearch).text.toString(),
                    currentCity,
                    searchPageSize,
                    searchPage,
                    it
                )
            }
        }
    }

    /** 显示选中的 Poi 点位信息 **/
    private fun showSelectedPoi(poi: SearchPoiItem, needAnim: Boolean) {
        // Called from the list clicks with needAnim true and from marker clicks with false. Only
        // the list path clears the map and draws a single selection marker.
        selectedPoi = poi
        if (needAnim) {
            //清除地图上所有Marker点位
            obtainMapUtils()?.clearMap(mapView, tag)
            //显示选中的Marker点位
            showPoiMarker(selectedPoi, -1, false, true)
        }
        //隐藏常用地址搜索列表
        if (findViewById<RecyclerView>(R.id.recyclerViewUsualResult).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.recyclerViewUsualResult).visibility = View.GONE

        }
        //关闭之前弹出的PopWindow
        popupWindow?.run {
            if (isShowing) restoreOnDismiss = false
            dismissPopup(this)
        }
        selectedPoi?.also { selected ->
            obtainMapUtils()?.onCenter(mapView, selected.lat, selected.lng, 16f, isZoomChange = true)
            if (currentPosition != null) {
                popupWindow = getGPPopup().show(
                    currentContext!!,
                    poi.name,
                    poi.addressStr,
                    buttonText = getBsString(R.string.set_usual_address),
                    listener = object : DialogHelper.DialogCallbacks.PopupClickListener {
                        override fun onClickListener(view: BasePopupWindow) {
                            // The request carries BsConstants.bikeId, usualAddressType from the
                            // intent, and the selected point's coordinates, name and address. Any
                            // status other than 1 or 2, including the default -1, sends nothing.
                            val params = HashMap<String, Any>()
                            params["bid"] = BsConstants.bikeId
                            params["t"] = usualAddressType
                            params["lat"] = selected.lat
                            params["lng"] = selected.lng
                            params["alias"] = selected.name
                            params["des"] = selected.addressStr
                            when (usualAddressStatus) {
                                //表示新增常用地址
                                1 -> {
                                    getPresenterOrNull()?.addUsualAddress(params)
                                }
                                //表示修改常用地址
                                2 -> {
                                    getPresenterOrNull()?.run {
                                        params["id"] = usualAddressId
                                        updateUsualAddress(params)
                                    }
                                }
                            }
                        }

                    }
                )
                popupWindow?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        // A dismiss by the user, while restoreOnDismiss is still true, runs
                        // onBackPressed and so closes the map panel. Code that closes the popup
                        // clears the flag first, and the flag is set back to true afterwards for
                        // the next popup.
                        if (restoreOnDismiss) onBackPressed()
                        restoreOnDismiss = true
                    }

                })
            }
        }
    }

    private var selectedPoi: SearchPoiItem? = null

    /**
     * Called by the base activity to build its presenter. The presenter's replies come back
     * through the HttpView callbacks below.
     */
    override fun createPresenter(): UsualAddressPresenter {
        return UsualAddressPresenter()
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onUsualResult(bean: BsUsualBean?) {
    }

    override fun onDeleteUsualResult(bean: BsHttpBean?) {
    }

    override fun onSendNavigationResult(bean: BsHttpBean?) {
    }

    override fun onHttpFailure(bean: BsHttpBean?) {
    }

    override fun onHttpError(bean: BsHttpBean?) {
        bean?.run {
            // Both the error and the result callback show the success popup whenever
            // SessionManager.checkResponse passes for the returned state.
            if (SessionManager.checkResponse(state, state_info, this@UsualAddressActivity)) {
                showSetSuccessToast()
            }
        }
    }

    override fun onHttpResult(bean: BsHttpBean?) {
        bean?.run {
            if (SessionManager.checkResponse(state, state_info, this@UsualAddressActivity)) {
                showSetSuccessToast()
            }
        }
    }

    override fun onHttpTimeout(bean: BsHttpBean?) {
    }

    override fun showError(msg: String) {
    }

    override fun showMessage(message: String?) {
    }

    override fun showToast(msg: String) {
    }

    /**
     * Any dialog already showing is dismissed first, so repeated calls never stack two wait
     * dialogs.
     */
    override fun showWaitDialog(message: String?, cancelable: Boolean, ignoreEvent: String?) {
        dismissViewWaitDialog(waitDialog)
        if (waitDialog == null) {
            waitDialog = showViewWaitDialog(cancelable, supportFragmentManager, tag)
        } else {
            waitDialog?.show(supportFragmentManager, tag)
        }
    }

    override fun hideWaitDialog() {
        dismissViewWaitDialog(waitDialog)
    }

    /** 标记关闭popupWindow后是否执行返回操作 **/
    private var restoreOnDismiss = true
    /**
     * Shows the success tip and, after the countdown, closes it along with the address popup
     * without triggering a back step. It then sets result 1001 and finishes.
     */
    private fun showSetSuccessToast() {
        // 成功弹窗
        val gpPopup = getGPPopup().showTips(
            currentContext!!,
            getBsString(R.string.set_usual_success)
        )
        TrustTools<Any>().setCountdown(3, object : TrustTools.CountdownCallback {
            override fun onFinish() {
                gpPopup.dismiss()
                restoreOnDismiss = false
                popupWindow?.also { it.dismiss() }
                dismissPopup(popupWindow)
                setResult(1001)
                finish()
            }
        })
    }

    /**
     * Only ACTION_DOWN is checked. A touch outside the focused edit field hides the keyboard, and
     * the event is still passed on to super in every case.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isTouchOutside(v, ev)) {
                v?.windowToken?.also { hideKeyboard(it) }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares the touch point with the field's rectangle in window coordinates. Points exactly on
     * an edge count as outside, and any focused view that is not an EditText returns false.
     */
    private fun isTouchOutside(view: View?, event: MotionEvent): Boolean {
        if (view != null && (view is EditText)) {
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + view.height
            val right = left + view.width
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    private fun hideKeyboard(token: IBinder?) {
        token?.also {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /** 关闭PopWindow **/
    private var popupWindow: BasePopupWindow? = null
    /**
     * Dismisses only a showing popup, and only while the activity is not finishing.
     */
    private fun dismissPopup(popupWindow: BasePopupWindow?): BasePopupWindow? {
        if (popupWindow?.isShowing == true && !isFinishing) {
            popupWindow.dismiss()
        }
        return null
    }

    private var mapLocationListener: MapUtils.MapLcationListener? = object : MapUtils.MapLcationListener {
        // A reported error goes to showMessage, which does nothing here. The city lookup runs even
        // without a new location, using the last known position if one exists.
        override fun lcoationListener(location: MapUtilsInterface.MapPoints?, error: String?) {
            error?.run { showMessage(this) }
            location?.also {
                currentPosition = it
            }
            this@UsualAddressActivity.showUserPosition(true, true)
        }

        override fun addressListener(
            address: MapUtils.MapAddress?,
            error: String?,
            addressTag: String,
            desc: String?,
            desc2: String?
        ) {

        }

        override fun routeListener(issuccess: Boolean, msg: String?) {
            if (!issuccess) {
                showMessage(msg)
            }

        }
    }

    /**
     * Back first closes the map panel, the result list and any open popup, with restoreOnDismiss
     * cleared so the popup's dismiss does not call back here. Only when the map panel is hidden
     * does back finish the activity.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.include_usual_map).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.include_usual_map).visibility = View.GONE
            if (findViewById<RecyclerView>(R.id.recyclerViewUsualResult).visibility == View.VISIBLE) findViewById<RecyclerView>(R.id.recyclerViewUsualResult).visibility = View.GONE
            popupWindow?.run {
                if (isShowing) {
                    restoreOnDismiss = false
                    dismissPopup(popupWindow)
                }
            }
        } else {
            finish()
        }
    }

    /** 关闭Activity切换动画 **/
    override fun finish() {
        // Passing 0 and 0 after super.finish removes the exit animation for every path that
        // finishes this activity.
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Forwards the lifecycle to the map helper. obtainMapUtils may create the helper here if it
     * does not exist yet.
     */
    override fun onResume() {
        super.onResume()
        obtainMapUtils()?.onResume(this, mapView, tag)
    }

    override fun onPause() {
        super.onPause()
        obtainMapUtils()?.onPause(mapView, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The marker listener is removed before the map is destroyed. The listener fields are then
        // nulled, so later guarded calls such as searchDetailedAddress start no new search.
        obtainMapUtils()?.removeOnMarkerClickListener(mapView)
        obtainMapUtils()?.onDestroy(mapView, tag)
        mapView = null
        mapLocationListener = null
        probablyAddressListener = null
        detailedAddressListener = null
    }
}
