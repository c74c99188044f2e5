/*
 * Each test gets a fresh temporary folder that the VehicleWifiPeer writes received files into, and
 * a peer listening on the fixed VehicleWifiPeer.PORT that is closed afterwards. The download
 * recorder is emptied first, so each test begins with no downloaded firmware. The tests reach the
 * system screen through the vehicle's page and wait with owner.waitFor, which advances the main
 * looper by 20 ms on every poll so that delayed posts run. The first test follows the whole path
 * until the files arrive in the folder. The other two make the backend serve a withdrawn or
 * damaged file and check that the upgrade is not offered or that no transfer screen starts.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.standin.VehicleWifiPeer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.recorder.RxDownloadRecorder
import java.io.File

/** The firmware update over the vehicle's Wi-Fi from the vehicle's page: the firmware listed and downloaded, the vehicle's Wi-Fi joined, the files sent. */
@RunWith(RobolectricTestRunner::class)
class IntelligentVehicleSystemActivityTest {
    @get:Rule val owner = VehicleOwner()
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var received: File
    private lateinit var peer: VehicleWifiPeer

    @Before fun startThePeer() {
        // no firmware downloaded on this phone yet
        RxDownloadRecorder.deleteAll()
        // Files the vehicle receives land here, so the final set comparison sees only this test's
        // files.
        received = tmp.newFolder("vehicle")
        peer = VehicleWifiPeer(received, VehicleWifiPeer.PORT)
    }

    /**
     * Each test opens a new peer on the same fixed port, so the previous one is closed here.
     */
    @After fun stopThePeer() = peer.close()

    /** The vehicle system screen, from the vehicle's [page]. */
    private fun system(page: CarsEditActivity): IntelligentVehicleSystemActivity {
        Screens.tap(page, R.id.cars_edit_system_btn)
        // open returns the activity that the tap above started.
        return Screens.open(IntelligentVehicleSystemActivity::class.java)
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun theDownloadedFirmwareIsSentOverTheVehiclesWifiToItsUpgradePeer() {
        owner.vehicle.setAccOn(true)
        // The vehicle is set up with ACC on and the upgrade peer's port before any page opens.
        owner.vehicle.setUpgradePeer(VehicleWifiPeer.PORT)
        // the rider turns automatic download on and comes back: the firmware on offer is downloaded by itself
        val page = owner.carsEdit()
        val first = system(page)
        // Automatic download is switched on in the first instance, which is then left. The second
        // instance, opened below, starts the download by itself.
        Screens.tap(first, R.id.tvAutoDownload)
        Screens.tap(first, R.id.title_back_btn)
        val system = system(page)
        // The upgrade button appears only once the firmware has finished downloading.
        owner.waitFor { system.findViewById<View>(R.id.tvUpgradeImmediately).visibility == View.VISIBLE }
        // Two firmware rows are listed, matching the two files received at the end.
        assertEquals(2, system.findViewById<RecyclerView>(R.id.recyclerViewUpdateVersion).adapter!!.itemCount)
        assertEquals("Downloaded", text(system, R.id.tvManualDownload))

        Screens.tap(system, R.id.tvUpgradeImmediately)
        val prepare = Screens.open(TransferPrepareActivity::class.java)
        // the checks, then the vehicle's Wi-Fi name, password and upgrade address read over BLE, and its Wi-Fi joined
        owner.waitFor(20000) { text(prepare, R.id.tvAPTransferTip) == "The phone is connected to the vehicle's Wi-Fi" }
        Screens.tap(prepare, R.id.tvCheckTransferNext)
        owner.waitFor { prepare.findViewById<View>(R.id.groupTransferAttention).visibility == View.VISIBLE }
        Screens.tap(prepare, R.id.tvTransferStart)
        val transfer = Screens.open(TransferFileActivity::class.java)
        owner.waitFor(20000) { text(transfer, R.id.title_tx) == "Sent successfully" }
        // Only the received file names are compared, not their contents.
        assertEquals(setOf("ecu-1.1.0.bin", "bms-2.0.1.bin"), received.list()!!.toSet())
    }

    @Test
    fun aFileThatFailsToDownloadLeavesTheUpgradeUnofferedUntilTheRiderStopsTheDownload() {
        // The bms file is withdrawn, so its download fails while the ecu file can still download.
        owner.backend.firmware.withdraw("bms")
        val system = system(owner.carsEdit())
        owner.waitFor { text(system, R.id.tvManualDownload) == "Download now" }
        Screens.tap(system, R.id.tvManualDownload)
        // blockingGet waits for the recorder's query, and the wait ends once a failed task's URL
        // ends with the bms file name.
        owner.waitFor { RxDownloadRecorder.getAllTaskWithStatus(Failed()).blockingGet().any { it.task.url.endsWith("bms-2.0.1.bin") } }
        assertEquals(View.GONE, system.findViewById<View>(R.id.tvUpgradeImmediately).visibility)
        // Tapping the same button again stops the download. The upgrade stays hidden both while
        // failed and while paused.
        Screens.tap(system, R.id.tvManualDownload)
        owner.waitFor { text(system, R.id.tvManualDownload) == "Paused" }
        assertEquals(View.GONE, system.findViewById<View>(R.id.tvUpgradeImmediately).visibility)
    }

    @Test
    fun aDownloadedFileWhoseMd5DiffersFromTheListIsNotSent() {
        // The ecu file still downloads, but its md5 no longer matches the listed one.
        owner.backend.firmware.damage("ecu")
        val system = system(owner.carsEdit())
        owner.waitFor { text(system, R.id.tvManualDownload) == "Download now" }
        Screens.tap(system, R.id.tvManualDownload)
        owner.waitFor { system.findViewById<View>(R.id.tvUpgradeImmediately).visibility == View.VISIBLE }
        Screens.tap(system, R.id.tvUpgradeImmediately)
        owner.waitFor { Screens.toast() == "The upgrade file is missing" }
        // no transfer: the next screen would come through ARouter's threads
        Thread.sleep(500)
        // One poll advances the looper another 20 ms, so any posts due after the sleep run before
        // the check.
        owner.waitFor { true }
        // generateSequence stops at the first null, so this drains every activity started so far
        // and checks that none is the transfer screen.
        assertFalse(generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .any { it.component?.className == TransferPrepareActivity::class.java.name })
    }
}
