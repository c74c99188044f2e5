package com.zalsator.blueshark.bsconfig.tool.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A map of strings passed between screens (written out by hand: the Parcelize compiler plugin is
 * not available to this build).
 */
class SerializableMap(val map: HashMap<String?, String?>) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(map)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SerializableMap> {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        override fun createFromParcel(source: Parcel) = SerializableMap(source.readSerializable() as HashMap<String?, String?>)

        override fun newArray(size: Int) = arrayOfNulls<SerializableMap>(size)
    }
}
