/*
 * Fills each firmware row with the module's name, its version and a label for its rxdownload4
 * download Status. BaseQuickAdapter calls convert for each bound row, and the status is read at
 * bind time, so the label changes only when the row is bound again.
 */
package com.zalsator.blueshark.ui.home.user.cars

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.R
import com.zalsator.rxdownload.bean.FirmwareVersionBean
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.manager.Status

/**
 * The firmware the server offers for the vehicle: each module's name and version, and how far its
 * download has got.
 */
class FirmwareVersionAdapter(layoutRes: Int, list: MutableList<FirmwareVersionBean>) :
    BaseQuickAdapter<FirmwareVersionBean, BaseViewHolder>(layoutRes, list) {

    override fun convert(holder: BaseViewHolder, item: FirmwareVersionBean) {
        holder.setText(R.id.tvItemOtaVersionName, item.name)
        holder.setText(R.id.tvItemOtaVersion, item.firm_version)
        holder.setText(R.id.tvItemOtaVersionStatus, statusText(item.status))
    }

    /**
     * Started and Downloading show progress.percentStr(), and Paused and Failed share one label.
     * Any other status shows an empty string.
     */
    private fun statusText(status: Status): String = when (status) {
        is Started, is Downloading -> status.progress.percentStr()
        is Completed -> context.getString(R.string.download_completed)
        is Paused, is Failed -> context.getString(R.string.download_paused)
        else -> ""
    }
}
