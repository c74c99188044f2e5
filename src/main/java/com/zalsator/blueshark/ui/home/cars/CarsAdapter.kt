/*
 * Shows a user's bikes in a RecyclerView and tracks which one is selected. setData rebuilds the
 * list and reports an initial selection to the listener, while onBindViewHolder draws each row
 * from chosenPosition and each CarItem's status flag. The boolean layout mode switches rows
 * between a compact name row, where a tap is only reported, and a detailed choose card, where a
 * tap runs selectPosition. selectPosition updates the selection, reports it and saves the chosen
 * bike id through authentication. When the list is empty or null, a single add-car cell is shown
 * instead.
 */
package com.zalsator.blueshark.ui.home.cars

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.authentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isDemoStatus
import com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.showTestLog
import com.zalsator.blueshark.bsconfig.tool.config.getBikeCenterIc
import com.zalsator.blueshark.mvp.module.bean.BsGetCarInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import java.util.concurrent.TimeUnit

class CarsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TAG = "CarsAdapter"
    var items: ArrayList<CarItem>? = arrayListOf()
        private set
    /**
     * Counts only real bikes, so it is 0 for an empty or null list, while getItemCount reports 1
     * in that case for the add-car cell.
     */
    val itemsSize: Int
        get() {
            return items?.size ?: 0
        }

    /**
     * View type values: 0 marks a bike row and 1 marks the add-car cell.
     */
    private val addCarViewType = 1
    private val carsViewType = 0

    private var itemListener: CarsAdapterItemListener? = null

    /**
     * Reset to true at the start of every setData call, so the first-bike fallback there always
     * fires once per call.
     */
    private var autoSelectPending: Boolean = true

    /**
     * Being in the companion object, chosenPosition is shared by every CarsAdapter instance rather
     * than held per adapter; -1 means nothing is chosen.
     */
    companion object {
        /** 默认不选中*/
        private var chosenPosition = -1
    }

    /** item区分模式，默认true为第一个列表， false为第二个样式*/
    private var carsLayoutMode: Boolean = true

    /**
     * Replaces the list and tells the listener which bike is selected, but does not itself call
     * any notify method to redraw rows.
     */
    fun setData(bean: BsGetCarInfoBean.DataBean?) {
        autoSelectPending = true
        chosenPosition = -1
        items = arrayListOf()
        bean?.bikes?.forEach {
            items?.add(CarItem(it))
        }
        var chooseBidPos: Int? = null
        // In demo status no saved choice is looked up, so the first bike is always reported.
        if (!isDemoStatus()) {
            chooseBidPos = authentication.getChooseBidPos(false, bean?.bikes)
        }
        // Example: a saved index of 2 sets chosenPosition to 2 and reports items[2].bike. If the
        // index is null or -1, items[0].bike is reported but chosenPosition stays -1 until
        // onBindViewHolder binds position 0.
        if (chooseBidPos != null && chooseBidPos != -1) {
            chosenPosition = chooseBidPos
            itemListener?.onCarSelected(items!![chooseBidPos].bike)
        } else {
            if (items!!.isNotEmpty()) {
                if (autoSelectPending) {
                    autoSelectPending = false
                    itemListener?.onCarSelected(items!![0].bike)
                }
            }
        }
    }

    fun setItemListener(carsAdapterItemListener: CarsAdapterItemListener) {
        this.itemListener = carsAdapterItemListener
    }

    fun setCarsLayoutMode(layoutMode: Boolean) {
        this.carsLayoutMode = layoutMode
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Example: with an empty list getItemCount is 1, and position 0 is greater than size -
            // 1 (-1), so the add-car type is returned.
            position < 0 || items == null -> addCarViewType
            position > items!!.size - 1 -> addCarViewType
            else -> carsViewType
        }
    }

    /**
     * Click streams are subscribed once per created holder. throttleFirst drops repeat taps within
     * one second, and the NO_POSITION check skips taps on a holder that is no longer bound.
     */
    @SuppressLint("CheckResult")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == carsViewType) {
            if (carsLayoutMode) {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_cars, parent, false)
                val holder = CarViewHolder(view)
                RxView.clicks(holder.itemView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
                    if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                        // In compact mode a tap only reports the bike and leaves the selection
                        // unchanged.
                        itemListener?.onCarClick(items!![holder.adapterPosition].bike)
                    }
                }
                holder
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_choose_bike_layout, parent, false)
                val chooseBikeViewHolder = ChooseBikeViewHolder(view)
                RxView.clicks(chooseBikeViewHolder.itemView).throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe {
                        if (chooseBikeViewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                            selectPosition(chooseBikeViewHolder.adapterPosition)
                        }
                    }
                chooseBikeViewHolder
            }

        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_cars_add_car, parent, false)
            RxView.clicks(view.findViewById<RelativeLayout>(R.id.item_add_cars_btn))
                .throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
                    itemListener?.onAddCar()
                }
            AddCarViewHolder(view)
        }
    }

    /**
     * After clearing, getItemCount returns 1, so the add-car cell is drawn; chosenPosition is not
     * reset here.
     */
    fun clearItems() {
        items?.clear()
        notifyDataSetChanged()
    }

    /**
     * Looks for the last item with this bike id and redraws the whole list only if one is found;
     * otherwise it just logs the index.
     */
    fun refreshByBikeId(bikeId: Int) {
        items?.let { list ->
            if (list.isNotEmpty()) {
                val index = list.indexOfLast {
                    it.bike.bike_id == bikeId
                }
                showTestLog(msg = "选择了 pos  bid:$bikeId |${index}")
                if (index != -1) {
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Turns the -1 "none" marker into null.
     */
    fun getSelectedPosition(): Int? {
        return if (chosenPosition >= 0) {
            chosenPosition
        } else null
    }

    fun getChosenPosition(): Int {
        return chosenPosition
    }

    /**
     * Does nothing if the position is already chosen. Example: with 0 chosen and a tap on 2, item
     * 0 is cleared and item 2 is flagged, rows 0 and 2 are redrawn, chosenPosition becomes 2, and
     * item 2's bike is reported and its bike_id saved.
     */
    fun selectPosition(position: Int) {
        if (chosenPosition != position) {
            if (chosenPosition != -1) {
                items!![chosenPosition].status = false
            }
            items!![position].status = true
            notifyItemChanged(chosenPosition)
            notifyItemChanged(position)
            chosenPosition = position
            itemListener?.onCarSelected(items!![chosenPosition].bike)
            authentication.setChooseBid(bidPos = items!![chosenPosition].bike.bike_id)
        }
    }

    override fun getItemCount(): Int {
        // Reserves one slot for the add-car cell when there are no bikes.
        return if (items == null || items!!.size == 0) 1 else items!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add-car cell has no backing item, so binding stops here.
        if (items == null || items!!.isEmpty()) {
            return
        }
        val item = items!![position]
        val bike = item.bike
        // The status flag is recomputed from chosenPosition on each bind, which clears stale flags
        // on recycled rows. If nothing is chosen, binding position 0 makes it the chosen item
        // without calling the listener.
        if (chosenPosition != position) {
            item.status = false
        }
        if (chosenPosition == position) {
            item.status = true
        } else if (chosenPosition == -1 && position == 0) {
            chosenPosition = 0
            item.status = true
        }
        if (holder is CarViewHolder) {
            if (carsLayoutMode) {
                holder.nameView?.text = bike.bike_name
                if (item.status) {
                    holder.chooseMark?.visibility = View.VISIBLE
                    holder.carLogo?.imageTintList =
                        ColorStateList.valueOf(getBsColor(R.color.color_F2F2F7))
                    holder.nameView?.setTextColor(getBsColor(R.color.color_F2F2F7))
                    holder.nameView?.isSelected = true
                    holder.itemView.setBackgroundColor(getBsColor(R.color.color_1A1A1F))
                } else {
                    holder.chooseMark?.visibility = View.GONE
                    holder.carLogo?.imageTintList =
                        ColorStateList.valueOf(getBsColor(R.color.color_8C92A0))
                    holder.nameView?.setTextColor(getBsColor(R.color.color_8C92A0))
                    holder.nameView?.isSelected = false
                    holder.itemView.setBackgroundColor(getBsColor(R.color.transparent))
                }
            } else {
                bike.pic_side
            }
        } else if (holder is ChooseBikeViewHolder) {
            //名字
            holder.nameView?.text = bike.bike_name
            //架号
            Log.d("车辆的车架号：", "${bike.vin}  | \$${bike.bike_id}")
            // The VIN is inserted into a formatted string resource.
            holder.vinView?.text = getBsString(R.string.cars_vin_tx, bike.vin)
            val model = bike.model
            // Falls back to an empty name when the model or its model_name is null.
            var modelName = ""
            model?.let {
                modelName = model.model_name ?: ""
            }
            holder.modelView?.text = setTextSpanneds(R.string.cars_model_name_tx, modelName)
            //车辆图标

            bike.bike_id?.let {
                // The bike image is looked up by the bike id as a string; it is not set when the
                // id is null.
                holder.bikeIcon?.setImageResource(getBikeCenterIc(it.toString()))
            }

            //是否被选中
            var selectIc = -1
            // The selected state picks both the card background and the check icon, so the two
            // always change together.
            if (item.status) {
                holder.layoutBg?.setBackgroundResource(R.drawable.bg_2e68f6_8)
                selectIc = R.drawable.choose_bike_choose_ic
            } else {
                holder.layoutBg?.setBackgroundResource(R.drawable.bg_28282f_8)
                selectIc = R.drawable.choose_bike_no_choose_ic
            }
            holder.selectIcon?.setImageResource(selectIc)
        }
    }


    /**
     * Pairs a bike with its selection flag, which selectPosition and onBindViewHolder change as
     * the selection moves.
     */
    class CarItem constructor(val bike: CarInfoBean, var status: Boolean = false)

    /**
     * Views are read with safe calls, and binding uses ?. on each one.
     */
    class CarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val carLogo = itemView?.findViewById<ImageView>(R.id.ivItemHomeCarLogo)
        val nameView = itemView?.findViewById<TextView>(R.id.item_cars_name)
        val chooseMark = itemView?.findViewById<TextView>(R.id.item_cars_choose_im)
    }

    /**
     * Looks up the views of the detailed choose card used when carsLayoutMode is false.
     */
    class ChooseBikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView!!.findViewById<TextView>(R.id.item_home_choose_bike_name_tv)
        val vinView = itemView!!.findViewById<TextView>(R.id.item_home_choose_bike_vin_tv)
        val modelView = itemView!!.findViewById<TextView>(R.id.item_home_choose_bike_modul_tv)
        val bikeIcon = itemView!!.findViewById<ImageView>(R.id.item_home_choose_bike_bike_ic)
        val selectIcon = itemView!!.findViewById<ImageView>(R.id.item_home_choose_bike_select_im)
        val layoutBg = itemView!!.findViewById<View>(R.id.item_home_choose_bike_layout_bg)
    }

    class AddCarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * onCarSelected is called from setData and selectPosition, onCarClick from compact-row taps,
     * and onAddCar from the add-car button.
     */
    interface CarsAdapterItemListener {
        fun onCarSelected(bike: CarInfoBean)
        fun onCarClick(bike: CarInfoBean)
        fun onAddCar()
    }
}
