package com.zalsator.blueshark.bsconfig.tool.config

import com.example.modelsbasislibrary.map.SearchPoiItem
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.db.bean.DbAppBean

/**
 * 应用设置：读写数据库中唯一的一行 [DbAppBean]（地区与服务器地址、登录方式、协议版本、三方账号等）。
 * Each change is saved at once.
 */
class AppConfig private constructor() {

    private fun bean(): DbAppBean = BsApplication.getDbHelper()!!.getOrCreateAppConfig()

    private fun save(change: DbAppBean.() -> Unit) {
        val bean = bean()
        bean.change()
        BsApplication.getDbHelper()!!.saveAppConfig(bean)
    }

    val isDebug: Boolean get() = bean().isDebug

    /** The user has picked a region (and its servers are stored): the start screen skips the region choice. */
    val isChooseCountry: Boolean get() = bean().isChooseCountry

    val country: String? get() = bean().country

    val countryCode: String? get() = bean().countryCode

    fun setCountryCode(code: String, country: String) = save {
        countryCode = code
        this.country = country
    }

    /** The api host of the chosen region. */
    val httpIp: String? get() = bean().httpIp

    /** Stores the api, web-socket and web hosts of the chosen region. */
    fun setIp(api: String, ws: String, web: String) = save {
        httpIp = api
        webSocketIp = ws
        html = web
    }

    /** Marks the region as chosen, so the first-run region screen is not shown again. */
    fun setNoChooseCounry() = save { isChooseCountry = true }

    var loginType: Int
        get() = bean().loginType
        set(value) = save { loginType = value }

    /** The account last logged in with. */
    var saveUser: String?
        get() = bean().saveLoginUser
        set(value) = save { saveLoginUser = value }

    var threeUserIc: String?
        get() = bean().threeUserIc
        set(value) = save { threeUserIc = value }

    var threeUserId: String?
        get() = bean().threeUserId
        set(value) = save { threeUserId = value }

    var threeOpenId: String?
        get() = bean().threeOpenId
        set(value) = save { threeOpenId = value }

    /** The version of the user agreement last accepted. */
    var appAgreementVersion: String?
        get() = bean().agreementVersion
        set(value) = save { agreementVersion = value }

    var appPrivacyPolicy: Boolean
        get() = bean().appPrivacyPolicy
        set(value) = save { appPrivacyPolicy = value }

    var isShowPermission: Boolean
        get() = bean().isShowPermission
        set(value) = save { isShowPermission = value }

    /** True until the first start's one-time prompts have run. */
    fun getIsDevFirstInit(): Boolean = bean().isDevFirstInit

    fun setDevFirstInit() = save { isDevFirstInit = false }

    fun getUserOTAAutoDownloadStatus(): Boolean = bean().isOTAAutoDownload

    fun setUserOTAAutoDownloadStatus(auto: Boolean) = save { isOTAAutoDownload = auto }

    fun setVehicleActivateUnconfirmed(bikeId: String, unconfirmed: Boolean) = save {
        vehicleActivateUnconfirmedMap = (vehicleActivateUnconfirmedMap ?: mutableMapOf()).toMutableMap().apply { put(bikeId, unconfirmed) }
    }

    val searchHistoryListCache: List<SearchPoiItem>? get() = bean().searchHistoryListCache

    /** Adds [item] to the search history (a place already there moves to the end). */
    fun setSearchHistoryListCache(item: SearchPoiItem) = save {
        searchHistoryListCache = (searchHistoryListCache ?: listOf()).filter { it != item } + item
    }

    fun clearSearchHistoryListCache() = save { searchHistoryListCache = null }

    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
