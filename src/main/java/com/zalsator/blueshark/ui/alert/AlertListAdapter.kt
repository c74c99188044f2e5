/*
 * Binds alert rows to two layouts through item types 1 to 5. Each row shows the vehicle name
 * looked up by bid, the event time, and a title. The title prefers fault-info text from
 * ViewClickHelper's event holder and falls back to the item's own fields. Types 1, 3 and 5 become
 * clickable when getAlertInfoMap has an entry for the event. Types 2 and 4 hide their jump arrow,
 * and types 4 and 5 can show a detail line built from promptTx. The bid-to-name map is filled in
 * the constructor, refilled on attach and cleared on detach.
 */
package com.zalsator.blueshark.ui.alert

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.config.getAlertInfoMap
import com.zalsator.blueshark.bsconfig.tool.config.getAuthentication
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import com.zalsator.blueshark.mvp.module.bean.BsAlertBean
import com.zalsator.bslibrarys.alert.ViewClickHelper
import com.veltanix.demo.basis.trust.TrustTools

class AlertListAdapter :  BaseMultiItemQuickAdapter<BsAlertBean.DataBean.ListBean, BaseViewHolder> {
    //车辆名称区别 ：bid 对应 车辆名称
    private val bikeNames = mutableMapOf<Int?, String?>()

    /**
     * Bike names are read here and again when the adapter is reattached to a list, so a bike added
     * later shows no name until then. If the car list is null, the map stays empty and names show as null.
     */
    constructor(data: MutableList<BsAlertBean.DataBean.ListBean>?) : super(data) {
        // 非正式用户时取演示账号的车辆列表
        val userCarList = if (BsConstants.userType == BsConstants.USER_TYPE_NORMAL) getAuthentication().userCarList else {
            // With no demo user, userCarList stays null and the map is left empty.
            val demoUser = getAuthentication().findDemoUser()
            demoUser?.userBikeList
        }
        userCarList?.run {
            // If two bikes share a bike_id, the later one's name wins.
            bikes?.forEach { bikeNames[it.bike_id] = it.bike_name }
        }
        // Types 1 and 2 share one layout and types 3 to 5 share the common layout. The view IDs
        // below therefore depend on which group a type belongs to.
        addItemType(1, R.layout.item_alert_type_one)
        addItemType(2, R.layout.item_alert_type_one)
        addItemType(3, R.layout.item_alert_type_common)
        addItemType(4, R.layout.item_alert_type_common)
        addItemType(5, R.layout.item_alert_type_common)

    }

    /**
     * The event holder and the vehicle name s are looked up once per binding. s is null when the
     * bid is not in bikeNames. A view type outside 1 to 5 matches no branch, so it binds nothing.
     */
    override fun convert(holder: BaseViewHolder, item: BsAlertBean.DataBean.ListBean) {
        val eventHolder = ViewClickHelper.getEventHolder(item.event)
        val faultInfo = eventHolder?.faultInfo
        val s: String? = bikeNames[item.bid]
        when (holder.itemViewType) {
            1 -> {
                val map = getAlertInfoMap()[item.event]
                if (map != null) {
                    holder.setImageResource(R.id.ivItemAlertTypeOneLogo, map.ic)
                    // The listener receives the matched info bean, so the tap opens the screen
                    // configured for this event.
                    holder.itemView.setOnClickListener(AlertJumpClickListener(map, holder, item))
                } else {
                    // Holders are recycled, so the listener must be cleared here. Otherwise a row
                    // with no map entry would keep the click action of the row bound before it.
                    holder.itemView.setOnClickListener(null)
                }
                holder.setText(R.id.tvItemAlertTypeOneVehicleName, s)
                // ts is in seconds and getTimeInfo is given milliseconds: ts 60 becomes 60000. The
                // 1000L keeps the product in Long.
                holder.setText(R.id.tvItemAlertTypeOneTime, TrustTools.getTimeInfo(item.ts * 1000L))
                // If there is no fault info or no contentTx, the server title is shown instead.
                holder.setText(R.id.tvItemAlertTypeOneEventTitle, faultInfo?.contentTx?.getBsString() ?: item.title)
            }
            // RecyclerView recycles holders per view type, so a type 2 holder never receives a
            // listener from type 1 and none is cleared here.
            2 -> {
                val map = getAlertInfoMap()[item.event]
                if (map != null) {
                    holder.setImageResource(R.id.ivItemAlertTypeOneLogo, map.ic)
                }
                holder.setText(R.id.tvItemAlertTypeOneVehicleName, s)
                holder.setText(R.id.tvItemAlertTypeOneTime, TrustTools.getTimeInfo(item.ts * 1000L))
                holder.setText(R.id.tvItemAlertTypeOneEventTitle, faultInfo?.contentTx?.getBsString() ?: item.title)
                // Type 2 rows are never clickable, so the jump arrow is always hidden.
                holder.getView<ImageView>(R.id.ivItemAlertTypeOneJump).visibility = View.GONE
            }
            3 -> {
                val map = getAlertInfoMap()[item.event]
                if (map != null) {
                    holder.setImageResource(R.id.ivItemAlertTypeCommonLogo, map.ic)
                    holder.itemView.setOnClickListener(AlertJumpClickListenerCommon(map, holder, item))
                } else {
                    holder.itemView.setOnClickListener(null)
                }
                holder.setText(R.id.tvItemAlertTypeCommonVehicleName, s)
                holder.setText(R.id.tvItemAlertTypeCommonTime, TrustTools.getTimeInfo(item.ts * 1000L))
                holder.setText(R.id.tvItemAlertTypeCommonEventTitle, (faultInfo?.contentTx?.getBsString()) ?: item.title)
                // The event name falls back to item.name when the fault code is missing.
                holder.setText(R.id.tvItemAlertTypeCommonEventName, faultInfo?.code?.getBsString() ?: item.name)
                // Type 3 never shows a detail line. Hiding it on each binding keeps a recycled
                // holder from showing stale text.
                holder.getView<TextView>(R.id.tvItemAlertTypeCommonEventDetail).visibility = View.GONE
            }
            4 -> {
                val map = getAlertInfoMap()[item.event]
                if (map != null) {
                    holder.setImageResource(R.id.ivItemAlertTypeCommonLogo, map.ic)
                }
                holder.setText(R.id.tvItemAlertTypeCommonVehicleName, s)
                holder.setText(R.id.tvItemAlertTypeCommonTime, TrustTools.getTimeInfo(item.ts*1000L))
                holder.setText(R.id.tvItemAlertTypeCommonEventTitle,(faultInfo?.contentTx?.getBsString()?:item.title))
                holder.getView<ImageView>(R.id.ivItemAlertTypeCommonJump).visibility = View.GONE
                // Type 4 starts with event name and detail hidden. Only the detail can come back,
                // when the fault info has a positive promptTx.
                holder.getView<TextView>(R.id.tvItemAlertTypeCommonEventName).visibility =View.GONE
                holder.getView<TextView>(R.id.tvItemAlertTypeCommonEventDetail).visibility=View.GONE

                // This looks up the same event holder as the one fetched at the top of convert and
                // shadows it inside this branch.
                val eventHolder = ViewClickHelper.getEventHolder(item.event)
                eventHolder?.let {

                    val faultInfo1 = eventHolder.faultInfo
                    faultInfo1?.let {
                      val integer= it.promptTx
                        integer?.let {
                            // Zero or negative promptTx means there is no detail text, and
                            // the view stays hidden.
                            if (integer>0){
                                val detail = holder.getView<TextView>(R.id.tvItemAlertTypeCommonEventDetail)
                                // getBsString is called on promptTx with the vehicle name s, which
                                // may be null, as its argument.
                                detail.text = integer.getBsString(s)
                                detail.visibility = View.VISIBLE
                            }
                        }
                    }

                }
            }
            5 -> {
                val map = getAlertInfoMap()[item.event]
                if (map != null) {
                    holder.setImageResource(R.id.ivItemAlertTypeCommonLogo, map.ic)
                    // Type 5 uses AlertJumpClickListenerDetail, but otherwise binds the name and
                    // title the same way type 3 does.
                    holder.itemView.setOnClickListener(AlertJumpClickListenerDetail(map, holder, item))

                } else {
                    holder.itemView.setOnClickListener(null)
                }
                holder.setText(R.id.tvItemAlertTypeCommonVehicleName, s)
                holder.setText(R.id.tvItemAlertTypeCommonTime, TrustTools.getTimeInfo(item.ts * 1000L))
                holder.setText(R.id.tvItemAlertTypeCommonEventTitle, faultInfo?.contentTx?.getBsString() ?: item.title)
                holder.setText(R.id.tvItemAlertTypeCommonEventName, faultInfo?.code?.getBsString() ?: item.name)
                // The detail is hidden first and shown again only when promptTx is positive, so a
                // recycled row never keeps a visible detail line from an earlier binding.
                holder.getView<TextView>(R.id.tvItemAlertTypeCommonEventDetail).visibility = View.GONE
                val eventHolder = ViewClickHelper.getEventHolder(item.event)
                eventHolder?.let {

                    val faultInfo1 = eventHolder.faultInfo
                    faultInfo1?.let {
                        val integer= it.promptTx
                        integer?.let {
                            if (integer>0){
                                val detail = holder.getView<TextView>(R.id.tvItemAlertTypeCommonEventDetail)
                                detail.text = integer.getBsString(s)
                                detail.visibility = View.VISIBLE
                            }
                        }
                    }

                }
            }

        }

    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // The map is filled in the constructor and refilled in onAttachedToRecyclerView.
        bikeNames.clear()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Entries cleared on detach are restored here, and updated bike lists are picked up on
        // reattach. On the first attach, this writes the same entries the constructor already
        // added.
        loadBikeNames()
    }

    /**
     * Does not clear the map first, so a bike removed from the list keeps its name until the next
     * detach.
     */
    private fun loadBikeNames() {
        // 非正式用户时取演示账号的车辆列表
        val userCarList = if (BsConstants.userType == BsConstants.USER_TYPE_NORMAL) getAuthentication().userCarList else {
            getAuthentication().findDemoUser()?.userBikeList
        }
        userCarList?.run {
            bikes?.forEach { bikeNames[it.bike_id] = it.bike_name }
        }
    }

}
