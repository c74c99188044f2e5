/*
 * Deletes and reads per-bike car info records in ObjectBox, querying by the bike id widened to
 * Long and logging each match during deletes.
 */
package com.zalsator.blueshark.bsconfig.db.dao

import com.zalsator.blueshark.bsconfig.db.bean.DbCarInfoBean
import com.zalsator.blueshark.bsconfig.db.bean.DbCarInfoBean_
import com.veltanix.demo.basis.trust.utils.FileLogger
import io.objectbox.Box
import io.objectbox.BoxStore

class CarInfoDbManager(boxStore: BoxStore) {
    private var carInfoBox: Box<DbCarInfoBean>
    private val tag: String = "BsCarInfoDbManger"

    init {
        carInfoBox = boxStore.boxFor(DbCarInfoBean::class.java)
    }

    fun deleteByBikeId(bikeId: Int) {
        val matches = carInfoBox.query().equal(DbCarInfoBean_.bikeId, bikeId.toLong()).build().find()
        // Every match is logged, but only the first one found is removed below, so any further
        // records for the bike remain.
        matches.forEach { FileLogger.logDebugTagged(tag, "bikeId $bikeId   list : ${it.id}") }
        if (matches.isNotEmpty()) {
            FileLogger.logDebugTagged(tag, "删除指令  ${matches[0].id}")
            carInfoBox.remove(matches[0].id)
        }
    }

    fun getBikeName(bikeId: Int): String? {
        val find = carInfoBox.query().equal(DbCarInfoBean_.bikeId, bikeId.toLong()).build().find()
        return if (find.isNotEmpty()) {
            // The null-aware calls return null when the first bean or its bikeInfo is missing, the
            // same result as having no record.
            find.get(0)?.bikeInfo?.bike_name
        } else {
            null
        }
    }

}
