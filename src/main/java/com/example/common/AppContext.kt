package com.example.common

import android.annotation.SuppressLint
import android.content.Context

/**
 * The application context for code that has no context of its own; set once by [init].
 */
@SuppressLint("StaticFieldLeak")
object AppContext {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** Throws until [init] has run. */
    @JvmStatic
    fun getContext(): Context = context!!
}
