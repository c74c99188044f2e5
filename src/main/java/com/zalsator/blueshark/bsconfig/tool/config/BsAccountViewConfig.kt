package com.zalsator.blueshark.bsconfig.tool.config

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler
import com.zalsator.blueshark.ui.UserProtocolActivity
import okhttp3.OkHttpClient
import okhttp3.Request

/*
 * View helpers of the login, account and settings screens. The settings rows are the layouts
 * setting_item_layout, setting_item2_layout and privacy_item_layout, included under the row's id.
 */

fun View.changeSettingItemLayout(@StringRes title: Int, tip: String? = null) {
    changeSettingItemLayout(this, title, tip)
}

/**
 * Fills a one-line row: its title, the tip on the right (none when null) and the right icon
 * ([src_right], 0 for none; the arrow is hidden when [showArrow] is false). [txColor] colours the
 * tip. A tap on the row is reported to [listener] with the row's id.
 */
fun changeSettingItemLayout(
    parent: View,
    @StringRes title: Int,
    tip: String? = null,
    showArrow: Boolean = true,
    src_right: Int = R.drawable.setting_arrow_ic,
    @ColorRes txColor: Int? = null,
    listener: ItemLayoutListener.SettingsItemListener? = null
) {
    parent.findViewById<TextView>(R.id.sil_title_tv).text = getBsString(title)
    val tipTv = parent.findViewById<TextView>(R.id.sil_tip_tv)
    tipTv.text = tip ?: ""
    txColor?.let { tipTv.setTextColor(getBsColor(it)) }
    val rightIc = parent.findViewById<ImageView>(R.id.sil_right_ic)
    if (showArrow && src_right != 0) {
        rightIc.setImageResource(src_right)
        rightIc.visibility = View.VISIBLE
    } else {
        rightIc.visibility = View.INVISIBLE
    }
    listener?.let { l -> parent.setOnClickListener { l.settingsListener(parent.id, false) } }
}

/**
 * Fills a two-line row: [title] over [msg], the arrow when [showArrow], a minimum height from the
 * dimension [heightId] when given. A tap is reported to [listener] with the row's id.
 */
fun changeSettingItem2Layout(
    parent: View,
    @StringRes title: Int,
    @StringRes msg: Int,
    listener: ItemLayoutListener.SettingsItemListener?,
    showArrow: Boolean,
    heightId: Int? = null
) {
    parent.findViewById<TextView>(R.id.sil2_title_tv).text = getBsString(title)
    parent.findViewById<TextView>(R.id.sil2_msg_tv).text = getBsString(msg)
    parent.findViewById<ImageView>(R.id.sil2_right_ic).visibility = if (showArrow) View.VISIBLE else View.INVISIBLE
    heightId?.let { parent.minimumHeight = parent.resources.getDimensionPixelSize(it) }
    listener?.let { l -> parent.setOnClickListener { l.settingsListener(parent.id, false) } }
}

/**
 * Fills a privacy row: [title], [msg] and its switch set to [isOpen]. The switch can be used only
 * while [enabled]; a tap reports the switch and its new state to [listener].
 */
fun changePrivacy1ItemLayout(
    parent: View,
    @StringRes title: Int,
    @StringRes msg: Int,
    isOpen: Boolean,
    listener: ItemLayoutListener.Privacy1ItemListener,
    enabled: Boolean? = true
) {
    parent.findViewById<TextView>(R.id.pil_title_tv).text = getBsString(title)
    parent.findViewById<TextView>(R.id.pil_msg_tv).text = getBsString(msg)
    val sw = parent.findViewById<Switch>(R.id.pil_sw)
    sw.setOnClickListener(null)
    sw.isChecked = isOpen
    sw.isEnabled = enabled != false
    sw.setOnClickListener { listener.privacyListener(sw, sw.isChecked) }
}

/** The protocol line under a privacy screen: its <click> parts in [color], reported to [listener]. */
fun privacyLayout(v: TextView, @StringRes id: Int, @ColorRes color: Int, listener: SizeClickTagHandler.ClickListener) {
    v.setHtmlSpanneds(id, color, listener)
}

/** Hides the view but keeps its room ([View.INVISIBLE]), or shows it again. */
fun setViewHide(v: View, hide: Boolean) {
    v.visibility = if (hide) View.INVISIBLE else View.VISIBLE
}

/** A phone number as shown on the account screens: its middle four digits masked, 138****5678. */
fun String.formatPhone(): String =
    if (length >= 7) substring(0, 3) + "****" + substring(length - 4) else this

/**
 * The agreement line above a plain agreement [checkBox] (whose state the screen reads itself): the
 * first link opens the user agreement, the other the privacy policy.
 */
fun userPrivateStart(v: TextView, @ColorRes color: Int, context: Context, checkBox: CheckBox?) {
    v.setHtmlSpanneds(R.string.login_fragment_bind_phone_layout_protocol, color, SizeClickTagHandler.ClickListener { s ->
        UserProtocolActivity.start(context, if (s == "0") BsConstants.URL_USER_SERVICES_AGREEMENT else BsConstants.URL_PRIVACY_POLICY)
    })
    // Tapped links show no colour flash.
    v.highlightColor = Color.TRANSPARENT
}

/**
 * The new password and its repetition: both given, 6 to 16 characters, the same. A failing pair is
 * told with a toast.
 */
fun checkPwds(pwd: String?, rePwd: String?): Boolean {
    when {
        pwd.isNullOrEmpty() || rePwd.isNullOrEmpty() -> showPwdNull()
        pwd.length < 6 || pwd.length > 16 -> showBsToast(getBsString(R.string.pwd_insufficient_tx))
        pwd != rePwd -> showBsToast(getBsString(R.string.pwd_differ_tx))
        else -> return true
    }
    return false
}

/** Tells that the password was reset and the user can log in with it. */
fun reSetPwdSuccess() = showBsToast(getBsString(R.string.reset_pwd_success_tx))

/**
 * Shows the picture at [url] (a third-party account's avatar) in [view], fetched off the main
 * thread; the view keeps what it showed when the picture cannot be had.
 */
fun glideUserIc(view: ImageView, url: String, isQqOrWeixin: Boolean, isFresco: Boolean) {
    Thread {
        val bitmap = try {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                response.body()?.byteStream()?.let { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) {
            null
        }
        bitmap?.let { view.post { view.setImageBitmap(it) } }
    }.start()
}

/** A verification code was typed in; an empty one is told with a toast. */
fun checkVc(vc: String?): Boolean {
    if (vc.isNullOrEmpty()) {
        showVcNull()
        return false
    }
    return true
}

/** Tells that the phone number or email was unlinked from the account. */
fun showUnlinkSucceed() = showBsToast(getBsString(R.string.unlink_success_tx))
