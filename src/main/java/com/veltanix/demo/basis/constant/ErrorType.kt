package com.veltanix.demo.basis.constant

import com.veltanix.demo.basis.R

/**
 * Messages (string resources) for the request failures HttpErrorUtils recognises.
 */
object ErrorType {
    val JsonSyntaxException = R.string.http_json_error
    val UnknownHostException = R.string.http_unknown_host
    val HttpTimeOut = R.string.http_time_out
}
