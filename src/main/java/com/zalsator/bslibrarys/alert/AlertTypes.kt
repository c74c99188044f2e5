package com.zalsator.bslibrarys.alert

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The alert catalogue: the events handled apart from the others, the ways a pushed alert asks to
 * be shown (its pop value) and the AlertContent known per event id. The sources hold no catalogue
 * of vehicle faults (ids and texts): an alert's content is registered as it arrives
 * (AlertManager), and its popup shows the title and text it carries.
 */
object AlertTypes {

    private const val POP_NOTIFY = 1
    private const val POP_DIALOG = 2
    private const val POP_TIMED = 3
    private const val POP_QUEUED = 4

    // The events the code names and handles apart; the server's numbers for them are not in the
    // sources, so these values only have to agree with what the push sender uses.
    private const val TEST_EVENT = 1000
    private const val ORDER_CREATED_EVENT = 2001
    private const val ORDER_PAID_EVENT = 2002
    private const val ORDER_FINISHED_EVENT = 2003
    private const val ORDER_CANCELED_EVENT = 2004

    /**
     * Shown without sound.
     */
    const val silentEvent = 1001

    /**
     * Its exts, not its event id, go to the alert screen.
     */
    const val extsEvent = 1002

    /**
     * The intent extra the alert screen reads the event (or the exts) from.
     */
    const val extraKey = "alert_type"

    private val alertContents = HashMap<Int, AlertContent>()

    /**
     * The app's own catalogue would be registered here when useInternalData; the sources hold none,
     * so the catalogue starts empty.
     */
    fun setup(useInternalData: Boolean) {
    }

    fun getAlertContents(): HashMap<Int, AlertContent> = alertContents

    fun getAlertMap(): HashMap<Int, AlertContent> = alertContents

    /**
     * time in milliseconds; an unknown time gives empty text.
     */
    fun formatTime(time: Long?, pattern: String): String =
        if (time == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    fun getPopNotify() = POP_NOTIFY

    fun getPopDialog() = POP_DIALOG

    fun getPopTimed() = POP_TIMED

    fun getPopQueued() = POP_QUEUED

    fun getTestEvent() = TEST_EVENT

    fun getOrderCreatedEvent() = ORDER_CREATED_EVENT

    fun getOrderPaidEvent() = ORDER_PAID_EVENT

    fun getOrderFinishedEvent() = ORDER_FINISHED_EVENT

    fun getOrderCanceledEvent() = ORDER_CANCELED_EVENT
}
