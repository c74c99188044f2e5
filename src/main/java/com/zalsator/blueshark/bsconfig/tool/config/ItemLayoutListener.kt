/*
 * Groups two row callbacks: a settings row reporting an int and a flag, and a privacy row
 * reporting its Switch and on/off state.
 */
package com.zalsator.blueshark.bsconfig.tool.config

import android.widget.Switch

interface ItemLayoutListener {
    interface SettingsItemListener {
        fun settingsListener(parent: Int, isIcTextBtnTv: Boolean)
    }

    interface Privacy1ItemListener {
        fun privacyListener(v: Switch, isOpen: Boolean)
    }
}
