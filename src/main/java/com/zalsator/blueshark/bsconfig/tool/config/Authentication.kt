/*
 * Keeps the login record of one local user in the app database and reads or edits it for the rest
 * of the app. Nearly every public method first runs a private lookup that fetches a fresh
 * DbManager and replaces mDbUserBean with the record for the current user, a given id, a phone or
 * an email. It then reads or changes that record and writes it back through setUserCarBean, which
 * saves it and tells the user view model. The global BsConstants fields decide which record is
 * current: initUserInfo copies a stored record into them and configures HTTP, and allUserExt
 * resets them. Because every lookup overwrites mDbUserBean, a method must run its own lookup
 * before it reads that field.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import com.google.gson.Gson
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.bsconfig.db.dao.DbManager
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.ValidateUtils
import com.veltanix.demo.basis.trust.utils.http.HttpConfigurator
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.retrofit.config.ConfigHelper
import okhttp3.Headers

class Authentication {
    private val TAG = "Authentication"

    /**
     * Holds one shared instance, created the first time the getter runs, so every caller reads and
     * overwrites the same cached record.
     */
    companion object {
        private var mAuthentication: Authentication? = null
        val authentication: Authentication
            get() {
                if (mAuthentication == null) {
                    mAuthentication = Authentication()
                }
                return mAuthentication!!
            }
    }

    /**
     * The record from the most recent lookup. Every lookup replaces it, even with null, so after
     * another call it may hold a different user.
     */
    private var mDbUserBean: DbUserLoginStatusBean? = null

    /**
     * Set by each lookup. Methods that use it directly, without a lookup of their own, depend on
     * some earlier lookup having set it.
     */
    private var mBsDbManger: DbManager? = null

    private fun getUserBean(): Boolean {
        // Resolves by BsConstants.currentUserId, so the Int overload and its fallback rules apply.
        return getUserBean(BsConstants.currentUserId);
    }

    private fun getUserBean(phone: String?): Boolean {
        mBsDbManger = BsApplication.getDbHelper()

        // A null or empty phone falls back to whatever record the database marks as logged in.
        mDbUserBean = if (phone.isNullOrEmpty()) {
            mBsDbManger?.findLoggedInUser()
        } else {
            mBsDbManger?.findLoginByPhone(phone)
        }
        FileLogger.logDebugTagged(TAG, "getUserBean $mDbUserBean | phone:$phone")
        return mDbUserBean != null
    }

    private fun getUserBean(userId: Int?): Boolean {
        mBsDbManger = BsApplication.getDbHelper()

        // Falls back to the logged-in record for a null, 0 or -1 id, and also whenever no current
        // user is set. For example, with currentUserId at -1, a call with 42 returns the logged-in
        // record, not user 42.
        mDbUserBean = if (userId == null || BsConstants.currentUserId == -1 || userId == -1 || userId == 0) {
            mBsDbManger?.findLoggedInUser()
        } else {
            mBsDbManger?.findLoginByUserId(userId)
        }
        FileLogger.logDebugTagged(TAG, "getUserBean $mDbUserBean  userId:$userId")
        return mDbUserBean != null
    }

    private fun getUserBeanByEmail(email: String?): Boolean {
        mBsDbManger = BsApplication.getDbHelper()
        mDbUserBean = if (email.isNullOrEmpty()) {
            mBsDbManger?.findLoggedInUser()
        } else {
            mBsDbManger?.findLoginByEmail(email)
        }
        FileLogger.logDebugTagged(TAG, "getUserBean $mDbUserBean")
        return mDbUserBean != null
    }

    private fun getUserIdBean(userId: Int?): DbUserLoginStatusBean? {
        mBsDbManger = BsApplication.getDbHelper()
        // Unlike the Int overload, 0 and -1 are looked up as real ids. Only a null id or an unset
        // current user falls back.
        mDbUserBean = if (userId == null || BsConstants.currentUserId == -1) {
            mBsDbManger?.findLoggedInUser()
        } else {
            mBsDbManger?.findLoginByUserId(userId)
        }
        FileLogger.logDebugTagged(TAG, "getUserBean $mDbUserBean")
        return mDbUserBean
    }

    /**
     * Every save passes through here. The !! needs mBsDbManger to be set already, which callers
     * get from the lookup they run first. Saving then triggers setUserId so observers reload.
     */
    private fun setUserCarBean(bean: DbUserLoginStatusBean) {
        mBsDbManger!!.saveUserLogin(bean)
        ViewModelHolder.mUserViewModel.setUserId()
    }

    /**
     * Needs a lookup to have run earlier, or the !! throws.
     */
    fun delUser(userId: Int): Boolean {
        return mBsDbManger!!.deleteLoginByUserId(userId)
    }

    fun setCarInfo(bean: BsGetCarInfoBean.DataBean?) {
        if (getUserBean()) {
            FileLogger.logDebugTagged(TAG, "设置车辆 前: ${mDbUserBean?.toString()}")
            // Replaces the whole bike list on the current record. When no record is found, nothing
            // is saved.
            mDbUserBean?.userBikeList = bean
            FileLogger.logDebugTagged(TAG, "设置车辆 后: ${mDbUserBean?.toString()}")
            if (mDbUserBean != null) {
                setUserCarBean(mDbUserBean!!)
            }
        }
    }

    /**
     * An existing record keeps its other fields and gets only the new salt. Otherwise a new record
     * is saved with the phone, email and salt but no userId. Since getUser(Int) falls back for 0,
     * -1 or an unset current user, the salt can land on the logged-in record.
     */
    fun setUserSalt(phone: String? = null, email: String? = null, salt: String?, userId: Int) {
        var user = getUser(userId)
        FileLogger.logDebugTagged(
            TAG,
            "setUserSalt: phone:$phone | email:$email | userId:$userId"
        )
        user = user?.apply {
            userSalt = salt
        } ?: DbUserLoginStatusBean().apply {
            userPhone = phone
            userEmail = email
            userSalt = salt
        }
        setUserInfo(user)
    }

    fun getBikeRide(userId: Int? = null): Boolean {
        // Account-wide flag. Returns false when there is no record or no permission data.
        return getUserIdBean(userId)?.userData?.isBikeride ?: false
    }

    fun getBikeRide(userId: Int? = null, bikeId: Int): Boolean {
        // Per-bike right taken from the first matching data_rights entry. It is true when no
        // record or no entry exists. For example, if the rights list holds only bike 5, asking for
        // bike 7 gives true.
        return getUserIdBean(userId)?.userInfoData?.data?.data_rights?.firstOrNull {
            it.bike_id == bikeId
        }?.let { it.bikeride == BsConstants.BIKE_PERMISSION_OPEN } ?: true
    }

    fun getBikeposition(userId: Int? = null, bikeId: Int): Boolean {
        return getUserIdBean(userId)?.userInfoData?.data?.data_rights?.firstOrNull {
            it.bike_id == bikeId
        }?.let { it.bikeposition == BsConstants.BIKE_PERMISSION_OPEN } ?: true
    }

    fun getBikeposition(userId: Int? = null): Boolean {
        return getUserIdBean(userId)?.userData?.isBikeposition ?: false
    }

    /**
     * Changes matching entries in place, so bikes with no entry gain no right. The record is saved
     * only when the lookup found one.
     */
    fun setBikeRide(bikeId: Int, isOpen: Boolean, userId: Int? = null) {
        val user = getUserIdBean(userId)
        val rights = user?.userInfoData?.data?.data_rights
        rights?.forEach {
            if (it.bike_id == bikeId) {
                it.bikeride =
                    if (isOpen) BsConstants.BIKE_PERMISSION_OPEN else BsConstants.BIKE_PERMISSION_CLOSE
            }
        }
        user?.userInfoData?.data?.data_rights = rights
        user?.let {
            setUserCarBean(it)
        }
    }

    /**
     * Same as setBikeRide, but for the bikeposition right.
     */
    fun setBikePosition(bikeId: Int, isOpen: Boolean, userId: Int? = null) {
        val user = getUserIdBean(userId)
        val rights = user?.userInfoData?.data?.data_rights
        rights?.forEach {
            if (it.bike_id == bikeId) {
                it.bikeposition =
                    if (isOpen) BsConstants.BIKE_PERMISSION_OPEN else BsConstants.BIKE_PERMISSION_CLOSE
            }
        }
        user?.userInfoData?.data?.data_rights = rights
        user?.let {
            setUserCarBean(it)
        }
    }

    fun getUser(phone: String): DbUserLoginStatusBean? {
        getUserBean(phone)
        return mDbUserBean
    }

    fun getUser(userId: Int): DbUserLoginStatusBean? {
        getUserBean(userId)
        return mDbUserBean
    }

    fun getUser(): DbUserLoginStatusBean? {
        getUserBean()
        return mDbUserBean
    }

    fun getUserEmail(email: String): DbUserLoginStatusBean? {
        getUserBeanByEmail(email)
        return mDbUserBean
    }

    /**
     * False when no current record exists.
     */
    fun getUserLoginStatus(): Boolean {
        return if (getUserBean()) {
            mDbUserBean!!.userLoginStatus
        } else {
            false
        }
    }

    fun setUserLoginStatus(status: Boolean) {
        if (getUserBean()) {
            // The flag changes only while currentPhone is non-empty. Otherwise the record is left
            // unchanged and only a log line is written.
            if (BsConstants.currentPhone != null && BsConstants.currentPhone != "") {
                mDbUserBean!!.userLoginStatus = status
                setUserCarBean(mDbUserBean!!)
            } else {
                FileLogger.logDebugTagged(TAG, "user is error  : ${BsConstants.currentPhone}")
            }
        }
    }

    /**
     * Clears the stored login flags and resets the session globals. With currentUserId at -1,
     * later lookups fall back to findLoggedInUser. The database step is skipped if no lookup has
     * ever set mBsDbManger.
     */
    fun allUserExt() {
        mBsDbManger?.clearLoginStatus()
        BsConstants.currentUserId = -1
        BsConstants.currentPhone = ""
        BsConstants.currentBikeId = -1
        BsConstants.lastSyncTime = -1
        BsConstants.token = ""
        BsConstants.loginAccount = ""
        BsConstants.defaultSyncTime = BsConstants.DEFAULT_SYNC_VALUE.toLong()
        mBidPos = null
        dataAnalyCenter().setBikeId(-1)
    }

    fun getUserInfo(phone: String? = null, email: String? = null): DbUserLoginStatusBean? {
        // Phone takes precedence over email. If both are null the result is null. An empty phone
        // string still goes to getUser and returns the logged-in record.
        return if (phone != null) {
            getUser(phone)
        } else email?.let {
            getUserEmail(it)
        }
    }

    fun getUserSalt(phone: String? = null, email: String? = null): String? {
        return getUserInfo(phone, email)?.userSalt
    }


    fun getUserId(): Int? {
        getUserBean()
        return mDbUserBean?.userId
    }

    fun setUserInfoName(name: String) {
        if (getUserBean()) {
            // Throws if the record has no userBean.
            mDbUserBean?.userBean!!.real_name = name
            setUserCarBean(mDbUserBean!!)
        }
    }

    fun setUserPhone(newPhone: String) {
        if (getUserBean()) {
            val oldPhone = mDbUserBean!!.userPhone
            // Keeps both copies of the phone, on the record and on its userBean, in step.
            mDbUserBean!!.userPhone = newPhone
            mDbUserBean!!.userBean!!.phone_num = newPhone
            setUserCarBean(mDbUserBean!!)
        }
    }

    fun setUserInfo(user: DbUserLoginStatusBean) {
        setUserCarBean(user)
    }

    fun setUser(user: DbUserLoginStatusBean) {
        // The given object is saved in place of the current one only if a current record exists.
        // Its id is not compared with the current user.
        if (getUserBean()) {
            mDbUserBean = user
            setUserCarBean(mDbUserBean!!)
        }
    }

    //email phone
    fun setUser(user: String) {
        if (getUserBean()) {
            // One string can update the email, the phone or both, depending on the checks. If it
            // matches neither, the record is saved unchanged.
            if (ValidateUtils.isEmail(user)) {
                mDbUserBean?.userEmail = user
                mDbUserBean?.userBean?.email = user
            }
            if (ValidateUtils.isPhone(user)) {
                mDbUserBean?.userPhone = user
                mDbUserBean?.userBean?.phone_num = user
            }
            setUserCarBean(mDbUserBean!!)
        }
    }

    fun setBikePermission(bean: BsGetUserInfoBean.DataBean.DataPermissionBean?, userId: Int?) {
        FileLogger.logDebugTagged(TAG, "userId:${userId}")
        FileLogger.logDebugTagged(
            TAG,
            "BsGetUserInfoBean:${bean?.isBikeposition} || ${bean?.isBikeride}"
        )
        // The lookup result is not checked, so the !! on the next line throws when no record is
        // found.
        getUserIdBean(userId)
        mDbUserBean!!.userData = bean
        FileLogger.logDebugTagged(
            TAG,
            "userData:${mDbUserBean!!.userData?.isBikeposition} || ${mDbUserBean!!.userData?.isBikeride}"
        )
        setUserCarBean(mDbUserBean!!)
    }

    fun setUserInfo(bean: BsGetUserInfoBean) {
        // Finds the record by the id in the server response and copies email, phone and id from
        // it. Then it stores the whole response and its user object on that record.
        val regUserID = bean.getData()?.user?.user_id
        getUserIdBean(regUserID)
        FileLogger.logDebugTagged(TAG, "设置用户信息前: ${mDbUserBean} id: ${mDbUserBean?.id} email:${mDbUserBean?.userEmail}")
        mDbUserBean?.let { user ->
            bean.getData()?.user?.let {
                user.userEmail = it.email
                user.userPhone = it.phone_num
                user.userId = it.user_id
            }
        }
        mDbUserBean!!.userInfoData = bean
        mDbUserBean!!.userBean = bean.data?.user
        FileLogger.logDebugTagged(TAG, "设置用户信息后: ${mDbUserBean}id: ${mDbUserBean?.id} email:${mDbUserBean?.userEmail}")
        setUserCarBean(mDbUserBean!!)
    }

    fun setUserInfo(userId: Int?, token: String?, phone: String? = null, email: String? = null) {
        // findUser either returns a stored record or builds a new one, so this always ends up
        // saving a record. That record is marked logged in and carries the given token.
        var bean = findUser(userId, phone, email)
        if (bean != null) {
            userId?.let {
                bean.userId = it
            }
            bean.userToken = token
            bean.userLoginStatus = true
            phone?.let { bean.userPhone = it }
            email?.let { bean.userEmail = it }
            userId?.let { bean.userId = it }
        } else {
            bean = DbUserLoginStatusBean()
            userId?.let {
                bean.userId = it
            }
            bean.userToken = token
            phone?.let {
                bean.userPhone = it
            }

            email?.let {
                bean.userEmail = it
            }

            userId?.let {
                bean.userId = it
            }
            bean.userLoginStatus = true
        }
        writeLogd(TAG, "set user info $userId | $phone | $email")
        setUserInfo(bean)
    }

    fun findUser(
        userId: Int? = null,
        phone: String? = null,
        email: String? = null
    ): DbUserLoginStatusBean? {
        // Tries the id first, then the phone, then the email. If all miss, it returns a new,
        // unsaved record holding whatever was passed. Because getUser(Int) falls back, a 0 or -1
        // id, or an unset current user, can return the logged-in record before phone or email is
        // tried.
        var userBean = userId?.let {
            getUser(it)
        }

        userBean?.let {
            return it
        }

        userBean = phone?.let {
            getUser(it)
        }
        userBean?.let {
            return userBean
        }

        userBean = email?.let {
            getUserEmail(it)
        }
        userBean?.let {
            return it
        }

        return DbUserLoginStatusBean().apply {
            userId?.let { uId ->
                this.userId = uId
            }

            email?.let {
                userEmail = it
            }

            phone?.let {
                userPhone = it
            }
        }
    }

    fun getRecentLoginUser(): DbUserLoginStatusBean? {
        // Returns null if no lookup has set mBsDbManger yet.
        return mBsDbManger?.findLastRealLogin()
    }

    /**
     * Plain holder for a bike's details, with nested brand, model, base, security and function
     * data. The non-null Int fields batt_support, bike_class, bike_id and bind_days are always
     * required.
     */
    data class BikeBean(
        var activated_time: String?,
        var base: Base?,
        var batt_support: Int,
        //车型id
        var bike_class: Int,
        var bike_id: Int,
        var bike_name: String?,
        var bind_days: Int,
        var binded_time: String?,
        var brand: Brand?,
        var cc_id: String?,
        var color: String?,
        var completion: Int?,
        var ctrl_tmpl: Int?,
        var func: Func?,
        var max_ride_miles: Int?,
        var max_ride_track_id: Int?,
        var model: Model?,
        var order: Int?,
        var os_update: Int?,
        var os_update_count: Int?,
        var os_version: String?,
        var owner_id: Int?,
        var pic_b: String?,
        var pic_s: String?,
        var pic_side: String?,
        var plate_num: String?,
        //安全设置
        var security: Security?,
        var status: Int?,
        var total_miles: Int?,
        var vin: String?
    ) {
        data class Brand(
            var brand_id: Int?,
            var brand_name: String?,
            var logo: String?
        )

        data class Model(
            var ctrl_tmpl: Int?,
            var model_id: Int?
        )

        data class Base(
            var imei: String?,
            var imsi: String?,
            var mac: String?,
            var sn: String?
        )

        data class Security(
            var custom: Custom?,
            var mode: Int?
        ) {
            data class Custom(
                var batt_in: Boolean?,
                var batt_out: Boolean?,
                var move: Boolean?,
                var power_low: Boolean?,
                var vibr_mild: Boolean?,
                var vibr_moderate: Boolean?,
                var vibr_severe: Boolean?,
                var quietDefence: Boolean?
            )
        }

        data class Func(
            var e_sidestand: Int?,
            var saddle_sensor: Int?
        )
    }

    /**
     * Selected bike id cached by initUserInfo and cleared by allUserExt.
     */
    private var mBidPos: Int? = null

    fun getChooseBidPos(isFiler: Boolean, list: List<CarInfoBean>?): Int? {

        // Finds the index of the stored bidPos in the list. With no match, it returns 0 when
        // isFiler is set and -1 otherwise. For example, with bidPos 12 and ids [3, 12], it returns
        // 1 and reports bike 12 to DataAnalysis.
        var position = if (isFiler) 0 else -1
        getUserBean()

        list?.forEachIndexed { index, bean ->
            if (bean.bike_id == mDbUserBean?.bidPos) {
                position = index
                DataAnalysis.getInstance().setBikeId(bean.bike_id)
            }
        }

        return position
    }

    fun getChooseBid(): Int? {
        getUserBean()
        mDbUserBean?.bidPos?.let {
        }
        // Null when there is no current record or nothing has been chosen yet.
        return mDbUserBean?.bidPos
    }


    fun setChooseBid(userPhone: String = "", bidPos: Int) {
        if (getUserBean()) {
            // Stores a bike id, not a list index, as bidPos.
            mDbUserBean?.bidPos = bidPos
            setUserCarBean(mDbUserBean!!)
        }
    }

    fun getUserCarInfo(): Boolean {
        return if (getUserBean()) {
            // True only when the bike list exists and holds at least one bike.
            mDbUserBean!!.userBikeList?.bikes != null && mDbUserBean!!.userBikeList?.bikes!!.isNotEmpty()
        } else {
            false
        }
    }

    fun getToken(): String? {
        return getUser()?.userToken
    }

    fun getUserCarList(): BsGetCarInfoBean.DataBean? {
        return if (getUserBean(BsConstants.currentUserId)) {
            mDbUserBean!!.userBikeList
        } else null
    }

    fun getUserCheckinNum(): Int {
        return if (getUserBean()) {
            // Returns 0 when no current record exists.
            mDbUserBean!!.userCheckInNum
        } else {
            0
        }
    }

    fun setUserCheckinNum(num: Int) {
        if (getUserBean()) {
            mDbUserBean?.userCheckInNum = num
            setUserCarBean(mDbUserBean!!)
        }
    }

    fun findDemoUser(): DbUserLoginStatusBean? {
        // These demo-data calls do nothing, or return null, until a lookup has set mBsDbManger.
        return mBsDbManger?.findDemoLogin()
    }

    fun setDemoUser(bean: BsGetUserInfoBean) {
        mBsDbManger?.saveDemoUser(bean)
    }

    fun setDemoUserBikes(bean: BsGetCarInfoBean) {
        mBsDbManger?.saveDemoCarInfo(bean)
    }

    fun initUserInfo(updateUserConfig: ((bid: Int?, uid: Int?) -> Unit)) {
        // Copies the stored user into the globals and ConfigHelper, then caches the selected bike
        // and loads its BLE mac and salt. It also counts the bikes and starts the HTTP client with
        // a bearer token header.
        getUser()?.let { user ->
            BsConstants.currentPhone = user.userPhone
            BsConstants.currentUserId = user.userId
            BsConstants.userId = user.userId
            BsConstants.token = user.userToken
            ConfigHelper.setToken(BsConstants.token)
            mBidPos = user.bidPos
            mUid = user.userId

            mBidPos?.let {
                dataAnalyCenter().setBikeId(it)
                getBikeBleConfig(it)?.let {
                    mMac = it.mac
                    mSalt = it.salt
                }
                getBikeInfo(it)
            }
            user.userBikeList?.let {
                it.bikes?.let { bikes ->
                    mBikesSize = bikes.size
                }
            }

            // One reading of the current time in seconds fills both the ts and the seq headers.
            val ts = TrustTools.getSystemTimeDataSecond()
            HttpConfigurator.start(
                BsConstants.HTTP_HOST,
                BsConstants.URL_UPLOAD_FILE,
                Headers.Builder().apply {
                    add("Authorization", "Bearer ${BsConstants.token}")
                    add("SGAGENT", agent)
                    add("ts", "$ts")
                    add("seq", "$ts")
                }.build()
            )
        }
        // Runs even when no user is stored. In that case it receives whatever mBidPos and mUid
        // already held; allUserExt clears the first but not the second.
        updateUserConfig.invoke(mBidPos, mUid)
    }

    /**
     * Reads through a freshly fetched DbHelper rather than the cached mBsDbManger.
     */
    fun getBikeBleConfig(bid: Int): DbBleBean? = BsApplication.getDbHelper()?.findBleByBikeId(bid)

    fun getBikeInfo(bid: Int) {
        val bikeInfo = getCarInfoData(bid)
        if (bikeInfo == null || Gson().toJson(bikeInfo) == null) {
            getUser()?.userBikeList?.bikes?.firstOrNull {
                it.bike_id == bid
            }?.let {
                Gson().toJson(it)
            }
        }
    }

    /**
     * Filled from the selected bike's BLE record in initUserInfo.
     */
    private var mMac: String? = null
    private var mSalt: String? = null

    private var mUid: Int? = null

    /**
     * Updated only when the stored user has a bike list. Otherwise it keeps its previous value.
     */
    private var mBikesSize = 0

    // getUser(), getUserId(), getUserCarList(), getUserLoginStatus() and getToken() read as properties
    val user: DbUserLoginStatusBean? @JvmName("userValue") get() = getUser()
    /**
     * Each access runs a new database lookup. The JvmName values keep these getters from clashing
     * on the JVM with the same-named functions.
     */
    val userId: Int? @JvmName("userIdValue") get() = getUserId()
    val userCarList: BsGetCarInfoBean.DataBean? @JvmName("userCarListValue") get() = getUserCarList()
    val userLoginStatus: Boolean @JvmName("userLoginStatusValue") get() = getUserLoginStatus()
    val token: String? @JvmName("tokenValue") get() = getToken()
}
