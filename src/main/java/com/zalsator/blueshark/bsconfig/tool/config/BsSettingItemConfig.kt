package com.zalsator.blueshark.bsconfig.tool.config

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler

/**
 * The settings rows of the account, privacy and unit screens (layouts setting_item_layout,
 * setting_item2_layout and privacy_item_layout, included under the row's id).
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
