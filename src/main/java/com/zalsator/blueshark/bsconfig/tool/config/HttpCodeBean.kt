/*
 * Holds a request result (code, resource id, status, success flag); on construction `msgStr` is
 * replaced by the text for resource `msg`, with any preset `msgStr` passed as a second argument.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import com.example.common.ResourceUtils

class HttpCodeBean(var code: String, var msg: Int, var status: Int, var isSuccess: Boolean, var msgStr: String = "") {

    init {
        msgStr = if (this.msgStr != "") {
            ResourceUtils.getString(msg, this.msgStr)
        } else {
            ResourceUtils.getString(msg)
        }
    }
}
