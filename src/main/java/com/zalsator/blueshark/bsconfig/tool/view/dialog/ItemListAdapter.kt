/*
 * Each row inflates the shared text item layout and is filled by ItemViewBinder.bindItem, whose
 * returned view takes the click; each row after the first is bound with setDottedLine true.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R

/** A list of strings; choosing one hands it to the listener. */
class ItemListAdapter(private val items: List<String>, private val listener: ItemSelectListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemSelectListener {
        fun onSelect(data: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_textview_layout, parent, false)) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The tap reads adapterPosition at click time, not the bound position, so a shifted row
        // reports its current string; a row at NO_POSITION reports nothing.
        ItemViewBinder.bindItem(holder.itemView, items[position], setDottedLine = position > 0)
            .setOnClickListener { if (holder.adapterPosition != RecyclerView.NO_POSITION) listener.onSelect(items[holder.adapterPosition]) }
    }
}
