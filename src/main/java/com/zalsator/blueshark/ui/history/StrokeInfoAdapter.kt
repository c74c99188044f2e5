/*
 * Shows a list of ride records in a RecyclerView, newest first, with one extra footer row after
 * them and a single placeholder row when the list is empty. setStrokeList replaces and sorts the
 * data and then refreshes. getItemViewType maps each position to a view type, and
 * onCreateViewHolder turns that type into a layout, choosing between two stroke layouts with
 * isInternational(). Stroke rows get a debounced click that hands the tapped item to the
 * registered listener. onBindViewHolder fills stroke rows from the ride bean's times, addresses,
 * distance, duration and average speed, formatted for the user's unit setting.
 */
package com.zalsator.blueshark.ui.history

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.bikeUnitIsKm
import com.zalsator.blueshark.bsconfig.tool.config.getMileage
import com.zalsator.blueshark.bsconfig.tool.config.getSpeed
import com.zalsator.blueshark.bsconfig.tool.config.getSpeedUnitStr
import com.zalsator.blueshark.bsconfig.tool.config.getUnitStr
import com.zalsator.blueshark.bsconfig.tool.config.getUserUnit
import com.zalsator.blueshark.bsconfig.tool.config.showTestLog
import com.zalsator.blueshark.bsconfig.tool.config.getHMS
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.setTextSpanneds
import com.zalsator.blueshark.mvp.module.bean.BsRideReportBean
import com.veltanix.demo.basis.base.setDebouncedClick
import com.veltanix.demo.basis.trust.TrustTools

/**
 * The context is used only to build the inflater, which every view holder is created from.
 */
class StrokeInfoAdapter constructor(contexts:Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TAG="StrokeInfoAdapter"
    private val inflater= LayoutInflater.from(contexts)
    private var strokeList= arrayListOf<StrokeItem>()
    /**
     * For a list of 3 items the count is 4: positions 0 to 2 return each item's own type, and
     * position 3 returns 999999, the footer. An empty list has a count of 1, and its only position
     * returns -1, the placeholder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (strokeList.isEmpty()) {
            -1
        } else {
            if (position==strokeList.size) {
                999999
            } else {
                strokeList[position].type
            }
        }
    }
    /**
     * This stays null until setListener is called, and while it is null, clicks on stroke rows do
     * nothing.
     */
    private var listener:OnStrokeClickListener?=null
    fun setListener(listener: OnStrokeClickListener) {
        this.listener=listener
    }
    /**
     * The adapter keeps the caller's list object and does not copy it, so the in-place sort below
     * also reorders the caller's list.
     */
    fun setStrokeList(list:ArrayList<StrokeItem>) {
        strokeList=list
        // Lists of 0 or 1 items are already in order, so they skip the sort.
        if (strokeList.size>1) {
            strokeList.sortWith(StrokeTimeComparator())
        }
        notifyDataSetChanged()
    }
    /**
     * The ride may be null. A null ride makes the domestic stroke row skip binding, but the
     * international row asserts it is non-null. The type chooses the row layout, and the timestamp
     * sets the sort order.
     */
    class StrokeItem constructor(val ride : BsRideReportBean.DataBean.RidesBean?, val type:Int, val timestamp:Long)
    interface OnStrokeClickListener {
        fun onStrokeClick(stroke: StrokeItem)
    }
    /**
     * o2 is compared with o1, reversing the natural order, so a timestamp of 2000 sorts before
     * 1000 and the newest ride comes first.
     */
    class StrokeTimeComparator : Comparator<StrokeItem> {
        override fun compare(o1: StrokeItem, o2: StrokeItem): Int {
            return compareValues(o2.timestamp, o1.timestamp)
        }
    }
    /**
     * Types other than the four that are checked explicitly fall back to the malfunction layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder : RecyclerView.ViewHolder
        if (viewType==BsConstants.STROKE_ITEM_TYPE) {
            viewHolder = if (isInternational()) {
                InternationalStrokeViewHolder(inflater.inflate(R.layout.en_item_stroke,parent,false))
            } else {
                StrokeViewHolder(inflater.inflate(R.layout.item_stroke,parent,false))
            }
            // The position is read at click time because the holder may have been recycled or
            // removed since it was created. NO_POSITION would otherwise index outside strokeList.
            setDebouncedClick(viewHolder.itemView) {
                if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) listener?.onStrokeClick(strokeList[viewHolder.adapterPosition])
            }
        } else if (viewType==BsConstants.MALFUNCTION_ITEM_TYPE) {
            viewHolder = MalfunctionViewHolder(inflater.inflate(R.layout.item_malfunction,parent,false))
        } else if (viewType==-1){
            // setEmptyViewRes must be called before an empty list is displayed, or this non-null
            // assertion throws.
            viewHolder = EmptyViewHolder(inflater.inflate(emptyViewRes!!, parent, false))
        }else if (viewType==999999){
            // The footer layout likewise needs setNoMoreViewRes to be called first.
            viewHolder = EmptyViewHolder(inflater.inflate(noMoreViewRes!!, parent, false))
        } else  {
            viewHolder = MalfunctionViewHolder(inflater.inflate(R.layout.item_malfunction,parent,false))
        }
        return viewHolder
    }

    private var emptyViewRes: Int? =null
    fun setEmptyViewRes(resId: Int) {
        this.emptyViewRes = resId
    }

    private var noMoreViewRes: Int? =null

    fun setNoMoreViewRes(resId: Int) {
        this.noMoreViewRes = resId
    }

    /**
     * One row more than the data is always reported, either for the footer or, when the list is
     * empty, for the placeholder.
     */
    override fun getItemCount(): Int =if (strokeList.isNotEmpty()) { strokeList.size + 1 }else { 1 }
    /**
     * Looks up its views, but onBindViewHolder writes nothing into them.
     */
    inner class MalfunctionViewHolder constructor(v:View) : RecyclerView.ViewHolder(v) {
        private val timeView:TextView?=v.findViewById(R.id.item_malfunction_time_tx)
        private val messageView:TextView?=v.findViewById(R.id.item_malfunction_msg_tx)
        private val viewLayout:View?=v.findViewById(R.id.item_malfunction_view_layout)
        private val endLayout:View?=v.findViewById(R.id.item_malfunction_end_layout)
    }
    class EmptyViewHolder constructor(v:View) : RecyclerView.ViewHolder(v)
    /**
     * Domestic layout, which has start and end address fields in addition to the shared ride
     * fields.
     */
    inner class StrokeViewHolder constructor(v:View) : RecyclerView.ViewHolder(v) {
        val timeView:TextView?=v.findViewById(R.id.item_stroke_time_tx)           //时间
        val startView:TextView?=v.findViewById(R.id.item_stroke_start_tx)         //起点
        val endView:TextView?=v.findViewById(R.id.item_stroke_end_tx)             //终点
        val milesView:TextView?=v.findViewById(R.id.item_storke_miles_tx)         //骑行里程
        val speedView:TextView?=v.findViewById(R.id.item_storke_avg_spee_tx)      //平均时速
        val durationView:TextView?=v.findViewById(R.id.item_storke_time_tx)       //骑行时长
    }
    /**
     * International layout, which has no address fields.
     */
    inner class InternationalStrokeViewHolder constructor(v:View) : RecyclerView.ViewHolder(v) {
        val timeView:TextView?=v.findViewById(R.id.item_stroke_time_tx)           //时间
        val milesView:TextView?=v.findViewById(R.id.item_storke_miles_tx)         //骑行里程
        val speedView:TextView?=v.findViewById(R.id.item_storke_avg_spee_tx)      //平均时速
        val durationView:TextView?=v.findViewById(R.id.item_storke_time_tx)       //骑行时长
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Empty and footer holders match none of the branches, so they keep their inflated content
        // unchanged.
        if (holder is StrokeViewHolder) {
            val bean=strokeList[position].ride
            // A null ride leaves every field of this holder untouched.
            bean?.let {
                //时间
                holder.timeView?.text="${if (isInternational()) {
                    "${TrustTools.getLocalTimeZoneTime(bean.begin_ts)} ~ ${TrustTools.getLocalTimeZoneTime(bean.end_ts)}"
                } else {
                    "${TrustTools.getStrokeInfoTime(bean.begin_ts)} ~ ${TrustTools.getStrokeInfoTime(bean.end_ts)}"
                }}"
                //起点 终点
                if (isInternational()) {
                    // The address source is chosen by isInternational() at bind time: startAddress
                    // and endAddress when it is true, begin_pos and end_pos otherwise.
                    holder.startView?.text = bean.startAddress
                    holder.endView?.text = bean.endAddress
                } else {
                    holder.startView?.text = bean.begin_pos
                    holder.endView?.text = bean.end_pos
                }
                //骑行里程
                val miles=bean.miles
                // The unit is read again on each bind, so a changed user unit appears on the next
                // refresh.
                val isKm= bikeUnitIsKm(getUserUnit())
                holder.milesView?.text=if (isKm) {
                    "${getMileage(miles,false)}${getUnitStr()}"
                } else {
                    "${getMileage(miles,false)}${getUnitStr()}"
                }
                //骑行时长
                showTestLog(TAG, "ridesBean.times:${getHMS(bean.times)}")
                // The duration is bean.times formatted by getHMS, and the same value is also
                // logged just above.
                holder.durationView?.text=getHMS(bean.times)
                //骑行均速
                holder.speedView?.text=if (isKm) {
                    "${getSpeed(bean.avg_speed)}${getBsString(R.string.km_lower_case_h)}"
                } else {
                    "${getSpeed(bean.avg_speed)}${getBsString(R.string.mi_lower_case_h)}"
                }
            }
        } else if (holder is InternationalStrokeViewHolder) {
            // Throws if this item has no ride.
            val bean=strokeList[position].ride
            bean!!.let {
                //时间
                holder.timeView?.text="${if (isInternational()) {
                    "${TrustTools.getLocalTimeZoneTime(bean.begin_ts)} ~ ${TrustTools.getLocalTimeZoneTime(bean.end_ts)}"
                } else {
                    "${TrustTools.getStrokeInfoTime(bean.begin_ts)} ~ ${TrustTools.getStrokeInfoTime(bean.end_ts)}"
                }}"
                //骑行里程
                val miles=bean.miles
                val isKm= bikeUnitIsKm(getUserUnit())
                showTestLog(TAG,miles.toString())
                // The distance text is getMileage followed by getUnitStr(), with no separator
                // between them.
                holder.milesView?.text="${if (isKm) {
                    "${getMileage(miles,false)}${getUnitStr()}"
                } else {
                    "${getMileage(miles,false)}${getUnitStr()}"
                }}"
                //骑行时长
                holder.durationView?.text=setTextSpanneds(R.string.item_riding_time_tx, getHMS(bean.times))
                //骑行均速
                holder.speedView?.text="${if (isKm) {
                    "${getSpeed(bean.avg_speed)}${getSpeedUnitStr()}"
                } else {
                    "${getSpeed(bean.avg_speed)}${getSpeedUnitStr()}"
                }}"
            }
        } else if (holder is MalfunctionViewHolder) {

        }
    }
}
