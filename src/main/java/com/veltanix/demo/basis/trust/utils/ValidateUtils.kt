package com.veltanix.demo.basis.trust.utils

/**
 * 账号输入校验：邮箱、手机号（国际：只含数字，6–15 位；中国大陆：1 开头的 11 位）、空值。
 */
object ValidateUtils {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    private val PHONE = Regex("^\\d{6,15}$")
    private val CN_MOBILE = Regex("^1[3-9]\\d{9}$")

    @JvmStatic
    fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()

    @JvmStatic
    fun isEmail(s: String?): Boolean = s != null && EMAIL.matches(s)

    /** Any country's number without its country code. */
    @JvmStatic
    fun isPhone(s: String?): Boolean = s != null && PHONE.matches(s)

    /** A mainland China mobile number. */
    @JvmStatic
    fun isValidPhone(s: String?): Boolean = s != null && CN_MOBILE.matches(s)
}
