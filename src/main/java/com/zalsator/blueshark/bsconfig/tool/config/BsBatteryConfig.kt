package com.zalsator.blueshark.bsconfig.tool.config

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.bean.socketbean.BattInfoBean

/**
 * Shows one battery slot: with a battery, its capacity and state (fault, normal or charging) and
 * its info rows; without one, only the empty-slot icon.
 */
fun changeBatteryInfoView(view: View, capacityTx: TextView, statusTx: TextView, nullIc: ImageView,
                          battery: BattInfoBean.BodyBean.BattBean?, infoTv: View, addTimeTv: View, viewBg: View) {
    val shown = if (battery != null) View.VISIBLE else View.GONE
    listOf(view, capacityTx, statusTx, infoTv, addTimeTv, viewBg).forEach { it.visibility = shown }
    nullIc.visibility = if (battery != null) View.GONE else View.VISIBLE
    if (battery == null) return
    capacityTx.text = getBsString(R.string.battery_capacity_tx, battery.status.capacity)
    statusTx.text = getBsString(when {
        !battery.status.faults.isNullOrEmpty() -> R.string.battery_status_fault
        battery.status.charge == BsConstants.CHARGE_STATUS_NORMAL -> R.string.battery_status_normal
        else -> R.string.battery_status_charging
    })
}
