/*
 * Top-level helpers for the login and account screens. Login input is checked by one of two rule
 * sets, chosen by `isInternational()`, and the verdict goes to a caller's callback. Third-party
 * login data is tagged and copied into `appConfig`. The agreement checkbox keeps its state in the
 * file-level `mCheckBoxStatus`, which `initCheckBoxLayout` resets and its click handler flips.
 * Distance and speed values are divided by 1000 when converting, turned to miles at 0.621 when the
 * user's unit is not `KM`, and formatted as strings.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.command.ArouterManager
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.ui.UserProtocolActivity
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.demo.basis.trust.utils.TrustLog
import com.veltanix.demo.basis.trust.utils.ValidateUtils
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Default tag for `showTestLog`.
 */
const val TEST_VAL="BS_TEST_TAG"




/**
 * Shared by every layout passed to `initCheckBoxLayout`; each call overwrites it, and each click
 * on any registered layout flips the same value.
 */
private var mCheckBoxStatus = false



/**
 * 登陆
 */
internal fun checkInputUserAndPwdIsEffective(user: String?, pwd: String?, editext: EditText? = null, type: Int, block: (Boolean, Int, userAccount: String?, pwd: String?) -> Unit) {
    // Hides the keyboard first, so this happens even when validation then fails.
    editext?.let { hideKeyboard(it) }
    // `type` matters only on the international path; the CN path works out the account type from
    // the input itself.
    if (isInternational()) {
        inLogin(type, user, pwd, block)
    } else {
        cnLogin(type, user, pwd, block)
    }

}

private fun cnLogin(type: Int, user: String?, pwd: String?, block: (Boolean, Int, userAccount: String?, pwd: String?) -> Unit) {
    // Phone is checked before email, so input that passes both checks is reported as a phone
    // account. This path does not check the password at all.
    var userAccountType = BsConstants.USER_ACCOUNT_TYPE_PHONE
    val isPass = when {
        ValidateUtils.isEmpty(user) -> {
            showUserIsNull()
            false
        }
        ValidateUtils.isPhone(user) -> {
            userAccountType = BsConstants.USER_ACCOUNT_TYPE_PHONE
            true
        }
        ValidateUtils.isEmail(user) -> {
            userAccountType = BsConstants.USER_ACCOUNT_TYPE_EMAIL
            true
        }
        else -> {
            showUserIsError()
            false
        }
    }
    block(isPass, userAccountType, user, pwd)
}

private fun inLogin(type: Int, user: String?, pwd: String?, block: (Boolean, Int, userAccount: String?, pwd: String?) -> Unit) {

    var userAccountType = BsConstants.USER_ACCOUNT_TYPE_PHONE
    // For a phone account only emptiness is checked; an email account must also pass `isEmail`.
    // The password is then checked on its own, and both results are combined.
    val isPass = if (type == userAccountType) {
        when {
            ValidateUtils.isEmpty(user) -> {
                showPhoneNull()
                false
            }
            else -> {
                true
            }
        }
    } else {
        var isEmailPass = true
        if (ValidateUtils.isEmpty(user)) {
            showEmailNull()
            isEmailPass = false
        }
        if (!ValidateUtils.isEmail(user)) {
            showEmailError()
            isEmailPass = false
        }
        isEmailPass
    }
    val isPwdPass = when {
        ValidateUtils.isEmpty(pwd) -> {
            showPwdNull()
            false
        }
        else -> {
            true
        }
    }

    // `type` is passed through unchanged, unlike `cnLogin`, which reports the type it derived.
    block(isPwdPass && isPass, type, user, pwd)

}

/**
 *
 * 错误的弹窗
 */
internal fun showLogoBasePoPu(error: String?) {
    val string = getBsString(R.string.no_registered)
    GPPopup.showConfirmDialog(string, getBsString(R.string.not_now), getBsString(R.string.sign_up_now), object : DialogHelper.DialogCallbacks.DialogClickListener {
        override fun onClickListener(isBtn1: Boolean) {
            // The first button only closes the dialog; the second opens registration with
            // `TYPE_REGISTER`.
            if (isBtn1) {
                //取消
            } else {
                // 去注册
                ArouterManager.navigateToRegister(TYPE_REGISTER)
            }
        }
    })
}

/**
 * 三方登录
 */
fun threeCheckIsRegister(partner: String, data: MutableMap<String, String>, block: (bindstatus: Int, data: HashMap<String, String>) -> Unit) {

    val mapData = data
    // Any partner other than `WX`, `QQ` or `SINA` maps to `THREE_LOGIN_TYPE_OTHER`.
    val isType = if (partner == WX) {
        // 微信登录
        BsConstants.THREE_LOGIN_TYPE_WX
    } else if (partner == QQ) {
        // QQ登录
        BsConstants.THREE_LOGIN_TYPE_QQ
    } else if (partner == SINA) {
        // WEIBO登录
        BsConstants.THREE_LOGIN_TYPE_WEIBO
    } else {
        // 未知
        BsConstants.THREE_LOGIN_TYPE_OTHER
    }
    // This writes into the caller's own map, since `mapData` is the same object as `data`.
    mapData["partner"] = partner
    setThree(mapData)
    // The map is handed on as a `HashMap`, with the "partner" entry added and after `setThree` has
    // stored its ids.
    return block(isType,mapData as HashMap<String, String>)
}


fun userPrivateStart(v: TextView, color: Int, context: Context, parent: View,listener:OnLayoutListener) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        v.text = setHtmlSpanneds(R.string.login_fragment_bind_phone_layout_protocol, "", color, object : SizeClickTagHandler.ClickListener {
            override fun OnClickListener(s: String) {
                // Click index "0" opens the service agreement; any other index opens the privacy
                // policy.
                if (s == "0") context.intentProtocol(BsConstants.URL_USER_SERVICES_AGREEMENT) else context.intentProtocol(BsConstants.URL_PRIVACY_POLICY)
            }
        })
    }

    // Starts the checkbox in the checked state and reports that state to `listener` at once.
    initCheckBoxLayout(parent,listener,true)
    v.movementMethod = LinkMovementMethod.getInstance()
    // A fully transparent highlight, so tapped links show no highlight colour.
    v.highlightColor = Color.parseColor("#00000000")

}


/**
 * The checked state is kept in a file-level variable, so the most recent parent passed in replaces
 * any earlier one.
 */
fun initCheckBoxLayout(parent: View, listener:OnLayoutListener, status:Boolean) {
    mCheckBoxStatus = status
    // Nullable so that a layout without the icon still works; visibility changes are then skipped.
    val mIsSubmintIc: View? = parent.findViewById(R.id.is_submint_ic)
    parent.findViewById<View>(R.id.tsststsawadawdawdawd).setOnClickListener(object : View.OnClickListener{
        override fun onClick(v: View?) {
            mCheckBoxStatus = !mCheckBoxStatus
            mIsSubmintIc?.visibility = if (mCheckBoxStatus) View.VISIBLE else View.GONE
            listener.onLayoutListener(mCheckBoxStatus)
        }
    })

    // Only a true start shows the icon; a false start leaves its visibility as the layout set it.
    if (mCheckBoxStatus) {
        mIsSubmintIc?.visibility = if (mCheckBoxStatus) View.VISIBLE else View.GONE
    }
    listener.onLayoutListener(mCheckBoxStatus)
}



internal fun checkCnPhoneIsOk(phone: String?): Boolean {
    return when {
        // Only null is reported as missing here; any other value, the empty string included, goes
        // to `isPhone`.
        phone == null -> {

            showPhoneNull()
            false
        }
        ValidateUtils.isPhone(phone) -> {
            true

        }
        else -> {

            showPhoneError()

            false
        }
    }
}

// 设置三方信息
fun setThree(data: Map<String, String>) {
    // Keys that are absent store null into `appConfig`.
    val openId  = data.get("openid")
    val userId = data.get("uid")
    val userIc = data.get("profile_image_url")
    appConfig.threeUserIc = userIc
    appConfig.threeUserId = userId
    appConfig.threeOpenId = openId
}


/**
 * These wrappers pass their arguments straight to the matching `TrustLog` channel.
 */
fun writeLogd(tag: String, msg: String) {
    TrustLog.logDebug(tag, msg)
}
/** Logs the value (debug). */
fun Long.logd() = writeLogd("logd", toString())

fun writeBleLogd(tag: String, msg: String) {
    TrustLog.logBle(tag, msg)
}
fun writeHttpLogd(tag: String, msg: String) {
    TrustLog.logHttp(tag, msg)
}



fun writeLoge(tag: String, msg: String) {
    TrustLog.logError(tag, msg)
}

fun writeLogv(tag: String, msg: String) {
    TrustLog.logVerbose(tag, msg)
}



/**
 * Gives false when there is no car info or model for `bid`.
 */
fun bikeIsHighProfile(bid: Int): Boolean {
    val carInfo = getCarInfoData(bid)
    return carInfo?.model?.model_t == HIGH_PROFILE

}

fun bikeUnitIsKm(unit: Int): Boolean {

    return when {
        // In demo status, kilometres are used whatever `unit` says.
        isDemoStatus() -> {true}
        unit ==  KM  -> {
            true
        }
        else -> {
            false
        }
    }


}

fun getBikeKmMileage(mileage: Long, isConvert:Boolean = true, isShowDouble:Boolean = false): String {

    return getMBikemMileage(mileage,isConvert).strDouble(isShowDouble)

}

fun getVehicleRange(mileage: Long, isConvert:Boolean = true, isShowDouble:Boolean = false): String {

    // Rounds before formatting, so the one-decimal form always ends in ".0". For example, 12345
    // becomes 12.345, then 7.666, then 8, shown as "8" or "8.0".
    val mm = (getMBikemMileage(mileage,isConvert) * 0.621).roundToInt()
    return mm.strDouble(isShowDouble)

}

fun getBikeMiMileage(mileage: Long,isConvert:Boolean = true, isShowDouble:Boolean = false): String {
    val mm = getMBikemMileage(mileage,isConvert)
    // 0.621 converts km to miles. For example, 12345 becomes 12.345, then 7.666245, shown as "7.7"
    // or "8".
    val mi = mm * 0.621
    return mi.strDouble(isShowDouble)
}

fun getKmSpeed(speed: Int,isConvert:Boolean = true): String {
    return getMBikemMileage(speed.toLong(),isConvert).strInt()
}


/**
 * With conversion the input is divided by 1000 (for example, 25000 becomes 25.0); without it the
 * value is only widened to Double.
 */
private fun getMBikemMileage(mileage: Long, isConvert:Boolean): Double  {
    val kmMileage: Double
    if (isConvert){
        kmMileage = (mileage / 1000.0)
    } else{
        kmMileage = mileage.toDouble()
    }
    return kmMileage
}

fun getMiSpeed(speed: Int,isConvert:Boolean = true): String {

    val mm = getMBikemMileage(speed.toLong(),isConvert).toDouble()

    val mi = mm * 0.621
    return mi.strInt()
}

/**
 * For example, 25000 gives "25" in km, or "16" in miles (15.525 rounded).
 */
fun getSpeed(speed: Int): String {
    val unit = getUserUnit()

    return if (bikeUnitIsKm(unit)) {
        getKmSpeed(speed)
    } else {
        getMiSpeed(speed)
    }
}


fun getUserUnit(): Int {
    // Falls back to `KM` when there is no user, no user bean or no `mile_type`.
    return authentication.user?.userBean?.mile_type ?: KM

}


fun getMileage(mileage: Long,isShowDouble:Boolean): String {
    val unit = getUserUnit()

   return if (bikeUnitIsKm(unit)) {
        getBikeKmMileage(mileage,isShowDouble = isShowDouble)
    } else {
        getBikeMiMileage(mileage,isShowDouble = isShowDouble)
    }

}

fun getUnitStr(): String {

    val unit = getUserUnit()
    return if (bikeUnitIsKm(unit)) {
        getBsString(R.string.km_lower_case)
    } else {
        getBsString(R.string.mi_lower_case)
    }
}

fun getSpeedUnitStr(): String {

    val unit = getUserUnit()
    return if (bikeUnitIsKm(unit)) {
        getBsString(R.string.km_lower_case_h)
    } else {
        getBsString(R.string.mi_lower_case_h)
    }

}

fun getTimeZone():Int{

    // Gives the current UTC offset in quarter-hours. For example, +5:30 is 19800000 ms, which is
    // 5.5 h × 4 = 22, and −3:00 gives −12. `toInt` truncates toward zero.
    return    (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000f) * 4).toInt()
    //时区

}


fun getBsTime(time: Long? = null): String {

    // The "a" pattern is formatted separately, uppercased and appended after this format.
    val formatType = if (isInternational()) "MMM, dd, yyyy HH:mm " else "yyyy-MM-dd HH:mm"

    return if (time == null){

        "${TrustTools.getTimeStr(formatType)}${TrustTools.getTimeStr("a").uppercase()}"

    }else{
        "${TrustTools.getTime(time,formatType)}${TrustTools.getTime(time, "a").uppercase()}"

    }
}

fun getAppVersionToShow(): String {
    // Empty when the channel holds no "APP_VERSION".
    return getChannel("APP_VERSION") ?: ""
}

fun checkThreeIsBind(status: Int): Boolean {
    // Only `BIND_STATUS_BOUND` counts as bound; every other status gives false.
    return when (status) {
        BsConstants.BIND_STATUS_BOUND -> {
            true
        }
        else -> {
            false
        }
    }

}

fun showTestLog( tag:String = TEST_VAL,msg:String){
    // Writes to `FileLogger` only when `isAppTest()` is true; otherwise the message is dropped.
    if (isAppTest()){
        FileLogger.logDebugTagged(tag,msg)
    }
}
fun checkThreeBindStatus(qqStatus: Int, wxStatus: Int, wbStatus: Int): Boolean {
    // True when at least two of the three accounts are bound. The three cases cover every such
    // pair, and all three bound matches the first case.
    return when {
        qqStatus == BsConstants.BIND_STATUS_BOUND && wxStatus == BsConstants.BIND_STATUS_BOUND -> {
            true
        }
        qqStatus == BsConstants.BIND_STATUS_BOUND && wbStatus == BsConstants.BIND_STATUS_BOUND -> {
            true
        }
        wxStatus == BsConstants.BIND_STATUS_BOUND && wbStatus == BsConstants.BIND_STATUS_BOUND -> {
            true
        }
        else -> {
            false
        }
    }
}














/**
 * `KM` is compared with the user's `mile_type` and is its fallback; `MI` is not referenced in this
 * file.
 */
const val KM = 1
const val MI = 2
/**
 * Compared with `model.model_t` in `bikeIsHighProfile`.
 */
const val HIGH_PROFILE = 1
const val COMMON_PROFILE = 2

/** The value with one decimal when [isShowDouble], else rounded to a whole number. */
fun Number.strDouble(isShowDouble: Boolean): String =
    if (isShowDouble) String.format(Locale.getDefault(), "%.1f", toDouble()) else toDouble().roundToInt().toString()

/** The value rounded to a whole number. */
fun Double.strInt(): String = roundToInt().toString()

/**
 * The string's html with [value] filled in, its <click> parts in [color] and reported to [listener]
 * by their index ("0", "1", ...).
 */
fun setHtmlSpanneds(@StringRes id: Int, value: String, @ColorRes color: Int, listener: SizeClickTagHandler.ClickListener): Spanned =
    HtmlCompat.fromHtml(getBsString(id, value), HtmlCompat.FROM_HTML_MODE_LEGACY, null, SizeClickTagHandler(getBsColor(color), listener))

/** The same text shown in [view], its links clickable. */
fun setHtmlSpanneds(view: TextView, @StringRes id: Int, value: String, @ColorRes color: Int, listener: SizeClickTagHandler.ClickListener) {
    // The link movement method is needed for the click spans to receive taps.
    view.text = setHtmlSpanneds(id, value, color, listener)
    view.movementMethod = LinkMovementMethod.getInstance()
}

/** Opens the agreement page at [url]. */
@JvmName("intentProtocolFrom")
fun Context.intentProtocol(url: String) = UserProtocolActivity.start(this, url)

fun intentProtocol(context: Context, url: String) = UserProtocolActivity.start(context, url)

/** The vehicle binding tutorial page, in the region's language. */
val bindHelpURL: String
    @JvmName("bindHelpURLValue") get() = (if (isInternational()) BsConstants.HELP_URL_INTERNATIONAL else BsConstants.HELP_URL_CN) + "/bind"

fun getBindHelpURL(): String = bindHelpURL
