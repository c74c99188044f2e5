/*
 * Supplies the footer a list adapter shows while loading more items. getRootView inflates one
 * layout, and the adapter then fetches each state's child view by id (loading, complete, end,
 * fail) to show or hide it.
 */
package com.zalsator.blueshark.bsconfig.tool.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.R

class DefaultLoadMoreView: BaseLoadMoreView() {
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
        // attachToRoot is false so the adapter, not this method, adds the footer to the parent.
        return LayoutInflater.from(parent.context).inflate(R.layout.view_load_more,parent,false)
    }
}
