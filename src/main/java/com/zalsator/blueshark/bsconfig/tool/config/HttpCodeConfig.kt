/*
 * Turns server result-code strings into HttpCodeBean values that carry the code, a string resource
 * for the message, one of three request states and a success flag. initHttpCodeInfo fills the
 * shared mCodeMap once. Each per-request checker then picks out the codes that request treats
 * specially and passes the rest to checkError, which looks them up in that map. Token-expiry codes
 * are tested first in most checkers, so they always resolve through the map.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.R

/**
 * Request states stored in each bean: 0 is success and 1 is failure. 2 marks a result that is
 * neither, such as a phone that is already registered during sign-up, which callers can branch on
 * apart from plain errors.
 */
val REQUEST_SUCCESS = 0
val REQUEST_ERROR = 1
val REQUEST_NOTHONG = 2


/**
 * 验证码接口错误发Code
 */

val CODE_OK = "00"
val CODE_ERROR_PAREMES = "01"
val CODE_ERROR = "02"

val CODE_ERROR_3 = "03"
val CODE_ERRPR_NO_HIRSTRY = "04"
val CODE_ERROR_TOEKEN = "1000"
val CODE_ERROR_TOEKEN_TIME_OUT = "1001"


//获取用户信息
val CODE_ERROR_INPUT_MSG = "1100"  //需要输入
val CODE_ERROR_NO_USER = "1101"    //用户未注册
val CODE_ERROR_NO_PHONE = "1102"

val CODE_REGISTED_PHONE = "1103"   //用户已经注册请直接登陆
val CODE_ERROR_UESR_OR_PWD = "1104"   //登陆是用户名或者密码错误
val CODE_ERROR_OLD_PWD = "1105"   //旧密码错误

val CODE_ERRPR_USER_OR_PWD_WIAT = "1106"   //密码错误等待

val CODE_VCODE_EXPIRED = "1107"   //验证码失效

val CODE_REGISTED_PARENTER = "1108"       //三方用户已经注册
val CODE_PARENTER_IS_BIND = "1109"      //三方用户已经被绑定
val CODE_NO_PARENTER = "1110"      //三方用户不存在


val CODE_INPUT_ERROR_WAIT = "1111"        //输入错误，需等待后再次输入
val CODE_INPUT_ERROR_WAIT_EMAIL = "1112"   //邮箱输入错误，需等待后再次输入

val CODE_TODAY_IS_SING_IN = "1120"   //今天已经签到
val CODE_USER_IS_BIND_PHONE = "1121"


val CODE_ERROR_INPUT_LOGIN = "1122"
val CODE_ERROR_INPUT_UPDATEPN = "1123"
val CODE_ERROR_INPUT_BINDPN = "1124"

val CODE_PHONE_IS_REGISTED_CAN_LOGIN = "1125"
val CODE_EMAIL_IS_NO = "1126"
val CODE_EMAIL_IS_REGISTER = "1127"
val CODE_EMAIL_IS_BIND = "1128"
val CODE_EMAIL_NO_REGISTER = "1130"

val CODE_THREE_IS_REGISTER_NO_BIND = "1132"

//添加车辆
val CODE_ERROR_NO_BIKE = "1200"
val CODE_ERROR_BIKE_CONFIG_ERROR = "1201"
val CODE_ERROR_BIKE_BLUE_IS_ERROR = "1202"
val CODE_IS_BIND_BIKE = "1203"
val CODE_BIKE_NO_OL = "1204"      //车辆不在线
val CODE_NO_SUPPER = "1205"       //不存在的功能

val CODE_NO_PWD = "1131"   //未设置密码
val CODE_UER_NOTHING = "10201"   //账户详情没有查询到

/**
 * Shared lookup table from code string to bean. It is empty until initHttpCodeInfo runs, and until
 * then checkError returns the generic error_code bean for every code.
 */
val mCodeMap = HashMap<String, HttpCodeBean>()

/**
 * 初始化错误码与提示信息的对应表
 */
fun initHttpCodeInfo() {
    // Each entry uses its own code constant as the key and as the bean's code, so a lookup returns
    // a bean whose code matches the key. Only "00" is stored with state 0 and flag true.
    mCodeMap[CODE_OK] = HttpCodeBean(CODE_OK, R.string.success, REQUEST_SUCCESS, true)
    mCodeMap[CODE_ERROR_PAREMES] =
            HttpCodeBean(CODE_ERROR_PAREMES, R.string.parems_error, REQUEST_ERROR, false)
    mCodeMap[CODE_ERROR] =
            HttpCodeBean(CODE_ERROR, R.string.error, REQUEST_ERROR, false)
    mCodeMap[CODE_ERROR_3] =
            HttpCodeBean(CODE_ERROR_3, R.string.error3, REQUEST_ERROR, false)
    mCodeMap[CODE_ERRPR_NO_HIRSTRY] =
            HttpCodeBean(CODE_ERRPR_NO_HIRSTRY, R.string.error_nothing, REQUEST_ERROR, false)
    // Both token codes share the no_token message, so callers cannot tell them apart by message,
    // only by code.
    mCodeMap[CODE_ERROR_TOEKEN] =
            HttpCodeBean(CODE_ERROR_TOEKEN, R.string.no_token, REQUEST_ERROR, false)
    mCodeMap[CODE_ERROR_TOEKEN_TIME_OUT] =
            HttpCodeBean(CODE_ERROR_TOEKEN_TIME_OUT, R.string.no_token, REQUEST_ERROR, false)

    // The same input_error message is reused for 1100, 1122, 1123 and 1124.
    mCodeMap[CODE_ERROR_INPUT_MSG] =
            HttpCodeBean(CODE_ERROR_INPUT_MSG, R.string.input_error, REQUEST_ERROR, false)

    mCodeMap[CODE_ERROR_NO_USER] =
            HttpCodeBean(CODE_ERROR_NO_USER, R.string.no_user, REQUEST_ERROR, false)

    mCodeMap[CODE_ERROR_NO_PHONE] =
            HttpCodeBean(CODE_ERROR_NO_PHONE, R.string.no_phone, REQUEST_ERROR, false)

    mCodeMap[CODE_REGISTED_PHONE] =
            HttpCodeBean(CODE_REGISTED_PHONE, R.string.user_is_registed_can_login, REQUEST_ERROR, false)

    mCodeMap[CODE_ERROR_UESR_OR_PWD] =
            HttpCodeBean(CODE_ERROR_UESR_OR_PWD, R.string.user_or_pwd_error, REQUEST_ERROR, false)

    mCodeMap[CODE_ERROR_OLD_PWD] =
            HttpCodeBean(CODE_ERROR_OLD_PWD, R.string.old_pwd_error, REQUEST_ERROR, false)

    mCodeMap[CODE_ERRPR_USER_OR_PWD_WIAT] =
            HttpCodeBean(CODE_ERRPR_USER_OR_PWD_WIAT, R.string.pwd_error_wait, REQUEST_ERROR, false)

    mCodeMap[CODE_VCODE_EXPIRED] =
            HttpCodeBean(CODE_VCODE_EXPIRED, R.string.vc_expired, REQUEST_ERROR, false)

    mCodeMap[CODE_REGISTED_PARENTER] =
            HttpCodeBean(CODE_REGISTED_PARENTER, R.string.three_user_is_registed, REQUEST_ERROR, false)

    mCodeMap[CODE_PARENTER_IS_BIND] =
            HttpCodeBean(CODE_PARENTER_IS_BIND, R.string.three_user_is_bind, REQUEST_ERROR, false)

    mCodeMap[CODE_NO_PARENTER] =
            HttpCodeBean(CODE_NO_PARENTER, R.string.three_user_is_nothing, REQUEST_ERROR, false)

    mCodeMap[CODE_INPUT_ERROR_WAIT] =
            HttpCodeBean(CODE_INPUT_ERROR_WAIT, R.string.input_error_wiat, REQUEST_ERROR, false)

    mCodeMap[CODE_INPUT_ERROR_WAIT_EMAIL] =
            HttpCodeBean(CODE_INPUT_ERROR_WAIT_EMAIL, R.string.input_error_wiat, REQUEST_ERROR, false)

    mCodeMap[CODE_TODAY_IS_SING_IN] =
            HttpCodeBean(CODE_TODAY_IS_SING_IN, R.string.today_is_sing_in, REQUEST_ERROR, false)
    mCodeMap[CODE_USER_IS_BIND_PHONE] =
            HttpCodeBean(CODE_USER_IS_BIND_PHONE, R.string.user_is_bind_phone, REQUEST_ERROR, false)

    mCodeMap[CODE_ERROR_INPUT_LOGIN] =
            HttpCodeBean(CODE_ERROR_INPUT_LOGIN, R.string.input_error, REQUEST_ERROR, false)


    mCodeMap[CODE_ERROR_INPUT_UPDATEPN] =
            HttpCodeBean(CODE_ERROR_INPUT_UPDATEPN, R.string.input_error, REQUEST_ERROR, false)

    mCodeMap[CODE_ERROR_INPUT_BINDPN] =
            HttpCodeBean(CODE_ERROR_INPUT_BINDPN, R.string.input_error, REQUEST_ERROR, false)

    mCodeMap[CODE_PHONE_IS_REGISTED_CAN_LOGIN] =
            HttpCodeBean(CODE_PHONE_IS_REGISTED_CAN_LOGIN, R.string.phone_is_register, REQUEST_ERROR, false)


    mCodeMap[CODE_EMAIL_IS_NO] =
            HttpCodeBean(CODE_EMAIL_IS_NO, R.string.email_is_no, REQUEST_ERROR, false)

    mCodeMap[CODE_EMAIL_IS_REGISTER] =
            HttpCodeBean(CODE_EMAIL_IS_REGISTER, R.string.email_is_register, REQUEST_ERROR, false)

    mCodeMap[CODE_EMAIL_IS_BIND] =
            HttpCodeBean(CODE_EMAIL_IS_BIND, R.string.email_is_bind, REQUEST_ERROR, false)

    mCodeMap[CODE_ERROR_NO_BIKE] =
            HttpCodeBean(CODE_ERROR_NO_BIKE, R.string.bike_is_no, REQUEST_ERROR, false)

    mCodeMap[CODE_ERROR_BIKE_CONFIG_ERROR] =
            HttpCodeBean(CODE_ERROR_BIKE_CONFIG_ERROR, R.string.bike_cconfig_error, REQUEST_ERROR, false)

    mCodeMap[CODE_ERROR_BIKE_BLUE_IS_ERROR] =
            HttpCodeBean(CODE_ERROR_BIKE_BLUE_IS_ERROR, R.string.bike_ble_error, REQUEST_ERROR, false)
    mCodeMap[CODE_IS_BIND_BIKE] =
            HttpCodeBean(CODE_IS_BIND_BIKE, R.string.bike_is_bind, REQUEST_ERROR, false)
    mCodeMap[CODE_BIKE_NO_OL] =
            HttpCodeBean(CODE_BIKE_NO_OL, R.string.bike_no_ol, REQUEST_ERROR, false)

    mCodeMap[CODE_NO_SUPPER] =
            HttpCodeBean(CODE_NO_SUPPER, R.string.no_supper, REQUEST_ERROR, false)


    // Codes 1130, 1131 and 1132 are declared above but have no entry here. checkError therefore
    // gives them the generic fallback unless a checker handles them first.
    mCodeMap[CODE_UER_NOTHING] =
            HttpCodeBean(CODE_UER_NOTHING, R.string.no_supper, REQUEST_ERROR, false)


}

/**
 *  userPhone  注册手机
 *
 * @param code String
 */
fun userRegister(code: String?): HttpCodeBean {
    var mBean: HttpCodeBean
    // An empty code or a token error skips the sign-up cases. The code must be non-null: a null
    // value is not equal to "" and then fails the !! assertion.
    if ("" == code || tokenError(code!!)) {
        mBean = checkError(code)
    } else {
        // For example, "1103" gives state 2 rather than an error, and "00" gives success. Any
        // other code, such as "1104", takes its stored bean with user_or_pwd_error and state 1.
        mBean = when (code) {
            CODE_REGISTED_PHONE -> {
                HttpCodeBean(code, R.string.user_is_registed_can_login, REQUEST_NOTHONG, false)
            }
            CODE_OK -> {
                HttpCodeBean(code, R.string.success, REQUEST_SUCCESS, true)
            }
            else -> {
                checkError(code)
            }
        }
    }
    return mBean
}

/**
 * 发送的验证码是否正确
 */
fun vcIsOk(code: String?): HttpCodeBean {
    var mBean: HttpCodeBean
    // Same order of checks as userRegister, but only "00" is special. Every other code is resolved
    // by checkError.
    if ("" == code || tokenError(code!!)) {
        mBean = checkError(code)
    } else {
        mBean = when (code) {
            CODE_OK -> {
                HttpCodeBean(code, R.string.success, REQUEST_SUCCESS, true)
            }
            else -> {
                checkError(code)
            }
        }
    }
    return mBean
}

/**
 * 检查用户名
 */
fun loginCheckUserIsRegister(code: String?): HttpCodeBean {
    var mBean: HttpCodeBean
    // The non-null rule is the same as in userRegister.
    if ("" == code || tokenError(code!!)) {
        mBean = checkError(code)
    } else {
        // "1101" (no such user) is returned with state 2 and the user_is_registed_can_login
        // message instead of its stored no_user message.
        mBean = when (code) {
            CODE_ERROR_NO_USER -> {
                HttpCodeBean(code, R.string.user_is_registed_can_login, REQUEST_NOTHONG, false)
            }
            CODE_OK -> {
                HttpCodeBean(code, R.string.success, REQUEST_SUCCESS, true)
            }
            else -> {
                // Keeps only the message from checkError and rebuilds the bean with state 1 and
                // flag false. For an unknown code this gives error_code as the message, and the
                // fifth argument checkError would have added is dropped.
                HttpCodeBean(code, checkError(code).msg, REQUEST_ERROR, false)
            }
        }
    }
    return mBean
}


fun isOk(code: String?): HttpCodeBean {
    var mBean: HttpCodeBean
    // tokenError accepts null, so a null code reaches the else branch and throws at the !!
    // assertion there.
    if ("" == code || tokenError(code)) {
        mBean = checkError(code!!)
    } else {
        mBean = if (CODE_OK == code)
            HttpCodeBean(CODE_OK, R.string.success, REQUEST_SUCCESS, true)
        else
            checkError(code!!)
    }
    return mBean
}

private fun checkError(code: String?): HttpCodeBean {
    // When the code is not a key, it builds a generic error_code bean and also passes the code's
    // text as the fifth argument, so callers still see which code arrived. Known codes return the
    // shared bean instance from the map.
    val mCodeInfo = mCodeMap[code] ?: return HttpCodeBean(code.toString(), R.string.error_code, REQUEST_ERROR,false,code.toString())
    return mCodeInfo
}

//检查三方登录结果

fun checkResultUserThree(code: String): HttpCodeBean {
    var mBean: HttpCodeBean
    // There is no empty or token check here. "1132" gives state 2 with flag true, "1103" gives
    // state 1 yet keeps flag true, and "00" gives success.
    mBean = when {
        code == CODE_THREE_IS_REGISTER_NO_BIND
        -> {
            HttpCodeBean(code,
                    R.string.success, REQUEST_NOTHONG, true)
        }
        code == CODE_REGISTED_PHONE
        -> {
            HttpCodeBean(code, R.string.error, REQUEST_ERROR, true)
        }
        code == CODE_OK
        -> {
            HttpCodeBean(code, R.string.success, REQUEST_SUCCESS, true)
        }
        else                       //Error
        -> {
            checkError(code)
        }
    }
    return mBean
}

fun checkReusltUserPhoneStatus(code: String): HttpCodeBean {
    var mBean: HttpCodeBean
    // Token codes go to the map first. An empty string reaches the when below and falls to
    // checkError.
    mBean = if (tokenError(code)) {
        checkError(code)
    } else {


        when (code) {
            CODE_OK -> {
                HttpCodeBean(code,
                        R.string.success, REQUEST_SUCCESS, true)
            }
            // "1101" (no user) and "1131" (no password) both come back as state 2 with flag true
            // and the success message, so callers must use the state, not the flag, to tell them
            // from "00".
            CODE_ERROR_NO_USER
            -> {
                HttpCodeBean(code, R.string.success, REQUEST_NOTHONG, true)
            }
            CODE_NO_PWD
            -> {
                HttpCodeBean(code, R.string.success, REQUEST_NOTHONG, true)
            }
            else       //Error
            -> {
                checkError(code)
            }
        }
    }
    return mBean
}

fun tokenError(code: String?): Boolean {
    // True only for "1000" and "1001"; null and any other string give false.
    return when (code) {
        CODE_ERROR_TOEKEN -> {
            true
        }
        CODE_ERROR_TOEKEN_TIME_OUT -> {
            true
        }
        else -> {
            false
        }
    }
}

fun checRbUserInfo(code: String?): HttpCodeBean {
    var mBean: HttpCodeBean
    // Unlike the other checkers, codes that are neither empty, token, "10201" nor "00" get a fixed
    // bean with the plain error message and state 1. They never use the messages in mCodeMap.
    if ("" == code || tokenError(code!!)) {
        mBean = checkError(code)
    } else {
        mBean = when (code) {
            // "10201" (account details not found) becomes state 2 with the error message, not the
            // no_supper message stored for it in the map.
            CODE_UER_NOTHING -> {

                HttpCodeBean(code,
                        R.string.error, REQUEST_NOTHONG, false)

            }
            CODE_OK -> {
                HttpCodeBean(code, R.string.success, REQUEST_SUCCESS, true)
            }
            else -> HttpCodeBean(code, R.string.error, REQUEST_ERROR, false)
        }
    }
    return mBean

}
