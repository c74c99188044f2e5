package com.veltanix.demo.basis.trust

import android.app.Activity
import android.content.Context
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * 工具：倒计时、验证码格式、JSON 判断与时间格式化。
 * Times are epoch milliseconds unless a name says seconds; the ride times (…_ts) are seconds.
 */
class TrustTools<T> {
    /** The countdown that [Countdown] started last. */
    var disposable: Disposable? = null

    /** Runs [callback] once after [seconds]. */
    fun setCountdown(seconds: Int, callback: CountdownCallback): Disposable =
        setCountdown(seconds * 1000L, callback)

    /** Runs [callback] once after [millis], on the main thread. */
    fun setCountdown(millis: Long, callback: CountdownCallback): Disposable =
        Observable.timer(millis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { callback.onFinish() }

    /**
     * Counts [seconds] down to 1 in [view], one step a second, as the text of [strId] with the
     * seconds left as its argument; then calls [listener].
     */
    fun Countdown(activity: Activity?, view: TextView, seconds: Int, strId: Int, listener: CountdownListener): Disposable {
        disposable = Observable.intervalRange(0, seconds.toLong(), 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ step -> view.text = view.context.getString(strId, seconds - step.toInt()) },
                {}, { listener.isFinshTimeListener() })
        return disposable!!
    }

    /** A complete verification code: six digits. */
    fun checkVerificationCode(code: String?): Boolean = code != null && code.length == 6 && code.all { it in '0'..'9' }

    fun interface CountdownCallback {
        fun onFinish()
    }

    interface CountdownListener {
        fun isFinshTimeListener()
        fun showVoiceVerificationCode() {}
    }

    companion object {
        private val CHINA = TimeZone.getTimeZone("GMT+08:00")

        @JvmStatic
        fun create(tag: String): TrustTools<Any> = TrustTools()

        @JvmStatic
        fun getString(context: Context, id: Int): String = context.getString(id)

        @JvmStatic
        fun checkIsJson(s: String?): Boolean {
            val t = s?.trim() ?: return false
            return try {
                if (t.startsWith("[")) JSONArray(t) else JSONObject(t)
                true
            } catch (e: Exception) {
                false
            }
        }

        @JvmStatic
        fun getSystemTimeDataMillisecond(): Long = System.currentTimeMillis()

        @JvmStatic
        fun getSystemTimeDataSecond(): Long = System.currentTimeMillis() / 1000

        private fun format(millis: Long, pattern: String, zone: TimeZone = TimeZone.getDefault()): String =
            SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = zone }.format(Date(millis))

        /** The day of [millis], e.g. 2024-03-01: the key alerts and history are kept under. */
        @JvmStatic
        fun getTime(millis: Long): String = format(millis, "yyyy-MM-dd")

        /** The start (local midnight) of a day written as [getTime] writes it; the reverse of getTime(Long). */
        @JvmStatic
        fun getTime(day: String): Long = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day)!!.time

        @JvmStatic
        fun getTime(millis: Long, pattern: String): String = format(millis, pattern)

        @JvmStatic
        fun getTime(date: Date, pattern: String): String = format(date.time, pattern)

        /** The current time in [pattern]. */
        @JvmStatic
        fun getTimeStr(pattern: String): String = format(System.currentTimeMillis(), pattern)

        /** Date and minute of [millis], as alert lists show them. */
        @JvmStatic
        fun getTimeInfo(millis: Long): String = format(millis, "yyyy-MM-dd HH:mm")

        /** A ride time of [seconds], in the phone's time zone (international builds). */
        @JvmStatic
        fun getLocalTimeZoneTime(seconds: Long): String = format(seconds * 1000, "HH:mm")

        /** A ride time of [seconds], in China time (CN builds). */
        @JvmStatic
        fun getStrokeInfoTime(seconds: Long): String = format(seconds * 1000, "HH:mm", CHINA)
    }
}
