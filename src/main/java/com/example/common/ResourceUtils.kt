/*
 * Both lookups fetch the context from AppContext when they are called, so they throw until
 * AppContext.init has run.
 */
package com.example.common

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Strings and colours of the app's resources, through [AppContext].
 */
object ResourceUtils {
    /**
     * Without arguments the string is returned unformatted.
     */
    @JvmStatic
    fun getString(@StringRes id: Int, vararg args: Any?): String =
        if (args.isEmpty()) AppContext.getContext().getString(id) else AppContext.getContext().getString(id, *args)

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(AppContext.getContext(), id)
}
