package com.zalsator.blueshark.bsconfig.tool.config

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings

/** The client description sent in the SGAGENT header: platform, system version and device model. */
val agent: String
    get() = "android/${Build.VERSION.RELEASE}/${Build.MANUFACTURER} ${Build.MODEL}"

/** This device's id (Android id), sent with the push channel id. */
@SuppressLint("HardwareIds")
fun getDevId(): String =
    Settings.Secure.getString(getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
