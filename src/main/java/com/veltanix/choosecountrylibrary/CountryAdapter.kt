/*
 * Supplies Country rows to a RecyclerView. Each row is inflated from a layout id that
 * setItemLayoutId must provide before the first row is created. setCountries stores the list
 * without copying, marks the first item of each run of equal firstStr values so that only those
 * rows show a tag, and refreshes the view. Row clicks are passed, with their position, to the
 * registered OnItemClickListener2.
 */
package com.veltanix.choosecountrylibrary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

class CountryAdapter() : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {
    private var lastSection: String? = null
    private var itemLayoutId: Int? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createItemHolder(parent, viewType)
    private var listener: OnItemClickListener2? = null

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        bindItemView(holder, position)
    }

    private var countries: ArrayList<Country> = ArrayList()
    fun createItemHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // A null itemLayoutId throws here. Because the parent is null, the layout params on the
        // row's root in XML are not applied.
        val view = inflater.inflate(itemLayoutId!!, null, false)
        return CountryViewHolder(view)
    }

    fun setListener(listener: OnItemClickListener2) {
        this.listener = listener
    }

    interface OnItemClickListener2 {
        fun onItemClick(position: Int, country: Country?)
    }

    fun setItemLayoutId(itemLayoutId: Int) {
        this.itemLayoutId = itemLayoutId

    }

    /**
     * isShowFirStr is mutable because setCountries recomputes it for every item each time a list
     * is set.
     */
    class Country(val name: String, val code: String, val firstStr: String,
                  val py: String, val country: String, var isShowFirStr: Boolean = false) {
        override fun toString(): String {
            return "name:$name | code:$code | first:$firstStr | py:$py | country:$country"
        }

        class PinyinComparator : Comparator<Country> {
            override fun compare(lhs: Country, rhs: Country): Int {
                return comparePinyin(lhs, rhs)
            }

            fun comparePinyin(lhs: Country, rhs: Country): Int {
                // Only py is compared, ignoring case, so items with equal py keep their input
                // order under a stable sort such as Collections.sort.
                return lhs.py.compareTo(rhs.py, ignoreCase = true)
            }
        }
    }

    /**
     * Worked case: firstStr values A, A, B, B, C give flags true, false, true, false, true. The
     * flags mark real sections only when equal firstStr values sit next to each other.
     */
    fun setCountries(bean: ArrayList<Country>) {
        countries = bean
        lastSection = null
        for (i in countries!!.indices) {
            if (lastSection == null) {
                lastSection = countries!![i].firstStr
                countries!![i].isShowFirStr = true
            } else if (lastSection == countries!![i].firstStr)
                countries!![i].isShowFirStr = false
            else {
                countries!![i].isShowFirStr = true
                lastSection = countries!![i].firstStr
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return countries!!.size
    }

    class CountryViewHolder : RecyclerView.ViewHolder {
        /**
         * Each view is looked up by id and is null if the row layout lacks it. Binding then skips
         * that view.
         */
        val tagView: TextView? = itemView.findViewById(R.id.txt_tag) as TextView?
        val nameView: TextView? = itemView.findViewById(R.id.txt_name) as TextView?
        val numView: TextView? = itemView.findViewById(R.id.txt_num) as TextView?

        constructor(v: View) : super(v)
    }

    /**
     * Positions at or beyond the list size bind nothing. The code is shown with a leading plus
     * sign, so "1" displays as "+1".
     */
    fun bindItemView(holder: CountryViewHolder, position: Int) {
        if (position < countries!!.size) {
            val country = countries!![position]

            holder.tagView?.text = country.firstStr
            if (country.isShowFirStr)
                holder.tagView?.visibility = View.VISIBLE
            else
                holder.tagView?.visibility = View.GONE
            holder.numView?.text = "+" + country.code
            holder.nameView?.text = country.name
            // The position is the one captured at bind time and is rechecked when the row is
            // clicked, so a click after the list has been cleared or has shrunk reports nothing.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!countries!!.isEmpty()) {
                        if (position < countries!!.size)
                            listener?.onItemClick(position, countries!![position])
                    }
                }

            })
        }
    }

}
