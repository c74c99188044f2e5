/*
 * Draws a circular progress ring on a square view: a background arc, a progress arc running
 * clockwise from the top, an optional radial marker line and an optional diamond thumb at the end
 * of the progress arc. init reads colours, progress, stroke width, marker and thumb visibility and
 * gravity from styled attributes, and each setter rebuilds its Paint objects and invalidates.
 * onMeasure must run before drawing, because it computes the radius, circle bounds, thumb anchor
 * and gravity-shifted centre that onDraw uses. Progress, marker progress, colours and visibility
 * flags are saved in a Bundle that wraps the superclass state.
 */
package com.zalsator.blueshark.bsconfig.tool.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.zalsator.blueshark.R

/**
 * 带标记和滑块的圆形进度条
 */
class HoloCircularProgressBar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defaultStyle:Int =  R.attr.circularProgressBarStyle):View(context,attributeSet,defaultStyle){

    companion object{
        private val SAVED_STATE_KEY = "saved_state"
        private val PROGRESS_KEY = "progress"
        private val MARKER_PROGRESS_KEY = "marker_progress"
        private val PROGRESS_BACKGROUND_COLOR_KEY = "progress_background_color"
        private val PROGRESS_COLOR_KEY = "progress_color"
        private val THUMB_VISIBLE_KEY = "thumb_visible"
        private val MARKER_VISIBLE_KEY = "marker_visible"
        private val TAG = HoloCircularProgressBar::class.java.simpleName
    }

    /**
     * Fraction of a full turn where the marker sits (0.25 is a quarter turn clockwise from the
     * top); assigning it also switches the marker on.
     */
    var markerProgress:Float = 0f
        set(value) {
            markerEnabled = true
            field = value
        }

    /**
     * Filled fraction of the ring. Any value of 1 or more, other than exactly 1, sets overflow and
     * keeps only the fractional part: 1.25 stores 0.25 with overflow true, so onDraw paints a full
     * ring with no background. Exactly 1 is stored as 1 without overflow. Setting the current
     * value returns early, and there is no invalidate while init is still running.
     */
    var progress:Float = 0.3f
        set(value) {
            if (value == field){
                return
            }
            if (value == 1f){
                overflow = false
                field = 1f
            }else{
                overflow = value>=1
                field = value%1f
            }
            if (!initializing){
                invalidate()
            }
        }

    /**
     * Colour of both the progress arc and the thumb; each assignment rebuilds both paints through
     * initProgressPaint.
     */
    var progressColor = 0
    set(value) {
        field = value
        initProgressPaint()
    }

    private var progressBackgroundColor = 0
    private var markerEnabled = false
    private var thumbEnabled = true
    private var gravity:Int = Gravity.CENTER
    private var gravityX:Int = 0
    private var gravityY:Int = 0

    /**
     * Stays true until the end of init so that the progress setter skips invalidate during
     * construction.
     */
    private var initializing = true
    private var overflow = false
    private var radius:Float = 0f
    private var centerX = 0f
    private var centerY = 0f
    private var circleStrokeWidth = 10
    /**
     * Thumb anchor on the translated canvas; onMeasure sets it to (radius, 0), the right edge of
     * the circle before any rotation.
     */
    private var thumbX = 0f
    private var thumbY = 0f
    /**
     * Set in init to twice the stroke width, so the default width of 10 gives 20.
     */
    private var thumbSize = 20

    private val circleBounds = RectF()
    private val thumbBounds = RectF()
    private var backgroundPaint = Paint()
    private lateinit var progressPaint:Paint
    private lateinit var markerPaint:Paint
    private var thumbPaint =  Paint()

    init {
        val typedArray = context.obtainStyledAttributes(attributeSet,R.styleable.HoloCircularProgressBar,defaultStyle,0)
        typedArray?.let {
            try {
                progressColor = it.getColor(R.styleable.HoloCircularProgressBar_hcp_progress_color,Color.CYAN)
                setProgressBackgroundColor(it.getColor(R.styleable.HoloCircularProgressBar_hcp_progress_background_color,Color.GREEN))
                progress = it.getFloat(R.styleable.HoloCircularProgressBar_hcp_progress,0f)
                // markerProgress is assigned before the marker_visible attribute is read, so the
                // attribute then overrides the enable that the setter forces.
                markerProgress = it.getFloat(R.styleable.HoloCircularProgressBar_hcp_marker_progress,0f)
                setWheelSize(it.getDimension(R.styleable.HoloCircularProgressBar_hcp_stroke_width,10f).toInt())
                thumbEnabled = it.getBoolean(R.styleable.HoloCircularProgressBar_hcp_thumb_visible,true)
                markerEnabled = it.getBoolean(R.styleable.HoloCircularProgressBar_hcp_marker_visible,true)
                gravity = it.getInt(R.styleable.HoloCircularProgressBar_android_gravity,Gravity.CENTER)
            }finally {
                it.recycle()
            }
        }

        // Computed after setWheelSize so that it uses the stroke width taken from the attributes.
        thumbSize = circleStrokeWidth*2
        initBackgroundPaint()
        initMarkerPaint()
        initProgressPaint()
        initializing = false
    }

    fun setMarkerEnabled(enabled: Boolean){
        markerEnabled = enabled
    }

    fun setThumbEnabled(enabled: Boolean){
        thumbEnabled = enabled
    }

    private fun getCurrentRotation():Float{
        return 360*progress
    }

    private fun getMarkerRotation(): Float {
        return 360*markerProgress
    }

    override fun onDraw(canvas: Canvas) {
        // Moves the origin to the circle centre, so circleBounds and the thumb coordinates are
        // both centred on (0,0).
        canvas.translate(centerX,centerY)
        val progressRotation = getCurrentRotation()
        if (!overflow){
            // The background sweeps counter-clockwise from the top over the unfilled part:
            // progress 0.25 gives a 90 degree progress arc and a -270 degree background arc. With
            // overflow the ring is already full, so the background is skipped.
            canvas.drawArc(circleBounds,270f,-(360-progressRotation),false,backgroundPaint)
        }
        canvas.drawArc(circleBounds,270f,if(overflow) 360f else progressRotation,false, progressPaint)
        if (markerEnabled){
            val markerRotation = getMarkerRotation()
            canvas.save()
            // Subtracting 90 first turns the (radius, 0) anchor to the top, then clockwise by the
            // marker angle. The line crosses the ring radially; thumbSize/2 uses integer division,
            // so a thumbSize of 20 gives 14 pixels on each side of the ring.
            canvas.rotate(markerRotation-90)
            canvas.drawLine((thumbX + (thumbSize / 2)* 1.4).toFloat(),thumbY,(thumbX - (thumbSize / 2)* 1.4).toFloat(),thumbY,markerPaint)
            canvas.restore()
        }
        if (thumbEnabled){
            canvas.save()
            canvas.rotate(progressRotation-90)
            // The extra 45 degree turn about the thumb centre draws the square as a diamond.
            // thumbSize/3 uses integer division, so a thumbSize of 20 gives a half-size of 6 and a
            // 12 pixel square.
            canvas.rotate(45f,thumbX,thumbY)
            thumbBounds.left =  thumbX - thumbSize/3
            thumbBounds.right = thumbX + thumbSize/3
            thumbBounds.top = thumbY - thumbSize/3
            thumbBounds.bottom = thumbY + thumbSize/3
            canvas.drawRect(thumbBounds,thumbPaint)
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = View.getDefaultSize(suggestedMinimumHeight + paddingTop + paddingBottom,heightMeasureSpec)
        val width = View.getDefaultSize(suggestedMinimumWidth + paddingLeft + paddingRight,widthMeasureSpec)

        // A spec of 0 is UNSPECIFIED with size 0. In that case the other dimension alone sets the
        // square size and there is no gravity offset; otherwise the smaller side is used and the
        // leftover space goes to applyGravity.
        val min = if (heightMeasureSpec == 0) {
            applyGravity(0, 0)
            width
        } else if (widthMeasureSpec == 0) {
            applyGravity(0, 0)
            height
        } else {
            val min = Math.min(width, height)
            applyGravity(width - min, height - min)
            min
        }

        setMeasuredDimension(min,min)

        val halfWidth = min * 0.5f
        var borderWidth: Float = circleStrokeWidth/2f

        // Insets the ring to leave room for the thumb or the marker: with stroke 10 and thumbSize
        // 20 the border is about 16.67, so a 200 pixel square gets a radius of 100 - 16.67 - 0.5,
        // about 82.83.
        if (thumbEnabled)
            borderWidth = thumbSize * 0.8333333f
        else if (markerEnabled)
            borderWidth = circleStrokeWidth * 1.4f // Make some room for the marker

        radius = halfWidth - borderWidth - 0.5f
        // Kotlin's indexed set becomes RectF.set(left, top, right, bottom), which gives a square
        // of side 2*radius around the origin.
        circleBounds[-radius, -radius, radius] = radius
        thumbX = (radius * Math.cos(0.0)).toFloat()
        thumbY = (radius * Math.sin(0.0)).toFloat()

        centerX = gravityX + halfWidth

        centerY = gravityY + halfWidth
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Reads back the Bundle written by onSaveInstanceState; any other Parcelable goes straight
        // to the superclass. Paints are rebuilt only when a restored colour differs from the
        // current one.
        if (state is Bundle){
            val bundle = state as Bundle
            progress = bundle.getFloat(PROGRESS_KEY)
            markerProgress = bundle.getFloat(MARKER_PROGRESS_KEY)
            val color = bundle.getInt(PROGRESS_COLOR_KEY)
            if (color != progressColor){
                progressColor = color
            }
            val bgColor = bundle.getInt(PROGRESS_BACKGROUND_COLOR_KEY)
            if (bgColor != progressBackgroundColor){
                progressBackgroundColor = bgColor
                initMarkerPaint()
                initBackgroundPaint()
            }
            thumbEnabled = bundle.getBoolean(THUMB_VISIBLE_KEY)
            markerEnabled = bundle.getBoolean(MARKER_VISIBLE_KEY)
            val savedState: Parcelable? = bundle.getParcelable(SAVED_STATE_KEY)
            // The superclass receives its own nested state, not the Bundle.
            super.onRestoreInstanceState(savedState)
        }else{
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable(SAVED_STATE_KEY,super.onSaveInstanceState())
        bundle.putFloat(PROGRESS_KEY,progress)
        bundle.putFloat(MARKER_PROGRESS_KEY,markerProgress)
        bundle.putInt(PROGRESS_COLOR_KEY,progressColor)
        bundle.putInt(PROGRESS_BACKGROUND_COLOR_KEY,progressBackgroundColor)
        bundle.putBoolean(THUMB_VISIBLE_KEY,thumbEnabled)
        bundle.putBoolean(MARKER_VISIBLE_KEY,markerEnabled)
        return bundle
    }

    fun getCircleStrokeWidth():Int{return circleStrokeWidth}

    /**
     * The background arc and the marker share this colour, so both of their paints are rebuilt.
     */
    fun setProgressBackgroundColor(progressBackgroundColor:Int){
        this.progressBackgroundColor = progressBackgroundColor
        initMarkerPaint()
        initBackgroundPaint()
    }

    /**
     * Rebuilds the background, marker and progress paints with the new width; the radius is only
     * recomputed in onMeasure.
     */
    fun setWheelSize(dimension:Int){
        this.circleStrokeWidth = dimension
        initBackgroundPaint()
        initMarkerPaint()
        initProgressPaint()
    }

    @SuppressLint("NewApi")
    private fun applyGravity(w:Int,h:Int){
        var gravity = this.gravity
        if (Build.VERSION.SDK_INT >= 16){
            gravity = Gravity.getAbsoluteGravity(this.gravity,layoutDirection)
        }

        val layoutGrivity = gravity and 7
        gravityX = when(layoutGrivity){
            Gravity.LEFT -> 0
            Gravity.RIGHT -> w
            else -> w / 2
        }

        val layoutGravityVertical = gravity and 112
        gravityY = when(layoutGravityVertical){
            Gravity.TOP -> 0
            Gravity.BOTTOM -> h
            else -> h / 2
        }
    }

    /**
     * Each init*Paint method replaces its Paint instead of changing it in place, then calls
     * invalidate so the change is drawn.
     */
    private fun initBackgroundPaint(){
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = progressBackgroundColor
        backgroundPaint.style = Paint.Style.STROKE
        backgroundPaint.strokeWidth = circleStrokeWidth.toFloat()
        invalidate()
    }

    private fun initMarkerPaint(){
        markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        markerPaint.color = progressBackgroundColor
        markerPaint.style = Paint.Style.STROKE
        // The marker stroke is half the ring stroke using integer division, so a width of 11 gives
        // 5.
        markerPaint.strokeWidth = (circleStrokeWidth/2).toFloat()
        invalidate()
    }

    private fun initProgressPaint(){
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint.color = progressColor
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = circleStrokeWidth.toFloat()
        thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        thumbPaint.color = progressColor
        thumbPaint.style = Paint.Style.FILL_AND_STROKE
        thumbPaint.strokeWidth = circleStrokeWidth.toFloat()
        invalidate()
    }

}
