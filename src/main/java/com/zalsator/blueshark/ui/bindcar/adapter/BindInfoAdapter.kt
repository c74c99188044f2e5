/*
 * Binds each BsGetBindInfoBean to a list row, setting a vehicle logo image and then the model name
 * and VIN taken from the first bind_info entry's bike_info.
 */
package com.zalsator.blueshark.ui.bindcar.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.setTextString
import com.zalsator.blueshark.mvp.module.bean.BsGetBindInfoBean

class BindInfoAdapter(resId: Int, data: MutableList<BsGetBindInfoBean>) :
    BaseQuickAdapter<BsGetBindInfoBean,BaseViewHolder>(resId,data){
    override fun convert(holder: BaseViewHolder, item: BsGetBindInfoBean) {
        // The logo depends on vehicleType: 2 gives the bike image, and any other value, including
        // the initial -1, gives the high-vehicle image.
        val logoRes = when(vehicleType){
            2->{
                R.drawable.bike_center_while_ic
            }
            else->{
                R.drawable.icon_high_vehicle_selected
            }
        }
        holder.setImageResource(R.id.ivItemVehicleSearchLogo,logoRes)
        // Only element 0 of bind_info is shown. A null bind_info or model_name throws
        // NullPointerException, and an empty bind_info list throws IndexOutOfBoundsException.
        holder.setText(R.id.tvItemVehicleSearchType,setTextString(item.data?.bind_info!![0].bike_info?.model?.model_name!!))
        holder.setText(R.id.tvItemVehicleSearchFrame,item.data?.bind_info!![0].bike_info?.vin)
    }

    private var vehicleType = -1

}
