/*
 * Video view that fills the whole size its parent offers and replaces whatever size the superclass
 * measured.
 */
package com.zalsator.blueshark.bsconfig.tool.view

import android.content.Context
import android.util.AttributeSet

class BsVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int=0
) : MutedVideoView(
    context, attrs, defStyleAttr
) {
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // getDefaultSize returns the spec's size for EXACTLY or AT_MOST, and the given 0 for
        // UNSPECIFIED.
        val width = getDefaultSize(0, widthMeasureSpec)
        val height = getDefaultSize(0, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }
}
