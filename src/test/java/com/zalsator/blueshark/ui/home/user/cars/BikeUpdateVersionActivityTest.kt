/*
 * Drives a firmware update from the vehicle's edit page through the version list, the checks
 * before updating, and the update screen, with the vehicle's ignition, charge and link set through
 * owner.vehicle. checks() opens the version list, asserts the two offered versions and their
 * notes, and moves on to the checks screen. updating() waits for the upgrade button to become
 * enabled, confirms in the popup and returns the update screen. Each test sets the vehicle state
 * before these helpers or while they run. It then waits on the status text, the check marks or a
 * popup. A state change made after the checks have run shows only after a refresh.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.getBattryInfoData
import com.zalsator.blueshark.bsconfig.tool.config.getBikeStatus
import com.zalsator.blueshark.ui.home.user.cars.common.CommonPrepareActivity
import com.zalsator.blueshark.ui.home.user.cars.common.CommonUpdateActivity
import com.zalsator.standin.VehicleStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The firmware update over BLE from the vehicle's page: the versions offered, the checks before it, the update's progress and result. */
@RunWith(RobolectricTestRunner::class)
class BikeUpdateVersionActivityTest {
    @get:Rule val owner = VehicleOwner()

    /** The versions the backend offers for the vehicle, from its page; then the checks before the update. */
    private fun checks(): CommonPrepareActivity {
        Screens.tap(owner.carsEdit(), R.id.cars_edit_update_btn)
        val versions = Screens.open(BikeUpdateVersionActivity::class.java)
        // The submit button becomes visible only once the versions have loaded, so the item count
        // is read after this wait.
        owner.waitFor { versions.findViewById<View>(R.id.update_submint_btn).visibility == View.VISIBLE }
        assertEquals(2, versions.findViewById<RecyclerView>(R.id.bike_update_info_recycler).adapter!!.itemCount)
        assertEquals("Smoother start-up and a more accurate battery reading", versions.findViewById<TextView>(R.id.update_msg_tv).text.toString())
        Screens.tap(versions, R.id.update_submint_btn)
        return Screens.open(CommonPrepareActivity::class.java)
    }

    /** The checks passed, the upgrade confirmed: the update screen, once the vehicle has taken the command. */
    private fun updating(): CommonUpdateActivity {
        val prepare = checks()
        // The upgrade button is enabled only after the checks pass, so this helper needs ignition
        // on and enough charge to be set beforehand.
        owner.waitFor { prepare.findViewById<View>(R.id.tvCommonPrepareUpgrade).isEnabled }
        Screens.tap(prepare, R.id.tvCommonPrepareUpgrade)
        Screens.popupView(R.id.double_btn2_btn).performClick()
        return Screens.open(CommonUpdateActivity::class.java)
    }

    private fun status(update: CommonUpdateActivity) = update.findViewById<TextView>(R.id.tvCommonUpdateLoading).text.toString()

    /** Whether the check [row] shows it passed (true), failed (false) or is still running (null). */
    private fun passed(screen: CommonPrepareActivity, row: Int): Boolean? {
        // The check mark is identified by the resource its drawable was created from. No drawable,
        // or any other resource, is read as still running.
        val mark = screen.findViewById<View>(row).findViewById<LottieAnimationView>(R.id.checkStatusLottieView).drawable
        return when (mark?.let { shadowOf(it).createdFromResId }) {
            R.drawable.check_status_pass -> true
            R.drawable.check_status_fail -> false
            else -> null
        }
    }

    @Test
    fun theStartedVehicleIsUpdatedWithTheOfferedFirmwareAndReportsItsProgressToTheEnd() {
        owner.vehicle.setAccOn(true)
        val update = updating()
        // Right after the command is taken the status reads "Updating", and it is polled until it
        // reports success.
        assertEquals("Updating", status(update))
        owner.waitFor { status(update) == "Update successful" }
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.tvCommonBackHome).visibility)
    }

    @Test
    fun aVehicleNotStartedOrLowOnChargeFailsItsCheckUntilARefreshFindsItReady() {
        owner.vehicle.setBattery(10)
        val prepare = checks()
        val rows = listOf(R.id.checkCommonVehicleStarted, R.id.checkCommonBleConnected, R.id.checkCommonBatteryFull)
        // The rows are read in the order of rows: ignition off fails, the BLE link passes, and 10%
        // charge fails against the 30% threshold.
        owner.waitFor { rows.map { passed(prepare, it) } == listOf(false, true, false) }
        assertFalse(prepare.findViewById<View>(R.id.tvCommonPrepareUpgrade).isEnabled)

        // the rider starts the vehicle and charges it; the checks are run again
        owner.vehicle.setAccOn(true)
        owner.vehicle.setBattery(80)
        val bike = VehicleStandIn.BIKE_ID
        // The wait is for the app's own cached vehicle status and battery reading to show the new
        // values, so that the refresh below checks them rather than the old ones.
        owner.waitFor { getBikeStatus(bike)!!.isAccOn == true && getBattryInfoData(bike)!!.batt!![0].status.capacity == 80 }
        Screens.tap(prepare, R.id.tvCommonPrepareRefresh)
        owner.waitFor { rows.map { passed(prepare, it) } == listOf(true, true, true) }
        assertTrue(prepare.findViewById<View>(R.id.tvCommonPrepareUpgrade).isEnabled)
    }

    @Test
    fun aRefusedUpgradeCommandIsSaidInAPopupThatClosesAsTheChecksRunAgain() {
        owner.vehicle.setAccOn(true)
        val prepare = checks()
        assertEquals("Battery level must be above 30%", prepare.findViewById<View>(R.id.checkCommonBatteryFull)
            .findViewById<TextView>(R.id.tvCheckDescription).text.toString())
        // The default charge passes, so the button becomes enabled; the drop to 25% then comes
        // below the 30% threshold, after the checks but before the command.
        owner.waitFor { prepare.findViewById<View>(R.id.tvCommonPrepareUpgrade).isEnabled }
        // the charge falls too low before the command: the vehicle refuses it
        owner.vehicle.setBattery(25)
        Screens.tap(prepare, R.id.tvCommonPrepareUpgrade)
        Screens.popupView(R.id.double_btn2_btn).performClick()
        // This scans every window for a msg_tv text equal to the failure tip. A window without
        // such a TextView yields null, whose string "null" never matches.
        val refused = { Screens.windows().any { (it.findViewById<View>(R.id.msg_tv) as? TextView)?.text.toString() == getBsString(R.string.common_upgrade_command_failed_tip) } }
        // The refusal is given up to 15 seconds to appear.
        owner.waitFor(15_000) { refused() }
        Screens.popupView(R.id.btn1_btn).performClick()
        // Once the popup's first button is tapped, the tip must leave every window.
        owner.waitFor { !refused() }
    }

    @Test
    fun aLinkLostDuringTheUpdateStopsItAndOffersARefresh() {
        owner.vehicle.setAccOn(true)
        val update = updating()
        // The link is dropped only once the update screen is open, so the stop is reported there
        // along with a refresh button.
        owner.vehicle.dropLink()
        owner.waitFor { status(update) == "Bluetooth disconnected, the update stopped" }
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.tvCommonUpdateRefresh).visibility)
    }

    @Test
    fun aFailureFrameEndsTheUpdateWithItsSegmentAndError() {
        owner.vehicle.setAccOn(true)
        val update = updating()
        // the charge falls too low for the vehicle to go on: it reports the failure (segment 2, error 1)
        owner.vehicle.setBattery(25)
        // The status shows the reported segment and error run together, 2 and 1 giving "21"; the
        // test waits up to 5 seconds for it.
        owner.waitFor(5000) { status(update) == "Update failed 21" }
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.tvCommonBackHome).visibility)
    }
}
