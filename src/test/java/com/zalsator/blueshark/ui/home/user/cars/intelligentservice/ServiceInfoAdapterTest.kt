/*
 * Puts a ServiceInfoAdapter holding two questions into a real RecyclerView, lays it out at 1080 by
 * 1920, and takes a position's holder to tap its header. Each tap toggles the answer, the first
 * child of the ExpandableLinearLayout, between GONE and VISIBLE. The divider shows only while its
 * answer is closed, and never on the last row. JUnit creates a new instance per test, so each test
 * gets a fresh adapter and list.
 */
package com.zalsator.blueshark.ui.home.user.cars.intelligentservice

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltanix.demo.basis.base.TrustApplication
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.view.ExpandableLinearLayout
import com.zalsator.blueshark.mvp.module.bean.ServiceInfoBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TrustApplication::class)
class ServiceInfoAdapterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = ServiceInfoAdapter(R.layout.item_intelligent_service_info,
        mutableListOf(ServiceInfoBean("What is covered?", "Roadside help"), ServiceInfoBean("How to renew?", "In the app")))

    private val list = RecyclerView(app).apply {
        layoutManager = LinearLayoutManager(app)
        // The qualified this@ refers to the test's adapter; a plain adapter inside apply would
        // mean the RecyclerView's own property.
        adapter = this@ServiceInfoAdapterTest.adapter
    }

    /** The row at [position] as the list shows it (scrolled into view). */
    private fun bind(position: Int): BaseViewHolder {
        // Holders exist only after layout, so the list is scrolled, measured and laid out before
        // the lookup; without that, the lookup returns null and the cast fails.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position) as BaseViewHolder
    }

    /**
     * The answer view is child 0 of the expandable layout.
     */
    private fun BaseViewHolder.answer(): View = getView<ExpandableLinearLayout>(R.id.llItemServiceInfo).getChildAt(0)

    @Test
    fun tappingAQuestionShowsItsAnswerAndTappingAgainHidesIt() {
        val row = bind(0)
        assertEquals("What is covered?", row.getView<TextView>(R.id.tvItemServiceInfoTitle).text.toString())
        assertEquals(View.GONE, row.answer().visibility)
        assertEquals(View.VISIBLE, row.getView<View>(R.id.viewItemServiceInfoDivide).visibility)

        // The click on constraintItemServiceInfo is what opens the answer and hides the divider.
        row.getView<View>(R.id.constraintItemServiceInfo).performClick()
        assertEquals(View.VISIBLE, row.answer().visibility)
        // contains is used rather than equals, so the answer text may hold more than the bean's
        // answer.
        assertEquals(true, row.answer().findViewById<TextView>(R.id.tvItemServiceInfoAnswer).text.contains("Roadside help"))
        assertEquals(View.GONE, row.getView<View>(R.id.viewItemServiceInfoDivide).visibility)

        row.getView<View>(R.id.constraintItemServiceInfo).performClick()
        assertEquals(View.GONE, row.answer().visibility)
        assertEquals(View.VISIBLE, row.getView<View>(R.id.viewItemServiceInfoDivide).visibility)
    }

    @Test
    fun theLastQuestionHasNoDividerEvenWhenItsAnswerCloses() {
        val row = bind(1)
        // Position 1 is the last of the two rows, so its divider is hidden from the start.
        assertEquals(View.GONE, row.getView<View>(R.id.viewItemServiceInfoDivide).visibility)
        row.getView<View>(R.id.constraintItemServiceInfo).performClick()
        row.getView<View>(R.id.constraintItemServiceInfo).performClick()
        assertEquals(View.GONE, row.getView<View>(R.id.viewItemServiceInfoDivide).visibility)
    }
}
