package com.zalsator.blueshark.bsconfig.tool.config

import android.content.pm.PackageManager
import com.veltanix.demo.basis.trust.utils.TrustHttpUtils
import com.veltanix.demo.basis.trust.utils.appcrash.DeviceInfo

/**
 * 版本与地区：国际版、渠道、测试渠道、网络状态、用户所在国家的区号。
 */

/** [isInternational] read as a value. */
val isInternational: Boolean
    get() = isInternational()

/** The manifest meta-data string [key] (e.g. UMENG_CHANNEL); null when absent. */
fun getChannel(key: String): String? {
    val context = getContext()
    return context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString(key)
}

/** The development channel (BS_DEV). */
fun isAppTest(): Boolean = getChannel("UMENG_CHANNEL") == "BS_DEV"

val isAppTest: Boolean
    @JvmName("appTestValue") get() = isAppTest()

fun isNetworkAvailable(): Boolean = TrustHttpUtils.getInstance(getContext()).isNetworkConnected()

/**
 * The dial code of the region the user chose (the screens without a dialling-code picker send it); before a
 * choice, the phone's country's (e.g. "44" for GB), "86" when that is not listed.
 */
fun getUserCode(): String = appConfig.countryCode?.takeIf { it.isNotEmpty() }
    ?: DeviceInfo.loadCountryCodes().firstOrNull { it.country3 == DeviceInfo.getCountry2() }?.code ?: "86"

val userCode: String
    @JvmName("userCodeValue") get() = getUserCode()
