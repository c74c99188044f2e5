/*
 * Checks two firmware adapters by calling their create and bind methods by hand rather than
 * through a laid-out list. FirmwareAdapter fills its rows from three sources. Server firms set
 * with setFirmsList take precedence over OS firms from setOsFirms, and OS firms take precedence
 * over three default rows that appear when neither has been set. Setting both to empty lists
 * leaves zero rows, not the defaults. In UpdateCheckAdapter, a row switches from its spinner to
 * its status icon once updateProgress marks it done, but the change shows only after a rebind.
 */
package com.zalsator.blueshark.ui.home.user.cars

import android.view.View
import android.widget.FrameLayout
import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.bean.BikeUpdateInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The tests run under TrustApplication instead of the manifest's application class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class FirmwareUpdateAdaptersTest {
    /**
     * This view is used only as the parent for inflating holders; the adapters are never attached
     * to it as a list.
     */
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    /**
     * This produces one "title|status" string per position, each from a new holder of view type 0;
     * a null view prints as "null".
     */
    private fun FirmwareAdapter.rows(): List<String> = (0 until itemCount).map { i ->
        onCreateViewHolder(parent, 0).also { onBindViewHolder(it, i) }.let { "${it.titleView?.text}|${it.statusView?.text}" }
    }

    /**
     * A firm whose need equals BsConstants.NEED_UPDATE shows its file_size as the status, and any
     * other shows the latest-version text. For example, ecu with NEED_UPDATE gives "ecu V9|2MB",
     * while bms with 0 gives "bms V9|Already the latest version".
     */
    private fun firm(name: String, need: Int, size: String) = BikeUpdateInfoBean.DataBean.FirmsBean().apply {
        this.name = name; version = "V9"; need_update = need; file_size = size
    }

    @Test
    fun firmwareRowsComeFromServerFirmsThenOsFirmsThenDefaults() {
        val adapter = FirmwareAdapter()
        assertEquals(
            listOf("Smart control system V01", "Central control system V02", "Battery management system V03"),
            adapter.rows().map { it.substringBefore('|') })
        assertEquals("Already the latest version", adapter.rows()[0].substringAfter('|'))

        // Setting OS firms replaces all three default rows; the single row joins name and version
        // with a space.
        adapter.setOsFirms(listOf(CarInfoBean.OsFirmsBean().apply { name = "os"; version = "1.2" }))
        assertEquals(listOf("os 1.2|Already the latest version"), adapter.rows())

        // The server firms replace the OS row instead of being added to it, which leaves two rows.
        adapter.setFirmsList(listOf(firm("ecu", BsConstants.NEED_UPDATE, "2MB"), firm("bms", 0, "1MB")))
        assertEquals(listOf("ecu V9|2MB", "bms V9|Already the latest version"), adapter.rows())

        adapter.setFirmsList(emptyList())
        adapter.setOsFirms(emptyList())
        // With both sources emptied, the adapter does not fall back to the defaults.
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun aCheckRowShowsTheSpinnerUntilItIsDone() {
        val adapter = UpdateCheckAdapter()
        adapter.setItems(listOf(UpdateCheckAdapter.UpdateCheckItem("ACC", 0, 0, "checking")))
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.progressBar?.visibility)
        assertEquals(View.GONE, holder.statusIcon?.visibility)

        // updateProgress changes only the item; the holder's views change when onBindViewHolder
        // runs again.
        adapter.updateProgress(0, BsConstants.UPDATE_CHECK_DONE)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.GONE, holder.progressBar?.visibility)
        assertEquals(View.VISIBLE, holder.statusIcon?.visibility)
    }
}
