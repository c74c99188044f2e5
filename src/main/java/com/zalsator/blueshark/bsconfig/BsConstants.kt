/*
 * Gathers the app's shared constants and its process-wide mutable session state in one object.
 * Many names are aliases of one string key or numeric code, so a value put under one name is read
 * under another, and two aliases can never hold different values in the same Intent or map.
 * RequestBuilder reads the account, login and code types to choose between the phone_num and email
 * fields. The vars at the end are @JvmField statics that Java reads and writes as plain fields;
 * only bid and bikeId are computed, and both forward to currentBikeId.
 */
package com.zalsator.blueshark.bsconfig

/**
 * 全局常量：服务器地址与接口、Intent/Bundle 键、类型码、话题，以及运行时的会话状态。
 *
 * The backend host is the app's one setting for where its servers are: [HTTP_HOST], read from the
 * system property `blueshark.backend` and otherwise the loopback stand-in. The country
 * configuration fetched from it gives the api / ws / web hosts that later requests use.
 * URL_* are paths on that api host.
 */
object BsConstants {
    // ---- hosts ----
    @JvmField val HTTP_HOST: String = System.getProperty("blueshark.backend", "http://127.0.0.1:8480")!!.trimEnd('/')
    /**
     * trimEnd in HTTP_HOST strips any trailing '/', so a property that ends in one still gives a
     * single slash before config/country, here and in the URLs below.
     */
    @JvmField val COUNTRY_CONFIG_URL = "$HTTP_HOST/config/country"
    @JvmField val PROTOCOL_BASE_URL = "$HTTP_HOST/protocol"
    @JvmField val HELP_URL_CN = "$HTTP_HOST/help/cn"
    @JvmField val HELP_URL_INTERNATIONAL = "$HTTP_HOST/help/en"
    /**
     * The two agreement pages differ only in the lan query value, cn or en; HELP_URL_CN and
     * HELP_URL_INTERNATIONAL split the same way, by path.
     */
    @JvmField val INTELLIGENT_SERVICE_AGREEMENT_URL = "$HTTP_HOST/protocol/intelligent/?lan=cn"
    @JvmField val INTELLIGENT_SERVICE_AGREEMENT_URL_INTERNATIONAL = "$HTTP_HOST/protocol/intelligent/?lan=en"
    @JvmField val URL_USER_AGREEMENT = "$HTTP_HOST/protocol/agreement"
    /**
     * These are page names rather than addresses; URL_USER_SERVICES_AGREEMENT and
     * URL_PRIVACY_POLICY below are the same strings.
     */
    const val PROTOCOL_PRIVACY_POLICY = "privacy"
    const val PROTOCOL_SERVICE_AGREEMENT = "service"
    @JvmField val URL_USER_SERVICES_AGREEMENT = PROTOCOL_SERVICE_AGREEMENT // UserProtocolActivity's page types (URL_KEY)
    @JvmField val URL_PRIVACY_POLICY = PROTOCOL_PRIVACY_POLICY

    // ---- api paths ----
    const val URL_APP_CONFIG = "/app/config"
    const val URL_CHECK_APP_VERSION = "/app/version"
    const val URL_PUSH_POST_PUSH = "/app/push"
    const val URL_UPLOAD_FILE = "/app/upload"
    const val URL_USER_LOGIN = "/user/login"
    const val URL_USER_REGISTER = "/user/register"
    const val URL_CHECK_USER_IS_REGISTER = "/user/registered"
    const val URL_GET_USER_INFO = "/user/info"
    const val URL_GET_USER_PWD_KEY = "/user/key"
    const val URL_EDIT_USER_PERSION = "/user/edit"
    const val URL_UPDATE_PROFILE = "/user/profile"
    const val URL_USER_EXT = "/user/logout"
    const val URL_DELETE_ACCOUNT = "/user/delete"
    const val URL_SET_PWD = "/user/pwd/set"
    const val URL_RESET_PWD = "/user/pwd/reset"
    const val URL_CHANGE_SECURITY = "/user/security"
    const val URL_USER_CHECK_PHONE = "/user/phone/check"
    const val URL_UPDATE_PHONE = "/user/phone/update"
    const val URL_UPDATE_PHONE_AND_THREE = "/user/phone/three"
    const val URL_GET_TICKET = "/user/ticket"
    const val URL_CHECKIN_DAILY = "/user/checkin"
    const val URL_SEND_SMSV = "/sms/send"
    const val URL_CHECK_SMSVC = "/sms/check"
    const val URL_CHECK_USER_THREE = "/three/check"
    const val URL_BIND_THREE_USER = "/three/bind"
    const val URL_UNBIND_THREE_USER = "/three/unbind"
    const val URL_GET_CAR_INFO = "/bike/list"
    const val URL_UNBIND_CAR = "/bike/unbind"
    const val URL_CLEAR_BIKE_DATA = "/bike/clear"
    const val URL_LOST_MODE = "/bike/lost"
    const val URL_BIKE_UPDATE_INFO = "/bike/firmware"
    const val URL_RIDE_TIME_LEVEL = "/ride/level"
    const val URL_RIDE_SUMMARY = "/ride/summary"
    const val URL_RIDE_REPORT = "/ride/report"
    const val URL_RIDE_TRACK = "/ride/track"
    const val URL_ALERT_LIST = "/alert/list"
    const val URL_TEST_WARING_NOTIFY = "/alert/test"
    const val URL_SEND_POSITION_TO_NAVIGATION = "/navigation/send"
    const val URL_USUAL_ADDRESS_ADD = "/address/add"
    const val URL_USUAL_ADDRESS_DELETE = "/address/delete"
    const val URL_USUAL_ADDRESS_MODIFY = "/address/modify"
    const val URL_USUAL_ADDRESS_SELECT = "/address/list"
    const val URL_POINT_DETAIL = "/cabinet/point"
    const val URL_REPLACE_BATTERY_LIST = "/cabinet/list"
    const val URL_REPLACE_BATTERY_ONE_INFO = "/cabinet/info"
    const val URL_REPLACE_BATTERY_BATTERY_INFO = "/cabinet/battery"
    const val URL_REPLACE_BATTERY_USER_INFO = "/cabinet/user"
    const val URL_REPLACE_BATTERY_CREATE_USER = "/cabinet/user/create"
    const val URL_REPLACE_BATTERY_INFO = "/cabinet/order"
    const val URL_REPLACE_BATTERY_INFO_LIST = "/cabinet/orders"
    const val URL_GET_ORDER_INFO = "/cabinet/order/info"

    // ---- Intent / Bundle keys ----
    const val URL_KEY = "type"
    const val webViewUrl = "webViewUrl"
    const val webViewTitle = "webViewTitle"
    const val webViewSource = "webViewSource"
    const val WEB_URL_KEY = webViewUrl // the keys BaWebViewActivity reads
    const val WEB_TITLE_KEY = webViewTitle
    const val WEB_TYPE_KEY = webViewSource
    const val BIKE_ID_KEY = "bike_id"
    const val CAR_KEY = "car_key"
    const val CAR_INT_KEY = "car_int_key"
    const val INTENT_DATA_TYPE = "intent_data_type"
    const val INTENT_UPDATE_INFO = "intent_update_info"
    // values the vehicle and firmware screens hand on under one name and read under another: one key each
    const val KEY_BIKE_TYPE = CAR_KEY
    const val KEY_UPDATE_INFO = INTENT_UPDATE_INFO
    const val KEY_UPDATE_TYPE = INTENT_DATA_TYPE
    const val EXTRA_BATTERY_TYPE = "extra_battery_type"
    const val EXTRA_BIKE_ID = CAR_KEY
    const val EXTRA_BIKE_UPDATE_INFO = INTENT_UPDATE_INFO
    const val EXTRA_CAR_INDEX = INTENT_DATA_TYPE
    const val EXTRA_FROM_BIND_VEHICLE = "extra_from_bind_vehicle"
    const val EXTRA_IS_UPDATE = "extra_is_update"
    const val INTENT_BIKE_ID = "intent_bike_id"
    const val INTENT_EDIT_BIKE_ID = "intent_edit_bike_id"
    const val MAIN_HOME_BOOLEAN_KEY = "main_home_boolean"
    /**
     * MAIN_HOME_INTENT_FLAG is the same key as MAIN_HOME_BOOLEAN_KEY, so either name reads the one
     * extra.
     */
    const val MAIN_HOME_INTENT_FLAG = MAIN_HOME_BOOLEAN_KEY
    const val PUSH_FRAGMENT_CODE = "push_fragment_code"
    const val TOKEN_REQUEST_KEY = "token_request"
    const val userUnitKey = "user_unit"
    const val bikeUnitGetKey = "bike_unit_get"
    const val bikeUnitSetKey = "bike_unit_set"
    /**
     * cacheKeyPrefix ends with an underscore, so cacheKeyPrefix + carLocationCacheKey gives
     * cache_car_location.
     */
    const val cacheKeyPrefix = "cache_"
    const val carLocationCacheKey = "car_location"
    // an empty phone key selects the logged-in user (Authentication.getUser(String))
    const val CURRENT_USER_KEY = ""
    const val LOGIN_USER_KEY = ""
    const val XSY_CURRENT_LOGIN_USER = ""
    // 0 selects the logged-in user (Authentication.getUser(Int))
    const val CURRENT_USER_ID = 0
    const val USER_ID = 0
    const val USER_BIKE_INFO_KEY = 0

    // ---- login / account / code types ----
    const val LOGIN_TYPE_DEFAULT = 0
    const val LOGIN_TYPE_PHONE = 1
    const val LOGIN_TYPE_EMAIL = 2
    const val LOGIN_TYPE_PHONE_CODE = 3
    const val LOGIN_TYPE_PHONE_PWD = 4
    const val LOGIN_TYPE_EMAIL_CODE = 5
    const val LOGIN_TYPE_EMAIL_PWD = 6
    const val LOGIN_TYPE_ACCOUNT = 7
    const val LOGIN_TYPE_VC = 8
    const val LOGIN_TYPE_REGISTER = 9
    const val LOGIN_TYPE_RESET_PWD = 10
    const val LOGIN_TYPE_BIND = 11
    const val LOGIN_TYPE_WECHAT = 12
    const val LOGIN_TYPE_QQ = 13
    const val LOGIN_TYPE_WEIBO = 14
    /**
     * BS_TYPE_LOGIN_SMS and bf are both 3, LOGIN_TYPE_PHONE_CODE; bg is 4 and bh is 6, so they
     * compare equal to the two password login types.
     */
    const val BS_TYPE_LOGIN_SMS = LOGIN_TYPE_PHONE_CODE
    const val bf = LOGIN_TYPE_PHONE_CODE
    const val bg = LOGIN_TYPE_PHONE_PWD
    const val bh = LOGIN_TYPE_EMAIL_PWD
    /**
     * CN_LOGIN_TONE and EN_LOGIN_TONE are 1 and 2, the same numbers as ACCOUNT_TYPE_PHONE and
     * ACCOUNT_TYPE_EMAIL below.
     */
    const val CN_LOGIN_TONE = LOGIN_TYPE_PHONE
    const val EN_LOGIN_TONE = LOGIN_TYPE_EMAIL
    /**
     * RequestBuilder's account map uses phone_num only when the type equals ACCOUNT_TYPE_PHONE; 2,
     * 3 or any other number goes out under email.
     */
    const val ACCOUNT_TYPE_PHONE = 1
    const val ACCOUNT_TYPE_EMAIL = 2
    const val ACCOUNT_TYPE_THIRD_PARTY = 3
    // the account a password login was typed with, as LoginCnActivity keeps and remembers it
    const val USER_ACCOUNT_TYPE_PHONE = LOGIN_TYPE_PHONE_PWD
    const val USER_ACCOUNT_TYPE_EMAIL = LOGIN_TYPE_EMAIL_PWD
    const val PHONE_TYPE = ACCOUNT_TYPE_PHONE
    const val EMAIL_TYPE = ACCOUNT_TYPE_EMAIL
    // verification-code purposes
    const val SMS_TYPE_NONE = 0
    const val SMS_TYPE_PHONE = 1
    /**
     * buildSendSmsParams forces the email field only for SMS_TYPE_EMAIL; for 1 or 3 it goes by the
     * account's shape, so type 1 with an account that ValidateUtils.isEmail accepts is still sent
     * as email.
     */
    const val SMS_TYPE_EMAIL = 2
    const val SMS_TYPE_PHONE_CHECK = 3
    const val SMS_LOGIN_TYPE = 1
    const val SMS_BIND_TYPE = 2
    const val VC_TYPE_PHONE = 1
    const val VC_TYPE_EMAIL = 2
    const val VC_TYPE_OTHER = 3
    const val CODE_TYPE_PHONE = 1
    const val CODE_TYPE_EMAIL = 2
    /**
     * Because 11 to 15 lie outside the 1 to 3 codes above, these purposes never equal an SMS_TYPE_
     * or VC_TYPE_ value.
     */
    const val PHONE_VCODE_TYPE = 11
    const val EMAIL_VCODE_TYPE = 12
    const val BIND_PHONE_VC_TYPE = 13
    const val PHONE_UNBIND_CODE_TYPE = 14
    const val EMAIL_UNBIND_CODE_TYPE = 15
    const val TYPE_CHECK_REGISTERED = 1
    const val BIND_TYPE = 1
    const val BIND_TYPE_UNBIND = 0
    /**
     * RequestBuilder.createBindThreeMap always sends 2, THREE_BIND_TYPE, as type.
     */
    const val THREE_BIND_TYPE = 2
    const val THREE_CHECK_TYPE = 1
    const val THREE_LOGIN_TYPE_WX = 1
    const val THREE_LOGIN_TYPE_QQ = 2
    const val THREE_LOGIN_TYPE_WEIBO = 3
    const val THREE_LOGIN_TYPE_OTHER = 4
    // register keys by login source
    const val phoneKey = LOGIN_TYPE_PHONE
    const val weChatKey = LOGIN_TYPE_WECHAT
    const val qqKey = LOGIN_TYPE_QQ
    const val sinaKey = LOGIN_TYPE_WEIBO
    /**
     * These register keys are Strings, the type of the registerType parameter of
     * RequestBuilder.buildRegisterRequest, which the Int keys above do not fit.
     */
    const val phoneRegisterKey = "phone_register"
    const val thirdRegisterKey = "third_register"
    const val sinaRegisterKey = "sina_register"
    const val deleteAccountAction = "delete_account"

    // ---- vehicle / ble ----
    const val BIKE_PERMISSION_OPEN = 1
    const val BIKE_PERMISSION_CLOSE = 0
    const val BIND_STATUS_UNBOUND = 0
    const val BIND_STATUS_BINDING = 1
    const val BIND_STATUS_BOUND = 2
    const val BIND_STATUS_WAITING = 3
    const val BLE_STATUS_DEFAULT = 0
    const val BLE_STATUS_CONNECTED = 1
    /**
     * BLE_CONNECTED repeats BLE_STATUS_CONNECTED, 1, so either can be compared with bleStatus or
     * bleConnectState.
     */
    const val BLE_CONNECTED = 1
    /**
     * The CTRL_ codes are 0 to 2; COMMAND_TIME_OUT is -1, so a timeout never equals one of them.
     */
    const val CTRL_UNLOCK = 0
    const val CTRL_LOCK = 1
    const val CTRL_LOCK_NO_VOICE = 2
    const val COMMAND_TIME_OUT = -1
    const val CHARGE_STATUS_NORMAL = 0
    const val CHECK_WAIT = 0
    const val CHECK_PASS = 1
    const val CHECK_FAIL = 2
    const val NEED_UPDATE = 1
    const val UPDATE_CHECK_DONE = 1
    const val DEFAULT_UPDATE_TYPE = 0
    /** The battery screen's default: no bike named (DEFAULT_BIKE_ID), so the current one. */
    const val DEFAULT_BATTERY_TYPE = -1
    /**
     * -1 is also currentBikeId's starting value, so a bike id that was never set equals this
     * default.
     */
    const val DEFAULT_BIKE_ID = -1
    const val DEFAULT_CAR_INDEX = 0
    const val mainBatteryPosition = 1
    const val defaultMapType = 0
    const val defaultTransferMode = 0
    const val USER_TYPE_NORMAL = 0
    const val ACK_UPLOAD = 1
    const val UPLOAD_TYPE = 1
    const val UPLOAD_PATH_PREFIX = "upload/"
    const val AUTO_UPGRADE_ENABLED = false
    // the logged-in user's bound phone number (ArouterManager.navigateToBindVehicle)
    @JvmField var BIND_VEHICLE_VALUE: String? = null

    // ---- DataAnalysis event keys ----
    const val APP_IS_DEMO = "app_is_demo"
    const val APP_MAIN_HOME_UPDATE = "app_main_home_update"
    const val APP_UPDATE_DRAWLAYOUT = "app_update_drawlayout"
    const val BLE_CONNECT_SUCCESS = "ble_connect_success"
    const val BLE_CONNECT_CLOSE = "ble_connect_close"
    const val BLE_CHECK_PASS_WORD_SUCCESS = "ble_check_password_success"
    const val BLE_UPDATE_DEVICES = "ble_update_devices"
    /**
     * These prefixes end in '_', which keeps the joined words apart; for example,
     * PAGE_MONITOR_PREFIX + PAGE_MONITOR_HOME gives page_home.
     */
    const val ANALYTICS_PREFIX = "analytics_"
    const val ANALYTICS_PAGE_EXIT = "page_exit"
    const val PAGE_MONITOR_PREFIX = "page_"
    const val PAGE_MONITOR_HOME = "home"
    // server socket topics
    const val topicPrefix = "bike/"
    const val carInfoTopic = "info"
    const val batteryTopic = "battery"
    const val bikeStatusTopic = "status"
    const val locationTopic = "location"
    const val bleStatusTopic = "ble/status"
    const val SERVER_STATE_IDLE = 0

    // ---- list item types, home ----
    const val STROKE_ITEM_TYPE = 0
    const val MALFUNCTION_ITEM_TYPE = 1
    const val MAIN_HOME_DEFAULT_STATE = 0
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000; the L suffix makes the constant a Long, so sums with
     * other millisecond times stay Long.
     */
    const val DAY_TIME = 24 * 60 * 60 * 1000L
    const val DEFAULT_SYNC_VALUE = 60
    @JvmField val WEEK_NAMES = arrayOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

    // ---- environments and demo ----
    const val releaseEnv = 0
    const val devEnv = 1
    const val demoEnv = 2
    const val GUEST_TOKEN = "guest"
    const val demoToken = "demo"
    const val demoUserToken = "demo"

    // ---- runtime state ----
    @JvmField var token: String? = ""
    @JvmField var umengChannel: String? = null
    /**
     * userId and currentUserId start at -1, which differs from the 0 that CURRENT_USER_ID uses to
     * select the logged-in user.
     */
    @JvmField var userId: Int = -1
    @JvmField var userPhone: String? = null
    @JvmField var currentUserId: Int = -1
    @JvmField var currentPhone: String? = ""
    @JvmField var currentBikeId: Int = -1
    /**
     * currentEnv and env are separate fields, so setting one leaves the other as it was, unlike
     * bid and bikeId below.
     */
    @JvmField var currentEnv: Int = releaseEnv
    @JvmField var env: Int = releaseEnv
    @JvmField var bindType: Int = BIND_TYPE_UNBIND
    @JvmField var userType: Int = USER_TYPE_NORMAL
    // the chosen vehicle under the names the map screens and the transfer check read it by
    var bid: Int get() = currentBikeId; set(value) { currentBikeId = value }
    var bikeId: Int get() = currentBikeId; set(value) { currentBikeId = value }
    /**
     * bleStatus and bleConnectState are two fields, each starting at BLE_STATUS_DEFAULT, and
     * writing one does not change the other.
     */
    @JvmField var bleStatus: Int = BLE_STATUS_DEFAULT
    @JvmField var bleConnectState: Int = BLE_STATUS_DEFAULT
    @JvmField var currentTransferMode: Int = defaultTransferMode
    @JvmField var SERVER_STATE: Int = SERVER_STATE_IDLE
    @JvmField var MAIN_HOME_IS_RUNNING = false
    @JvmField var NEED_SERVER_LOGIN = false
    @JvmField var skipForegroundReconnect = false
    // the phone number or email the user logged in with (LoginPresenter), "" when logged out
    @JvmField var loginAccount: String = ""
    @JvmField var CACHED_ID_LIST: MutableList<Int>? = null
    @JvmField var deviceUpdateOtaInfo: com.zalsator.sharkbleclient.ota.StatusFrame? = null
    @JvmField var lastSyncTime: Long = -1
    /**
     * DEFAULT_SYNC_VALUE is the Int 60, and toLong makes it the Long 60 that this field starts
     * with.
     */
    @JvmField var defaultSyncTime: Long = DEFAULT_SYNC_VALUE.toLong()
}
