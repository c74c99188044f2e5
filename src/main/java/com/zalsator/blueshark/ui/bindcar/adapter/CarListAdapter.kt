/*
 * Lists bound vehicles in a RecyclerView, one row per BsGetBindInfoBean. setDataList swaps in the
 * list and redraws every row, and until it is called the item count is zero. onCreateViewHolder
 * inflates item_image and wires a row click that reports the holder's current position to the
 * listener registered through setOnItemClickListener. onBindViewHolder fills the brand name,
 * colour image, VIN and model name from the first bind_info entry's bike_info, and hides the
 * divider on the last row.
 */
package com.zalsator.blueshark.ui.bindcar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBikeaddIc
import com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean

class CarListAdapter : RecyclerView.Adapter<CarListAdapter.ViewHolder>() {

    private val tag = CarListAdapter::class.java.canonicalName

    private var dataList: ArrayList<BsGetBindInfoBean>? = null

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * only appear after another notify call.
     */
    fun setDataList(list: ArrayList<BsGetBindInfoBean>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    interface OnItemClickListener2 {
        fun onItemClick(position: Int)
    }

    private var itemClickListener: OnItemClickListener2? = null

    fun setOnItemClickListener(listener: OnItemClickListener2) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_image, parent, false)
        val viewHolder = ViewHolder(itemView)
        // The listener is read at click time, so it may be registered after holders exist.
        // adapterPosition gives the row's current index, or NO_POSITION (-1) while the holder is
        // not bound.
        viewHolder.itemView?.setOnClickListener {
            itemClickListener?.onItemClick(viewHolder.adapterPosition)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every row reads only index 0 of bind_info. A null data, bind_info, vin, model or
        // model_name throws NullPointerException, and an empty bind_info throws
        // IndexOutOfBoundsException.
        val bind_info = dataList!![position].data!!.bind_info
        val bike = bind_info!![0].bike_info
        val brand = bike?.brand
        holder.moduleText?.text = brand?.brand_name

        // 根据颜色，显示图片
        holder.image?.setImageResource(getBikeaddIc(bike?.color))
        val setTextSpanneds = setTextSpanneds(R.string.cars_vin_tx, bike?.vin!!)
        holder.carNumText?.text = setTextSpanneds
        val setTextSpanneds2 = setTextSpanneds(R.string.cars_model_name_tx, bike.model!!.model_name!!)
        holder.macText?.text = setTextSpanneds2
        // Only the final row hides its divider. For example, with three items, position 2 gets
        // GONE and positions 0 and 1 get VISIBLE. Both branches set the visibility because holders
        // are recycled between positions.
        if ((position >= dataList!!.size - 1)) {
            holder.itemLine?.visibility = View.GONE
        } else {
            holder.itemLine?.visibility = View.VISIBLE
        }

    }

    /**
     * Views are looked up once per holder. They are nullable, so a layout lacking one of these ids
     * leaves that field null, and the ?. calls in onBindViewHolder then skip it.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val image: ImageView? = v.findViewById(R.id.image)
        val macText: TextView? = v.findViewById(R.id.item_mac_txt)
        val carNumText: TextView? = v.findViewById(R.id.item_car_num_txt)
        val itemLine: View? = v.findViewById(R.id.item_car_line)
        val moduleText: TextView? = v.findViewById(R.id.item_car_module_tv)

    }

}
