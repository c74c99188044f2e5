/*
 * Parses JSON messages by topic into bean types, caches them in a BikeDataStore and notifies
 * listeners with the id of the bike whose data changed. onMessage is the entry for raw text, while
 * dispatch takes an already-built object and joins the same path at dispatchBean. getBatteryInfo
 * reads back from the same store by topic and bike id. Topics are matched as
 * BsConstants.topicPrefix plus a topic name, except the BLE status topic, which is matched without
 * the prefix.
 */
package com.zalsator.blueshark.bsconfig.dataanalysis

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.sendBattryInfo
import com.zalsator.blueshark.bsconfig.tool.config.sendBikeInfo
import com.zalsator.blueshark.bsconfig.tool.config.sendBikeStatus
import com.zalsator.blueshark.bsconfig.tool.config.showBsToast
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BleStatusBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoNullBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.demo.basis.trust.utils.TrustAnalysis

class SocketDataDispatcher {

    /**
     * Cache written by dispatchBean and read by getBatteryInfo, shared through the getInstance
     * instance.
     */
    private var store = BikeDataStore()

    private val tag = SocketDataDispatcher::class.java.canonicalName

    companion object{
        private var instance:SocketDataDispatcher? = null

        /**
         * Creates the dispatcher on the first call and returns the same one afterwards.
         */
        fun getInstance() =
            if (null == instance){
                instance = SocketDataDispatcher()
                 instance
            }else{
                instance
            }!!
    }





    /**
     * Holds the last BLE status as one value, not kept per bike, so getBatteryInfo returns it for
     * any bike id.
     */
    private var bleStatus = BleStatusBean()

    //数据分析
    fun onMessage(topic: String, json: String?) {
        // Any exception from parsing, casting or storing is caught and shown as a toast with its
        // message, or its toString when the message is null; a null json is dropped without
        // notice.
        try {
            if (json != null) {
                dispatchJson(topic, json)
            }
        } catch (e: Exception) {
            (e.message ?: e.toString()).showBsToast()
        }

    }

    //数据分发
    private fun dispatchJson(topic: String, json: String) {
        // Topics that match none of the branches are ignored.
        when {
            topic == BsConstants.topicPrefix + BsConstants.locationTopic -> dispatchBean(topic, parseBean(json, CarLoctionBean::class.java))

            topic == BsConstants.topicPrefix + BsConstants.batteryTopic -> dispatchBean(topic, parseBean(json, BattInfoBean::class.java))

            topic == BsConstants.topicPrefix + BsConstants.carInfoTopic -> dispatchBean(topic, parseBean(json, CarInfoNullBean::class.java))

            topic == BsConstants.topicPrefix + BsConstants.bikeStatusTopic -> dispatchBean(topic, parseBean(json, BikeStatusBean::class.java))

            // The BLE status payload parses as a plain Int.
            topic == BsConstants.bleStatusTopic -> dispatchBean(topic, parseBean(json, Int::class.java))

        }
    }

    /**
     * Skips parsing, so the caller must pass an object of the type that the topic's branch casts
     * to.
     */
    fun <T> dispatch(topic: String, t :T) {
        dispatchBean(topic,t)
    }

    /** Stores the topic's data, then tells the screens listening to the topic the bike whose data changed. */
    private fun <T> dispatchBean(topic: String, bikeSocketBean: T) {
        when (topic) {
            BsConstants.topicPrefix + BsConstants.locationTopic ->
                if ((bikeSocketBean as CarLoctionBean).body.gps.lat != 0.0){
                    store.saveCarLocation(bikeSocketBean)
                    DataAnalysis.getInstance().send(topic, bikeSocketBean.body.bike_id.toString())
                }

            BsConstants.topicPrefix + BsConstants.batteryTopic -> {
                store.saveBattInfo(bikeSocketBean as BattInfoBean)
                sendBattryInfo(bikeSocketBean.body.bike_id)
            }

            BsConstants.topicPrefix + BsConstants.carInfoTopic ->
                if (bikeSocketBean is CarInfoBean){
                    store.saveCarInfo(bikeSocketBean)
                    sendBikeInfo(bikeSocketBean.bike_id)
                }else{
                    store.saveCarInfo((bikeSocketBean as CarInfoNullBean).body)
                    sendBikeInfo(bikeSocketBean.body.bike_id)
                }

            BsConstants.topicPrefix + BsConstants.bikeStatusTopic -> {
                store.saveBikeStatus(bikeSocketBean as BikeStatusBean)
                // A status with a null body is still saved, but no listener is told.
                bikeSocketBean.body?.let { sendBikeStatus(it.bike_id) }
            }

            // For example, payload 2 parses to Int 2, becomes "2" and is stored as 2.
            BsConstants.bleStatusTopic -> bleStatus.bleStatus = bikeSocketBean.toString().toInt()

        }
    }

    private fun <T> parseBean(json: String, clazz: Class<T>): T? = TrustAnalysis.resultTrustBean(json, clazz)

    /**
     * Returns cached data for whichever topic is given, not only battery. T is an unchecked cast,
     * so the caller's type must match what the store holds for that topic, and unknown topics give
     * null.
     */
    fun <T> getBatteryInfo(topic: String, trustBikeId: Int): T? {
        FileLogger.logDebugTagged(tag, "topic ： $topic || get BatteryInfo BikeId is : $trustBikeId" )
        //按 topic 取已缓存的车辆数据
        return when {
            topic == BsConstants.topicPrefix + BsConstants.locationTopic -> store.getCarLocation(trustBikeId) as T

            topic == BsConstants.topicPrefix + BsConstants.batteryTopic -> store.getBattInfo(trustBikeId) as T

            topic == BsConstants.topicPrefix + BsConstants.carInfoTopic -> store.getCarInfo(trustBikeId) as T

            topic == BsConstants.topicPrefix + BsConstants.bikeStatusTopic -> {
                // For bike status only the body is returned, or null when nothing is cached for
                // that bike.
                store.getBikeStatus(trustBikeId)?.body as T
            }

            topic == BsConstants.bleStatusTopic -> bleStatus.bleStatus as T

            else -> null
        }
    }

}
