/*
 * A one-method callback that passes a single `isSubmint` flag back to its owner.
 */
package com.zalsator.blueshark.bsconfig.tool.config

interface OnLayoutListener {
    fun onLayoutListener(isSubmint: Boolean)
}
