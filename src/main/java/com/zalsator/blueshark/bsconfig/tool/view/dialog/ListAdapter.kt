/*
 * Callers set data and callback directly; each item is shown by its toString through
 * ItemViewBinder.bindItem, and rows after the first get setDottedLine true.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.PopupListener

/** The items of a list popup; a click reports the item's position to [callback]. */
class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning a new list does not notify the adapter, so the caller must refresh it.
     */
    var data: List<Any> = ArrayList()
    var callback: PopupListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_textview_layout, parent, false)) {}

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position sent is adapterPosition read at tap time; with no callback set, clicks do
        // nothing.
        ItemViewBinder.bindItem(holder.itemView, data[position].toString(), setDottedLine = position > 0)
            .setOnClickListener { callback?.onClickListener(position = holder.adapterPosition) }
    }
}
