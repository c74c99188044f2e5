/*
 * Turns a network or parsing failure into display text: known exception types map to string
 * resources named in ErrorType, and anything else falls back to its own message or its toString.
 */
package com.veltanix.demo.basis.trust.utils

import android.util.Log
import com.google.gson.JsonSyntaxException
import com.veltanix.demo.basis.constant.ErrorType
import com.veltanix.demo.basis.base.TrustApplication
import com.veltanix.demo.basis.trust.TrustTools
import java.lang.reflect.UndeclaredThrowableException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class HttpErrorUtils {
    companion object {
        fun getErrorMessage(e: Throwable): String? {
            Log.d("TrustHttpErrorUtils", "checkHttpError:" + e.toString())
            // The when picks by the thrown type only, never by a wrapped cause, and
            // UndeclaredThrowableException gets the same text as JsonSyntaxException.
            return when (e) {
                is JsonSyntaxException ->
                    getString(ErrorType.JsonSyntaxException)
                is UnknownHostException ->
                    getString(ErrorType.UnknownHostException)
                is SocketTimeoutException ->
                    getString(ErrorType.HttpTimeOut)
                is UndeclaredThrowableException ->
                    getString(ErrorType.JsonSyntaxException)
                else ->
                    e.message ?: e.toString()

            }
        }

        fun getString(id: Int): String {
            // Uses TrustApplication.context instead of a caller's Context, so that context must be
            // set before any error is mapped.
            return TrustTools.getString(TrustApplication.context, id)
        }
    }
}
