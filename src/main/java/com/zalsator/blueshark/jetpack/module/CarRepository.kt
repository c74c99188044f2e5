/*
 * Serves vehicle data as LiveData built with the liveData builder, so each block runs only once
 * its result is observed. getBikeInfo emits the logged-in user's userBikeList whatever bikeId is
 * given. updateCarUnit reads a stored car, writes the new unit back and emits it.
 */
package com.zalsator.blueshark.jetpack.module

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.getCarInfoData
import com.zalsator.blueshark.bsconfig.tool.config.setCarInfoData
import com.zalsator.blueshark.jetpack.bike.BikeViewModule
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean

object CarRepository {

    private fun currentUser(): DbUserLoginStatusBean?{
        return authentication.user
    }

    fun getBikeInfo(bikeId: Int?): LiveData<BsGetCarInfoBean.DataBean?> = liveData {
        val bean = currentUser()
        emit(bean?.userBikeList)
    }


    fun updateCarUnit(bean: BikeViewModule.BikeViewModuleBean): LiveData<Int>{
        return liveData {
            val car = getCarInfoData(bean.bid)
            // With no stored car for bid, the LiveData emits nothing; with a null unit, the car is
            // saved unchanged and its current unit is emitted.
            car?.let { car ->
                bean.unit?.let {
                    car.model.unit = it
                }
                setCarInfoData(car)
                emit(car.model.unit)
            }

        }
    }


    fun getBikeUnit(bikeId: Int?): LiveData<Int?> = liveData {
        emit(bikeId)
    }

}
