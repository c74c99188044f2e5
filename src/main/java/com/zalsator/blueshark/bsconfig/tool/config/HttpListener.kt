/*
 * The single callback that every request wrapper here reports to; all arguments after `isSuccess`
 * are optional.
 */
package com.zalsator.blueshark.bsconfig.tool.config

interface HttpListener {
    fun onResultListener(isSuccess: Boolean, msg: String? = null, error: String? = null, status: Int? = null)
}
