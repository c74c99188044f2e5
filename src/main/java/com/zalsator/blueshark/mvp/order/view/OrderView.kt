/*
 * Declares the screen-side callbacks for order-info and ticket results, and either one may receive
 * null.
 */
package com.zalsator.blueshark.mvp.order.view

import com.zalsator.blueshark.mvp.module.bean.BsOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsTicketBean
import com.veltanix.demo.basis.base.view.BaseView

interface OrderView : BaseView {


    fun onOrderInfo(bean: BsOrderInfoBean?)
    fun onTicket(bean: BsTicketBean?)
}
