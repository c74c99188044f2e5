/*
 * Keeps one LoginViewModel and one BikeViewModule for the whole process. Both are created by the
 * Application's AndroidViewModelFactory rather than through a ViewModelStore, so they are not tied
 * to any screen's lifecycle. init must run before mUserViewModel, mBikeViewModule, unitLiveData or
 * the observe methods are used, or the getters throw UninitializedPropertyAccessException. The
 * observe and remove helpers attach screen observers to the models' LiveData and record them per
 * LifecycleOwner, so a repeated registration drops the earlier one first.
 */
package com.zalsator.blueshark.jetpack

import android.app.Application

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.jetpack.bike.BikeViewModule
import com.zalsator.blueshark.jetpack.bike.LoginViewModel

object ViewModelHolder {

    private var userViewModel: LoginViewModel? = null
    val mUserViewModel: LoginViewModel
        get() {
            // The getter has no Application to create the model with, so any access before init or
            // obtainUserViewModel fails here.
            return userViewModel ?: throw UninitializedPropertyAccessException("mUserViewModel")
        }

    private var bikeViewModule: BikeViewModule? = null
    val mBikeViewModule: BikeViewModule
        get() {
            return bikeViewModule ?: throw UninitializedPropertyAccessException("mBikeViewModule")
        }

    // Last observer registered per lifecycle owner; registering again replaces the previous one
    private val observers = HashMap<LifecycleOwner, Observer<*>>()

    fun clearObservers() {
        observers.clear()
    }

    fun init(application: Application) {
        obtainUserViewModel(application)
        obtainBikeViewModule(application)
    }

    fun obtainUserViewModel(application: Application): LoginViewModel {
        if (userViewModel == null)
            // Created only once, so later calls return the cached model even when given a
            // different Application.
            userViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                .create(LoginViewModel::class.java)
        return mUserViewModel
    }

    fun obtainBikeViewModule(application: Application): BikeViewModule {
        if (bikeViewModule == null) {
            bikeViewModule = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                .create(BikeViewModule::class.java)
            // a vehicle's unit posted (postBikeUnit) is stored by CarRepository.updateCarUnit only while bikeUnit is observed
            mBikeViewModule.bikeUnit.observeForever {}
        }
        return mBikeViewModule
    }

    fun getInstance(): ViewModelHolder = this

    /** The user's unit (mile_type) as fetchUnit loads it and as it is saved (LoginViewModel.updateBikeUnit). */
    val unitLiveData: LiveData<Int> get() = mUserViewModel.bikeUnitLiveData

    /** Loads the unit [key] names, the logged-in user's (BsConstants.userUnitKey), into unitLiveData. */
    fun fetchUnit(key: String) {
        mUserViewModel.updateBikeId(BsConstants.userId)
    }

    fun observeUserLogin(owner: LifecycleOwner, observer: Observer<DbUserLoginStatusBean?>) {
        // removeObservers drops every observer this owner has on userLiveData, not only the one
        // recorded in the map. Because the map is keyed by owner alone, an entry left by any of
        // the three observe methods also leads to this removal.
        if (observers[owner] != null) {
            mUserViewModel.userLiveData.removeObservers(owner)
            observers.remove(owner)
        }
        mUserViewModel.userLiveData.observe(owner, observer)
        observers[owner] = observer
    }

    fun observeBikeUnit(owner: LifecycleOwner, observer: Observer<LoginViewModel.ThreeLoginBean>) {
        if (observers[owner] != null) {
            mUserViewModel.threeLoginResult.removeObservers(owner)
            observers.remove(owner)
        }
        mUserViewModel.threeLoginResult.observe(owner, observer)
        observers[owner] = observer
    }

    fun observeChosenBike(owner: LifecycleOwner, observer: Observer<Int?>) {
        // The map does not record which LiveData an entry came from. Here the owner's observers
        // are cleared only on chosenBikeId, even if its entry was made by observeUserLogin or
        // observeBikeUnit.
        if (observers[owner] != null) {
            mBikeViewModule.chosenBikeId.removeObservers(owner)
            observers.remove(owner)
        }
        mBikeViewModule.chosenBikeId.observe(owner, observer)
        observers[owner] = observer
    }

    fun removeUserLoginObserver(owner: LifecycleOwner) {
        // Without a map entry for the owner, this returns without touching userLiveData.
        if (observers[owner] != null) {
            mUserViewModel.userLiveData.removeObservers(owner)
            observers.remove(owner)
        }
    }

    fun removeBikeUnitObserver(owner: LifecycleOwner) {
        if (observers[owner] != null) {
            mUserViewModel.threeLoginResult.removeObservers(owner)
            observers.remove(owner)
        }
    }

    fun removeChosenBikeObserver(owner: LifecycleOwner) {
        if (observers[owner] != null) {
            mBikeViewModule.chosenBikeId.removeObservers(owner)
            observers.remove(owner)
        }
    }
}

/**
 * Throws UninitializedPropertyAccessException, as mBikeViewModule does, if ViewModelHolder.init
 * has not run.
 */
fun getBikeViewModule(): BikeViewModule = ViewModelHolder.mBikeViewModule
