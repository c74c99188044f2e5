/*
 * Callback interface that hands one nullable Bitmap to its implementer.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import android.graphics.Bitmap

interface onGetGlideBitmapListener {
    fun getGlideBitmapListener(bitmap: Bitmap?)
}
