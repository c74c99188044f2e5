/*
 * setProgress clamps the value and redraws; onDraw paints the full-width track, then cuts the same
 * rectangle to the done fraction for the fill.
 */
package com.zalsator.blueshark.bsconfig.tool.view.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A horizontal bar with round ends: the track, and over it the part done (0 to 100). */
class CornerProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progress = 0
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E5E5E5") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#236BED") }
    private val rect = RectF()

    fun setProgress(progress: Int) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    fun getProgress(): Int = progress

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the height as corner radius makes both ends semicircles.
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // For width 300 and progress 40 the fill ends at 120; at 0 it ends at 0 and is skipped.
        rect.right = width * progress / 100f
        if (rect.right > 0f) canvas.drawRoundRect(rect, radius, radius, progressPaint)
    }
}
