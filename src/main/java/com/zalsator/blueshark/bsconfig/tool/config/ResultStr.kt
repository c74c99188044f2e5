/*
 * Holds four mutable strings: reading, success, error and time-out text.
 */
package com.zalsator.blueshark.bsconfig.tool.config

class ResultStr(
    var reading: String,
    var successStr: String,
    var errorStr: String,
    var timeOut: String
)
