/*
 * Base for push parameter sources, whose subclasses fill a map and pass it to block.
 */
package com.zalsator.blueshark.bsconfig

import java.util.HashMap

abstract class PushParamsProvider {
    abstract fun requestParams(block: (HashMap<String, Any>) -> Unit)
}
