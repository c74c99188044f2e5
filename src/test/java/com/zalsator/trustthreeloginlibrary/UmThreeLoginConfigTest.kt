/*
 * Checks that UmThreeLoginConfig reports a failed login for each of its three partners through the
 * listener's error callback, in call order. onSuccess throws, so any reported success fails the
 * test. The activity comes from get() alone, so its onCreate never runs.
 */
package com.zalsator.trustthreeloginlibrary

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UmThreeLoginConfigTest {

    @Test
    fun aFailedAuthorizationIsReportedWithThePlatformsMessage() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val errors = ArrayList<String>()
        val listener = object : UmThreeLoginConfig.ResultListener {
            override fun onSuccess(partner: String, map: MutableMap<String, String>) = throw AssertionError(partner)
            override fun onError2(error: String) {
                errors.add(error)
            }
        }
        val config = UmThreeLoginConfig(activity)
        config.loginWeixin(activity, listener)
        config.loginQq(activity, listener)
        config.loginSina(activity, listener)

        assertEquals("请先安装微信", errors[0])
        // Only the prefix is fixed; the text after it is expected to come from an exception.
        assertTrue(errors[1], errors[1].startsWith("qqjava.lang."))
        assertTrue(errors[2], errors[2].startsWith("授权失败java.lang."))
    }
}
