/*
 * Builds Bundles of extras under shared key constants and hands them to ARouter by path string, so
 * screens open each other without referencing the target classes; several routes choose a domestic
 * or international page from isInternational. Most navigateTo methods end in navigate, while flows
 * that need a result go through navigateForResult or start ChooseCountryActivity directly with
 * startActivityForResult. The get*Extra readers are the other half: the opened screen passes its
 * own Intent and reads back the same keys, getting a fallback when the Intent or its extras are
 * null. A writer and its reader must use the same key and value type, or the value is lost on the
 * way.
 */
package com.zalsator.blueshark.bsconfig.tool.command

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.bean.SerializableMap
import com.zalsator.blueshark.bsconfig.tool.config.BOOLEAN_KEY
import com.zalsator.blueshark.bsconfig.tool.config.CHOOSE_COUNTRY_CODE
import com.zalsator.blueshark.bsconfig.tool.config.CHOOSE_COUNTRY_TYPE
import com.zalsator.blueshark.bsconfig.tool.config.FUN_KEY
import com.zalsator.blueshark.bsconfig.tool.config.INT_KEY
import com.zalsator.blueshark.bsconfig.tool.config.OLD_USER_KEY
import com.zalsator.blueshark.bsconfig.tool.config.STRING_KEY
import com.zalsator.blueshark.bsconfig.tool.config.TO_CC_RECODE
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_BIKE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.TYPE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.USER_CODE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.USER_KEY
import com.zalsator.blueshark.bsconfig.tool.config.USER_LOGIN_TYPE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.USER_THREE_BOOLEAN_KEY
import com.zalsator.blueshark.bsconfig.tool.config.USER_THREE_KEY
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.bindHelpURL
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.ui.loging.ChooseCountryActivity
import com.zalsator.blueshark.ui.settings.BikePrivacyActivity
import java.util.HashMap

/** The app's screen routes: callers write ArouterManager.navigateToX(...). */
object ArouterManager {

private val TAG = "ArouterManger"

fun getTag(): String {
    return TAG
}

/**
 * 全局跳转(普通页面)
 * @param path 跳转的路径
 * @param params 传的值（默认带）
 */
fun navigate(path: String, params: Bundle = Bundle()) {
    // No Activity is passed to navigation(), so no result comes back to the caller. params
    // defaults to an empty Bundle, so callers with no extras can pass only the path.
    ARouter.getInstance().build(path).with(params).navigation();
}

/**
 * 跳转携带返回值
 * @param path 跳转路径
 * @param params 需要传递的参数
 * @param context 从哪个页面跳转过来
 * @param requestCode
 */
fun navigateForResult(context: Activity, requestCode: Int, path: String, params: Bundle) {
    // The Activity and requestCode let the target's result come back to that Activity's
    // onActivityResult under the same requestCode.
    ARouter.getInstance().build(path).with(params).navigation(context, requestCode)
}

/**
 * 选择地区页面的跳转
 * 先补全路由信息，再直接启动选择地区页面
 */
fun startChooseCountryActivity(activity: Activity, path: String, parmas: Bundle, requestCode: Int) {
    val postcard: Postcard = ARouter.getInstance().build(path)
    // Fills the postcard's route data from ARouter's registered routes. The launch below still
    // uses an explicit Intent to ChooseCountryActivity, so path does not decide which screen
    // opens.
    LogisticsCenter.completion(postcard)
    postcard.destination
    // An explicit Intent is used so that startActivityForResult runs on the given activity; parmas
    // becomes the Intent's extras as they are.
    val intent = Intent(activity, ChooseCountryActivity::class.java)
    intent.putExtras(parmas)
    activity.startActivityForResult(intent, requestCode)
}

/**
 * 登录页面跳转（国内/国外）
 */
fun navigateToLogin(user: String? = null, type: Int = -1) {
    // user may be null, and getUserExtra then reads null. type defaults to -1, the same value
    // getTypeExtra returns when there are no extras.
    val bundle = Bundle().apply {
        putString(USER_KEY, user)
        putInt(TYPE_KEY, type)
    }
    val path = if (isInternational) "/activity/LoginInternationalActivity" else "/activity/LoginCnActivity"
    navigate(path, bundle)
}

/**
 * 登录验证码页跳转
 * @param funType FUN_KEY 功能类型
 * @param user 账号
 * @param code 用户选择的国家代码
 * @param userLoginType 登录类型，可不传
 * @param type 类型，可不传
 * @param oldUser 原账号，可不传
 */
fun navigateToLoginVCode(
        funType: Int,
        user: String?,
        code: String,
        userLoginType: Int? = null,
        type: Int? = null,
        oldUser: String? = null,
        threeBind: Boolean = false,
        userThree: SerializableMap? = null
) {
    // userLoginType, type and oldUser are written only when non-null, so a reader sees Bundle
    // defaults for them: getInt gives 0 and getOldUser gives null. code, user, threeBind and
    // userThree are always written, even when null or false.
    val bundle = Bundle().apply {
        putInt(FUN_KEY, funType)
        userLoginType?.let { putInt(USER_LOGIN_TYPE_KEY, it) }
        type?.let { putInt(TYPE_KEY, it) }
        putString(USER_CODE_KEY, code)
        putString(USER_KEY, user)
        putBoolean(USER_THREE_BOOLEAN_KEY, threeBind)
        putParcelable(USER_THREE_KEY, userThree)
        oldUser?.let { putString(OLD_USER_KEY, it) }
    }


    navigate("/activity/LoginVCodeActivity", bundle)
}

/**
 * 注册页面
 */
fun navigateToRegister(type: Int) {
    val bundle = Bundle().apply {
        putInt(TYPE_KEY, type)
    }
    navigate("/activity/RegisterActivity", bundle)
}

/**
 * 设置密码页面
 */
fun navigateToSetPwd(parmas: Bundle) {
    navigate("/activity/SetPwdActivity", parmas)
}

/**
 * 输入验证码页面
 */
@Suppress("IMPLICIT_CAST_TO_ANY")
fun navigateToVCodeActivity(user: String?, loginType: Int?, code: String?) {
    // All three extras are written only when user is non-null; a null loginType is stored as -1.
    val bundle = Bundle()
    user?.let {
        bundle.putString(USER_KEY, user)
        bundle.putInt(USER_LOGIN_TYPE_KEY, loginType ?: -1)
        bundle.putString(USER_CODE_KEY, code)
    }
    navigate("/activity/VCodeActivity", bundle)
}

/**
 * 选择国家地区页面
 * @param type 选择类型
 */
fun navigateToChooseCountry(activity: Activity, type: Int) {
    val bundle = Bundle()
    bundle.putInt(CHOOSE_COUNTRY_TYPE, type)
    // TO_CC_RECODE is the requestCode that the caller's onActivityResult must match to receive the
    // chosen country.
    startChooseCountryActivity(activity, "/activity/ChooseCountryActivity", bundle, TO_CC_RECODE)
}

/**
 * 主页UI
 */
fun navigateToMainHome(flag: Boolean) {
    val bundle = Bundle()
    bundle.putBoolean(BsConstants.MAIN_HOME_BOOLEAN_KEY, flag)
    navigate("/activity/MainHomeActivity", bundle)
}

/**
 * 获取用户名字带的值
 */
fun getUserExtra(intent: Intent?): String? {
    // Returns null both when the Intent or its extras are missing and when USER_KEY was never put.
    intent?.extras?.let {
        return it.getString(USER_KEY)
    }
    return null
}

/**
 * getInt returns 0 for a missing key, so null here means only that there were no extras. A screen
 * opened without USER_LOGIN_TYPE_KEY reads 0, not null.
 */
fun getUserLoginType(intent: Intent?): Int? {
    intent?.extras?.let {
        return it.getInt(USER_LOGIN_TYPE_KEY)
    }
    return null
}

/**
 * 获取具体type
 */
fun getTypeExtra(intent: Intent?): Int {
    // Falls back to -1 only when there are no extras; with extras but no TYPE_KEY, getInt gives 0,
    // so -1 and 0 mark different kinds of absence.
    intent?.extras?.let {
        return it.getInt(TYPE_KEY)
    }
    return -1
}

/**
 * Gives false both when the extras are missing and when BOOLEAN_KEY was not put.
 */
fun getBooleanExtra(intent: Intent?): Boolean {
    intent?.extras?.let {
        return it.getBoolean(BOOLEAN_KEY)
    }
    return false
}

/**
 * Reads INT_KEY, which navigateToChangeAccount writes. Missing extras give null, while a missing
 * key gives 0.
 */
fun getIntExtra(intent: Intent?): Int? {
    intent?.extras?.let {
        return it.getInt(INT_KEY)
    }
    return null
}

fun getStringExtra(intent: Intent?): String? {
    intent?.extras?.let {
        return it.getString(STRING_KEY)
    }
    return null
}

/**
 * 获取国家的区号
 */
fun getUserCode(intent: Intent?): String {
    // Returns the stored code only if it is non-null; a missing Intent, missing extras or a null
    // USER_CODE_KEY all give the default "86".
    intent?.extras?.let {
        it.getString(USER_CODE_KEY)?.let { userCode ->

            return userCode
        }
    }
    return "86"
}

/**
 * 用户验证FunCode
 */
fun getFunExtra(intent: Intent?): Int {
    // Without extras the fun code is 3; with extras but no FUN_KEY it is 0.
    intent?.extras?.let {
        return it.getInt(FUN_KEY)
    }
    return 3;
}

/**
 * 获取旧账号
 */
fun getOldUser(intent: Intent?): String? {
    intent?.extras?.let {
        return it.getString(OLD_USER_KEY)
    }
    return null
}

/**
 * 获取三方绑定账号
 */
fun getUserThree(intent: Intent?): SerializableMap? {
    // Reads the SerializableMap that navigateToLoginVCode and navigateToThreeBind put as a
    // Parcelable under USER_THREE_KEY.
    intent?.extras?.let {
        return it.getParcelable(USER_THREE_KEY)
    }
    return null
}

/**
 * 车相关
 */
fun getCarIntExtra(intent: Intent?): Int? {
    // Reads CAR_INT_KEY, the key navigateToBikeUpdate writes. The other car routes write CAR_KEY,
    // which this method does not read.
    intent?.extras?.let {
        return it.getInt(BsConstants.CAR_INT_KEY)
    }
    return null
}

/**
 * 重置密码
 */
fun navigateToResetPwd(parmas: Bundle = Bundle()) {
    // International users go to the account-based reset page and domestic users to the phone-based
    // one. Both receive parmas unchanged.
    val path = if (isInternational) "/activity/ReSetPwdUserActivity" else "/activity/ReSetPwdPhoneCnActivity"
    navigate(path, parmas)
}

fun navigateToResetPwdActivity(user: String?, loginType: Int, code: String) {
    val bundle = Bundle().apply {
        putString(USER_KEY, user)
        putInt(USER_LOGIN_TYPE_KEY, loginType)
        putString(USER_CODE_KEY, code)
    }
    navigate("/activity/ReSetPwdActivity", bundle)
}

/**
 * Sos 页面
 */
fun navigateToSos() {
    // Relies on navigate's default empty Bundle.
    navigate("/activity/SosActivity")
}

fun navigateToFindBs() {
    navigate("/activity/FindBsActivity")
}

/**
 * 隐私界面
 */
fun navigateToBikePrivacy(bikeId: Int?) {
    // A null bikeId means no navigation happens at all.
    bikeId?.let {
        val bundle = Bundle().apply {
            putInt(BikePrivacyActivity.BIKE_KEY, it)
        }
        navigate("/activity/BikePrivacyActivity", bundle)

    }
}

/**
 * value is stored under INT_KEY and user under USER_KEY, read back by getIntExtra and
 * getUserExtra. The target page depends on isInternational.
 */
fun navigateToChangeAccount(type: Int, value: Int, user: String?) {
    val bundle = Bundle().apply {
        putInt(TYPE_KEY, type)
        putInt(INT_KEY, value)
        putString(USER_KEY, user)
    }

    val path = if (isInternational) "/activity/ChangeAccountPhoneOrEmailActivity" else "/activity/CNChangeAccountPhoneOrEmailActivity"
    navigate(path, bundle)
}

fun navigateToEditPwd(type: Int, user: String) {
    // type and user are read back with getTypeExtra and getUserExtra; the page again depends on
    // isInternational.
    val bundle = Bundle().apply {
        putInt(TYPE_KEY, type)
        putString(USER_KEY, user)
    }
    val path = if (isInternational) "/activtiy/EditPwdActivity" else "/activtiy/CNEditPwdActivity"
    navigate(path, bundle)
}

/**
 * 警报页面
 */
fun navigateToAlert(bikeId: Int?) {
    // Unlike navigateToBikePrivacy, the page always opens here; TYPE_BIKE_KEY is left out when
    // bikeId is null.
    val bundle = Bundle().also {
        bikeId?.let { bikeId ->
            it.putInt(TYPE_BIKE_KEY, bikeId)
        }
    }
    navigate("/activity/AlertActivity", bundle)
}

/**
 * 隐私确认页面
 */
fun navigateToPrivacyCar(bikeId: Int) {
    // Uses TYPE_BIKE_KEY, as navigateToAlert does, not CAR_KEY.
    val bundle = Bundle().apply {
        putInt(TYPE_BIKE_KEY, bikeId)
    }
    navigate("/activiy/PrivacyCarActivity", bundle)
}

/**
 * ota升级
 */
fun navigateToBikeUpdate(bikeId: Int) {
    val bundle = Bundle().apply {
        // Written under CAR_INT_KEY so the target can read it with getCarIntExtra.
        putInt(BsConstants.CAR_INT_KEY, bikeId)
    }
    navigate("/activity/BikeUpdateActivity", bundle)
}

/**
 * 智能车辆系统页面
 */
fun navigateToIntelligentVehicleSystem(bikeId: Int) {
    val bundle = Bundle().apply {
        // Stored under CAR_KEY, so getCarIntExtra does not see this id.
        putInt(BsConstants.CAR_KEY, bikeId)
    }

    navigate("/activity/IntelligentVehicleSystemActivity", bundle)
}

/**
 * 智能服务页面
 */
fun navigateToIntelligentService(bikeId: Int, carInfoBean: CarInfoBean) {
    val bundle = Bundle().apply {
        putInt(BsConstants.CAR_KEY, bikeId)
        // The bean goes in as Serializable under the literal key "carInfoBean", next to the bike
        // id.
        putSerializable("carInfoBean", carInfoBean)
    }
    navigate("/activity/IntelligentServiceActivity", bundle)
}

/**
 * 传输准备页面
 */
fun navigateToTransferPrepare(fileList: String?, updateContent: String?, updateBms: Boolean) {
    val bundle = Bundle().apply {
        // These literal keys for the file list and update content are the same ones
        // navigateToTransferFile writes.
        putString("otaUpgradeFileList", fileList)
        putString("otaUpgradeUpdateContent", updateContent)
        putBoolean("otaUpgradeUpdateBMS", updateBms)
    }

    navigate("/activity/TransferPrepareActivity", bundle)
}

/**
 * 传输文件页面
 */
fun navigateToTransferFile(activity: Activity? = null, socketIp: String?, socketPort: String?, fileList: String?, updateContent: String?) {
    val bundle = Bundle().apply {
        putString("otaUpgradeSocketIp", socketIp)
        putString("otaUpgradeSocketPort", socketPort)
        putString("otaUpgradeFileList", fileList)
        putString("otaUpgradeUpdateContent", updateContent)
    }
    // Builds the postcard directly rather than through navigate, with the same context-free
    // navigation and this Bundle.
    ARouter.getInstance().build("/activity/TransferFileActivity").with(bundle).navigation()

}

/**
 * 换电页面
 */
fun navigateToReplaceBattery() {
    //是demo的时候，toast提示
    if (isDemoStatus) {
        // In demo status no page opens; only the rbs_close string is shown as a toast.
        showBsToast(getBsString(R.string.rbs_close))
    } else {
        navigate("/activity/ReplaceBatteryMapActivity")
    }
}

fun navigateToRbAccount() {
    navigate("/activity/RbAccountActivity", Bundle())
}

fun navigateToRbOrderList() {
    navigate("/activity/RbOrderListActivity", Bundle())
}

fun navigateToRbOrderInfo(info: String?) {
    // info may be null; the target reads it with getStringExtra, which then returns null.
    val bundle = Bundle().also {
        it.putString(STRING_KEY, info)
    }

    navigate("/activity/RbOrderInfoActivity", bundle)
}

fun navigateToRbBatteryInfo() {
    navigate("/activity/RbBatteryInfoActivity", Bundle())
}

fun navigateToSafety() {
    val path = if (isInternational) "/activity/EnSafetyActivity" else "/activity/CnSafetyActivity"
    val bundle = Bundle()
    navigate(path, bundle)
}

/**
 * 用户选择国家地区-> 国际电话编码
 */

fun navigateToChooseCountryWithCode(activity: Activity) {
    // Does the same as navigateToChooseCountry with CHOOSE_COUNTRY_CODE as the type, but skips the
    // ARouter route lookup and starts ChooseCountryActivity directly.
    val intent = Intent(activity, ChooseCountryActivity::class.java)
    val bundle = Bundle()
    bundle.putInt(CHOOSE_COUNTRY_TYPE, CHOOSE_COUNTRY_CODE)
    intent.putExtras(bundle)
    activity.startActivityForResult(intent, TO_CC_RECODE)
}

/**
 * 申请验证码
 */
fun navigateToSendVCode() {
    navigate("/activity/SendVCodeActivity", Bundle())
}

/**
 * 三方登录跳转
 */
fun navigateToThreeBind(data: HashMap<String, String>) {
    val bundle = Bundle().apply {
        // Copies data into a HashMap with nullable types to fit SerializableMap's constructor, so
        // later changes to data do not reach the map in the Bundle.
        val map = SerializableMap(HashMap<String?, String?>(data))
        putParcelable(USER_THREE_KEY, map)
    }
    navigate("/activity/ThreeBindCnActivity", bundle)
}

/**
 * 绑定车辆页面→国内与国际不同
 */
fun navigateToBindVehicle() {
    // As a side effect, stores the current user's phone number in the shared
    // BsConstants.BIND_VEHICLE_VALUE; it becomes null if there is no user or no user bean.
    BsConstants.BIND_VEHICLE_VALUE = authentication.getUser(BsConstants.CURRENT_USER_KEY)?.userBean?.phone_num
    // A domestic user with a non-null, non-empty phone number goes to BindVehicleActivity, and any
    // other goes to RelatedActivity. For example, phone_num "" leads to RelatedActivity.
    val cnPath = if (BsConstants.BIND_VEHICLE_VALUE !== null && BsConstants.BIND_VEHICLE_VALUE != "") "/activity/BindVehicleActivity" else "/activity/RelatedActivity"
    // International users always get BindVehicleActivity, whatever the phone number is.
    val path = if (isInternational) "/activity/BindVehicleActivity" else cnPath
    navigate(path, Bundle())
}

/**
 * 单位设置页面
 *
 * @param flag 传给页面的标志
 */
fun navigateToEnUnit(flag: Boolean) {
    val bundle = Bundle().apply {
        // The target reads flag back with getBooleanExtra.
        putBoolean(BOOLEAN_KEY, flag)
    }
    navigate("/activity/EnUnitActivity", bundle)
}

fun navigateToEnTimeZone() {
    navigate("/activity/EnTimeZoneActivity")
}

/**
 * 账号绑定与权限页面
 */
fun navigateToAccountNumberBind() {
    navigate("/activity/AccountNumberBindAndAuthorityActivity")
}


/**
 * 网页跳转
 */
fun navigateToWebView(title: String, url: String?) {
    val bundle = Bundle().apply {
        putString(BsConstants.WEB_TITLE_KEY, title)
        putString(BsConstants.WEB_URL_KEY, url)
    }
    navigate("/activity/BaWebViewActivity", bundle)
}

/**
 * 绑定车辆教程网页
 */
fun navigateToBindHelp(title: String? = null, url: String? = null, activity: Activity? = null, type: Int? = null) {
    val bundle = Bundle().apply {
        // A missing title falls back to the vehicle_bind_help string and a missing url to
        // bindHelpURL; WEB_TYPE_KEY is set only when type is given.
        putString(BsConstants.WEB_TITLE_KEY, title ?: getBsString(R.string.vehicle_bind_help))
        putString(BsConstants.WEB_URL_KEY, url ?: bindHelpURL)
        type?.let {
            putInt(BsConstants.WEB_TYPE_KEY, it)
        }
    }
    // With an activity, the page opens for a result with type as the requestCode, so such callers
    // must also pass type, since type!! throws when it is null.
    if (activity != null) {
        val postcard = ARouter.getInstance().build("/activity/BaWebViewActivity").with(bundle)
        postcard.navigation(activity, type!!)
    } else {
        navigate("/activity/BaWebViewActivity", bundle)
    }

}

/**
 * 帮助网页界面
 */

fun navigateToWebViewHelp() {
    navigate("/activity/WebViewHelpActivity")
}


/**
 * 编辑车辆设置界面
 */
fun navigateToCarsEdit(bikeId: Int) {
    val bundle = Bundle().apply {
        putInt(BsConstants.CAR_KEY, bikeId)
    }
    navigate("/activity/CarsEditActivity", bundle)
}

/**
 * 常用地址的页面
 *
 * requestCode 回参处理用到的
 * addressType 地址类型
 * addressStatus 地址状态
 * addressId 当前地址的id，-1 时不传
 */
fun navigateToUsualAddress(activity: Activity, requestCode: Int, addressType: Int, addressStatus: Int, addressId: Int = -1) {
    val bundle = Bundle()
    // Uses literal keys. usualAddressIdKey is left out when addressId is -1, the default, so the
    // target gets no id in that case.
    bundle.putInt("usualAddressTypeKey", addressType)
    bundle.putInt("usualAddressStatusKey", addressStatus)
    if (addressId != -1) {
        bundle.putInt("usualAddressIdKey", addressId)
    }
    // The result comes back to activity's onActivityResult under requestCode.
    navigateForResult(activity, requestCode, "/activity/UsualAddressActivity", bundle)
}


fun navigateToVehicleDelete(bikeId: Int) {
    // Uses CAR_KEY, as navigateToCarsEdit does.
    val bundle = Bundle().apply {
        putInt(BsConstants.CAR_KEY, bikeId)
    }
    navigate("/activity/VehicleDeleteActivity", bundle)
}
}
