package com.zalsator.blueshark.bsconfig.db.bean

import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.BikeStatusBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * The last known state of one vehicle (bikeId) as the socket reported it: position, battery, info
 * and status, each stored as JSON, plus the map type the user chose for it.
 */
@Entity
class DbCarInfoBean {
    @Id
    var id: Long = 0
    var bikeId: Int = 0
    var userMapType: Int = 0

    @Convert(converter = DbLoctionBean::class, dbType = String::class)
    var bikeLoctionInfo: CarLoctionBean? = null

    @Convert(converter = DbBattertBean::class, dbType = String::class)
    var bikeBattertInfo: BattInfoBean? = null

    @Convert(converter = DbCarInfosBean::class, dbType = String::class)
    var bikeInfo: CarInfoBean? = null

    @Convert(converter = DbBikeStatusBean::class, dbType = String::class)
    var bikeStatus: BikeStatusBean? = null

    class DbLoctionBean : DbJsonConverter<CarLoctionBean>(CarLoctionBean::class.java)
    class DbBattertBean : DbJsonConverter<BattInfoBean>(BattInfoBean::class.java)
    class DbCarInfosBean : DbJsonConverter<CarInfoBean>(CarInfoBean::class.java)
    class DbBikeStatusBean : DbJsonConverter<BikeStatusBean>(BikeStatusBean::class.java)
}
