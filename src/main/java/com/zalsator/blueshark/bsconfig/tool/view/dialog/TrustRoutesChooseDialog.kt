/*
 * Shows a popup comparing two routes by time and distance, lets the user highlight one, and passes
 * route taps and a send tap to a callback. create writes the title, route list, start index and
 * callback into companion fields shared by every instance, then builds the window. When the
 * content view is created, bindViews reads those fields, so the latest create call decides what
 * any popup shows. applyDefaults then configures and shows it.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.modelsbasislibrary.map.SearchRoutesItem
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.formatKM
import com.zalsator.blueshark.bsconfig.tool.config.formatTime
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor

import razerdp.basepopup.BasePopupWindow

class TrustRoutesChooseDialog(context: Context) : BasePopupWindow(context) {

    interface RouteChooseCallback{
        fun onFirstRouteClicked()
        fun onSecondRouteClicked()
        fun onSendClicked()
    }

    /**
     * Reads the companion callback at click time, so a send tap after onDismiss has cleared it
     * does nothing.
     */
    private object SendClickListener : View.OnClickListener{
        override fun onClick(view: View?) {
            callback?.onSendClicked()
        }

    }

    private var sdRouteTitle : TextView? = null
    private var sdRouteTime : TextView? = null
    private var sdRouteDistance : TextView? = null
    private var stRouteTitle : TextView? = null
    private var stRouteTime : TextView? = null
    private var stRouteDistance : TextView? = null

    companion object ChooseDialogCompanion{
        var dialogTitle : String? = null
        var routes : List<SearchRoutesItem>?= arrayListOf()
        var callback : RouteChooseCallback? = null
        var selectedIndex  : Int = 0

        fun create( context: Context , title : String? , routeList : List<SearchRoutesItem> , index: Int , callback : RouteChooseCallback?) : TrustRoutesChooseDialog{

            dialogTitle = title

            routes = routeList

            selectedIndex = index

            this.callback = callback

            return TrustRoutesChooseDialog(context)

        }

    }

    fun bindViews(view: View?){

        // A null or empty title leaves the title view at its layout visibility.
        if (!dialogTitle.isNullOrEmpty()){
            view?.findViewById<TextView>(R.id.tvDialogRoutesTitle)?.apply {
                visibility = View.VISIBLE
                text = dialogTitle
            }
        }

        sdRouteTitle = view?.findViewById(R.id.tvDialogSDRouteTitle)
        sdRouteTime = view?.findViewById(R.id.tvDialogSDRouteTime)
        sdRouteDistance = view?.findViewById(R.id.tvDialogSDRouteDistance)
        // Index 0 fills the first route block and index 1 the second; get throws
        // IndexOutOfBoundsException when routes holds fewer than two items, while a null routes
        // skips the block.
        routes?.get(0)?.apply {
            sdRouteTime?.paint?.isFakeBoldText = true
            sdRouteTime?.text = formatTime(time)
            sdRouteDistance?.text = formatKM(distance)
        }

        stRouteTitle = view?.findViewById(R.id.tvDialogSTRouteTitle)
        stRouteTime = view?.findViewById(R.id.tvDialogSTRouteTime)
        stRouteDistance = view?.findViewById(R.id.tvDialogSTRouteDistance)
        routes?.get(1)?.apply {
            stRouteTime?.paint?.isFakeBoldText = true
            stRouteTime?.text = formatTime(time)
            stRouteDistance?.text = formatKM(distance)
        }

        // Each block tap recolours first and then notifies, so the highlight is already updated
        // when the callback runs.
        view?.findViewById<ConstraintLayout>(R.id.constraintSDRoute)?.setOnClickListener {
            updateSelection(0)
            callback?.onFirstRouteClicked()
        }

        view?.findViewById<ConstraintLayout>(R.id.constraintSTRoute)?.setOnClickListener {
            updateSelection(1)
            callback?.onSecondRouteClicked()
        }

        view?.findViewById<TextView>(R.id.tvDialogRoutesSend)?.setOnClickListener(SendClickListener)

        // Runs after all six text views are looked up, since updateSelection recolours only views
        // already found.
        updateSelection(selectedIndex)

    }

    /**
     * Stores index back into the shared selectedIndex and highlights one block: 0 picks the first,
     * any other value such as 1 or 3 picks the second, whose three views take one shared colour
     * while the other block gets the remaining colours.
     */
    fun updateSelection(index: Int) {
        selectedIndex = index
        if (selectedIndex == 0){
            sdRouteTitle?.setTextColor(getBsColor(R.color.color_2E68F6))
            sdRouteTime?.setTextColor(getBsColor(R.color.color_2E68F6))
            sdRouteDistance?.setTextColor(getBsColor(R.color.color_2E68F6))
            stRouteTitle?.setTextColor(getBsColor(R.color.color_7A7F9C))
            stRouteTime?.setTextColor(getBsColor(R.color.color_232329))
            stRouteDistance?.setTextColor(getBsColor(R.color.color_7A7F9C))
        }else{
            sdRouteTitle?.setTextColor(getBsColor(R.color.color_7A7F9C))
            sdRouteTime?.setTextColor(getBsColor(R.color.color_232329))
            sdRouteDistance?.setTextColor(getBsColor(R.color.color_7A7F9C))
            stRouteTitle?.setTextColor(getBsColor(R.color.color_2E68F6))
            stRouteTime?.setTextColor(getBsColor(R.color.color_2E68F6))
            stRouteDistance?.setTextColor(getBsColor(R.color.color_2E68F6))
        }
    }

    /**
     * Sets back-press, outside-touch and background options, then shows the popup and returns it
     * for chaining.
     */
    fun applyDefaults() : TrustRoutesChooseDialog{
        setBackPressEnable(true)
        setOutSideDismiss(false)
        setBackground(0)
        setOutSideTouchable(true)
        showPopupWindow()
        return this
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_map_routes_layout).also { bindViews(it) }
    }

    /**
     * Clearing the shared callback stops the companion from holding the caller after the popup
     * closes; a later popup needs create again to get events.
     */
    override fun onDismiss() {
        super.onDismiss()
        callback = null
    }

}
