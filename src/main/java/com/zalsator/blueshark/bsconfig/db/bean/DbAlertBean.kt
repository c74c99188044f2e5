package com.zalsator.blueshark.bsconfig.db.bean

import com.zalsator.blueshark.mvp.module.bean.BsAlertBean
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * One vehicle's (bikeId) alerts of one day, kept as the server's BsAlertBean stored as JSON.
 */
@Entity
class DbAlertBean {
    @Id
    var id: Long = 0
    var bikeId: Int = 0
    var day: String? = null
    var isRead: Boolean = false

    @Convert(converter = DbBsAlertBean::class, dbType = String::class)
    var alerBean: BsAlertBean? = null

    class DbBsAlertBean : DbJsonConverter<BsAlertBean>(BsAlertBean::class.java)
}
