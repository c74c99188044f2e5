/*
 * Keeps one process-wide receiver for the system's once-a-minute time tick and fans each tick out
 * to listeners registered under string tags.
 */
package com.veltanix.demo.basis.trust.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * 每分钟广播
 */
class TimeUtils(context: Context) {

    companion object {
        private lateinit var mTimeUtils: TimeUtils

        fun getInstance(context: Context): TimeUtils {
            // The first caller's context creates the instance, converted to the application
            // context so no Activity is held. Contexts passed in later calls are ignored.
            if (!::mTimeUtils.isInitialized) {
                mTimeUtils = TimeUtils(context.applicationContext)
            }

            return mTimeUtils
        }
    }




    private val listeners = HashMap<String, TimeTickListener>()

    init {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        // The receiver is live as soon as the instance exists; ACTION_TIME_TICK only reaches
        // receivers registered in code like this.
        context.registerReceiver(TimeUtilsBroadCastReceive(), intentFilter)
    }

    /**
     * 添加监听
     */

    fun addListener(tag: String, listener: TimeTickListener) {
        // One listener per tag: adding under an existing tag replaces the old listener.
        if (listeners[tag] != null) {
            listeners.remove(tag)
        }
        listeners[tag] = listener
    }

    /**
     * 删除监听
     */

    fun removeListener(tag: String) {
        listeners.remove(tag)
    }

    inner class TimeUtilsBroadCastReceive : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Every registered listener is called on each tick, in HashMap order rather than
            // insertion order.
            listeners.forEach {
                it.value.onTimeTick()
            }
        }
    }


    /**
     * 监听回调
     */
    interface TimeTickListener {
        /**
         * 每分钟广播之后的回调
         */
        fun onTimeTick()
    }
}
