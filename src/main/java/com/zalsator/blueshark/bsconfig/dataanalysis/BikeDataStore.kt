/*
 * Stores and reads per-bike socket data through the application's database helper. Each save
 * passes a bean to saveBikeInfo, keyed by its bike id. Each getter looks up the record for a bike
 * id and returns one field of it, or null when either the helper or the record is missing.
 */
package com.zalsator.blueshark.bsconfig.dataanalysis

import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.db.dao.DbManager
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean

class BikeDataStore {
    /**
     * Read on each call, as the getters do, so saves and reads go to the same store; if null, the save
     * is skipped with no error.
     */
    private val database: DbManager? get() = BsApplication.getDbHelper()
    fun saveCarLocation(carLoctionBean: CarLoctionBean) {
        database?.saveBikeInfo(carLoctionBean.body.bike_id,carLoctionBean)
    }

    fun saveBattInfo(battInfoBean: BattInfoBean) {
        database?.saveBikeInfo(battInfoBean.body.bike_id,battInfoBean)
    }

    fun saveCarInfo(carInfoBean: CarInfoBean) {
        // Unlike the other beans, CarInfoBean carries bike_id directly rather than inside body.
        database?.saveBikeInfo(carInfoBean.bike_id,carInfoBean)
    }

    fun saveBikeStatus(bikeStatusBean: BikeStatusBean) {
        // The !! throws when body is null, but only when the helper is present, since a safe call
        // skips evaluating its arguments.
        database?.saveBikeInfo(bikeStatusBean.body!!.bike_id,bikeStatusBean)
    }

    fun getCarLocation(bike_id: Int): CarLoctionBean? {
        val findCarInfoByBikeId = BsApplication.getDbHelper()?.findCarInfoByBikeId(bike_id)
        // run makes the record the receiver, so bikeLoctionInfo is its field and the return exits
        // getCarLocation itself.
        findCarInfoByBikeId?.run {
            return bikeLoctionInfo
        }
        return null
    }

    fun getBattInfo(bike_id: Int): BattInfoBean? {
        val findCarInfoByBikeId = BsApplication.getDbHelper()?.findCarInfoByBikeId(bike_id)
        findCarInfoByBikeId?.run {
            val bikeBattertInfo = bikeBattertInfo
        }
        // The record is fetched afresh here and its battery field is returned; a missing helper or
        // record yields null.
        val findCarInfoByBikeId1 = BsApplication.getDbHelper()?.findCarInfoByBikeId(bike_id)
        findCarInfoByBikeId1?.run {
            return bikeBattertInfo
        }
        return null
    }

    fun getCarInfo(bike_id: Int): CarInfoBean? {
        val findCarInfoByBikeId = BsApplication.getDbHelper()?.findCarInfoByBikeId(bike_id)
        findCarInfoByBikeId?.run {
            return bikeInfo
        }
        return null
    }

    fun getBikeStatus(bike_id: Int): BikeStatusBean? {
        val dbManager = BsApplication.getDbHelper()
        dbManager?.let {
            val findCarInfoByBikeId = dbManager.findCarInfoByBikeId(bike_id)
            findCarInfoByBikeId?.let {
                return it.bikeStatus
            }
        }
        return null
    }
}
