package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis

/**
 * The data bus events the screens listen to: the vehicle's BLE connection, its password check,
 * firmware updates, battery, status and info (the real-time server's topics), and the home drawer.
 */
fun registerBleConnectionSuccess(callback: DataAnalysis.DataCallback, tag: String) =
    DataAnalysis.getInstance().register(BsConstants.BLE_CONNECT_SUCCESS, tag, callback)

fun registerBleDissConnection(callback: DataAnalysis.DataCallback, tag: String) =
    DataAnalysis.getInstance().register(BsConstants.BLE_CONNECT_CLOSE, tag, callback)

fun registerBleCheckPassWordSuccess(callback: DataAnalysis.DataCallback, tag: String) =
    DataAnalysis.getInstance().register(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS, tag, callback)

fun registerDeivecesUpdateInfo(tag: String, callback: DataAnalysis.DataCallback) =
    DataAnalysis.getInstance().register(BsConstants.BLE_UPDATE_DEVICES, tag, callback)

/** The vehicle info (with its firmware versions). */
fun registerDeivecesInfo(tag: String, callback: DataAnalysis.DataCallback) =
    DataAnalysis.getInstance().register(BsConstants.topicPrefix + BsConstants.carInfoTopic, tag, callback)

fun registerBattryInfo(callback: DataAnalysis.DataCallback, tag: String) =
    DataAnalysis.getInstance().register(BsConstants.topicPrefix + BsConstants.batteryTopic, tag, callback)

fun registerBikeStatus(tag: String, callback: DataAnalysis.DataCallback) =
    DataAnalysis.getInstance().register(BsConstants.topicPrefix + BsConstants.bikeStatusTopic, tag, callback)

/** Asks the home screen to open or close its drawer. */
fun sendUpdateDrawlayout() = DataAnalysis.getInstance().send(BsConstants.APP_UPDATE_DRAWLAYOUT, null)

/** Tells the listeners of a vehicle's status, battery or info that [bikeId]'s data is to be read again. */
fun sendBikeStatus(bikeId: Int) =
    DataAnalysis.getInstance().send(BsConstants.topicPrefix + BsConstants.bikeStatusTopic, bikeId.toString())

fun sendBattryInfo(bikeId: Int) =
    DataAnalysis.getInstance().send(BsConstants.topicPrefix + BsConstants.batteryTopic, bikeId.toString())

fun sendBikeInfo(bikeId: Int) =
    DataAnalysis.getInstance().send(BsConstants.topicPrefix + BsConstants.carInfoTopic, bikeId.toString())
