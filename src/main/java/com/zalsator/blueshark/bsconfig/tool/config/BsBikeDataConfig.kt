package com.zalsator.blueshark.bsconfig.tool.config

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.BikeDataStore
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean

/** The last battery report stored for bike [bikeId] (the current bike when null or DEFAULT_BIKE_ID), or null. */
fun getBattryInfoData(bikeId: Int? = null): BattInfoBean.BodyBean? =
    BikeDataStore().getBattInfo(bikeId?.takeIf { it != BsConstants.DEFAULT_BIKE_ID } ?: BsConstants.currentBikeId)?.body

/** The last status stored for bike [bikeId] (the current bike when null), or null. */
fun getBikeStatus(bikeId: Int? = null): BikeStatusBean.BodyBean? =
    BikeDataStore().getBikeStatus(bikeId ?: BsConstants.currentBikeId)?.body
