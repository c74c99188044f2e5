/*
 * Builds a popup that lists strings for selection, with a title, a cancel button that only
 * dismisses, and a vertical RecyclerView fed by ItemListAdapter. Picking an item dismisses the
 * popup before passing the string to itemListener, so callers need not close it.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalsator.blueshark.R
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class ListPopupBinder2(
    private val title: String?,
    private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
    private val items: ArrayList<String>,
    private val itemListener: ItemListAdapter.ItemSelectListener
) : TrustBasePopuwindow.ContentViewBinder {
    @SuppressLint("WrongConstant")
    override fun decorate(view: View?): View {
        view?.findViewById<TextView>(R.id.list_popu_title_tv)?.text = title
        view?.findViewById<View>(R.id.list_popu_cancel_btn)?.setOnClickListener {
            popupRef.element?.dismiss()
        }
        // The wrapper reads popupRef when an item is picked, so the popup may be assigned after
        // decorate.
        val adapter = ItemListAdapter(items, object : ItemListAdapter.ItemSelectListener {
            override fun onSelect(data: String) {
                popupRef.element?.dismiss()
                itemListener.onSelect(data)
            }
        })
        view?.findViewById<RecyclerView>(R.id.list_popu_recycler)?.let {
            val lm = LinearLayoutManager(view?.context)
            lm.orientation = RecyclerView.VERTICAL
            it.adapter = adapter
            it.layoutManager = lm
        }

        // Throws if view was null; every lookup above is skipped in that case.
        return view!!
    }
}
