/*
 * Fills a map point popup with an optional title and address, a distance line, and an action
 * button whose label depends on position and distance. With a position and a distance, it shows
 * the formatted distance and a go-here label. With a position but no distance, it hides the
 * distance line and uses sendText or a default label. Without a position, the distance line
 * becomes a red unavailable notice. The button forwards the current popup to listener without
 * dismissing it.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.PopupClickListener
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor
import com.zalsator.blueshark.bsconfig.tool.config.getBsString
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class MapInfoPopupBinder(
    private val title: String?,
    private val address: String?,
    private val hasPosition: Boolean,
    private val distance: String?,
    private val sendText: String?,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: PopupClickListener?
) : TrustBasePopuwindow.ContentViewBinder {
    override fun decorate(view: View?): View {
        // The title is only ever shown, never hidden, whereas the address is hidden when null or
        // empty.
        if (!title.isNullOrEmpty()) {
            val tvDialogMapTitle = view?.findViewById<TextView>(R.id.tvDialogMapTitle)
            tvDialogMapTitle?.visibility = View.VISIBLE
            tvDialogMapTitle?.text = title
        }
        val tvDialogMapAddress = view?.findViewById<TextView>(R.id.tvDialogMapAddress)
        if (!address.isNullOrEmpty()) {
            tvDialogMapAddress?.visibility = View.VISIBLE
            tvDialogMapAddress?.text = address
        } else {
            tvDialogMapAddress?.visibility = View.GONE
        }
        val tvDialogMapDistance = view?.findViewById<TextView>(R.id.tvDialogMapDistance)
        val tvDialogMapGoHere = view?.findViewById<TextView>(R.id.tvDialogMapGoHere)
        if (hasPosition) {
            if (distance.isNullOrEmpty()) {
                tvDialogMapDistance?.visibility = View.GONE
                // sendText is used only in this branch; the other two branches set fixed labels.
                tvDialogMapGoHere?.text = sendText ?: getBsString(R.string.send_position_to_vehicle)
            } else {
                // distance is passed as a format argument to send_position_distance.
                tvDialogMapDistance?.text =
                    getBsString(R.string.send_position_distance, distance)
                tvDialogMapGoHere?.text = getBsString(R.string.go_here)
            }
        } else {
            tvDialogMapDistance?.text = getBsString(R.string.vehicle_position_unavailable)
            tvDialogMapDistance?.setTextColor(getBsColor(R.color.color_FE5252))
            tvDialogMapGoHere?.text = getBsString(R.string.send_position_to_vehicle)

        }
        tvDialogMapGoHere?.setOnClickListener {
            popupRef.element?.let {
                listener?.onClickListener(it)
            }
        }
        return view!!
    }
}
