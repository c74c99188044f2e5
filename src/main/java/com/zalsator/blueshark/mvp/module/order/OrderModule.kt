/*
 * Declares two order calls, each taking a request parameter map and a ResultCallback typed to the
 * bean that call reports back.
 */
package com.zalsator.blueshark.mvp.module.order

import com.zalsator.blueshark.mvp.module.bean.BsOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsTicketBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

interface OrderModule {
    //获取骑行工单
    fun getOrderInfo(map: HashMap<String, Any>, moduleResultInterface: ResultCallback<BsOrderInfoBean>)
    //生成骑行工单
    fun getTicket(map: HashMap<String, Any>, moduleResultInterface: ResultCallback<BsTicketBean>)
}
