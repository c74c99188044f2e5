/*
 * Fills an item view in place: sets its text, shows or hides its line view, optionally recolours
 * the text, and returns the same view.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.TextView

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.getBsColor

object ItemViewBinder {

fun bindItem(parent: View , tv1 : String , colour : Int? = null , setDottedLine : Boolean = false): View {
    var textView = parent.findViewById<TextView>(R.id.item_textview_tv)
    parent.findViewById<View>(R.id.ite_textview_line).visibility = if (setDottedLine) View.VISIBLE else View.GONE
    textView.text = tv1
    // A null colour keeps the layout's own text colour.
    if (colour != null){
       textView.setTextColor(getBsColor(colour))
    }
    return parent
}
}
