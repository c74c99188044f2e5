/*
 * Gson-mapped reply whose data nests four separate parts, any of which is null when the reply
 * leaves it out. Only the permission flags rename their JSON keys.
 */
package com.zalsator.blueshark.mvp.module.bean

import com.google.gson.annotations.SerializedName
import com.zalsator.blueshark.mvp.module.bean.http.HttpBsBaseBean

/**
 * The user's profile, account-wide data permissions, per-bike rights and linked third-party
 * accounts.
 */
class BsGetUserInfoBean : HttpBsBaseBean<BsGetUserInfoBean.DataBean>() {

    class DataBean {
        var user: UserBean? = null
        var data_permission: DataPermissionBean? = null
        var data_rights: MutableList<DataRightsBean>? = null
        var partner: MutableList<Partner>? = null

        // phone_num and email are read both as properties and through their getters
        class UserBean {
            var user_id: Int = 0
            internal var phone_num: String? = null
            internal var email: String? = null
            var nick_name: String? = null
            var real_name: String? = null
            var pwd_status: Int = 0
            /**
             * Stays 1 when the reply omits the field, because Gson keeps the default that the
             * no-argument constructor sets.
             */
            var mile_type: Int = 1
            /**
             * Like mile_type, it keeps 1 when the reply has no value for it.
             */
            var navigationSetup: Int = 1

            fun getPhone_num(): String? = phone_num

            fun getEmail(): String? = email
        }

        class DataPermissionBean {
            /**
             * Maps the JSON key "bikeposition" onto the property isBikeposition. Without this
             * annotation Gson would look for a key matching the property name.
             */
            @SerializedName("bikeposition")
            var isBikeposition: Boolean = false
            @SerializedName("bikeride")
            var isBikeride: Boolean = false
        }

        /**
         * One bike's rights, BsConstants.BIKE_PERMISSION_OPEN or _CLOSE each.
         */
        class DataRightsBean {
            /**
             * The bike that these two right values apply to. The list can hold one entry per bike.
             */
            var bike_id: Int = 0
            var bikeride: Int = 0
            var bikeposition: Int = 0
        }

        class Partner {
            var partner: String? = null
            var nick_name: String? = null
            var user_uid: String? = null
        }
    }
}
