/*
 * Carries state, state_info, seq and a DataBean holding a total plus a list of order entries; the
 * outer nullable fields stay null until their non-null setters run.
 */
package com.zalsator.blueshark.mvp.module.bean.rb

class RbOrderListBean {
    internal var state: String? = null
    internal var state_info: String? = null
    var seq: Int = 0
    internal var data: DataBean? = null

    fun getState(): String? = state

    fun setState(state: String) {
        this.state = state
    }

    fun getState_info(): String? = state_info

    fun setState_info(state_info: String) {
        this.state_info = state_info
    }

    fun getData(): DataBean? = data

    fun setData(data: DataBean) {
        this.data = data
    }

    class DataBean {
        /**
         * Stored separately from list, so it need not equal the list's size.
         */
        var total: Int = 0
        var list: ArrayList<ListBean>? = null

        class ListBean {
            var title: String? = null
            var addr: String? = null
            var ono: String? = null//order number 订单号
            var status: Int = 0
            var ts: Int = 0
        }
    }
}
