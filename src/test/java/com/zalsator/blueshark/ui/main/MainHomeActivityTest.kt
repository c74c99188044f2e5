package com.zalsator.blueshark.ui.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.BoundRider
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.Screens.control
import com.zalsator.blueshark.Screens.waitFor
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.DataAnalysis
import com.zalsator.blueshark.bsconfig.tool.config.appConfig
import com.zalsator.blueshark.bsconfig.tool.config.bleDisConnection
import com.zalsator.blueshark.bsconfig.tool.config.bleSetIsReConnection
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds
import com.zalsator.blueshark.jetpack.ViewModelHolder
import com.zalsator.blueshark.mvp.module.bean.BsAppVersionInfoBean
import com.zalsator.blueshark.ui.FindBsActivity
import com.zalsator.blueshark.ui.SosServiceActivity
import com.zalsator.blueshark.ui.history.RideTrackActivity
import com.zalsator.blueshark.ui.home.user.GeneralSettingsActivity
import com.zalsator.blueshark.ui.home.user.cars.CarsEditActivity
import com.zalsator.blueshark.ui.home.user.checkininfo.UserCheckinInfoActivity
import com.zalsator.blueshark.ui.loging.LoginInternationalActivity
import com.zalsator.blueshark.ui.loging.StartUpActivity
import com.zalsator.blueshark.ui.map.ReplaceBatteryMapActivity
import com.zalsator.blueshark.ui.map.SendPositionActivity
import com.zalsator.blueshark.ui.home.cars.CarsAdapter
import com.zalsator.googlepushlibrary.TrustFirebaseMessagingService
import com.zalsator.standin.VehicleStandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The home screen as a guest, against the backend and real-time stand-ins, with a region chosen and the privacy policy accepted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MainHomeActivityTest {
    @get:Rule val standIns = BoundRider.StandIns()
    private val realtime get() = standIns.realtime
    private val backend get() = standIns.backend

    /**
     * Builds the home directly with no intent, unlike the launcher path guestLogsIn takes.
     */
    private fun open(): MainHomeActivity = Robolectric.buildActivity(MainHomeActivity::class.java).setup().get()

    /** Lets the drawer slide: it moves as it is drawn, frame by frame on the animation clock. */
    private fun slide(home: MainHomeActivity) {
        // The bitmap is 360 by 640 pixels, matching the configured w360dp-h640dp size.
        val frame = Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888))
        // Sixty 16 ms frames advance the clock by 960 ms; drawing each frame is what moves the
        // drawer, and the tests that call this then check it has finished.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            home.window.decorView.draw(frame)
        }
    }

    /** A logged-in rider with vehicles 1 (R1) and 2 (R2). */

    /** The popups on screen that show [id]. */
    private fun popupsWith(id: Int): List<View> = Screens.windows().mapNotNull { it.findViewById<View>(id) }

    @Test
    fun guestSeesTheVehiclePanelAndTheDrawerWithTheDemoVehicle() {
        val home = Screens.home()
        // The demo vehicle's name arrives asynchronously, so the wait comes before the drawer's
        // checks.
        waitFor { home.findViewById<TextView>(R.id.home_car_name_tv)?.text.toString() == "Blue Shark R1" }
        // the drawer panel: the way to log in, and the demo vehicle in the vehicle list
        assertEquals(getBsString(R.string.home_guest_login), home.findViewById<TextView>(R.id.my_user_name_tv).text.toString())
        val cars = home.findViewById<RecyclerView>(R.id.my_cars_rv).adapter as CarsAdapter
        assertEquals(listOf("Blue Shark R1"), cars.items!!.map { it.bike.bike_name })
        // its rows: the login, the demo vehicle's page
        home.findViewById<View>(R.id.my_user_layout).performClick()
        assertEquals(LoginInternationalActivity::class.java.name, Screens.next().component!!.className)
        // Row 0 is the demo vehicle, the only item a guest's list holds.
        home.findViewById<RecyclerView>(R.id.my_cars_rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(CarsEditActivity::class.java.name, Screens.next().component!!.className)
    }

    @Test
    fun theRideCardShowsTheMileageOfTheDemoVehiclesRides() {
        val home = open()
        // the backend stand-in's rides of the demo vehicle: 5.2 + 7.4 + 12 + 3.3 km
        val total = setTextSpanneds(R.string.accumulated, "28").toString()
        waitFor { home.findViewById<TextView>(R.id.home_mileage_num_tv)?.text.toString() == total }
    }

    @Test
    fun onlyANewerVersionInASuccessfulReplyIsOffered() {
        val home = open()
        fun version(state: String, number: String) = BsAppVersionInfoBean().apply {
            setState(state)
            setData(BsAppVersionInfoBean.DataBean().apply { version = number; url = "http://127.0.0.1:${backend.port}/app/blueshark.apk" })
        }
        // the installed version is the manifest's 1.0.0
        home.onAppVersionLoaded(version("00", "1.0.0"))
        // State 01 is not a success, so even 2.0.0 must offer nothing.
        home.onAppVersionLoaded(version("01", "2.0.0"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(popupsWith(R.id.pduvl_title_tv).isEmpty())
        // 1.0.10 in a 00 reply is newer than the installed 1.0.0, so exactly one update popup
        // appears, titled with it.
        home.onAppVersionLoaded(version("00", "1.0.10"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(getBsString(R.string.app_update_title, "1.0.10"), (popupsWith(R.id.pduvl_title_tv).single() as TextView).text.toString())
    }

    @Test
    fun aNewerReleaseIsOfferedDownloadedOverHttpsAndHandedToTheInstaller() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // 5000 bytes counting 0, 1, 2 and on, wrapping as bytes, so the file on disk can be
        // compared byte for byte.
        val apk = ByteArray(5000) { it.toByte() }
        backend.app.release("1.1.0", apk)
        Screens.home()
        waitFor { popupsWith(R.id.pduvl_update_btn).isNotEmpty() }
        assertEquals(getBsString(R.string.app_update_title, "1.1.0"), (popupsWith(R.id.pduvl_title_tv).single() as TextView).text.toString())

        popupsWith(R.id.pduvl_update_btn).single().performClick()
        var install: Intent? = null
        val end = System.currentTimeMillis() + 15_000
        // The download runs off the main thread, so the loop idles the main looper and sleeps
        // until an ACTION_VIEW intent appears, for up to 15 s. Each pass drains the started
        // activities, since the sequence stops at the first null, and keeps only a view intent.
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            install = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.action == Intent.ACTION_VIEW }
        }
        // The installer intent has the package-archive MIME type and a URI on the app's file
        // provider; its last path segment names the file under filesDir that must hold the
        // downloaded bytes.
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.zalsator.blueshark.fileprovider", install.data!!.authority)
        assertTrue(apk.contentEquals(File(RuntimeEnvironment.getApplication().filesDir, install.data!!.lastPathSegment!!).readBytes()))
    }

    @Test
    fun theFirstStartsAgreeStoresTheAgreementsVersionAndOnlyANewerOneAsksAgain() {
        // With appPrivacyPolicy cleared, the home shows the agreement popup on its start.
        appConfig.appPrivacyPolicy = false
        val agree = { popupsWith(R.id.privacy_policy_agree_btn) }
        Screens.home()
        waitFor { agree().isNotEmpty() }
        agree().single().performClick()
        // Agreeing stores the version the backend publishes at first, 1.
        waitFor { appConfig.appAgreementVersion == "1" }
        // the next start asks nothing
        Screens.home()
        // There is no event to wait for when nothing should appear, so the test sleeps a second
        // and idles before checking that the popup is absent.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(agree().isEmpty())
        // the backend publishes version 2: the start after it asks, and Agree stores it
        backend.publishAgreement("2")
        Screens.home()
        waitFor { agree().isNotEmpty() }
        // Showing the popup for version 2 does not store it; only the tap on Agree does.
        assertEquals("1", appConfig.appAgreementVersion)
        agree().single().performClick()
        assertEquals("2", appConfig.appAgreementVersion)
    }

    @Test
    fun theDrawerOpensTheChosenVehiclesPageChoosesAnotherAndOpensSettingsAndCheckIn() {
        logInTheRider()
        val home = Screens.home()
        val name = home.findViewById<TextView>(R.id.home_car_name_tv)
        waitFor { name.text.toString() == "Blue Shark R1" }
        // its picture, in its colour
        assertEquals(R.drawable.bike_home_blue_ic, shadowOf(home.findViewById<ImageView>(R.id.home_car_ic).drawable).createdFromResId)
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        val panel = home.findViewById<View>(R.id.navigation_view)
        // The menu button starts the drawer's slide; slide lets it run before isDrawerOpen is
        // checked.
        home.findViewById<View>(R.id.home_menu_btn).performClick()
        slide(home)
        assertTrue(drawer.isDrawerOpen(panel))
        val list = home.findViewById<RecyclerView>(R.id.my_cars_rv)

        // the chosen vehicle's row opens its page
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = Screens.next()
        assertEquals(CarsEditActivity::class.java.name, page.component!!.className)
        // CAR_KEY carries the vehicle id, 1 for R1, the vehicle chosen at the start.
        assertEquals(1, page.getIntExtra(BsConstants.CAR_KEY, -1))
        // another vehicle's row chooses it: the home shows it, its row is marked, the drawer closes
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { name.text.toString() == "Blue Shark R2" }
        slide(home)
        assertFalse(drawer.isDrawerOpen(panel))
        // Position 1 in the list is R2, whose vehicle id is 2.
        assertEquals(1, (list.adapter as CarsAdapter).getChosenPosition())
        assertEquals(2, BsConstants.currentBikeId)

        // Each of the two rows is tapped in turn, and the activity it started is read off before
        // the next tap.
        assertEquals(listOf(GeneralSettingsActivity::class.java.name, UserCheckinInfoActivity::class.java.name),
            listOf(R.id.my_settings_layout, R.id.my_checkin_layout).map {
                home.findViewById<View>(it).performClick()
                Screens.next().component!!.className
            })
    }

    @Test
    fun aRestartRestoresTheStoredSessionAndRefreshesTheRidersData() {
        logInTheRider()
        BsConstants.userId = -1 // a new process: only the stored session is left
        // The count before this start, so the wait below sees a rise caused by this home rather
        // than an earlier value.
        val synced = ViewModelHolder.mUserViewModel.bikeSyncCount.value ?: 0
        Screens.home()
        // A rise in bikeSyncCount shows the rider's vehicles were fetched again under the restored
        // session.
        waitFor { (ViewModelHolder.mUserViewModel.bikeSyncCount.value ?: 0) > synced }
        assertEquals(2, BsConstants.userId)
    }

    @Test
    fun theHomeCardsOpenWhatTheyAreFor() {
        logInTheRider()
        val home = open()
        waitFor { home.findViewById<TextView>(R.id.home_car_name_tv).text.toString() == "Blue Shark R1" }
        // a tap on each card (the view that holds each of these), then the find and SOS buttons
        val opened = listOf(R.id.tvSendPositionTitle, R.id.battery_days_tx, R.id.home_mileage_num_tv).map { home.findViewById<View>(it).parent as View } +
            listOf(R.id.home_find_bs_btn, R.id.more_sos_btn, R.id.more_find_bs_btn).map { home.findViewById<View>(it) }
        assertEquals(listOf(SendPositionActivity::class.java, ReplaceBatteryMapActivity::class.java, RideTrackActivity::class.java,
            FindBsActivity::class.java, SosServiceActivity::class.java, FindBsActivity::class.java).map { it.name }, opened.map {
            it.performClick()
            Screens.next().component!!.className
        })
    }

    private fun riderWithTheVehicleBound() = BoundRider.withTheVehicleBound(realtime)

    private fun logInTheRider() = BoundRider.logIn()

    /** Counts the data bus events of [key]. */
    private fun count(key: String): () -> Int {
        // Registers a callback on DataAnalysis under key, tagged "test", and returns a reader of
        // its running count. Only notices are counted, not errors. Counting starts at
        // registration, so this must be called before the action whose events matter.
        var count = 0
        DataAnalysis.getInstance().register(key, "test", object : DataAnalysis.DataCallback {
            override fun onNoticeCallBack(msg: String?) { count++ }
            override fun onErrorCallBack(msg: String, timeOutTopic: String?) {}
        })
        return { count }
    }

    /** [test] on the home of a guest who logged in as the seeded rider ([guestLogsIn]), their vehicle connected and its key checked. */
    private fun withTheGuestLoggedIn(test: (MainHomeActivity, VehicleStandIn) -> Unit) =
        withTheVehicleConnected(VehicleStandIn(RuntimeEnvironment.getApplication(), realtime), { guestLogsIn().get() }, test)

    @Test
    fun aGuestWhoLogsInHasTheHomeConnectTheirVehicleAndUnlockIt() = withTheGuestLoggedIn { home, _ ->
        // no key of the rider's vehicle was on this phone: the home fetched it from the backend
        assertEquals(VehicleStandIn.VALIDATION, BsApplication.getDbHelper()!!.findBleByBikeId(VehicleStandIn.BIKE_ID)!!.validation)
        assertEquals(getBsString(R.string.controll_unlocked), control(home, R.id.controll_two_unlock_btn))
    }

    /** Back from the login screen that the end of the session opened: [home] shows the guest, whose controls reach no vehicle. */
    private fun backToTheGuestsHome(home: MainHomeActivity, vehicle: VehicleStandIn) {
        Screens.open(LoginInternationalActivity::class.java).onBackPressed()
        waitFor { home.findViewById<TextView>(R.id.my_user_name_tv).text.toString() == getBsString(R.string.home_guest_login) }
        assertEquals(listOf("Blue Shark R1"), (home.findViewById<RecyclerView>(R.id.my_cars_rv).adapter as CarsAdapter).items!!.map { it.bike.bike_name })
        assertEquals(getBsString(R.string.controll_not_connected), control(home, R.id.controll_two_unlock_btn))
        // The vehicle's link closes some time after the session ends, so it is awaited.
        waitFor { !vehicle.isConnected() }
    }

    @Test
    fun afterALogOutTheHomeShowsTheGuestAndTheRidersVehicleDoesNotAnswerIt() = withTheGuestLoggedIn { home, vehicle ->
        Screens.drawer(home, R.id.my_settings_layout)
        Screens.tap(Screens.open(GeneralSettingsActivity::class.java), R.id.general_settings_logout_btn)
        backToTheGuestsHome(home, vehicle)
    }

    @Test
    fun aSessionTheBackendEndedReturnsToTheGuestsHomeToo() = withTheGuestLoggedIn { home, vehicle ->
        Screens.tap(home, R.id.home_menu_btn)
        // Screens.row gets R2's row from the drawer list; it is tapped only after the session has
        // ended.
        val r2 = Screens.row(home.findViewById(R.id.my_cars_rv), 1)
        // the session ends on the backend (as when it expires): the fetch of R2's key, once it is chosen, gets "1000"
        // (the home's other calls may get it first)
        OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${backend.port}/user/logout")
            .header("Authorization", "Bearer ${BsConstants.token}").build()).execute().close()
        r2.performClick()
        backToTheGuestsHome(home, vehicle)
    }

    /**
     * The app from its launcher as a guest, then the seeded rider logged in on the login screen that the drawer's user
     * row opens ([asGuest] done before); the home, which gets the intent the login screen sent.
     */
    private fun guestLogsIn(asGuest: () -> Unit = {}): ActivityController<MainHomeActivity> {
        // The launcher goes first, so the home is built from the intent it started, as on a real
        // start.
        Robolectric.buildActivity(StartUpActivity::class.java).setup()
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, Screens.next()).setup()
        waitFor { home.get().findViewById<TextView>(R.id.home_car_name_tv)?.text.toString() == "Blue Shark R1" }
        asGuest()
        Screens.drawer(home.get(), R.id.my_user_layout)
        // newIntent delivers the login screen's intent to the same home instance, as onNewIntent
        // would, rather than building a second home.
        return home.newIntent(Screens.logInOnTheLoginScreen("13800000000", "rider123"))
    }

    @Test
    fun aRiderWhoLoggedInFromTheHomeFindsTheirHomeAtTheNextStart() {
        val first = guestLogsIn()
        waitFor { first.get().findViewById<TextView>(R.id.my_user_name_tv).text.toString() == "13800000000" }
        // back twice leaves the app; the launcher opens it again in the same process
        repeat(2) { first.get().onBackPressed() }
        // The controller walks the first home through pause, stop and destroy, as the system would
        // once back has left the app.
        first.pause().stop().destroy()
        val home = Screens.home()
        waitFor { home.findViewById<TextView>(R.id.my_user_name_tv).text.toString() == "13800000000" }
        // Not in demo status: the restored home is the rider's, not the guest's demo.
        assertFalse(isDemoStatus())
        assertEquals(listOf("Blue Shark R1", "Blue Shark R2"), (home.findViewById<RecyclerView>(R.id.my_cars_rv).adapter as CarsAdapter).items!!.map { it.bike.bike_name })
    }

    @Test
    fun thePushTokenTheGuestGotBecomesTheRidersChannelRightAfterTheLogin() {
        // The token arrives while the user is still a guest; after the login, the backend must
        // list it as user 2's channel G.
        guestLogsIn { Robolectric.setupService(TrustFirebaseMessagingService::class.java).onNewToken("fcm-token-guest") }
        waitFor { backend.app.channels(2).any { it.getString("channel_id") == "fcm-token-guest" && it.getString("channel") == "G" } }
    }

    @Test
    fun riderWithABoundVehicleIsConnectedToItAndPassesItsValidation() {
        val vehicle = riderWithTheVehicleBound()
        try {
            // Counted before the home opens, so the first key check is not missed.
            val validated = count(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS)
            val home = Screens.home()
            // Allows up to 20 s for the link and the key check, which must succeed exactly once.
            waitFor(20000) { validated() == 1 }
            assertEquals("Blue Shark R1", home.findViewById<TextView>(R.id.home_car_name_tv).text.toString())
            assertTrue(vehicle.isConnected())
            assertEquals(BsConstants.BLE_STATUS_CONNECTED, BsConstants.bleStatus)
        } finally {
            // Disconnected and closed in finally, so a failing assertion leaves no link to the
            // next test.
            bleDisConnection()
            vehicle.close()
        }
    }

    @Test
    fun aDroppedLinkIsMadeAgainOnlyWhileReconnectionIsOn() {
        val vehicle = riderWithTheVehicleBound()
        try {
            val validated = count(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS)
            val closed = count(BsConstants.BLE_CONNECT_CLOSE)
            open()
            waitFor(20000) { validated() == 1 }
            // With reconnection on, a drop is followed by a new link and a second passed check,
            // two connections in all.
            vehicle.dropLink()
            waitFor(20000) { validated() == 2 }
            assertEquals(2, vehicle.connections())

            // With reconnection off, a second drop must end in a second close event and no third
            // connection.
            bleSetIsReConnection(false)
            vehicle.dropLink()
            waitFor { closed() == 2 }
            // the client pauses 4 s after a drop before it connects again
            Thread.sleep(7000)
            // 7 s covers the 4 s pause with time to spare, so a reconnect would have shown up as a
            // third connection.
            assertEquals(2, vehicle.connections())
            // The status falls back to the default rather than staying connected.
            assertEquals(BsConstants.BLE_STATUS_DEFAULT, BsConstants.bleStatus)
        } finally {
            bleDisConnection()
            vehicle.close()
        }
    }

    /**
     * Runs [test] on the home that [open] opens (by default from the launcher, the rider logged in before) with the rider's
     * [vehicle] connected and its key checked.
     */
    private fun withTheVehicleConnected(vehicle: VehicleStandIn = riderWithTheVehicleBound(), open: () -> MainHomeActivity = Screens::home,
                                        test: (MainHomeActivity, VehicleStandIn) -> Unit) {
        // The default arguments are a rider with the vehicle bound and Screens.home as the opener;
        // vehicle is created when the call is made, before open runs, so it exists when the home
        // looks for it.
        try {
            // Registered before open() runs, so the first key-check success is counted.
            val validated = count(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS)
            val home = open()
            waitFor(20000) { validated() == 1 }
            test(home, vehicle)
        } finally {
            bleDisConnection()
            vehicle.close()
        }
    }

    @Test
    fun eachControlOnTheHomeIsSentToTheVehicleAndItsAnswerShown() = withTheVehicleConnected { home, _ ->
        assertEquals(getBsString(R.string.controll_unlocked), control(home, R.id.controll_two_unlock_btn))
        assertEquals(getBsString(R.string.controll_started), control(home, R.id.controll_two_start_btn))
        assertEquals(getBsString(R.string.controll_found), control(home, R.id.controll_two_find_btn))
        assertEquals(getBsString(R.string.controll_bucket_opened), control(home, R.id.controll_two_bucket_btn))
        assertEquals(getBsString(R.string.controll_locked), control(home, R.id.controll_two_lock_btn))
        assertEquals(getBsString(R.string.controll_locked), control(home, R.id.controll_two_no_voice_lock_btn))
    }

    @Test
    fun theControlsReachOnlyTheChosenVehicle() = withTheVehicleConnected { home, _ ->
        val validated = count(BsConstants.BLE_CHECK_PASS_WORD_SUCCESS)
        // R2, which no vehicle around answers
        Screens.tapVehicle(home, 1)
        waitFor { home.findViewById<TextView>(R.id.home_car_name_tv).text.toString() == "Blue Shark R2" }
        assertEquals(getBsString(R.string.controll_not_connected), control(home, R.id.controll_two_unlock_btn))
        // R1 again: it is connected, still locked (it refuses to start), and unlocks
        Screens.tapVehicle(home, 0)
        // Back on R1, the link is checked again, counted from here as one.
        waitFor(20000) { validated() == 1 }
        // R1 is still locked, so start is refused until the unlock.
        assertEquals(getBsString(R.string.controll_refused), control(home, R.id.controll_two_start_btn))
        assertEquals(getBsString(R.string.controll_unlocked), control(home, R.id.controll_two_unlock_btn))
    }

    @Test
    fun aLockedVehicleRefusesToStartAndThePanelSaysSo() = withTheVehicleConnected { home, _ ->
        assertEquals(getBsString(R.string.controll_refused), control(home, R.id.controll_two_start_btn))
    }

    @Test
    fun withTheLinkLostThePanelSaysTheVehicleIsNotConnected() = withTheVehicleConnected { home, vehicle ->
        val closed = count(BsConstants.BLE_CONNECT_CLOSE)
        // Reconnection is turned off first, so the drop is not followed by a new link.
        bleSetIsReConnection(false)
        vehicle.dropLink()
        // One close event marks the drop as seen by the app.
        waitFor { closed() == 1 }
        assertEquals(getBsString(R.string.controll_not_connected), control(home, R.id.controll_two_lock_btn))
    }
}
