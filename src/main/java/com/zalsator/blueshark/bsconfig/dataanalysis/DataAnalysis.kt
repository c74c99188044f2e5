package com.zalsator.blueshark.bsconfig.dataanalysis

import android.os.Handler
import android.os.Looper

/**
 * The app's vehicle data bus: screens register a [DataCallback] under an event key and their tag,
 * producers [send] a message to every callback of a key. Callbacks run on the main thread.
 */
class DataAnalysis private constructor() {

    interface DataCallback {
        fun onNoticeCallBack(msg: String?)

        fun onErrorCallBack(msg: String, timeOutTopic: String?)
    }

    private val callbacks = HashMap<String, LinkedHashMap<String, DataCallback>>()
    private val pageMonitors = HashMap<String, String>()
    private val records = ArrayList<Pair<String, String>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The bike whose data the screens show; -1 when none is chosen. */
    var bikeId: Int = -1
        private set

    fun setBikeId(id: Int) {
        bikeId = id
    }

    /** A second registration with the same key and tag replaces the first. */
    @Synchronized
    fun register(key: String, tag: String, callback: DataCallback) {
        callbacks.getOrPut(key) { LinkedHashMap() }[tag] = callback
    }

    @Synchronized
    fun unregister(key: String, tag: String) {
        callbacks[key]?.remove(tag)
    }

    /** Delivers [msg] to every callback registered under [key], in registration order. */
    fun send(key: String, msg: String?) {
        val targets = synchronized(this) { callbacks[key]?.values?.toList() } ?: return
        val deliver = Runnable { targets.forEach { it.onNoticeCallBack(msg) } }
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run() else mainHandler.post(deliver)
    }

    /** Notes which page [tag] is current under a monitor [key]. */
    fun putCurrentPageMonitor(key: String, tag: String) {
        pageMonitors[key] = tag
    }

    /** Records an analytics event [key] of the page [tag]. */
    fun record(key: String, tag: String) {
        records.add(key to tag)
    }

    /** Drops every callback and record (the application ends). */
    @Synchronized
    fun release() {
        callbacks.clear()
        pageMonitors.clear()
        records.clear()
    }

    companion object {
        private val instance = DataAnalysis()

        @JvmStatic
        fun getInstance() = instance
    }
}
