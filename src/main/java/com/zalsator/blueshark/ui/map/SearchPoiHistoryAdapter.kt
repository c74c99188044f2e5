/*
 * Binds saved POI search items into list rows, showing the name as a title limited by
 * ChineseLengthFilter(30) and the address as detail. LoadMoreModule adds the adapter library's
 * load-more support.
 */
package com.zalsator.blueshark.ui.map

import android.text.InputFilter
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.modelsbasislibrary.map.SearchPoiItem
import com.zalsator.blueshark.R
import com.veltanix.demo.basis.trust.utils.ChineseLengthFilter

class SearchPoiHistoryAdapter(mLayoutId: Int, mList: MutableList<SearchPoiItem>?) :
    BaseQuickAdapter<SearchPoiItem, BaseViewHolder>(mLayoutId, mList), LoadMoreModule {
    /**
     * Binding goes through bindPoiItem, which is protected, so a subclass can call it.
     */
    override fun convert(holder: BaseViewHolder, item: SearchPoiItem) {
        bindPoiItem(holder,item)
    }
    protected fun bindPoiItem(holder: BaseViewHolder, item: SearchPoiItem) {
        holder.setText(R.id.tv_item_history_title, item.name)
        holder.getView<TextView>(R.id.tv_item_history_title).apply {
            // The new array replaces any filters already on the recycled TextView rather than
            // adding to them.
            filters = arrayOf<InputFilter>(ChineseLengthFilter(30))
        }
        holder.setText(R.id.tv_item_history_detail, item.addressStr)
        when (holder.itemViewType) {
        }
    }
}
