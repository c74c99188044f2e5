/*
 * Turns an EditText into a row of code boxes that the view draws itself, with the typed characters
 * centred in the boxes and a blinking cursor line in the first empty box. Construction reads the
 * styled attributes, then builds paints from them, then creates a Timer. The timer is started only
 * in onAttachedToWindow and stopped in onDetachedFromWindow. A TextWatcher keeps mCurrentPosition
 * equal to the text length, forwards each edit to OnVerifyCodeChangedListener, reports completion
 * when the length reaches mFigures and trims any longer text. onMeasure sets mEachRectLength,
 * which onDraw then uses to place boxes, characters and cursor.
 */
package com.zalsator.blueshark.bsconfig.tool.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText

import com.zalsator.blueshark.R

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmOverloads

class VerifyCodeEditText @JvmOverloads constructor(
    context: Context,
    var attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Blink period in milliseconds, used when vf_cursorDuration is not set. It becomes the
         * repeat period passed to scheduleAtFixedRate.
         */
        private var defaultCursorDuration = 400
    }

    //    方框数
    var mFigures = 0

    //   方框之间边距
    var mCodeMargin = 0

    //    选中颜色
    var mSelectColor = 0

    //    选中背景色
    var mSelectBgColor = 0

    //    未选中颜色
    var mNormalColor = 0

    //    未选中背景色
    var mNormalBgColor = 0

    //    边框圆角
    var mBorderRadius = 0f

    //   边框线宽
    var mBorderWidth = 0f

    //   光标宽度
    var mCursorWidth = 0f

    //   光标颜色
    var mCursorColor = 0

    //   光标闪烁间隔时间
    var mCursorDuration = 0L


    //    值改变监听
    var onVerifyCodeChangedListener: OnVerifyCodeChangedListener? = null

    //    当前位置
    var mCurrentPosition = 0

    //    每个方框长度
    var mEachRectLength = 0

    //    未选中方框画笔
    val mNormalPaint: Paint = Paint()

    //    选中方框画笔
    val mSelectPaint: Paint = Paint()
    //    背景颜色选中画笔
    val mSelectBgPaint: Paint = Paint()

    //    光标画笔
    val mCursorPaint: Paint = Paint()


    /**
     * Flipped by the timer task on the timer's background thread and read in onDraw. The cursor
     * line is drawn only while this is false, so the first tick at delay 0 hides it.
     */
    var isCursorShowing = false
    /**
     * A TimerTask can be scheduled only once, so initCursorTimer replaces this task together with
     * the timer.
     */
    var mCursorTimerTask: TimerTask? = null
    var mCursorTimer: Timer? = null

    /**
     * Order matters: initPaints copies the colours and widths that initAttrs has just read.
     */
    init {
        initAttrs()
        initPaints()
        initCursorTimer()

        // Lets a touch give the view focus, which onTouchEvent requests and onDraw checks before
        // drawing the cursor.
        isFocusableInTouchMode = true
        initTextWatcher()
    }

    /**
     * The AttributeSet is optional. Without one, every attribute takes its default.
     */
    private fun initAttrs() {
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.VerifyCodeEditText
        )
        // Number of boxes, default 6. It is also the length the watcher trims the text to and the
        // divisor that onMeasure uses for box width.
        mFigures = typedArray.getInteger(R.styleable.VerifyCodeEditText_vf_figures, 6)
        mCodeMargin = typedArray.getDimension(R.styleable.VerifyCodeEditText_vf_codeMargin, 0f)
            .toInt()
        // Without vf_selectColor, the selected outline uses the view's current text colour.
        mSelectColor = typedArray.getColor(
            R.styleable.VerifyCodeEditText_vf_selectColor,
            this.currentTextColor
        )
        mNormalColor = typedArray.getColor(
            R.styleable.VerifyCodeEditText_vf_normalColor,
            resources.getColor(android.R.color.darker_gray)
        )
        mSelectBgColor = typedArray.getColor(
            R.styleable.VerifyCodeEditText_vf_SelectBgColor,
            resources.getColor(android.R.color.darker_gray)
        )
        mNormalBgColor = typedArray.getColor(
            R.styleable.VerifyCodeEditText_vf_NormalBgColor,
            resources.getColor(android.R.color.darker_gray)
        )

        mBorderRadius =
            typedArray.getDimension(R.styleable.VerifyCodeEditText_vf_borderRadius, 6f)

        mBorderWidth =
            typedArray.getDimension(R.styleable.VerifyCodeEditText_vf_borderWidth, 1f)

        mCursorWidth =
            typedArray.getDimension(R.styleable.VerifyCodeEditText_vf_cursorWidth, 1f)

        mCursorColor =
            typedArray.getColor(
                R.styleable.VerifyCodeEditText_vf_cursorColor,
                resources.getColor(android.R.color.darker_gray)
            )

        mCursorDuration =
            typedArray.getInteger(
                R.styleable.VerifyCodeEditText_vf_cursorDuration,
                defaultCursorDuration
            ).toLong()

        typedArray.recycle()
        // Sets the layout direction to left-to-right on API 17 and later, where the property
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutDirection = View.LAYOUT_DIRECTION_LTR
        }

    }

    /**
     * Normal boxes are filled. A selected box is drawn twice in onDraw: first an outline with
     * mSelectPaint, then a fill with mSelectBgPaint on top of it.
     */
    private fun initPaints() {
        mNormalPaint.isAntiAlias = true
        mNormalPaint.color = mNormalColor
        mNormalPaint.style = Paint.Style.FILL
        mNormalPaint.strokeWidth = mBorderWidth

        mSelectPaint.isAntiAlias = true
        mSelectPaint.color = mSelectColor
        mSelectPaint.style = Paint.Style.STROKE
        mSelectPaint.strokeWidth = mBorderWidth

        mSelectBgPaint.isAntiAlias = true
        mSelectBgPaint.color = mSelectBgColor
        mSelectBgPaint.style = Paint.Style.FILL
        mSelectBgPaint.strokeWidth = mBorderWidth

        mCursorPaint.isAntiAlias = true
        mCursorPaint.color = mCursorColor
        mCursorPaint.style = Paint.Style.FILL_AND_STROKE
        mCursorPaint.strokeWidth = mCursorWidth
    }

    /**
     * postInvalidate may be called off the UI thread, which the timer's background thread needs
     * here.
     */
    private fun initCursorTimer() {
        mCursorTimerTask = object : TimerTask() {
            override fun run() {
                isCursorShowing = !isCursorShowing
                postInvalidate()
            }
        }
        mCursorTimer = Timer()
    }

    private fun initTextWatcher() {
        this.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // The position is always the text length, so the highlighted box is the first
                // empty one: with "12" typed, box index 2 is highlighted.
                mCurrentPosition = this@VerifyCodeEditText.text!!.length
                postInvalidate()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mCurrentPosition = this@VerifyCodeEditText.text!!.length
                postInvalidate()
                if (onVerifyCodeChangedListener != null) {
                    onVerifyCodeChangedListener!!.onCodeChanged(
                        this@VerifyCodeEditText.text!!,
                        start,
                        before,
                        count
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {
                mCurrentPosition = this@VerifyCodeEditText.text!!.length
                postInvalidate()
                // With mFigures 6, a seventh character makes the length 7. The else branch then
                // deletes from index 6 to the end. That nested edit runs this watcher again at
                // length 6, so onCodeComplete fires again.
                if (this@VerifyCodeEditText.text!!.length == mFigures) {
                    if (onVerifyCodeChangedListener != null) {
                        onVerifyCodeChangedListener!!.onCodeComplete(this@VerifyCodeEditText.text!!)
                    }
                } else {
                    if (this@VerifyCodeEditText.text!!.length > mFigures) {
                        this@VerifyCodeEditText.text!!.delete(
                            mFigures,
                            this@VerifyCodeEditText.text!!.length
                        )
                    }
                }
            }
        })
    }

    /**
     * Box length is (width - (mFigures - 1) * mCodeMargin) / mFigures. For example, width 660, 6
     * figures and margin 12 give (660 - 60) / 6 = 100. Unless the height is EXACTLY, it is set to
     * that box length.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        if (widthMode != MeasureSpec.EXACTLY) {
            width = getScreenWidth(context)
        }
        mEachRectLength = (width - (mFigures - 1) * mCodeMargin) / mFigures
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        if (heightMode != MeasureSpec.EXACTLY) {
            height = mEachRectLength
        }
        setMeasuredDimension(width, height)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // On press, the view takes focus, moves the caret to the end and asks for the soft
            // keyboard. It skips super and returns false, so the view does not claim the rest of
            // the gesture.
            if (event.action == MotionEvent.ACTION_DOWN) {
                requestFocus()
                setSelection(this.text!!.length)
                val context: Context = context
                showKeyboard(context)
                return false
            }
        }
        return super.onTouchEvent(event)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        mCurrentPosition = this.text!!.length
        // Box width minus the horizontal padding. The x positions below start at 0 and do not add
        // paddingLeft.
        val eachRect = mEachRectLength - paddingLeft - paddingRight
        val eachHeight = measuredHeight - paddingTop - paddingBottom
        for (index in 0 until mFigures) {
            canvas.save()
            // Box i starts at i * (eachRect + margin) plus the border width. The last box is inset
            // by twice the border on the right. With eachRect 100, margin 12 and border 1, box 1
            // spans x 113 to 212.
            val startX = (eachRect * index + mCodeMargin * index + mBorderWidth).toFloat()
            val endX =
                ((startX + eachRect) - if (index == mFigures - 1) mBorderWidth * 2 else mBorderWidth)
            val startY = mBorderWidth
            val endY = eachHeight - mBorderWidth
            val rectF = RectF(startX, startY, endX, endY)
            // Only the box at the current position uses the selected paints. Once all boxes are
            // filled, mCurrentPosition equals mFigures and no box is selected.
            if (index == mCurrentPosition) {
                canvas.drawRoundRect(rectF, mBorderRadius, mBorderRadius, mSelectPaint)
                canvas.drawRoundRect(rectF, mBorderRadius, mBorderRadius, mSelectBgPaint)
            } else {
                canvas.drawRoundRect(rectF, mBorderRadius, mBorderRadius, mNormalPaint)
            }
            canvas.restore()
        }
        val textStr = this.text.toString()
        val valueLength = textStr.length
        for (index in 0 until valueLength) {
            canvas.save()
            // Character centre x is index * (eachRect + margin) + eachRect / 2. With the numbers
            // above, index 1 is centred at 162.
            val startX = (eachRect * index + mCodeMargin * index + eachRect / 2F).toFloat()
            paint.textAlign = Paint.Align.CENTER
            paint.color = currentTextColor
            val fontMetrics = paint.fontMetrics
            // fontMetrics.top is negative and bottom is positive. This baseline centres the span
            // from top to bottom within eachHeight.
            val baseline =
                (eachHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top
            canvas.drawText("${textStr[index]}", startX, baseline, paint)
            canvas.restore()
        }
        // Drawn only while focused, with cursor visibility enabled, on the off half of the blink,
        // and while an empty box remains. The line runs from a quarter to three quarters of the
        // height, at the centre of the current box.
        if (!isCursorShowing && isCursorVisible && mCurrentPosition < mFigures && hasFocus()) {
            canvas.save()
            val startX =
                ((mCodeMargin + eachRect) * mCurrentPosition + eachRect / 2.toFloat()).toFloat()
            val startY = eachHeight.toFloat() / 4
            val endY = eachHeight - startY
            canvas.drawLine(startX, startY, startX, endY, mCursorPaint)
            canvas.restore()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mCursorTimer == null)
            initCursorTimer()
        if (mCursorTimer != null)
            // Starts blinking at once and repeats every mCursorDuration milliseconds.
            mCursorTimer!!.scheduleAtFixedRate(mCursorTimerTask, 0, mCursorDuration)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After this, mCursorTimer is null, so a later onAttachedToWindow creates a new one.
        if (mCursorTimer != null)
            // Cancelling discards the scheduled task, so no further redraws are posted from the
            // timer thread.
            mCursorTimer!!.cancel()
        mCursorTimer = null
    }

    /**
     * Used by onMeasure when the width is not EXACTLY. It returns the default display's full width
     * in pixels.
     */
    private fun getScreenWidth(context: Context): Int {
        val outMetrics = DisplayMetrics()
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        manager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * 显示键盘
     *
     * @param mContext Context
     */
    fun showKeyboard(mContext: Context) {
        (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(this, InputMethodManager.SHOW_FORCED)
    }


    /**
     * 验证码改变监听
     *
     */
    interface OnVerifyCodeChangedListener {
        /**
         * Called from onTextChanged with the whole current text and the TextWatcher's start,
         * before and count for that edit.
         */
        fun onCodeChanged(text: CharSequence, start: Int, before: Int, count: Int)
        /**
         * Called from afterTextChanged each time the text length equals mFigures, including after
         * trimming.
         */
        fun onCodeComplete(text: CharSequence)
    }
}
