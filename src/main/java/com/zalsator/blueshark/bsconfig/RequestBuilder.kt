package com.zalsator.blueshark.bsconfig

import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.veltanix.demo.basis.trust.utils.Md5Utils
import com.veltanix.demo.basis.trust.utils.ValidateUtils

/**
 * Builds the parameter maps of the HTTP requests and encrypts passwords. The account goes out as
 * "phone_num" for a phone account and as "email" otherwise; `temporary` marks a request sent before
 * login, which BsHttpModel signs with a temporary token.
 */
class RequestBuilder {

    /** The password as the server stores it: md5 of md5(password) and the account's salt. */
    fun encryptPassword(salt: String, pwd: String): String = Md5Utils.md5(Md5Utils.md5(pwd) + salt)

    private fun account(accountType: Int, account: String, temporary: Boolean, countryCode: String?) = hashMapOf<String, Any>().apply {
        put(if (accountType == BsConstants.ACCOUNT_TYPE_PHONE) "phone_num" else "email", account)
        if (countryCode != null) put("country_code", countryCode)
        if (temporary) put("isUseTemporaryToken", true)
    }

    /** The account whose password salt is asked for. */
    fun buildUserParams(accountType: Int, account: String, countryCode: String? = null): HashMap<String, Any> =
        account(accountType, account, true, countryCode)

    /** Asks whether the account is registered. */
    fun buildCheckParams(account: String, temporary: Boolean, accountType: Int, countryCode: String?): HashMap<String, Any> =
        account(accountType, account, temporary, countryCode)

    /**
     * Password login of [loginType] (LOGIN_TYPE_PHONE / _EMAIL, or LoginCnActivity's LOGIN_TYPE_PHONE_PWD /
     * _EMAIL_PWD); the password is put in encrypted by the presenter once the salt is known.
     */
    fun buildLoginParams(account: String, password: String, temporary: Boolean, loginType: Int, countryCode: String?): HashMap<String, Any> =
        account(if (loginType == BsConstants.LOGIN_TYPE_PHONE || loginType == BsConstants.LOGIN_TYPE_PHONE_PWD) BsConstants.ACCOUNT_TYPE_PHONE
            else BsConstants.ACCOUNT_TYPE_EMAIL, account, temporary, countryCode)
            .apply { put("login_type", loginType) }

    /** Sends a verification code of [type] (SMS_TYPE_*, or the reset's EMAIL_VCODE_TYPE) to the account, a phone number or an email. */
    fun buildSendSmsParams(account: String, type: Int, temporary: Boolean, countryCode: String?): HashMap<String, Any> =
        account(if (type == BsConstants.SMS_TYPE_EMAIL) BsConstants.ACCOUNT_TYPE_EMAIL else accountTypeOf(account), account, temporary, countryCode)
            .apply { put("type", type) }

    /** Checks the verification [code] the account received. */
    fun buildCheckSmsParams(account: String?, type: Int, code: String, countryCode: String?): HashMap<String, Any> =
        buildSendSmsParams(account ?: "", type, true, countryCode).apply { put("vcode", code) }

    /** An account typed in a field that takes either: an email address, else a phone number. */
    private fun accountTypeOf(account: String) =
        if (ValidateUtils.isEmail(account)) BsConstants.ACCOUNT_TYPE_EMAIL else BsConstants.ACCOUNT_TYPE_PHONE

    /** Asks whether the account is registered (sign-up and reset screens); [vCode] goes along when given. */
    fun buildCheckUserParams(accountType: Int, account: String, vCode: String?, countryCode: String?): HashMap<String, Any> =
        account(accountType, account, true, countryCode).apply { vCode?.let { put("vcode", it) } }

    /** The salt query before a password reset of [type] (LOGIN_TYPE_*). */
    fun buildCheckVcParams(account: String, temporary: Boolean, type: Int, countryCode: String?): HashMap<String, Any> =
        account(accountTypeOf(account), account, temporary, countryCode).apply { put("type", type) }

    /**
     * A password reset of [type]; the presenter puts in the new password encrypted with the account's
     * salt, so [password] itself is not sent.
     */
    fun buildResetPwdParams(type: Int, account: String, password: String, countryCode: String?): HashMap<String, Any> =
        account(accountTypeOf(account), account, true, countryCode).apply { put("type", type) }

    /**
     * Registers the account with its password (sent as md5(password); the server salts it as the login
     * expects) under [registerType]; a third-party sign-up adds that platform's data ([extraMap]).
     */
    fun buildRegisterRequest(registerType: String, account: String, extraMap: Map<*, *>?, password: String, countryCode: String): HashMap<String, Any> =
        account(accountTypeOf(account), account, true, countryCode).apply {
            put("register_type", registerType)
            put("password", Md5Utils.md5(password))
            extraMap?.forEach { (k, v) -> if (k != null && v != null) put(k.toString(), v.toString()) }
        }

    /** Links the account of [accountType] (ACCOUNT_TYPE_*) to the logged-in user, with the code it received. */
    fun bindAccountParams(account: String, vCode: String, accountType: Int, countryCode: String?): HashMap<String, Any> =
        account(accountType, account, false, countryCode).apply { put("vcode", vCode) }

    /** Replaces the user's [oldAccount] of [accountType] by [account], with the code the new one received. */
    fun changeAccountParams(oldAccount: String, account: String, countryCode: String?, vCode: String, accountType: Int): HashMap<String, Any> =
        account(accountType, account, false, countryCode?.ifEmpty { null }).apply {
            put("old_account", oldAccount)
            put("vcode", vCode)
        }

    /** Deletes the logged-in user's account, confirmed with the code sent by [codeType]. */
    fun buildDeleteAccountRequest(vCode: String, codeType: Int): HashMap<String, Any> = hashMapOf("vcode" to vCode, "type" to codeType)

    /** Clears the bike's ride history and positions. */
    fun buildClearBikeDataRequest(bikeId: Int): HashMap<String, Any> = hashMapOf(BsConstants.BIKE_ID_KEY to bikeId)

    /** A third-party sign-in's data (partner, its user id, name, ...), without empty entries. */
    private fun thirdParty(data: Map<*, *>) = hashMapOf<String, Any>().apply {
        data.forEach { (k, v) -> if (k != null && v != null) put(k.toString(), v.toString()) }
        put("isUseTemporaryToken", true)
    }

    /** Asks whether the third-party account ([accountType] ACCOUNT_TYPE_THIRD_PARTY) is registered. */
    fun buildThreeParams(accountType: Int, data: Map<*, *>): HashMap<String, Any> =
        thirdParty(data).apply { put("account_type", accountType) }

    /** Logs in with a registered third-party account. */
    fun buildLoginRequest(data: Map<*, *>): HashMap<String, Any> =
        thirdParty(data).apply { put("login_type", BsConstants.ACCOUNT_TYPE_THIRD_PARTY) }

    /** Asks whether [phone] can take the third-party account. */
    fun buildThresholdRequest(phone: String, data: Map<*, *>): HashMap<String, Any> =
        thirdParty(data).apply { put("phone_num", phone) }

    /** Registers the third-party account ([type] THREE_BIND_TYPE), bound to [phone] when given. */
    fun buildBindRequest(type: Int, phone: String?, data: Map<*, *>): HashMap<String, Any> =
        thirdParty(data).apply {
            put("type", type)
            phone?.let { put("phone_num", it) }
        }

    /**
     * The logged-in user's check whether the third-party account can be bound ([type] THREE_CHECK_TYPE): the
     * sign-in's data (its ids, and [partner] by name) under "partner", as AccountNumberBindAndAuthorityActivity reads it.
     */
    fun createCheckThreeMap(type: Int, data: Map<*, *>, partner: String?): HashMap<String, Any> =
        hashMapOf<String, Any>("type" to type, "partner" to thirdParty(data).apply {
            remove("isUseTemporaryToken")
            partner?.let { put("partner", it) }
        })

    /** Binds the third-party account ([partner]) to the logged-in user; [operator] 1 takes it over from another user. */
    fun createBindThreeMap(userKey: String, operator: Int, data: Map<*, *>, partner: String?): HashMap<String, Any> =
        createCheckThreeMap(BsConstants.THREE_BIND_TYPE, data, partner).apply {
            put("user_key", userKey)
            put("operator", operator)
        }

    /** Unbinds the third-party account ([partner]) from the logged-in user. */
    fun createUnbindThreeMap(userKey: String, partner: String?): HashMap<String, Any> =
        hashMapOf<String, Any>("user_key" to userKey).apply { partner?.let { put("partner", it) } }

    /** Sends a code for [codeType] (SMS_LOGIN_TYPE, SMS_BIND_TYPE, ...) to the account, a phone number or an email. */
    fun buildSmsRequest(account: String, codeType: Int, isNeekCode: Boolean, userCode: String?): HashMap<String, Any> =
        account(accountTypeOf(account), account, isNeekCode, userCode).apply { put("type", codeType) }

    /** Checks the code of [codeType] the account received. */
    fun buildVerifyRequest(account: String?, codeType: Int, vCode: String, userCode: String?): HashMap<String, Any> =
        buildSmsRequest(account ?: "", codeType, true, userCode).apply { put("vcode", vCode) }

    /** Asks whether the account is registered ([type] TYPE_CHECK_REGISTERED); [vCode] goes along when given. */
    fun buildRegisterRequest(account: String, vCode: String?, type: Int, userCode: String?): HashMap<String, Any> =
        buildCheckUserParams(accountTypeOf(account), account, vCode, userCode).apply { put("type", type) }

    /** Logs in (or signs up, [type] LOGIN_TYPE_REGISTER) with the code the account received; a third-party sign-in's data goes along. */
    fun buildSubmitRequest(account: String?, type: Int, vCode: String, map: Map<*, *>?, userCode: String?): HashMap<String, Any> =
        account(accountTypeOf(account ?: ""), account ?: "", true, userCode).apply {
            put("login_type", type)
            put("vcode", vCode)
            map?.let { putAll(thirdParty(it)) }
        }

    /** The phone number a third-party account is to be bound to. */
    fun buildCheckRequest(account: String, userCode: String?): HashMap<String, Any> =
        account(accountTypeOf(account), account, true, userCode)

    /** Signs the third-party account up ([type] LOGIN_TYPE_BIND) with the phone number. */
    fun buildUserRequest(type: Int, account: String, map: Map<*, *>, userCode: String?): HashMap<String, Any> =
        thirdParty(map).apply {
            putAll(account(accountTypeOf(account), account, true, userCode))
            put("type", type)
        }

    /** Unbinds ([bindType] BIND_TYPE_UNBIND) the phone or email ([type] PHONE_TYPE/EMAIL_TYPE) of the user of [token], confirmed with the code. */
    fun buildBindRequest(token: String, num: String, userCode: String?, vCode: String, type: Int, bindType: Int): HashMap<String, Any> =
        account(type, num, false, userCode).apply {
            put("token", token)
            put("vcode", vCode)
            put("bind_type", bindType)
        }

    fun buildUserIdParams(userId: Int): HashMap<String, Any> = hashMapOf("user_id" to userId)

    /** The app's platform and version, for the version and app-config check. */
    fun getConfigKey(): HashMap<String, Any> = hashMapOf(
        "client" to "android",
        "version" to (getContext().packageManager.getPackageInfo(getContext().packageName, 0).versionName ?: "")
    )

    fun buildUpgradeParams(bikeId: Int): HashMap<String, Any> = hashMapOf(BsConstants.BIKE_ID_KEY to bikeId)

    /** The bike's alarm switches as they are now set. */
    fun buildSecurityParams(bikeId: Int, security: CarInfoBean.SecurityBean?): HashMap<String, Any> =
        hashMapOf<String, Any>(BsConstants.BIKE_ID_KEY to bikeId).apply { security?.let { put("security", it) } }

    /** The privacy switches that were changed; a null switch is left out. */
    fun buildPrivacyBody(bikeId: Int, history: Boolean?, position: Boolean?): HashMap<String, Any> = hashMapOf<String, Any>(BsConstants.BIKE_ID_KEY to bikeId).apply {
        history?.let { put("history", it) }
        position?.let { put("position", it) }
    }

    /** Asks for the vehicle the backend knows by its BLE address [mac] (without colons), with its key. */
    fun formatMac(mac: String): HashMap<String, Any> = hashMapOf("bt_mac" to mac)

    /** Renames the bike being bound. */
    fun buildUpdateCarInfoRequest(bindInfo: BsGetBindInfoBean.DataBean.BindInfoBean?, bikeName: String): HashMap<String, Any> = hashMapOf<String, Any>("bike_name" to bikeName).apply {
        bindInfo?.bike_info?.bike_id?.let { put(BsConstants.BIKE_ID_KEY, it) }
    }

    /** The user's unit of distance (mile_type), as the profile's "user" that /user/profile saves. */
    fun createUserParams(user: DbUserLoginStatusBean, unitType: Int): HashMap<String, Any> =
        hashMapOf("user" to org.json.JSONObject().put("user_id", user.userId).put("mile_type", unitType))

    /** An account action, e.g. BsConstants.deleteAccountAction. */
    fun build(action: String): HashMap<String, Any> = hashMapOf("action" to action)

    /** Opens a battery-swap account for the logged-in user. */
    fun getCreateUserParams(): HashMap<String, Any> = hashMapOf("user_id" to BsConstants.userId, "phone_num" to (BsConstants.userPhone ?: ""))

    /** Battery-swap cabinets within [distance] metres of a point. */
    fun getPointsParams(lat: Double, lng: Double, distance: Int): HashMap<String, Any> = hashMapOf("lat" to lat, "lng" to lng, "distance" to distance)

    fun buildOrderListParams(page: Int, size: Int): HashMap<String, Any> = hashMapOf("page" to page, "size" to size)

    fun buildOrderInfoParams(orderNo: String): HashMap<String, Any> = hashMapOf("order_no" to orderNo)
}
