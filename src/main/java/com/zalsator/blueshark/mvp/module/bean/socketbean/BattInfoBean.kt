package com.zalsator.blueshark.mvp.module.bean.socketbean

/**
 * The vehicle's batteries as the socket reports them: the main batteries (batt, told apart by
 * info.position) and the emergency battery.
 */
class BattInfoBean {
    var body: BodyBean = BodyBean()

    class BodyBean {
        var bike_id: Int = 0
        var batt: MutableList<BattBean>? = null
        var emer_batt: EmerBattBean? = null

        class BattBean {
            var status: StatusBean = StatusBean()
            var info: InfoBean = InfoBean()

            /**
             * capacity in percent; charge is a BsConstants.CHARGE_STATUS_* value; faults lists
             * the battery's fault codes (none when null or empty).
             */
            class StatusBean {
                var capacity: Int = 0
                var charge: Int = 0
                var faults: MutableList<Int>? = null
            }

            class InfoBean {
                var position: Int = 0
            }
        }

        class EmerBattBean {
            /**
             * In hundredths of a volt (420 is 4.2 V).
             */
            var vol: Float? = null
            var left_days: Int = 0
            var time_desc: String? = null
        }
    }
}
