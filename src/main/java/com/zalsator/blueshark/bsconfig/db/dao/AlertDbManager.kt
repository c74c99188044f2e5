/*
 * Removes every stored alert that belongs to one bike, using an ObjectBox box fetched once from
 * the given store.
 */
package com.zalsator.blueshark.bsconfig.db.dao

import com.zalsator.blueshark.bsconfig.db.bean.DbAlertBean
import com.zalsator.blueshark.bsconfig.db.bean.DbAlertBean_
import io.objectbox.Box
import io.objectbox.BoxStore

class AlertDbManager(boxStore: BoxStore) {
    private var alertBox: Box<DbAlertBean>
    private val tag: String = "BsAlertBeanDbManger"

    init {
        alertBox = boxStore.boxFor(DbAlertBean::class.java)
    }

    fun deleteByBikeId(bikeId: Int) {
        // The bike id is widened to Long for the query, and when nothing matches, nothing is
        // removed.
        val matches = alertBox.query().equal(DbAlertBean_.bikeId, bikeId.toLong()).build().find()
        if (matches.isNotEmpty()) {
            alertBox.remove(matches)
        }
    }
}
