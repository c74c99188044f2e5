/*
 * Builds a list popup from a title row, a foot row and a RecyclerView. The adapter gets the item
 * list and the same PopupListener, so taps on the title, the foot and the rows all go through one
 * listener. No popup reference is held, so dismissing is left to the listener.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.PopupListener
import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R

/**
 * 列表弹窗样式。
 */
class ListPopupBinder(
    private val title: String,
    private val listener: PopupListener,
    private val foot: String,
    private val list: ArrayList<Any>
) : TrustBasePopuwindow.ContentViewBinder {
    @SuppressLint("ResourceAsColor")
    override fun decorate(view: View?): View {
        view?.apply {
            ItemViewBinder.bindItem(findViewById(R.id.list_layout_title), title, R.color.color_8C92A0)
                .setOnClickListener {
                    listener.onClickListener(true)
                }
            ItemViewBinder.bindItem(findViewById(R.id.list_layout_foot), foot).setOnClickListener {
                listener.onClickListener(isFoot = true)
            }

            val adapter = ListAdapter()
            val recycler = findViewById<RecyclerView>(R.id.list_layout_recycler)
            recycler.adapter = adapter
            // Data and callback are set before notifyDataSetChanged, so the first rows drawn
            // already have both.
            adapter.data = list
            adapter.callback = listener
            adapter.notifyDataSetChanged()
        }

        // A null view skips all the binding above and then throws here.
        return view!!
    }
}
