/*
 * Builds a store in a temporary folder, wraps it in the manager and checks that the motor tone and
 * electironic switches are kept per bike id, with an unknown id reading back as null. use closes
 * the store when the block ends.
 */
package com.zalsator.blueshark.bsconfig.db.dao

import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.DbStoreFactory
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Under Robolectric as the app's store is: ObjectBox's native binds to the one class loader that loads it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class BleDbManagerTest {
    @get:Rule val dir = TemporaryFolder()

    @Test
    fun switchesAreKeptPerBikeInOneRowEach() {
        DbStoreFactory.createStore().directory(dir.root).build().use { store ->
            val manager = BleDbManager(store)
            manager.setMotorTone(7, true)
            // Bike 8 only ever has motorTone written, set to false, so both of its switches are
            // expected to read back false.
            manager.setMotorTone(8, false)
            manager.setElectronic(7, true)

            assertTrue(manager.findByBikeId(7)!!.motorTone)
            assertTrue(manager.findByBikeId(7)!!.electironic)
            assertFalse(manager.findByBikeId(8)!!.motorTone)
            assertFalse(manager.findByBikeId(8)!!.electironic)
            assertNull(manager.findByBikeId(9))
        }
    }
}
