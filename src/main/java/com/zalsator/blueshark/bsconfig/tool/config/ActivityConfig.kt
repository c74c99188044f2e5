/*
 * Holds the intent-extra keys and the request and result codes that screens pass to each other,
 * plus helpers for leaving a flow. getCCResult turns a result intent back into a CountryInfo. The
 * finishing helpers trim the activity stack kept by TrustMVPActivtiy, then use ArouterManager to
 * route to the main home or login screen.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.zalsator.blueshark.appliction.ActivityLifecycleTracker
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.veltanix.demo.basis.base.TrustMVPActivtiy

val USER_LOGIN_TYPE_KEY = "USER_LOGIN_TYPE_KEY"
//input type
val TYPE_KEY = "TYPE_KEY"
/**
 * Values stored under TYPE_KEY that tell a screen whether it serves registering, login or a
 * password change.
 */
val TYPE_REGISTER = 1
val TYPE_LOGIN = 2
val TYPE_UPDATE_PWD = 3

val TO_CC_RECODE = 24
val RESULT_OK_CODE = 25
val INIT_APP_AREA_CONFIG = 1
val CHOOSE_COUNTRY_TYPE = "CHOOSE_COUNTRY_TYPE"
val CHOOSE_COUNTRY_CODE = 2

val COUNTRY_CODE_KEY = "COUNTRY_CODE_KEY"
val COUNTRY_NAME_KEY = "COUNTRY_NAME_KEY"
val COUNTRY_COUNTRY_KEY = "COUNTRY_COUNTRY_KEY"
val USER_KEY = "USER_KEY"
val USER_CODE_KEY = "USER_CODE_KEY"
val OLD_USER_KEY = "OLD_USER_KEY"
val FUN_KEY = "FUN_KEY"
val INT_KEY = "INT_KEY"
val STRING_KEY = "STRING_KEY"
val BOOLEAN_KEY = "BOOLEAN_KEY"
val USER_THREE_KEY = "USER_THREE_KEY"
val USER_THREE_BOOLEAN_KEY = "USER_THREE_BOOLEAN_KEY"

//-----------------------ota升级-------------------------
const val REQUEST_CODE_OTA_TRANSFER = 100
const val RESULT_CODE_OTA_TRANSFER_CANCEL = 101

const val REQUEST_CODE_BIND_VEHICLE_SEARCH = 102
const val RESULT_CODE_BIND_VEHICLE_SEARCH = 103

val USER_SELECTED_BIND_VEHICLE_TYPE_KEY ="type"

const val KEEP_SELECT_CAR_INFO_KEY  = "carInfoBean"

//常用地址
const val USUAL_ADDRESS_TYPE_KEY ="usualAddressTypeKey"
const val USUAL_ADDRESS_STATUS_KEY ="usualAddressStatusKey"
const val USUAL_ADDRESS_ID_KEY ="usualAddressIdKey"

//------------------------ota相关----------------------------
const val OTA_UPGRADE_FILE_LIST ="otaUpgradeFileList"
const val OTA_UPGRADE_UPDATE_BMS ="otaUpgradeUpdateBMS"
const val OTA_UPGRADE_UPDATE_CONTENT ="otaUpgradeUpdateContent"
const val OTA_UPGRADE_SOCKET_IP ="otaUpgradeSocketIp"
const val OTA_UPGRADE_SOCKET_PORT ="otaUpgradeSocketPort"

/**
 * Null when the intent or its extras are null. Otherwise each of the three CountryInfo fields is
 * null when its key was not put in the extras.
 */
fun Intent?.getCCResult() = this?.extras?.let {
    CountryInfo(it.getString(COUNTRY_CODE_KEY),it.getString(COUNTRY_NAME_KEY),it.getString(COUNTRY_COUNTRY_KEY))
}



fun finshAllAndToMain(){
    extUser()
    ArouterManager.navigateToMainHome(true)
}

/** The app's activity-lifecycle tracker (current, first and last screen). */
fun getBsActivityLifecycleCallbacks(): ActivityLifecycleTracker = ActivityLifecycleTracker.getInstance()!!

/**
 * Finishes every activity except MainHomeActivity before routing to login, so login opens over the
 * main home screen only.
 */
fun finshOtherActivityToLogin(){
    onlySaveMainAndParmActivity()
    ArouterManager.navigateToLogin()
}

/**
 * With the default null argument, only MainHomeActivity instances stay open. An activity passed
 * here is spared as well, since it is compared with != against each entry.
 */
fun onlySaveMainAndParmActivity(needSavePram: AppCompatActivity?  = null) {
    val mActivityList = TrustMVPActivtiy.getActivityStack()
    if (mActivityList.isNotEmpty()) {
        mActivityList.forEach {
            if (it != needSavePram&&it !is MainHomeActivity) {
                it.finish()
            }
        }
    }
}

/** The vehicle (bike id) that the alert and privacy screens act on. */
val TYPE_BIKE_KEY = "TYPE_BIKE_KEY"
