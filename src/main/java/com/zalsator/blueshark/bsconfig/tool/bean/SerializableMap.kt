package com.zalsator.blueshark.bsconfig.tool.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates CREATOR itself, so the lint check for it is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
class SerializableMap(val map: HashMap<String?, String?>) : Parcelable
