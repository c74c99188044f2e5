/*
 * Defines the ObjectBox entity for the app's single settings row. AppConfig loads it through the
 * db helper's getOrCreateAppConfig, changes one field and saves the whole row back with
 * saveAppConfig. The map and the list are kept as JSON text through DbJsonConverter subclasses.
 */
package com.zalsator.blueshark.bsconfig.db.bean

import com.example.modelsbasislibrary.map.SearchPoiItem
import com.google.gson.reflect.TypeToken
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * The app's settings row: region and hosts, login kind, privacy and permission flags, and two
 * values stored as JSON strings.
 */
@Entity
class DbAppBean {
    @Id
    var id: Long = 0
    var appPrivacyPolicy: Boolean = false
    var loginType: Int = 0
    var threeLoginType: Int = 0
    var isDebug: Boolean = false
    var isDevFirstInit: Boolean = false
    var deviceId: String? = null
    var isShowPermission: Boolean = false
    var threeUserIc: String? = null
    var threeUserId: String? = null
    var threeOpenId: String? = null
    var isChooseCountry: Boolean = false
    /**
     * Set together with webSocketIp and html by AppConfig.setIp; httpIp holds the api host.
     */
    var httpIp: String? = null
    var webSocketIp: String? = null
    var html: String? = null
    var countryCode: String? = null
    var country: String? = null
    var saveLoginUser: String? = null
    var isOTAAutoDownload: Boolean = false

    /**
     * Keys are bike ids as strings; AppConfig writes a fresh map holding the old entries plus the
     * changed one, and the converter stores the whole map as one JSON text.
     */
    @Convert(converter = VehicleActivateBean::class, dbType = String::class)
    var vehicleActivateUnconfirmedMap: Map<String, Boolean>? = null

    @Convert(converter = SearchHistoryBean::class, dbType = String::class)
    var searchHistoryListCache: List<SearchPoiItem>? = null
    var agreementVersion: String? = null
    var isShakeAlertHidden: Boolean = false

    /**
     * A TypeToken subclass keeps the generic arguments that a plain class literal would lose, so
     * Gson reads the values back as Boolean and the items as SearchPoiItem.
     */
    class VehicleActivateBean : DbJsonConverter<Map<String, Boolean>>(object : TypeToken<Map<String, Boolean>>() {}.type)
    class SearchHistoryBean : DbJsonConverter<List<SearchPoiItem>>(object : TypeToken<List<SearchPoiItem>>() {}.type)
}
