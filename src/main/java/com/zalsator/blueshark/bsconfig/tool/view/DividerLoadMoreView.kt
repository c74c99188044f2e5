/*
 * Gives the same footer state lookup as the default footer, but from a separate layout that also
 * holds a divider. The divider's visibility is set once from the constructor flag when the root
 * view is inflated.
 */
package com.zalsator.blueshark.bsconfig.tool.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.R

/**
 * 历史指令用的脚注, 可选择是否显示分割线
 */
class DividerLoadMoreView(private val isShowDivide: Boolean = false) : BaseLoadMoreView() {
    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_complete_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun getRootView(parent: ViewGroup): View {
        // The four state ids read by the getters must also exist in this layout, since they are
        // looked up by id in this inflated root.
        val root =  LayoutInflater.from(parent.context).inflate(R.layout.view_load_more_send_history,parent,false)
        val dv = root.findViewById<View>(R.id.load_more_divide_view)
        // GONE rather than INVISIBLE, so a hidden divider takes up no space in the footer.
        dv.visibility = if(isShowDivide)  View.VISIBLE else  View.GONE
        return root
    }
}
