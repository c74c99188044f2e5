/*
 * Binds each BsVehicleChooseBean to a row of the given layout, showing its resId as the image and
 * its name as the label, once for every item the BaseQuickAdapter displays.
 */
package com.zalsator.blueshark.ui.bindcar.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.R
import com.zalsator.blueshark.mvp.module.bean.BsVehicleChooseBean

class VehicleChooseAdapter(layoutResId: Int, data: MutableList<BsVehicleChooseBean>) :
    BaseQuickAdapter<BsVehicleChooseBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: BsVehicleChooseBean) {
        holder.setImageResource(R.id.ivVehicleChoose,item.resId)
        holder.setText(R.id.tvVehicleChooseName,item.name)
    }
}
