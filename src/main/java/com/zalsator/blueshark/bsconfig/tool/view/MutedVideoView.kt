package com.zalsator.blueshark.bsconfig.tool.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A video view that plays its video without sound. */
open class MutedVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    init {
        setOnPreparedListener { it.setVolume(0f, 0f) }
    }
}
