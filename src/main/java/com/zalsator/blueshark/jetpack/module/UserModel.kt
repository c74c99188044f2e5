/*
 * Exposes user lookups and mileage-unit updates from authentication as LiveData, each builder
 * doing its work in a coroutine once observed and emitting at most one value.
 */
package com.zalsator.blueshark.jetpack.module

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.bsconfig.tool.config.KM
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.jetpack.bike.LoginViewModel.ThreeLoginBean
import com.veltanix.demo.basis.trust.utils.FileLogger

object UserModel {

    private var tag = "UserModel"

    fun loadUser(uid: String?): LiveData<DbUserLoginStatusBean?> = liveData {
        FileLogger.logDebugTagged(tag, "getUser: uid: $uid")
        // A null uid maps to -1, while a non-numeric uid makes toInt throw NumberFormatException.
        val user = authentication.getUser(uid?.toInt() ?: -1)
        emit(user)
    }

    fun loadLoginStatus(): LiveData<Boolean> = liveData {
        emit(authentication.getUserLoginStatus())
    }

    fun updateMileType(uid: Int?, unit: Int?): LiveData<Int> = liveData {
        // With no stored user nothing is emitted; with a null unit nothing is saved and the
        // current type is reported.
        val user = queryUser(uid ?: -1)
        if (user != null) {
            if (unit != null) {
                user.userInfoData?.data?.user?.mile_type = unit
                user.userBean?.mile_type = unit
                authentication.setUser(user)
            }
            // Falls back to KM when the user has no stored mileage type
            emit(user.userBean?.mile_type ?: KM)
        }
    }

    /**
     * Emits the given bean unchanged without storing it.
     */
    fun saveUser(bean: ThreeLoginBean): LiveData<ThreeLoginBean> = liveData {
        emit(bean)
    }

    private fun queryUser(uid: Int): DbUserLoginStatusBean? {
        return authentication.getUser(uid)
    }
}
