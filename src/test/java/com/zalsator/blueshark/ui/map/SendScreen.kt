package com.zalsator.blueshark.ui.map

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.Screens
import com.zalsator.blueshark.RiderSession.Companion.popupViews
import com.zalsator.blueshark.RiderSession.Companion.waitFor
import com.zalsator.blueshark.appliction.BsApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.dataanalysis.SocketDataDispatcher
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarLoctionBean
import com.zalsator.blueshark.ui.main.MainHomeActivity
import com.zalsator.standin.RealtimeStandIn
import org.robolectric.Robolectric

/** The send-position screen as the tests' rider uses it. */
object SendScreen {
    /** The vehicle's position as the socket dispatcher stores what `bike/location` reports. */
    fun vehicleAt(bikeId: Int, lat: Double, lng: Double) {
        BsApplication.getDbHelper()!!.saveBikeInfo(bikeId, CarLoctionBean().apply { body.bike_id = bikeId; body.gps.lat = lat; body.gps.lng = lng })
    }

    /** The vehicle reports its position (`bike/location`) through [realtime] to the app, connected from its home; until the app keeps it. */
    fun vehicleReports(realtime: RealtimeStandIn, bikeId: Int, lat: Double, lng: Double) {
        waitFor { realtime.clientCount() > 0 }
        realtime.report("bike/location", """{"body":{"bike_id":$bikeId,"gps":{"lat":$lat,"lng":$lng}}}""")
        waitFor { SocketDataDispatcher.getInstance().getBatteryInfo<CarLoctionBean>(BsConstants.topicPrefix + BsConstants.locationTopic, bikeId) != null }
    }

    /** Opens the screen as the app does (no extras) and waits until its sheet is revealed (half a second after the map is up). */
    fun open(): SendPositionActivity = revealed(Robolectric.buildActivity(SendPositionActivity::class.java).setup().get())

    /** A tap on [home]'s send-position card: the screen the app opens, once its sheet is revealed. */
    fun open(home: MainHomeActivity): SendPositionActivity {
        (home.findViewById<View>(R.id.tvSendPositionTitle).parent as View).performClick()
        return revealed(Screens.open(SendPositionActivity::class.java))
    }

    private fun revealed(activity: SendPositionActivity): SendPositionActivity {
        val revealed = System.currentTimeMillis() + 600
        waitFor { System.currentTimeMillis() > revealed }
        return activity
    }

    /** The places [list] shows. */
    fun entries(list: RecyclerView) = (list.adapter as SearchPoiHistoryAdapter).data.map { it.name }

    /** Taps the first entry of [list] (laid out as the sheet shows it). */
    fun tapFirst(list: RecyclerView) {
        list.measure(0, 0)
        list.layout(0, 0, 360, 640)
        list.getChildAt(0).performClick()
    }

    /** Taps the search field, types [text], and once tips are offered taps the first and its place popup's button. */
    fun sendTip(activity: SendPositionActivity, text: String) {
        activity.findViewById<EditText>(R.id.etSendSearch).apply { performClick(); setText(text) }
        val tips = activity.findViewById<RecyclerView>(R.id.recyclerViewSearchProbably)
        waitFor { entries(tips).isNotEmpty() }
        tapFirst(tips)
        waitFor { popupViews(R.id.tvDialogMapGoHere).isNotEmpty() }
        popupViews(R.id.tvDialogMapGoHere)[0].performClick()
    }
}
