/*
 * Exposes bike data as LiveData driven by trigger values. Each value set on a trigger is mapped by
 * switchMap through a CarRepository call, and the resulting LiveData replaces the previous source.
 * Repository results flow only while the exposed LiveData has an active observer.
 */
package com.zalsator.blueshark.jetpack.bike

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.zalsator.blueshark.jetpack.module.CarRepository
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean

class BikeViewModule : ViewModel() {
    data class BikeViewModuleBean(val uid: Int?, val bid: Int, val unit: Int?)

    private val bikesTrigger = MutableLiveData<Int?>()
    private val bikeUnitTrigger = MutableLiveData<BikeViewModuleBean>()

    fun postBikeUnit(uid: Int? = null, bid: Int, unit: Int) {
        /**
         * Uses setValue, so it must be called on the main thread. Each call starts a new
         * CarRepository.updateCarUnit through BikeUnitMapper.
         */
        bikeUnitTrigger.value = BikeViewModuleBean(uid, bid, unit)
    }

    private val chooseBikeTrigger = MutableLiveData<Int?>()
    /**
     * A null chosen id is passed on to CarRepository.getBikeUnit unchanged.
     */
    val chosenBikeId = Transformations.switchMap(chooseBikeTrigger, ChooseBikeMapper)


    fun chooseBike(bikeId: Int?) {
        chooseBikeTrigger.value = bikeId
    }


    private val bikeInfo = Transformations.switchMap(bikesTrigger, BikesMapper)

    val bikeUnit = Transformations.switchMap(bikeUnitTrigger, BikeUnitMapper)

    object ChooseBikeMapper :
        Function<Int?, LiveData<Int?>> {
        override fun apply(input: Int?): LiveData<Int?> = CarRepository.getBikeUnit(input)
    }

    object BikesMapper : Function<Int?, LiveData<BsGetCarInfoBean.DataBean?>> {
        override fun apply(input: Int?): LiveData<BsGetCarInfoBean.DataBean?> =
            CarRepository.getBikeInfo(input)
    }

    object BikeUnitMapper : Function<BikeViewModuleBean, LiveData<Int>> {
        override fun apply(input: BikeViewModuleBean): LiveData<Int> =
            CarRepository.updateCarUnit(input)
    }
}
