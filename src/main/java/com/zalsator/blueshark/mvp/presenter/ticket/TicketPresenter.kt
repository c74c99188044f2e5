/*
 * Forwards ticket and order lookups to an OrderModule and relays each reply to the attached
 * OrderView. Each load method hands the model a request map plus an anonymous ResultCallback. On
 * success the callback casts the result to the expected bean, hides the wait dialog and passes the
 * bean to the view. On error it hides the dialog and shows the message. Every view call goes
 * through the nullable proxy, so it is skipped when proxy is null.
 */
package com.zalsator.blueshark.mvp.presenter.ticket

import com.zalsator.blueshark.mvp.module.bean.BsOrderInfoBean
import com.zalsator.blueshark.mvp.module.bean.BsTicketBean
import com.zalsator.blueshark.mvp.module.order.OrderModule
import com.zalsator.blueshark.mvp.module.order.OrderModuleImpl
import com.zalsator.blueshark.mvp.order.view.OrderView
import com.veltanix.demo.basis.base.ResultCallback
import com.veltanix.demo.basis.base.presenter.ProxyHolder

class TicketPresenter : ProxyHolder<OrderView>() {
    private var model: OrderModule? = OrderModuleImpl()
    fun loadTicket(map: HashMap<String, Any>?) {
        // The map argument is evaluated only when model is non-null, and a null map then throws
        // NullPointerException before any request is made.
        model?.getTicket(
            map ?: throw NullPointerException(),
            object : ResultCallback<Any> {
                override fun resultData(result: Any?, code: Int?) {
                    // A null result passes through as a null bean, and any other result type
                    // throws ClassCastException. The code value is not used.
                    onResult(result as BsTicketBean?, code)
                }

                override fun resultError(exception: String) {
                    proxy?.hideWaitDialog()
                    proxy?.showError(exception)
                }

                private fun onResult(bean: BsTicketBean?, code: Int?) {
                    proxy?.hideWaitDialog()
                    proxy?.onTicket(bean)
                }
            }
        )

    }

    fun loadOrder(map: HashMap<String, Any>?) {
        model?.getOrderInfo(
            map ?: throw NullPointerException(),
            object : ResultCallback<Any> {
                override fun resultData(result: Any?, code: Int?) {
                    // Same handling as loadTicket: a null bean still reaches onOrderInfo.
                    onResult(result as BsOrderInfoBean?, code)
                }

                override fun resultError(exception: String) {
                    proxy?.hideWaitDialog()
                    proxy?.showError(exception)
                }

                private fun onResult(bean: BsOrderInfoBean?, code: Int?) {
                    proxy?.hideWaitDialog()
                    proxy?.onOrderInfo(bean)
                }
            }
        )

    }
}
