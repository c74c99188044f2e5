/*
 * Holds an app configuration response in the same state, state_info, seq and data layout as
 * BikeUpdateInfoBean, but without Serializable.
 */
package com.zalsator.blueshark.mvp.module.bean

class BsAppConfigBean {

    internal var state: String? = null
    internal var state_info: String? = null
    var seq: Int = 0
    internal var data: DataBean? = null

    fun getState(): String? {
        return state
    }

    fun setState(state: String) {
        this.state = state
    }

    fun getState_info(): String? {
        return state_info
    }

    fun setState_info(state_info: String) {
        this.state_info = state_info
    }

    fun getData(): DataBean? {
        return data
    }

    fun setData(data: DataBean) {
        this.data = data
    }

    class DataBean {

        var serviceagreement: String? = null
        var useragreement: String? = null
        /**
         * Kept as a plain String; nothing here compiles or validates it.
         */
        var pn_regexp: String? = null
        /**
         * Null until a list is set; each entry pairs a name string with a phone string.
         */
        var service_phone: List<ServicePhoneBean>? = null

        class ServicePhoneBean {

            var name: String? = null
            var phone: String? = null
        }
    }
}
