/*
 * Extends EditText with a clear icon on the right that appears only while the field has focus and
 * contains text, and that clears the text when tapped. loadAttributes runs from init; it reads an
 * optional hint string and icon, sizes the right padding, and registers the view as its own focus
 * listener and text watcher. Both the focus callback and the text callback feed
 * setClearIconVisible, which swaps the right compound drawable. An outside watcher can be attached
 * to receive text changes.
 */
package com.zalsator.blueshark.bsconfig.tool.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import com.zalsator.blueshark.R

/**
 * 带清除按钮的搜索输入框
 */
@SuppressLint("AppCompatCustomView")
class SearchView(mContext: Context, attrs: AttributeSet, defStyleAttr: Int):EditText(mContext,attrs,defStyleAttr), TextWatcher, View.OnFocusChangeListener{

    private var searchText:String? = null
    private var clearIconVisible = false
    private var rightTextPaint:Paint? = null
    private var rightPadding = 0f
    private lateinit var clearBounds:Rect
    private lateinit var clearDrawable:Drawable
    private var focused = false
    private var context:Context = mContext
    /**
     * Receives only the onTextChanged calls forwarded by this view; the before and after callbacks
     * are not forwarded.
     */
    private var externalTextWatcher: TextWatcher? = null
    private val TAG = SearchView::class.java.simpleName

    init {
        loadAttributes(attrs)
    }

    /**
     * Two-argument form used during XML inflation; it supplies the platform edit-text style as the
     * default.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, android.R.attr.editTextStyle) {
        this.context = context
    }

    fun setTextWatcher(textWatcher: TextWatcher?){
        externalTextWatcher = textWatcher
    }

    private fun loadAttributes(set:AttributeSet){
        // Reads attributes by styleable index: a string kept as searchText, and a drawable used as
        // the clear icon when present.
        val typedArray = context.obtainStyledAttributes(set, R.styleable.SearchView)
        typedArray.getString(15)?.let {
            searchText = it
        }
        typedArray.getDrawable(4)?.let {
            clearDrawable = it
        }
        typedArray.recycle()
        // A copy of the text paint, used here only to measure searchText when computing
        // rightPadding.
        rightTextPaint = Paint(paint)
        rightTextPaint?.isAntiAlias = true
        rightTextPaint?.style = Paint.Style.FILL
        rightTextPaint?.color = 3041526
        rightTextPaint?.alpha = 0x01
        // Reserves the hint text's width plus the existing right padding, e.g. text 40px wide with
        // padding 16 gives 56; without a hint text (onDraw skips it) only the padding.
        rightPadding = (rightTextPaint?.measureText(searchText ?: "")?.plus(paddingRight)) ?: 0f
        clearBounds = Rect(rightPadding.toInt(),0,paddingRight,this.height)
        // Falls back to the bundled icon when no attribute supplied one, which the lateinit check
        // detects.
        if (!::clearDrawable.isInitialized){
            clearDrawable = resources.getDrawable(R.drawable.del_ic,null)
        }
        // Resources.getColor with a theme argument needs API 23, so the tint is applied only from
        // that level up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            clearDrawable.colorFilter = PorterDuffColorFilter(context.resources.getColor(R.color.colorWhiteGay,null),PorterDuff.Mode.SRC_ATOP)
        }
        // setCompoundDrawables draws with each drawable's existing bounds, so the bounds are set
        // to the intrinsic size here.
        clearDrawable.setBounds(0,0,clearDrawable.intrinsicWidth,clearDrawable.intrinsicHeight)
        setClearIconVisible(false)
        // Registering the view as its own listener drives the icon's visibility; setting another
        // focus listener later would replace this one.
        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    override fun onDraw(canvas: Canvas) {
        Log.d(TAG, "getWidth() = ${width}")
        Log.d(TAG, "rightPadding = ${rightPadding}")
        // searchText is drawn rightPadding pixels from the right edge, only while the icon is
        // showing. super.onDraw then paints the text and drawables over it.
        if (clearIconVisible){
            searchText?.let {
                canvas.drawText(it,this.width - rightPadding,baseline.toFloat(),paint)
            }
        }
        canvas.drawRect(clearBounds,paint)
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action){
            // A lift inside the strip between the total right padding (which includes the
            // drawable) and the plain padding counts as a tap on the icon. For example, width 300,
            // totalPaddingRight 60 and paddingRight 16 accept x from 240 to 284. While focused,
            // the emptied text hides the icon through onTextChanged, and the event always reaches
            // super.
            MotionEvent.ACTION_UP -> if (compoundDrawables[2] != null){
                val touchable:Boolean = event.x > (width - totalPaddingRight) && event.x < (width - paddingRight)
                if (touchable){
                    setText("")
                }

                if (event.x > (width - totalPaddingBottom)){
                    event.x < (width-paddingRight)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        focused = hasFocus
        if (hasFocus){
            // On gaining focus the icon shows only if there is text; on losing focus it is always
            // hidden.
            setClearIconVisible(text.length>0)
        }else{
            setClearIconVisible(false)
        }
    }

    protected fun setClearIconVisible(visible: Boolean){
        // Passing null removes the right drawable, and the other three compound drawables are
        // kept. When the icon is shown, the right padding is set to rightPadding.
        var rightDrawable: Drawable? = if (visible) clearDrawable else null
        clearIconVisible = visible
        if (clearIconVisible){
            setPadding(paddingLeft,paddingTop,rightPadding.toInt(),paddingBottom)
        }
        setCompoundDrawables(compoundDrawables[0],compoundDrawables[1],rightDrawable,compoundDrawables[3])
    }

    fun setSearchTextVisible(visible: Boolean){
        if (visible){
            searchText
        }
        invalidate()
    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // The outside watcher is called first. The icon is updated only while focused, so text set
        // on an unfocused field does not show it.
        externalTextWatcher?.onTextChanged(s,start,count,after)
        if (focused){
            setClearIconVisible((s.length)>0)
        }
    }

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    fun setShakeAnimation(){
        setAnimation(createShakeAnimation(5))
    }

    /**
     * Moves the view 10 pixels right and back. CycleInterpolator repeats this count times within
     * the 1000 ms duration, so 5 gives five swings of 200 ms each.
     */
    fun createShakeAnimation(count:Int): Animation{
        val translateAnimation  = TranslateAnimation(0f,10f,0f,0f)
        translateAnimation.interpolator = CycleInterpolator(count.toFloat())
        translateAnimation.duration = 1000
        return translateAnimation
    }
}
