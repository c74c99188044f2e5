/*
 * Checks NotificationHelper.showNotification against Robolectric's shadow NotificationManager.
 * Each call posts a notification under the helper's static notificationId counter, with a content
 * intent that carries the order string.
 */
package com.zalsator.bslibrarys.popu

import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {

    @Test
    fun eachOrderGetsTheNextIdAndOpensItsOrder() {
        val app = RuntimeEnvironment.getApplication()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // the ids go on from those of the process's earlier notifications
        val next = NotificationHelper::class.java.getDeclaredField("notificationId").apply { isAccessible = true }.getInt(null)
        NotificationHelper.showNotification(app, "Order paid", "Order 7 is paid", "7", android.R.drawable.ic_dialog_info)
        NotificationHelper.showNotification(app, "Order done", "Order 8 is done", "8", android.R.drawable.ic_dialog_info)

        val first = manager.allNotifications[0]
        val second = manager.allNotifications[1]
        assertEquals("Order 7 is paid", shadowOf(first).contentText)
        assertEquals("Order done", shadowOf(second).contentTitle)
        // savedIntent is the Intent inside the PendingIntent: its action is the bare string
        // "RbOrderInfoActivity" and the order "8" travels under STRING_KEY.
        val intent = shadowOf(second.contentIntent).savedIntent
        assertEquals("RbOrderInfoActivity", intent.action)
        assertEquals("8", intent.getStringExtra("STRING_KEY"))
        // With a null tag, the two calls took consecutive ids; if next is 4, they posted under 4
        // and 5.
        assertEquals(manager.getNotification(null, next), first)
        assertEquals(manager.getNotification(null, next + 1), second)
    }
}
