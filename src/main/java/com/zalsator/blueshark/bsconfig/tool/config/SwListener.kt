/*
 * Callback interface that passes one boolean to its implementer through reusltSwClick.
 */
package com.zalsator.blueshark.bsconfig.tool.config

interface SwListener {
    fun reusltSwClick(isClick:Boolean)
}
