/*
 * Defines the ObjectBox entity for one account on this phone, with flags and strings kept as plain
 * columns and four server objects kept as JSON text columns. Each JSON column names its own nested
 * converter, a DbJsonConverter subclass fixed to that column's class, which writes the object with
 * Gson and keeps a null field as a null column and back.
 */
package com.zalsator.blueshark.bsconfig.db.bean

import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsGetUserInfoBean
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * One account on this phone: login state, token, names, the chosen vehicle (bidPos) and the
 * server's user and vehicle data stored as JSON. isDemo marks the guest/demo account.
 */
@Entity
class DbUserLoginStatusBean {
    @Id
    var id: Long = 0
    var userPhone: String? = null
    var userLoginStatus: Boolean = false
    var userIsBindCar: Boolean = false
    var userNickName: String? = null
    var userName: String? = null
    var userSalt: String? = null
    var userToken: String? = null
    /**
     * Nullable, so a stored row can hold no value here, unlike the Int columns that default to 0.
     */
    var bidPos: Int? = null
    var isDemo: Boolean = false
    var userEmail: String? = null

    @Convert(converter = dbCarBean::class, dbType = String::class)
    var userBikeList: BsGetCarInfoBean.DataBean? = null
    var userId: Int = 0
    var userCheckInNum: Int = 0

    @Convert(converter = dbUserBean::class, dbType = String::class)
    var userBean: BsGetUserInfoBean.DataBean.UserBean? = null

    @Convert(converter = dbPermissonBean::class, dbType = String::class)
    var userData: BsGetUserInfoBean.DataBean.DataPermissionBean? = null

    /**
     * Holds the whole user response, while userBean and userData hold nested types in their own
     * columns; each is converted separately, so writing one leaves the others unchanged.
     */
    @Convert(converter = dbUserBikeDataBean::class, dbType = String::class)
    var userInfoData: BsGetUserInfoBean? = null

    class dbCarBean : DbJsonConverter<BsGetCarInfoBean.DataBean>(BsGetCarInfoBean.DataBean::class.java)
    class dbUserBean : DbJsonConverter<BsGetUserInfoBean.DataBean.UserBean>(BsGetUserInfoBean.DataBean.UserBean::class.java)
    class dbPermissonBean : DbJsonConverter<BsGetUserInfoBean.DataBean.DataPermissionBean>(BsGetUserInfoBean.DataBean.DataPermissionBean::class.java)
    class dbUserBikeDataBean : DbJsonConverter<BsGetUserInfoBean>(BsGetUserInfoBean::class.java)
}
