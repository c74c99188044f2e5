/*
 * Parses pushed alert messages and routes them to AlertPopupManager or to order notifications.
 * parseAndDispatch turns the raw JSON into either an order EventBean or a WebAlertBean. Order
 * events open the order screen or post a notification. Other alerts go through dispatchBean, which
 * picks a display path by the body's pop value. A single instance is shared through obtain, and
 * its synchronized methods lock that instance so display calls from different threads run one at a
 * time.
 */
package com.zalsator.bslibrarys.popu

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.example.common.AppContext
import com.google.gson.Gson
import com.zalsator.bslibrarys.AlertPopupManager
import com.zalsator.bslibrarys.alert.AlertTypes
import com.zalsator.bslibrarys.alert.ViewClickHelper.getEventHolder
import com.zalsator.bslibrarys.bean.EventBean
import com.zalsator.bslibrarys.bean.WebAlertBean
import org.json.JSONObject
import razerdp.basepopup.BasePopupWindow

class AlertTool {

    var popCallback: ((Int) -> Unit)? = null

    private val notifier = AlertPopupManager.getInstance()

    private val TAG = "AlertTool"

    companion object {
        private var instance: AlertTool? = null
        /**
         * AlertTypes.setup runs only when the first instance is made, so the flag passed on later
         * calls is ignored.
         */
        fun obtain(useInternalData: Boolean): AlertTool {
            if (instance == null) {
                AlertTypes.setup(useInternalData)
                instance = AlertTool()
            }
            return instance!!
        }
    }

    fun registerListener(listener: AlertPopupManager.AlertListener) {
        notifier.setListener(listener)
    }

    fun setStateCallback(func: ((Boolean) -> Unit)?) {
        notifier.setCallback(func)
    }


    @Synchronized
    fun showAlert(remote: WebAlertBean.BodyBean) {
        // The test event gets its own popup. Every other event passes its AlertContent from the
        // AlertTypes table, together with the current time.
        if (remote.event == AlertTypes.getTestEvent()) {
            notifier.showTestPopup(remote, System.currentTimeMillis())
        } else
            notifier.showAlertDialog(
                    remote.title, remote.content,
                    AlertTypes.getAlertContents().get(remote.event), remote, System.currentTimeMillis()
            )
    }

    // Routes the alert according to its pop type
    fun dispatchBean(remote: WebAlertBean.BodyBean, callback: AlertPopupManager.DismissCallback?) {
        val pop = remote.pop

        // The callback hears every pop value, even one that matches none of the branches below and
        // so shows nothing.
        popCallback ?.invoke(pop)

        if (pop == AlertTypes.getPopNotify())
            showWithListener(remote, callback)
        else if (pop == AlertTypes.getPopDialog())
            showAlert(remote)
        else if (pop == AlertTypes.getPopTimed())
            scheduleBean(remote)
        else if (pop == AlertTypes.getPopQueued())
            enqueueBean(remote)
    }


    @Synchronized
    fun enqueueBean(remote: WebAlertBean.BodyBean) {
        notifier.dispatchAlert(remote)
    }

    @Synchronized
    fun showWithListener(remote: WebAlertBean.BodyBean, callback: AlertPopupManager.DismissCallback?) {
        notifier.notifyDismissed(remote, callback)
    }

    @Synchronized
    fun scheduleBean(remote: WebAlertBean.BodyBean) {
        notifier.showAlert(remote, System.currentTimeMillis())
    }


    fun parseAndDispatch(data: String?, startOrder: Boolean, iconId: Int, callback: AlertPopupManager.DismissCallback?) {
        Log.d("dbg", "checkData：$data")

        if (data != null) {
            val json = JSONObject(data)

            // body arrives as a JSON string. It is parsed and put back as an object so Gson can
            // map it onto the bean. For example, a body holding the text {"event":3} becomes the
            // object {"event":3}. Malformed data throws JSONException.
            val body = JSONObject(json.getString("body"))
            json.put("body", body)
            val eventType = body.getInt("event")

            if (eventType == AlertTypes.getOrderCreatedEvent() || eventType == AlertTypes.getOrderPaidEvent() || eventType == AlertTypes.getOrderFinishedEvent() || eventType == AlertTypes.getOrderCanceledEvent()) {
                val eventBody = Gson().fromJson(json.toString(), EventBean::class.java).body
                if (startOrder)
                    startOrderActivity(eventBody?.data ?.orderId)
                else
                    showEventPopup(eventType, eventBody?.data ?.orderId, iconId)
            } else {
                dispatchBean(Gson().fromJson(json.toString(), WebAlertBean::class.java).body, callback)
            }
        }
    }

    fun showEventPopup(
            eventType: Int,
            orderId: String?,
            iconId: Int
    ) {
        // Nothing is shown without an order id. With no fault info, the title falls back to event:
        // plus the type, such as event:7, and the message falls back to an empty string.
        if(orderId!=null){
            var alertContent = getEventHolder(eventType)
            var faultText:String? = null
            var content:String? = faultText
            alertContent ?.getFaultInfo() ?.let {
                faultText = it.formatTitle()
                content = it.formatMessage()
            }
            NotificationHelper.showNotification(AppContext.getContext(), faultText
                    ?: "event:" + eventType, content ?: "", orderId, iconId)
        }
    }

    fun startOrderActivity(orderId: String?) {
        orderId?.let {
            val intent = Intent()
            intent.action = "RbOrderInfoActivity"
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP finishes any
            // activities above an existing instance of the target.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            val bundle = Bundle()
            bundle.putString("STRING_KEY", orderId)
            intent.putExtras(bundle)
            AppContext.getContext().startActivity(intent)
        }
    }

    /**
     * A popup shown for an alert and the time it was shown at, which tells it apart from other
     * popups of the same event.
     */
    class PopupRecord(val timeMillis: Long, val popup: BasePopupWindow)
}
