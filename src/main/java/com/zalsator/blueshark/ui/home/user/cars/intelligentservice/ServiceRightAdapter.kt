/*
 * Binds each benefit row by putting the bean's icon resource and name into the item layout's image
 * and text views, with no per-item logic beyond that.
 */
package com.zalsator.blueshark.ui.home.user.cars.intelligentservice

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsator.blueshark.R
import com.zalsator.blueshark.mvp.module.bean.ServiceRightBean

/**
 * 权益适配器
 */
class ServiceRightAdapter(private val layoutRes: Int, private val rights: MutableList<ServiceRightBean>) : BaseQuickAdapter<ServiceRightBean, BaseViewHolder>(layoutRes, rights) {
    override fun convert(holder: BaseViewHolder, item: ServiceRightBean) {
        convertItem(holder, item)
    }

    /**
     * rightResId is used directly as a drawable resource ID, so it must refer to a valid image
     * resource.
     */
    protected fun convertItem(holder: BaseViewHolder, item: ServiceRightBean) {
        holder.setImageResource(R.id.ivItemServiceRightLogo, item.rightResId)
        holder.setText(R.id.tvItemServiceRightName, item.rightName)
    }
}
