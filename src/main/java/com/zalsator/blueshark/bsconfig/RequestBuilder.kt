package com.zalsator.blueshark.bsconfig

import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.veltanix.demo.basis.trust.utils.Md5Utils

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

    /** Password login; the password is put in encrypted by the presenter once the salt is known. */
    fun buildLoginParams(account: String, password: String, temporary: Boolean, loginType: Int, countryCode: String?): HashMap<String, Any> =
        account(if (loginType == BsConstants.LOGIN_TYPE_PHONE) BsConstants.ACCOUNT_TYPE_PHONE else BsConstants.ACCOUNT_TYPE_EMAIL, account, temporary, countryCode)
            .apply { put("login_type", loginType) }

    /** Sends a verification code of [type] (SMS_TYPE_*) to the account. */
    fun buildSendSmsParams(account: String, type: Int, temporary: Boolean, countryCode: String?): HashMap<String, Any> =
        account(if (type == BsConstants.SMS_TYPE_EMAIL) BsConstants.ACCOUNT_TYPE_EMAIL else BsConstants.ACCOUNT_TYPE_PHONE, account, temporary, countryCode)
            .apply { put("type", type) }

    /** Checks the verification [code] the account received. */
    fun buildCheckSmsParams(account: String?, type: Int, code: String, countryCode: String?): HashMap<String, Any> =
        buildSendSmsParams(account ?: "", type, true, countryCode).apply { put("vcode", code) }

    fun buildUserIdParams(userId: Int): HashMap<String, Any> = hashMapOf("user_id" to userId)

    /** The app's platform and version, for the version and app-config check. */
    fun getConfigKey(): HashMap<String, Any> = hashMapOf(
        "client" to "android",
        "version" to (getContext().packageManager.getPackageInfo(getContext().packageName, 0).versionName ?: "")
    )
}
