package com.zalsator.blueshark.mvp.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One page of a vehicle's alerts. data and its list are never null: the stored copy is merged in
 * place (new alerts are prepended to data.list).
 */
class BsAlertBean {
    var state: String? = null
    var state_info: String? = null
    var data: DataBean = DataBean()

    class DataBean {
        var list: MutableList<ListBean> = mutableListOf()

        class ListBean : MultiItemEntity {
            var bid: Int = 0
            var event: Int = 0
            var uuid: String? = null
            var name: String? = null
            var title: String? = null
            /**
             * In seconds.
             */
            var ts: Int = 0
            override var itemType: Int = 0
        }
    }
}
