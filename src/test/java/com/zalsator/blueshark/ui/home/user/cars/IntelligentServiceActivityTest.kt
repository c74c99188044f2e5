/*
 * Checks the service page in two ways. The first reaches it through the app from the vehicle's
 * page, with the VehicleOwner rule's servers and connected vehicle. The second starts it directly
 * with a hand-built intent through open. The number of cards decides the indicator: two cards show
 * it and one card hides it. Without the "carInfoBean" extra, the activity finishes during setup.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.ui.home.BaWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The intelligent-service page of a vehicle: its service cards, rights, validity and the questions about the service. */
@RunWith(RobolectricTestRunner::class)
class IntelligentServiceActivityTest {
    /**
     * As a rule, VehicleOwner runs its before and after steps around each test, so the servers and
     * vehicle are up before the first Screens call and are closed afterwards.
     */
    @get:Rule val owner = VehicleOwner()

    /**
     * A null carInfo leaves the extra out entirely, which is the case the last test checks.
     */
    private fun open(carInfo: CarInfoBean?): IntelligentServiceActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), IntelligentServiceActivity::class.java)
            .putExtra(BsConstants.KEY_BIKE_TYPE, 7)
        carInfo?.let { intent.putExtra("carInfoBean", it) }
        // setup takes the activity through create, start and resume, so its lists and adapters
        // exist when it returns.
        return Robolectric.buildActivity(IntelligentServiceActivity::class.java, intent).setup().get()
    }

    @Test
    fun theVehiclesPageShowsItsHighProfileServiceWithItsValidityAndRightsAndOpensTheAgreement() {
        Screens.tap(owner.carsEdit(), R.id.cars_edit_service_btn)
        val page = Screens.open(IntelligentServiceActivity::class.java)
        // the rider's vehicle is a high-profile one (its info from the real-time server): its card first, then the knight card
        val cards = page.findViewById<RecyclerView>(R.id.recyclerViewService)
        // The high-profile card comes first and the knight card second.
        assertEquals(2, cards.adapter!!.itemCount)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.recyclerViewServiceIndicator).visibility)
        // The !! fails the test if position 0 has no laid-out holder.
        val first = cards.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Supreme service", first.findViewById<TextView>(R.id.tvItemServiceTitle).text.toString())
        assertEquals("Valid until 2027-01-01", first.findViewById<TextView>(R.id.tvItemServiceValidPeriod).text.toString())
        // Eight rights are listed here and also in the single-card case below, so the rights list
        // does not follow the card count.
        assertEquals(8, page.findViewById<RecyclerView>(R.id.recyclerViewRight).adapter!!.itemCount)

        Screens.tap(page, R.id.tvServiceAgreement)
        val agreement = Screens.open(BaWebViewActivity::class.java)
        // The page's WebView is looked up as child 0 of linearWebContent; the cast fails if any
        // other view is first.
        val web = agreement.findViewById<LinearLayout>(R.id.linearWebContent).getChildAt(0) as WebView
        // Robolectric's shadow records the last URL passed to loadUrl.
        assertEquals(BsConstants.INTELLIGENT_SERVICE_AGREEMENT_URL_INTERNATIONAL, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aVehicleWithoutStoredHighProfileInfoGetsTheKnightCardAloneAndTheServiceQuestions() {
        // This bean has service days and an end date but no high-profile info, so only the knight
        // card is built.
        val page = open(CarInfoBean().apply {
            bike_name = "R1"
            service = CarInfoBean.ServiceBean().apply { leftDays = 30; endDate = "2025-03-01" }
        })
        assertEquals(1, page.findViewById<RecyclerView>(R.id.recyclerViewService).adapter!!.itemCount)
        assertEquals(View.GONE, page.findViewById<View>(R.id.recyclerViewServiceIndicator).visibility)
        assertEquals(8, page.findViewById<RecyclerView>(R.id.recyclerViewRight).adapter!!.itemCount)
        // The service questions list holds three entries.
        assertEquals(3, page.findViewById<RecyclerView>(R.id.recyclerViewServiceInfo).adapter!!.itemCount)
    }

    @Test
    fun withoutTheVehicleThePageCloses() {
        // isFinishing being true means the activity called finish during setup because the extra
        // was absent.
        assertTrue(open(null).isFinishing)
    }
}
