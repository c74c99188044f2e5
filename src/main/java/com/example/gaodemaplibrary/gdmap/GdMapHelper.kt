/*
 * Holds a process-wide Context and one lazily created GdMapTool. reverseGeocode forwards a
 * coordinate to that tool and fans the answer out to two optional listeners.
 */
package com.example.gaodemaplibrary.gdmap

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.amap.api.services.geocoder.RegeocodeResult
import com.example.modelsbasislibrary.map.MapUtils

object GdMapHelper {
@SuppressLint("StaticFieldLeak")
lateinit var mGdContext: Context
val logTag = "GD_TAG"

/**
 * Call this before getMapTool or reverseGeocode. Otherwise reading mGdContext throws
 * UninitializedPropertyAccessException.
 */
fun setContext(context: Context) {
    mGdContext = context
}

fun getContext(): Context = mGdContext

@SuppressLint("StaticFieldLeak")
private var mapTool: GdMapTool? = null

fun getMapTool(): GdMapTool? {
    // The tool is created on first use from the stored context and reused after that.
    if (mapTool == null) {
        mapTool = GdMapTool(mGdContext)
    }
    return mapTool
}

/**
 *  逆地理编码
 * */
fun reverseGeocode(
    lat: Double,
    lng: Double,
    tag: String,
    listener: MapUtils.MapLcationListener? = null,
    addressCallback: MapUtils.MapLcationListener.AddressListener? = null,
    tag2: String? = null
) {
    getMapTool()?.reverseGeocode(
        lat, lng, object : GdMapTool.GeocodeCallback {
            // A name result reaches both listeners with a new, empty MapAddress plus the address
            // name.
            override fun onAddressName(addressName: String, tag: String, tag2: String?) {
                Log.d(logTag, "addressName:$addressName tag：$tag tag2:$tag2")
                val address = MapUtils.MapAddress()
                listener?.addressListener(address, null, tag, addressName,tag2)
                addressCallback?.addressListener(address, null, tag, addressName,tag2)
            }

            // This path reaches both listeners with a null address and the code as text. The tag2
            // sent here is the one given to reverseGeocode.
            override fun onRegeocode(result: RegeocodeResult?, code: Int, tag: String) {
                listener?.addressListener(null, code.toString(), tag, null,tag2)
                Log.d(logTag, "addressName:$code tag：$tag")
                addressCallback?.addressListener(null, code.toString(), tag, null,tag2)
            }

        }, tag,tag2
    )
}
}
