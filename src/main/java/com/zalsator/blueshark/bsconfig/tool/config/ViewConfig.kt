/*
 * Sets up and adjusts shared Android widgets: edit-text layouts with clear and password-visibility
 * icons, countdown labels for resend buttons, keyboard and wait-dialog helpers, input presets,
 * switch rows and a color-keyed lookup of bike icons. The edit-text path starts in
 * initBsEditTextLayout, which finds the child views and packs them into a
 * ViewConfigPwdEditTextBean, then passes through one of two private helpers that attach a
 * TextWatcher wrapping the caller's own. Password visibility for each layout lives in the
 * file-level pwdShownStates map, keyed by the parent view id and reset on every layout init. The
 * two countdown slots and the bike icon map are also file-level state, and initBikeIcs must run
 * before any icon getter, because every getter falls back to the "W01" entry with !!.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.view.TextDrawable
import com.zalsator.blueshark.bsconfig.tool.view.dialog.WaitDialogManager
import com.veltanix.demo.basis.trust.TrustTools
import com.veltanix.demo.basis.trust.utils.ChineseLengthFilter
import com.veltanix.demo.basis.trust.utils.FileLogger

import java.util.HashMap

 /**
  * Looks up fixed child ids inside parent, applies the hint, icons and visibility, and returns a
  * bean keyed by parent's id as a string. It also writes false for that key in pwdShownStates, so
  * a re-initialised layout always starts masked; two layouts with the same id share one entry.
  */
 fun initBsEditTextLayout(
    parent: View,
    isShowLeftIc: Boolean = true,
    isShowClearIc: Boolean = true,
    isShowChangePwdTypeIc: Boolean = true,
    leftIcId: Int = R.drawable.pwd_ic,
    changwPwdTypeIcHintIcId: Int = R.drawable.ic_hint_pw,
    changwPwdTypeIcShowIcId: Int = R.drawable.ic_show_pw,
    hintText: String,
    clearColor: Int = R.color.colorWhiteGay
): ViewConfigPwdEditTextBean {
    val usernameEt = parent.findViewById<EditText>(R.id.bs_edit_text_ed)
    usernameEt.hint = hintText
    val typeIc = parent.findViewById<ImageView>(R.id.bs_edit_text_type_ic)
    typeIc.setImageResource(leftIcId)
    typeIc.visibility = if (isShowLeftIc) View.VISIBLE else View.GONE
    val changwPwdIc = parent.findViewById<ImageView>(R.id.bs_edit_text_ic)
    changwPwdIc.setImageResource(changwPwdTypeIcHintIcId)
    changwPwdIc.visibility = if (isShowChangePwdTypeIc) View.VISIBLE else View.GONE
    val clearIc = parent.findViewById<ImageView>(R.id.bs_edit_text2_ic)
    // The clear icon starts GONE. When it is shown, the text watchers only switch it between
    // INVISIBLE and VISIBLE, so after the first edit it keeps its layout space.
    clearIc.visibility = View.GONE
    clearIc.setColorFilter(getBsColor(clearColor))
    // Setting empty text fires the attached watchers, which then switch the icon to INVISIBLE
    // because the text is now empty.
    clearIc.setOnClickListener { usernameEt.setText("") }
    pwdShownStates[parent.id.toString()] = false
    return ViewConfigPwdEditTextBean(
        parent.id.toString(),
        usernameEt,
        clearIc,
        changwPwdIc,
        changwPwdTypeIcHintIcId,
        changwPwdTypeIcShowIcId,
        isShowClearIc
    )
}

/**
 * Masks the field, wraps the caller's watcher, caps the length through setEditText with 16 and
 * wires the visibility toggle onto the bean's icon.
 */
private fun initPwdEditTextConfig(
    bean: ViewConfigPwdEditTextBean,
    textWatcherListener: TextWatcher
): ViewConfigPwdEditTextBean {
    val editText = bean.pwd
    val changwPwdIc = bean.changwPwdIc
    changPwdStayle(editText, false)
    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            textWatcherListener.beforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            s?.apply {
                // With showClearIc false the icon is GONE whatever the text; otherwise it is
                // INVISIBLE for empty text and VISIBLE for any text. For example, typing "a" shows
                // it, and deleting it hides it while keeping its space. The icon is updated before
                // the caller's onTextChanged runs.
                bean.clearIc.visibility = if (!bean.showClearIc) {
                    View.GONE
                } else if (this.isEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
            textWatcherListener.onTextChanged(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable?) {
            textWatcherListener.afterTextChanged(s)
        }
    })
    setEditText(editText, 16)
    // The entry is always present on this path because initBsEditTextLayout writes it just before.
    // The click closure keeps its own copy in mIsShow and writes it back to the map after each
    // toggle.
    var mIsShow = pwdShownStates[bean.parentId] as Boolean
    changwPwdIc.setOnClickListener {
        // Starting from false, the first click sets the show icon, flips to true and shows plain
        // text; the second click restores the hint icon and the mask.
        changwPwdIc.setImageResource(if (mIsShow) bean.changwPwdTypeIcHintIcId else bean.changwPwdTypeIcShowIcId)
        mIsShow = !mIsShow
        changPwdStayle(editText, mIsShow)
        // Puts the cursor back at the end of the text, so typing continues after the last
        // character once the display changes.
        editText.setSelection(editText.text!!.length)
        pwdShownStates[bean.parentId] = mIsShow
    }
    return bean
}

/**
 * Keys are parent view ids as strings; values are typed Any, but only Booleans are written here.
 */
private val pwdShownStates = HashMap<String, Any>()
/**
 * The order matters: the config step reads the pwdShownStates entry that the layout step has just
 * written.
 */
fun initPwdEdittext(
    parent: View,
    isShowLeftIc: Boolean = true,
    isShowClearIc: Boolean = true,
    isShowChangePwdTypeIc: Boolean = true,
    leftIcId: Int = R.drawable.pwd_ic,
    changwPwdTypeIcHintIcId: Int = R.drawable.ic_hint_pw,
    changwPwdTypeIcShowIcId: Int = R.drawable.ic_show_pw,
    textWatcherListener: TextWatcher,
    hintText: String,
    clearColor: Int = R.color.colorWhiteGay
): ViewConfigPwdEditTextBean {
    return initPwdEditTextConfig(
        initBsEditTextLayout(
            parent,
            isShowLeftIc,
            isShowClearIc,
            isShowChangePwdTypeIc,
            leftIcId,
            changwPwdTypeIcHintIcId,
            changwPwdTypeIcShowIcId,
            hintText,
            clearColor
        ), textWatcherListener
    )
}

/**
 * Wraps the watcher the same way as the password path, but adds no mask, length cap or toggle, so
 * the text stays plain.
 */
private fun initUserEdittetLayout(
    bean: ViewConfigPwdEditTextBean,
    textWatcherListener: TextWatcher
): ViewConfigPwdEditTextBean {
    bean.pwd.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            textWatcherListener.beforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            s?.apply {
                bean.clearIc.visibility = if (!bean.showClearIc) {
                    View.GONE
                } else if (this.isEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
            textWatcherListener.onTextChanged(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable?) {
            textWatcherListener.afterTextChanged(s)
        }
    })
    return bean
}

/**
 * By default the left icon and the toggle are hidden; clearColor is not passed, so the layout's
 * default color applies.
 */
fun initPhoneEdittext(
    parent: View,
    isShowLeftIc: Boolean = false,
    isShowClearIc: Boolean = true,
    isShowChangePwdTypeIc: Boolean = false,
    leftIcId: Int = R.drawable.pwd_ic,
    changwPwdTypeIcHintIcId: Int = R.drawable.ic_hint_pw,
    changwPwdTypeIcShowIcId: Int = R.drawable.ic_show_pw,
    textWatcherListener: TextWatcher,
    hintText: String
): ViewConfigPwdEditTextBean {
    return initUserEdittetLayout(
        initBsEditTextLayout(
            parent,
            isShowLeftIc,
            isShowClearIc,
            isShowChangePwdTypeIc,
            leftIcId,
            changwPwdTypeIcHintIcId,
            changwPwdTypeIcShowIcId,
            hintText
        ), textWatcherListener
    )
}

fun changeEditText(editText: EditText?, hintText: String) {
    editText?.hint = hintText
}

fun changeEditTextStr(editText: EditText?, text: String) {
    editText?.setText(text)
}


private const val TAG = "ViewConfig"

/**
 * Each overload has its own slot, so the two never cancel each other; a call disposes only the
 * previous countdown in its own slot.
 */
private var waitCountdownTools: TrustTools<Any>? = null
private var resendCountdownTools: TrustTools<Any>? = null

/**
 * 开始倒计时
 */
fun startCountdown(activity: Activity, reSendCodeView: TextView, wiatView: TextView) {
    // Disposing the running countdown first keeps two countdowns from writing to the same label.
    waitCountdownTools?.disposable?.dispose()
    val tools = TrustTools<Any>()
    waitCountdownTools = tools
    reSendCodeView.visibility = View.GONE
    wiatView.visibility = View.VISIBLE
    // When the countdown ends, the listener swaps the two views back, but only while the activity
    // is not finishing.
    tools.Countdown(activity,wiatView, 60, R.string.countdown_tx, object : TrustTools.CountdownListener {
        override fun isFinshTimeListener() {
            if (null != activity && !activity!!.isFinishing) {
                wiatView.visibility = View.GONE
                reSendCodeView.visibility = View.VISIBLE
            }
        }

        override fun showVoiceVerificationCode() {
        }
    })
}

/**
 * Uses a single view: it greys the text while counting, and at the end it sets the text from the
 * str resource and changes the color.
 */
fun startCountdown(
    activity: Activity,
    reSendCodeView: TextView,
    isFirst: Boolean = true,
    str: Int
) {
    resendCountdownTools?.disposable?.dispose()
    val tools = TrustTools<Any>()
    resendCountdownTools = tools
    reSendCodeView.setTextColor(getBsColor(R.color.color_5D6374))
    tools.Countdown(activity,reSendCodeView, 60, R.string.countdown_tx, object : TrustTools.CountdownListener {
        override fun isFinshTimeListener() {
            if (null != activity && !activity!!.isFinishing) {
                reSendCodeView.visibility = View.VISIBLE
                reSendCodeView.text = getBsString(str)
                reSendCodeView.setTextColor(getBsColor(R.color.color_2E68F6))
            }
        }

        override fun showVoiceVerificationCode() {
        }
    })
}


fun hideKeyboard(view: View) {
    val imm =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun showKeyboard(view: View) {
    val imm =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}


fun showViewWaitDialog(
    isShowDialog: Boolean,
    manager: FragmentManager,
    tag: String
): DialogFragment?{
    // Returns null when no dialog is wanted, which dismissViewWaitDialog accepts.
    return if (isShowDialog) {
        WaitDialogManager().showWait(manager)
    } else {
        null
    }
}



/**
 * Dismisses the given dialog if there is one, then also calls dismiss on a new WaitDialogManager,
 * which runs even when dialog is null.
 */
fun dismissViewWaitDialog(dialog: DialogFragment?) {
    dialog?.let {
        it.dismiss()
    }
    WaitDialogManager().dismiss()
}


/**
 * Each preset sets a single line, a length cap and an input type, then clears the text so content
 * typed under the previous type does not stay.
 */
fun EditText.changeEditextTypePhone(maxNum: Int = 100) {
    this.maxLines = 1
    setEditText(this, maxNum)
    this.inputType = InputType.TYPE_CLASS_NUMBER
    setText("")
}

fun EditText.changeEditextTypeEmail(maxNum: Int = 100) {
    this.maxLines = 1
    setEditText(this, maxNum)
    this.inputType = InputType.TYPE_CLASS_TEXT
    setText("")
}

/**
 * Limits keys to letters, digits and the listed punctuation. Unlike the other presets, it keeps
 * the current text and does not change the transformation method.
 */
fun EditText.changeEditextTypePwd(maxNum: Int = 16) {
    this.maxLines = 1
    setEditText(this, maxNum)
    keyListener = object : DigitsKeyListener() {
        override fun getAcceptedChars(): CharArray {
            return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,./;'[]`~!@#\$%^&*()-=_+{}:<>?".toCharArray()
        }

        override fun getInputType(): Int {
            return InputType.TYPE_CLASS_TEXT
        }
    }
}

/**
 * Assigning a new array replaces every filter set before, including any set in XML, with this
 * single one.
 */
fun setEditText(ed: EditText, maxNum: Int) {
    ed.filters = arrayOf(ChineseLengthFilter(maxNum))
}


fun initDoubleTextLayout(parent: View, tv1: String, tv2: String) {
    parent.findViewById<TextView>(R.id.dtl_tv1).text = tv1
    parent.findViewById<TextView>(R.id.dtl_tv2).text = tv2
}


fun TextView.Scroll() {
    movementMethod = ScrollingMovementMethod.getInstance()
}

/**
 * Does nothing when view or msg is null, or when view is neither a TextView nor a TextDrawable.
 */
fun showMsgToTextView(view: View?, msg: String?) {
    view?.let {
        msg?.let {
            if (view is TextView) {
                view.text = msg
            } else if (view is TextDrawable) {
                view.setText(msg)
            }
        }
    }
}

fun showAreaCodeTextDrawable(view: TextDrawable?, msg: String?) {
    // A msg of "86" shows "+86"; a null msg stays null, so nothing is shown.
    showMsgToTextView(view, msg?.let { "+$it" })
}

private fun setEditTextPassWordShowStyle(v: EditText?) {
    v?.apply {
        v.transformationMethod = PasswordCharSequenceStyle()
    }
}

private fun setEDitTextShowText(v: EditText?) {
    v?.apply {
        v.transformationMethod = HideReturnsTransformationMethod.getInstance()
    }
}

/**
 * true shows plain text through HideReturnsTransformationMethod; false masks the text with
 * PasswordCharSequenceStyle.
 */
fun changPwdStayle(v: EditText?, isShow: Boolean) {
    if (isShow) {
        setEDitTextShowText(v)
    } else {
        setEditTextPassWordShowStyle(v)
    }
}

/**
 * A disabled view is drawn at half alpha so it looks inactive.
 */
fun chengBtnIsNoclick(v: View, isClick: Boolean) {
    if (isClick) {
        v.isEnabled = true
        v.alpha = 1.0f
    } else {
        v.isEnabled = false
        v.alpha = 0.5f
    }
}


/**
 * Keys are the color values matched against a bike's color; only initBikeIcs fills the map.
 */
private var mBikeIcsBeanMap = HashMap<String, BikeIcsBean>()

fun getBikeHomeIc(bid: String?): Int {
    return getBikeIcsMap(bid).homeIc
}

//getBikeaddIc 这是根据颜色来的
fun getBikeaddIc(color: String?): Int {
    // Looks up the color directly, unlike the home and center icons, which first resolve bid to a
    // bike.
    return getBikeIcsColorMap(color).addBikeIc
}

fun getBikeCenterIc(bid: String?): Int {
    return getBikeIcsMap(bid).bikeCenterIc
}

/**
 * Must run before any getter, because every getter's fallback uses !! on the "W01" entry.
 */
fun initBikeIcs() {
    mBikeIcsBeanMap["E01"] =
        BikeIcsBean(R.drawable.bike_home_blue_ic, R.drawable.bike_add_blue_ic, R.drawable.bike_center_blue_ic)
    mBikeIcsBeanMap["W01"] =
        BikeIcsBean(R.drawable.bike_home_while_ic, R.drawable.bike_add_while_ic, R.drawable.bike_center_while_ic)
    mBikeIcsBeanMap["B01"] =
        BikeIcsBean(R.drawable.bike_home_black_ic, R.drawable.bike_add_black_ic, R.drawable.bike_center_black_ic)
}

/**
 * In demo status this always gives the W01 entry. Otherwise it finds the bike whose bike_id equals
 * bid parsed as an Int, logs its color and returns that color's entry. A null bid, no matching
 * bike or an unknown color all fall through to W01. For example, bid "12" with color "B01" gives
 * the B01 entry.
 */
private fun getBikeIcsMap(bid: String?): BikeIcsBean {
    if (isDemoStatus()) {
        return mBikeIcsBeanMap["W01"]!!
    }
    bid?.apply {
        var bean =
            getAuthentication().userCarList?.bikes?.firstOrNull { it.bike_id == bid.toInt() }
        FileLogger.logDebugTagged(TAG, "获取到的车辆颜色:${bean?.color}||bid:${bid}")
        val getBean = mBikeIcsBeanMap[bean?.color]
        // apply is inline, so this return leaves getBikeIcsMap itself, not just the lambda.
        getBean?.apply {
            return this;
        }
    }
    // 车辆颜色的查询操作 默认白色车
    return mBikeIcsBeanMap["W01"]!!
}
private fun getBikeIcsColorMap(color: String?): BikeIcsBean {
    color?.apply {
        val getBean = mBikeIcsBeanMap[color]
        getBean?.apply {
            return this;
        }
    }
    // 车辆颜色的查询操作 默认铝白色车
    return mBikeIcsBeanMap["W01"]!!
}

/**
 * true hides the view with GONE, so it gives up its layout space; false makes it VISIBLE.
 */
fun View.changeViewVisibleOrGone(isGone: Boolean) {
    visibility = if (isGone) View.GONE else View.VISIBLE
}

/**
 * The click goes to a separate area and only reports the current isChecked. It does not toggle the
 * switch; the caller sets it with changeSwLayoutTrue or changeSwLayoutFalse.
 */
fun initSwLayout(parent: View, listener: SwListener) {
    val switchView = parent.findViewById<Switch>(R.id.swl_sw)
    val clickArea = parent.findViewById<View>(R.id.swl_v)
    clickArea.setOnClickListener {
        listener.reusltSwClick(switchView.isChecked)
    }
}
 fun changeSwLayoutTrue(parent: View){
     val switchView = parent.findViewById<Switch>(R.id.swl_sw)
     switchView.isChecked = true;
}
fun changeSwLayoutFalse(parent: View){
    val switchView = parent.findViewById<Switch>(R.id.swl_sw)
    switchView.isChecked = false;
}
