package com.zalsator.blueshark.ui.home.user.cars

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.common.AppContext
import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The intelligent-service page of a vehicle: its service cards and the questions about the service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class IntelligentServiceActivityTest {
    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    private fun open(carInfo: CarInfoBean?): IntelligentServiceActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), IntelligentServiceActivity::class.java)
            .putExtra(BsConstants.KEY_BIKE_TYPE, 7)
        carInfo?.let { intent.putExtra("carInfoBean", it) }
        return Robolectric.buildActivity(IntelligentServiceActivity::class.java, intent).setup().get()
    }

    @Test
    fun aVehicleWithoutStoredHighProfileInfoGetsTheKnightCardAloneAndTheServiceQuestions() {
        val page = open(CarInfoBean().apply {
            bike_name = "R1"
            service = CarInfoBean.ServiceBean().apply { leftDays = 30; endDate = "2025-03-01" }
        })
        assertEquals(1, page.findViewById<RecyclerView>(R.id.recyclerViewService).adapter!!.itemCount)
        assertEquals(View.GONE, page.findViewById<View>(R.id.recyclerViewServiceIndicator).visibility)
        assertEquals(8, page.findViewById<RecyclerView>(R.id.recyclerViewRight).adapter!!.itemCount)
        assertEquals(3, page.findViewById<RecyclerView>(R.id.recyclerViewServiceInfo).adapter!!.itemCount)
    }

    @Test
    fun withoutTheVehicleThePageCloses() {
        assertTrue(open(null).isFinishing)
    }
}
