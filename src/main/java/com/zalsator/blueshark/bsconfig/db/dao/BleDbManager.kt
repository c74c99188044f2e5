/*
 * Reads and updates the per-bike BLE settings bean kept in ObjectBox. Each setter looks up the
 * bike's bean, or builds a fresh one carrying the bike id, then flips one flag and writes the bean
 * back. The first setter call for a bike therefore creates its record. When several beans share a
 * bike id, lookups take the first match.
 */
package com.zalsator.blueshark.bsconfig.db.dao

import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean
import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean_
import io.objectbox.Box
import io.objectbox.BoxStore

class BleDbManager(
    boxStore: BoxStore?
) {
    private var bleBox: Box<DbBleBean>

    init {
        if (boxStore == null) {
            // A null store makes construction fail at once instead of on the first query.
            throw NullPointerException()
        } else {
            bleBox = boxStore.boxFor(DbBleBean::class.java)
        }
    }

    fun findByBikeId(bikeId: Int): DbBleBean? {
        val query = bleBox.query().equal(DbBleBean_.bikeId, bikeId.toLong()).build()
        val beans = query.find()
        return if (beans.isEmpty()) {
            null
        } else {
            beans[0]
        }
    }

    fun setCushionInduction(bikeId: Int, isOpen: Boolean) {
        val dbBleBean = findOrCreateByBikeId(bikeId)
        dbBleBean.setCushionInduction(isOpen)
        save(dbBleBean)
    }

    fun setElectronic(bikeId: Int, isOpen: Boolean) {
        val dbBleBean = findOrCreateByBikeId(bikeId)
        dbBleBean.setElectironic(isOpen)
        save(dbBleBean)
    }

    fun setMotorTone(bikeId: Int, isOpen: Boolean) {
        val dbBleBean = findOrCreateByBikeId(bikeId)
        dbBleBean.setMotorTone(isOpen)
        save(dbBleBean)
    }

    private fun save(dataBean: DbBleBean) {
        bleBox.put(dataBean)
    }

    private fun findOrCreateByBikeId(bikeId: Int): DbBleBean {
        val query = bleBox.query().equal(DbBleBean_.bikeId, bikeId.toLong()).build()
        val dbBleBeans = query.find()
        return if (dbBleBeans.isEmpty()) {
            // The new bean is not stored here; the calling setter persists it through save.
            DbBleBean().also { it.bikeId = bikeId }

        } else {
            dbBleBeans[0]
        }
    }

}
