package com.zalsator.blueshark.bsconfig.tool.config

/** [isInternational] read as a value. */
val isInternational: Boolean
    get() = isInternational()
