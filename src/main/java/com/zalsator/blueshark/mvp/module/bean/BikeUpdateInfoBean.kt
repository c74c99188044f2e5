/*
 * Holds a response made of state, state_info and seq fields plus a nested DataBean that lists
 * FirmsBean entries. All three classes implement Serializable, so the whole tree can be serialized
 * together.
 */
package com.zalsator.blueshark.mvp.module.bean

import java.io.Serializable

class BikeUpdateInfoBean : Serializable {

    /**
     * Internal properties get mangled JVM accessor names, which is why the explicit getState-style
     * methods below can exist without a clash. The setters take non-null values, so a null only
     * comes from the default or from code that writes the field directly.
     */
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

    class DataBean : Serializable {

        /**
         * Int fields default to 0, so an absent value reads the same as an explicit 0.
         */
        var update_count: Int = 0
        var version: String? = null
        var des: String? = null
        var estimated_time: Int = 0
        var need_update: Int = 0
        var firms: List<FirmsBean>? = null

        class FirmsBean : Serializable {

            var version: String? = null
            var name: String? = null
            var need_update: Int = 0
            var file_size: String? = null
        }
    }
}
