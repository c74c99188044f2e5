/*
 * Implements the order calls on top of BsHttpModel. Each method chooses its endpoint constant from
 * BsConstants and hands the caller's map and callback unchanged to the inherited sendRequest,
 * along with the bean class for the response. Nothing is stored between calls, so the two methods
 * are independent and can be called in any order.
 */
package com.zalsator.blueshark.mvp.module.order

import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.mvp.module.BsHttpModel
import com.zalsator.blueshark.mvp.module.bean.BsOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsTicketBean
import com.veltanix.demo.basis.base.ResultCallback
import java.util.HashMap

class OrderModuleImpl:BsHttpModel(),OrderModule {
    override fun getOrderInfo(
        map: HashMap<String, Any>,
        moduleResultInterface: ResultCallback<BsOrderInfoBean>
    ) {
        val url = BsConstants.URL_GET_ORDER_INFO
        sendRequest(
            url=url,
            paramsMap=map,
            clazz =BsOrderInfoBean::class.java,
            callback =moduleResultInterface
        )
    }

    /**
     * Differs from getOrderInfo only in its endpoint constant and response class.
     */
    override fun getTicket(map: HashMap<String, Any>, moduleResultInterface: ResultCallback<BsTicketBean>) {
        val url = BsConstants.URL_GET_TICKET
        sendRequest(
            url=url,
            paramsMap=map,
            clazz =BsTicketBean::class.java,
            callback =moduleResultInterface
        )
    }
}
