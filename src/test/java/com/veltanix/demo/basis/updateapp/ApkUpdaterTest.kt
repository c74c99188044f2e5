/*
 * Checks that ApkUpdater reports a download that cannot succeed through its Progress listener's
 * errorDownLoad. It tries once against a port with nothing listening and once with external
 * storage unmounted. Screens.waitFor runs the main looper until the expected number of errors has
 * arrived.
 */
package com.veltanix.demo.basis.updateapp

import com.zalsator.blueshark.Screens
import android.os.Environment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.IOException
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ApkUpdaterTest {

    @Test
    fun aFailedDownloadReachesTheListenerAsAnError() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Binding port 0 gets a free port, and closing the socket at once leaves that port with
        // nothing listening, so the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val errors = mutableListOf<Exception>()
        val listener = object : Progress {
            override fun errorDownLoad(t: Exception) { errors += t }
            override fun loadingDownLoad(maxLength: Int, progress: Int) {}
            override fun loadingSuccess(file: File) {}
        }

        ApkUpdater(RuntimeEnvironment.getApplication(), "https://127.0.0.1:$closedPort/app.apk", listener)
            .startDownload()
        Screens.waitFor(5000) { errors.isNotEmpty() }

        // single() also fails the test if more than one error arrived.
        assertTrue(errors.single() is IOException)

        // with no external storage mounted nothing is downloaded, and the listener hears that too
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        ApkUpdater(RuntimeEnvironment.getApplication(), "https://127.0.0.1:$closedPort/app.apk", listener)
            .startDownload()
        // The errors list is shared with the first call, so the second failure makes its size 2.
        Screens.waitFor(5000) { errors.size == 2 }
        assertTrue(errors.last() is IOException)
    }
}
