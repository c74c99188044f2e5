/*
 * Inflates viewpager_item for each ViewPagerItem in the list and fills each row's image and name.
 * It logs through FileLogger each time a row view is created and each time the item count is read.
 * msg2 and msg3 are stored on each item but never bound.
 */
package com.zalsator.blueshark.ui.bindcar.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.veltanix.demo.basis.trust.utils.FileLogger

class ViewPagerAdapter(private val list: List<ViewPagerItem>) : RecyclerView.Adapter<ViewPagerAdapter.ViewPagerHolder>() {
    private val tag: String = "BindCarRecyclerAdapter"

    class ViewPagerHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imageView: ImageView? = itemView.findViewById(R.id.viewpager_ic)
        /**
         * Either view is null if the layout lacks that id, and binding then skips it through the
         * safe calls.
         */
        val text: TextView? = itemView.findViewById(R.id.viewpager_name)
    }

    class ViewPagerItem(
        val ic: Int, val msg2: Int,
        val msg3: Int, val name: String
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.viewpager_item, parent, false)
        FileLogger.logDebugTagged(tag, "p0.context ${parent.context} v $v")
        return ViewPagerHolder(v)
    }

    override fun getItemCount(): Int {
        // RecyclerView reads the count often, so this line writes a log entry on every layout
        // pass.
        FileLogger.logDebugTagged(tag, "getItemCount ${list.size}")
        return list.size
    }

    override fun onBindViewHolder(hodler: ViewPagerHolder, position: Int) {
        // position stays within 0 until list.size because getItemCount reports list.size.
        val item = list[position]
        hodler.imageView?.setImageResource(item.ic)
        hodler.text?.text = item.name
    }
}
