package com.zalsator.blueshark.mvp.module.bean.socketbean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One of the user's vehicles, as the server lists it and the socket updates it. Serializable, as
 * it travels in intents; so are its nested beans.
 */
class CarInfoBean : Serializable {
    var bike_id: Int = 0
    var bike_name: String? = null
    var vin: String? = null
    var color: String? = null
    var status: Int? = null
    var pic_side: String? = null
    var binded_time: String? = null
    var model: ModelBean = ModelBean()
    var brand: BrandBean? = null
    var os_firms: MutableList<OsFirmsBean>? = null
    var security: SecurityBean? = null
    var service: ServiceBean? = null
    /**
     * The BLE device id found for this bike while binding; not sent by the server.
     */
    var bleId: String? = null

    class ModelBean : Serializable {
        var model_name: String? = null
        var model_t: Int = 0
        var unit: Int = 0
    }

    class BrandBean : Serializable {
        var brand_name: String? = null
    }

    class OsFirmsBean : Serializable {
        var name: String? = null
        var version: String? = null
    }

    class SecurityBean : Serializable {
        var mode: Int = 0
        var custom: CustomBean? = null

        /**
         * Which alarms are on in alert mode.
         */
        class CustomBean : Serializable {
            var vibr_severe: Boolean = false
            var vibr_moderate: Boolean = false
            var move: Boolean = false
            var power_low: Boolean = false
            var batt_out: Boolean = false
            var batt_in: Boolean = false
            @SerializedName("quietDefence")
            var isQuietDefence: Boolean = false

            // also written as quietDefence
            internal var quietDefence: Boolean
                get() = isQuietDefence
                set(value) {
                    isQuietDefence = value
                }
        }
    }

    class ServiceBean : Serializable {
        var leftDays: Int = 0
        var endDate: String? = null
    }
}
