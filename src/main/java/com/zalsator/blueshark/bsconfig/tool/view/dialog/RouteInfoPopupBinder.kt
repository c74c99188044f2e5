/*
 * Fills a route summary popup with an optional title, time and distance lines in fake bold, and a
 * tip. When hasPosition is false, the tip gives way to a position-unavailable notice. The send
 * button passes the current popup from popupRef to listener and leaves dismissing to it.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.PopupClickListener
import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class RouteInfoPopupBinder(
    private val title: String?,
    private val time: String?,
    private val distance: String?,
    private val hasPosition: Boolean,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: PopupClickListener?
) : TrustBasePopuwindow.ContentViewBinder {
    override fun decorate(view: View?): View {
        if (!title.isNullOrEmpty()) {
            val tvDialogRouteTitle = view?.findViewById<TextView>(R.id.tvDialogRouteTitle)
            tvDialogRouteTitle?.visibility = View.VISIBLE
            tvDialogRouteTitle?.text = title
        }
        val tvDialogRouteTime = view?.findViewById<TextView>(R.id.tvDialogRouteTime)
        // Blank counts as absent for time and distance, so a value of only spaces hides its line.
        if (!time.isNullOrBlank()) {
            tvDialogRouteTime?.visibility = View.VISIBLE
            // isFakeBoldText is set on the view's own Paint, so the bold stroke also applies to
            // any text set on it later.
            tvDialogRouteTime?.paint?.isFakeBoldText = true
            tvDialogRouteTime?.text = time
        } else {
            tvDialogRouteTime?.visibility = View.GONE
        }
        val tvDialogRouteDistance = view?.findViewById<TextView>(R.id.tvDialogRouteDistance)
        if (!distance.isNullOrBlank()) {
            tvDialogRouteDistance?.visibility = View.VISIBLE
            tvDialogRouteDistance?.paint?.isFakeBoldText = true
            tvDialogRouteDistance?.text = distance
        } else {
            tvDialogRouteDistance?.visibility = View.GONE
        }
        // With a position neither view is touched, so the tip and the notice keep their inflated
        // visibility.
        if (!hasPosition) {
            val tvDialogRouteTip = view?.findViewById<TextView>(R.id.tvDialogRouteTip)
            tvDialogRouteTip?.visibility = View.GONE
            val tvDialogRoutePositionUnavailable =
                view?.findViewById<TextView>(R.id.tvDialogRoutePositionUnavailable)
            tvDialogRoutePositionUnavailable?.visibility = View.VISIBLE
        }
        // The click reads popupRef at that moment, so the popup may be assigned after decorate
        // returns.
        val tvDialogRouteSend = view?.findViewById<TextView>(R.id.tvDialogRouteSend)
        tvDialogRouteSend?.setOnClickListener {
            popupRef.element?.let {
                listener?.onClickListener(it)
            }
        }

        return view!!
    }
}
