/*
 * Forwards clicks on a view to a listener while dropping repeats. After a delivered click, further
 * clicks within the given number of seconds are ignored. For example, with 1 s, taps at 0 s, 0.5 s
 * and 1.2 s deliver the first and third.
 */
package com.veltanix.demo.basis.base

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * OnClickListener方法，避免连续点击
 * @seconds （S）
 */
fun setDebouncedClick(v: View, seconds: Long = 1L ,listener: View.OnClickListener) {
    RxView.clicks(v)
            .throttleFirst(seconds, TimeUnit.SECONDS)//去抖动间隔
            .subscribe(object : Consumer<Any> {
                override fun accept(o: Any) {
                    listener.onClick(v)
                }
            })
}
