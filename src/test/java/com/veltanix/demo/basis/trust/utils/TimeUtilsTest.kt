package com.veltanix.demo.basis.trust.utils

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimeUtilsTest {

    @Test
    fun eachTickReachesTheLatestListenerOfEachTagUntilItIsRemoved() {
        val context = RuntimeEnvironment.getApplication()
        val ticks = mutableListOf<String>()
        fun listener(name: String) = object : TimeUtils.TimeTickListener {
            override fun onTimeTick() { ticks += name }
        }
        val time = TimeUtils(context)
        time.addListener("home", listener("old"))
        time.addListener("home", listener("new"))
        time.addListener("map", listener("map"))
        fun tick() {
            context.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
            shadowOf(Looper.getMainLooper()).idle()
        }

        tick()
        time.removeListener("map")
        tick()

        assertEquals(listOf("map", "new", "new"), ticks.sorted())
    }
}
