/*
 * Describes one fault event as string resource ids and turns them into display text through
 * ResourceUtils. A caller first stores a car name and a formatted time with setTimeAndCarName,
 * which returns the same bean so calls can be chained. formatInfo and formatMessage then
 * substitute those values, and fall back to fixed labels when they are unset.
 */
package com.zalsator.bslibrarys.bean

import com.example.common.ResourceUtils
import com.zalsator.bslibrarys.alert.AlertContent

class FaultInfoBean(
        private var title_fault: Int? = null,
        private var event: Int? = null,
        private var cont_tx: Int? = null,
        private var msgtitle_tx: Int? = null,
        private var msgcont_tx: Int? = null,
        val code: Int? = null,
        private var infocont_tx: Int? = null,
        private var isShowBikeName: Boolean = true,
        private var isShowTime: Boolean = true
) : BaseInfoBean(title_fault, event, cont_tx, msgtitle_tx, msgcont_tx, code, infocont_tx) {

    private val className = FaultInfoBean::class.java.canonicalName!!
    /**
     * Both are set only by setTimeAndCarName and are kept until its next call.
     */
    private var timeString: String? = null
    private var bikeCode: String? = null


    val contentTx:Int?
        get() = cont_tx

    fun formatContent(): String? {
        val tx = cont_tx
        // An id of zero or below counts as absent, so the result is emptyText.
        return if (tx != null && tx > 0) {
            ResourceUtils.getString(tx)
        } else {
            AlertContent.emptyText
        }
    }

    fun formatInfo(): String? {
        val tx = infocont_tx
        return if (tx != null && tx > 0) {
            val code = bikeCode ?: "未知车辆名称"
            ResourceUtils.getString(tx, code)
        } else {
            AlertContent.emptyText
        }
    }

    fun setTimeAndCarName(carName: String?, time: String?): FaultInfoBean {
        this.timeString = time
        this.bikeCode = carName
        return this
    }

    val promptTx:Int?
        get() = infocont_tx

    fun formatMessage(): String? {
        val tx = msgcont_tx
        // Unlike the other formatters, this one checks only for null. It passes the car name and
        // then the time as format arguments.
        if (tx == null) {
            return AlertContent.emptyText
        }
        val code = bikeCode ?: "未知车辆名称"
        val time = timeString ?: "未知时间"
        return ResourceUtils.getString(tx, code, time)
    }


    fun isBikeNameShown(): Boolean {
        return isShowBikeName
    }

    fun isTimeShown(): Boolean {
        return isShowTime
    }

    fun formatTitle(): String? {
        val tx = title_fault ?: return AlertContent.emptyText
        return ResourceUtils.getString(tx)
    }
}
