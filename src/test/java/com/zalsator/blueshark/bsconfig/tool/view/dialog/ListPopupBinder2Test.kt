/*
 * Shows a BasePopupWindow and gives ListPopupBinder2 that window through a shared Ref.ObjectRef.
 * The binder then decorates a layout made by hand that holds only the title view and the list. The
 * test checks the title, then clicks a row, which must report that row's string and dismiss the
 * window reached through the reference.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

@RunWith(RobolectricTestRunner::class)
class ListPopupBinder2Test {

    @Test
    fun choosingAnItemClosesThePopupAndReportsThatItem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The binder gets the reference while it is still empty. The element is filled in below,
        // before any row can be clicked.
        val ref = Ref.ObjectRef<BasePopupWindow?>()
        val chosen = ArrayList<String>()
        val binder = ListPopupBinder2("Map app", ref, arrayListOf("AMap", "Baidu"), object : ItemListAdapter.ItemSelectListener {
            override fun onSelect(data: String) {
                chosen.add(data)
            }
        })
        // The window is created and shown only so there is a showing popup to close. Its own
        // layout passes through decorate unchanged.
        ref.element = TrustBasePopuwindow.createPopup(activity, R.layout.item_textview_layout,
            object : TrustBasePopuwindow.ContentViewBinder {
                override fun decorate(contentView: View?): View? = contentView
            })
        ref.element!!.showPopupWindow()
        val content = LinearLayout(activity).apply {
            addView(TextView(activity).apply { id = R.id.list_popu_title_tv })
            addView(RecyclerView(activity).apply { id = R.id.list_popu_recycler })
        }
        activity.setContentView(binder.decorate(content))
        // Runs the work posted to the main looper, so the adapter is attached before the list is
        // laid out.
        ShadowLooper.idleMainLooper()
        val list = content.findViewById<RecyclerView>(R.id.list_popu_recycler)
        // The list is measured and laid out by hand at 1000 by 1000, so the RecyclerView creates
        // the child rows that are clicked below.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)

        assertEquals("Map app", content.findViewById<TextView>(R.id.list_popu_title_tv).text)
        // Child 1 is the second item, "Baidu", so only that string should reach the listener.
        list.getChildAt(1).performClick()
        assertEquals(listOf("Baidu"), chosen)
        assertFalse(ref.element!!.isShowing)
    }
}
