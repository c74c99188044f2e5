/*
 * Checks the shared message bus: a send reaches the current listener under each tag of its key,
 * and a send from another thread is handed to the main looper. Each listener records its name, the
 * message and whether it ran on the main looper. tearDown releases the instance so registrations
 * do not carry into the next test.
 */
package com.zalsator.blueshark.bsconfig.dataanalysis

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataAnalysisTest {
    private val bus = DataAnalysis.getInstance()
    private val heard = ArrayList<String>()

    private fun listener(name: String) = object : DataAnalysis.DataCallback {
        override fun onNoticeCallBack(msg: String?) {
            heard.add("$name:$msg:${Looper.myLooper() == Looper.getMainLooper()}")
        }

        // Any error callback fails the test at once, so only notices are expected.
        override fun onErrorCallBack(msg: String, timeOutTopic: String?) = throw AssertionError(msg)
    }

    @After
    fun tearDown() = bus.release()

    @Test
    fun aMessageReachesEveryTagOfItsKeyOnly() {
        bus.register("k", "a", listener("a"))
        bus.register("k", "b", listener("b"))
        bus.register("other", "a", listener("x"))
        // Same key and tag as the first registration: the test expects it to replace listener a,
        // so a never appears while a2 does, and key other gets neither send.
        bus.register("k", "a", listener("a2"))
        bus.send("k", "1")
        bus.unregister("k", "b")
        bus.send("k", "2")

        assertEquals(listOf("a2:1:true", "b:1:true", "a2:2:true"), heard)
    }

    @Test
    fun aMessageSentFromAnotherThreadIsDeliveredOnTheMainThread() {
        bus.register("k", "a", listener("a"))
        // join returns before delivery, so heard stays empty until idle runs the work posted to
        // the main looper.
        Thread { bus.send("k", "bg") }.apply { start(); join() }
        assertEquals(emptyList<String>(), heard)

        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a:bg:true"), heard)
    }
}
