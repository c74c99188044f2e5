package com.zalsator.blueshark.bsconfig.tool.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A vertical list of items that [toggle] shows or hides together; it starts collapsed. [refresh]
 * applies the state to the items added with [addItem].
 */
class ExpandableLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var expanded = false
    private var listener: OnStateChangeListener? = null

    init {
        orientation = VERTICAL
    }

    fun addItem(view: View) {
        addView(view)
    }

    fun refresh() {
        for (i in 0 until childCount) {
            getChildAt(i).visibility = if (expanded) View.VISIBLE else View.GONE
        }
    }

    fun toggle() {
        expanded = !expanded
        refresh()
        listener?.onStateChanged(expanded)
    }

    fun isExpanded(): Boolean = expanded

    fun setOnStateChangeListener(listener: OnStateChangeListener?) {
        this.listener = listener
    }

    interface OnStateChangeListener {
        fun onStateChanged(expanded: Boolean)
    }
}
