/*
 * Declares the contract for a map service that is obtained through ARouter as an IProvider.
 * Callers hand in a MapUtilsListener through onCreate and a MapLcationListener through
 * setMapLocationListener. getAddress and onCreate return nothing, so their outcomes can only reach
 * the caller through those listeners. Most operations name the map instance by a fragment tag or
 * basetag, and several carry flags that turn coordinate conversion on. MapPoints and MapAddress
 * are the plain data shapes exchanged. Because both are data classes with var properties, their
 * equality and hash change when they are mutated.
 */
package com.example.modelsbasislibrary.map

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.facade.template.IProvider
import java.util.ArrayList
import java.util.Locale

/**
 * In onCreate, the defaulted bundle, adressView and lcoationIC come before the required
 * fragmentManager and listener, so a caller that skips them must use named arguments; onCreate
 * also has an empty default body, so implementations need not override it. In showPoint,
 * isSetAnchor and isCoordinateTransfprmatin have no defaults and must always be passed.
 */
interface MapUtilsInterface : IProvider {
    /**
     *  设置地图上的UI数据回调函数
     */
    fun setMapLocationListener(listener: MapLcationListener)


    /**
     *  开始行车导航
     */
    fun startRoute(
        act: Activity,
        supportFragmentManager: FragmentManager,
        code: String,
        startMaps: Double,
        startMapt: Double,
        endMaps: Double,
        endMapt: Double,
        type: Int
    )

    /**
     *  初始化地图配置
     */
    fun initMapConfig(context: Context, isKorea: Boolean)

    /**
     * 根据layout的Fragment获得
     * @param fragmentTag 地图实例的Tag
     */
    fun getFragment(fragmentTag: String): Fragment

    /**
     *  根据经纬度获取地址
     */
    fun getAddress(
        basetag: String,
        lat: Double,
        lng: Double,
        fragmentTag: String,
        locateTag: String,
        first: Locale? = null
    )

    /**
     *  点击地图获取经纬度
     */
    fun getLcoation(fragmentTag: String): Boolean

    /**
     *  初始化地图相关信息
     */
    fun onCreate(
        context: Context,
        bundle: Bundle? = null,
        adressView: View? = null,
        lcoationIC: Int? = null,
        fragmentManager: FragmentManager,
        listener: MapUtilsListener
    ) {
    }

    /**
     *  显示地图数据
     *  lat = 纬度
     *  lng = 经度
     *  location = 是否显示点击标志物
     *  clear = 清除所有地图上的标志物
     *  tag = 指定的标志物标志
     *  isSetAnchor = 是否要设置标志点的
     */
    fun showPoint(
        basetag: String,
        lat: Double,
        lng: Double,
        iconIC: Int? = null,
        iconBitMap: Bitmap? = null,
        location: Boolean = false,
        clear: Boolean = false,
        tag: String? = null,
        isSetAnchor: Boolean,
        isCoordinateTransfprmatin: Boolean
    ): Boolean

    /**
     * savedInstanceState defaults to null, so a first-time setup can call initMap() with no
     * arguments.
     */
    fun initMap(savedInstanceState: Bundle? = null)

    /**
     * Both icon forms are optional, and the signature leaves any precedence between them to the
     * implementation.
     */
    fun setLcoationPoint(lcoationIC: Int? = null, lcoationBitMap: Bitmap? = null)

    /**
     * Takes the same kind of fragment tag that getFragment uses to select a map instance.
     */
    fun clearMap(fragmentTag: String)

    fun removeMap(fragmentTag: String)

    /**
     * Conversion stays off unless isConvert is passed as true; overriding functions inherit this
     * default and cannot declare their own.
     */
    fun showCenter(tag: String, lat: Double, lng: Double, isConvert: Boolean = false)

    /**
     *  展示 地址数据模型
     */
    data class MapAddress(
        var country: String? = null,
        var city: String? = null,
        var countryCode: String? = null,
        var district: String? = null,
        var streetName: String? = null
    )

    /**
     *  显示2个点，并且将中心点移到2点的正中间
     */
    fun showAndCenterDoublePoint(
        tag: String,
        slat: Double,
        slng: Double,
        dlat: Double,
        dlng: Double,
        isCoordinateTransfprmatinS: Boolean,
        isCoordinateTransfprmatinE: Boolean
    )

    /**
     *  显示线
     */
    fun showLines(
        tag: String,
        beanList: ArrayList<MapPoints>,
        isDashLineType: Boolean,
        isCoordinateTransformation: Boolean
    ): Boolean

    /**
     *  展示 起始点 和 轨迹
     */
    fun showStroke(
        tag: String,
        beanList: ArrayList<MapPoints>,
        slMapPoints: MapPoints? = null,
        elMapPoints: MapPoints? = null,
        sMarkIcInt: Int,
        eMarkIcInt: Int,
        sMarkIcBitmap: Bitmap? = null,
        eMarkIcBitmap: Bitmap? = null
    )

    /**
     *  展示经纬度
     */
    data class MapPoints(var lat: Double, var lng: Double)

    /**
     *  MapUtils 初始化 监听器
     */
    interface MapUtilsListener {
        fun onClickPoint(tag: String, lat: Double, lng: Double)
        // Reports initialisation as a single boolean.
        fun initMapListener(isInit: Boolean)
    }

    /**
     *  MapUtils 数据监听 接口
     */
    interface MapLcationListener {

        /**
         * Both arguments default to null, so a call may pass a point, an error string, or neither.
         */
        fun lcoationListener(
            mapPoints: MapPoints? = null,
            error: String? = null
        )

        /**
         * A separate nested type with the same signature as addressListener below; implementing
         * MapLcationListener does not make a class an AddressListener.
         */
        interface AddressListener {

            fun addressListener(
                basetag: String,
                mapAddressBean: MapAddress? = null,
                error: String? = null,
                tag: String,
                tag1: String? = null
            )

        }

        /**
         * Neither this nor lcoationListener has a default body, so every MapLcationListener must
         * implement both.
         */
        fun addressListener(
            basetag: String,
            mapAddressBean: MapAddress? = null,
            error: String? = null,
            tag: String,
            tag1: String? = null
        )

    }
}
