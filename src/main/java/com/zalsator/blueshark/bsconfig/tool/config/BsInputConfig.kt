package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.R

/**
 * 登录与账号输入：三方登录来源、报警模式，以及输入为空或格式不对时的提示。
 */

/** The third-party login sources ("partner" in the login service's data). */
const val WX = "wx"
const val QQ = "qq"
const val SINA = "sina"

/** The vehicle's alarm mode: alarms on, or do-not-disturb. */
const val SECUTITY_ALERT = 0
const val SECUTITY_DO_NOT_DISTURB = 1

fun showPhoneNull() = showBsToast(getBsString(R.string.phone_null_tx))

fun showEmailNull() = showBsToast(getBsString(R.string.email_null_tx))

fun showUserIsNull() = showBsToast(getBsString(R.string.user_null_tx))

fun showPwdNull() = showBsToast(getBsString(R.string.pwd_null_tx))

fun showVcNull() = showBsToast(getBsString(R.string.vc_null_tx))

fun showPhoneError() = showBsToast(getBsString(R.string.phone_error_tx))

fun showEmailError() = showBsToast(getBsString(R.string.email_error_tx))

fun showUserIsError() = showBsToast(getBsString(R.string.user_error_tx))

