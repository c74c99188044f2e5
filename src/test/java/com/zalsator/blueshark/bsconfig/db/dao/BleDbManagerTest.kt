package com.zalsator.blueshark.bsconfig.db.dao

import com.zalsator.blueshark.bsconfig.db.bean.DbBleBean_
import io.objectbox.BoxStore
import io.objectbox.BoxStoreBuilder
import io.objectbox.ModelBuilder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BleDbManagerTest {

    /**
     * DbStoreFactory is not in the build yet: the store is built the way it builds it, for DbBleBean only.
     */
    private fun store(): BoxStore {
        val model = ModelBuilder()
        val entity = model.entity("DbBleBean")
        entity.id(1, 4216685148117269087L).lastPropertyId(13, 7155123297576931305L)
        DbBleBean_.__ALL_PROPERTIES.forEach { entity.property(it.name, 0).id(it.id, 0L) }
        entity.entityDone()
        val builder = BoxStoreBuilder(model.build())
        builder.entity(DbBleBean_.__INSTANCE)
        return builder.build()
    }

    @Test
    fun switchesAreKeptPerBikeInOneRowEach() {
        val manager = BleDbManager(store())
        manager.setMotorTone(7, true)
        manager.setMotorTone(8, false)
        manager.setElectronic(7, true)

        assertTrue(manager.findByBikeId(7)!!.motorTone)
        assertTrue(manager.findByBikeId(7)!!.electironic)
        assertFalse(manager.findByBikeId(8)!!.motorTone)
        assertFalse(manager.findByBikeId(8)!!.electironic)
        assertNull(manager.findByBikeId(9))
    }
}
