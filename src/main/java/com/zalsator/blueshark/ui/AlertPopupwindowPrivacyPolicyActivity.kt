/*
 * Shows the first-launch privacy policy layout in a plain Activity that does nothing beyond
 * setting its content view.
 */
package com.zalsator.blueshark.ui

import android.app.Activity
import android.os.Bundle
import com.zalsator.blueshark.R

class AlertPopupwindowPrivacyPolicyActivity : Activity() {
    private val tag = "AlertPopupwindowPrivacyPolicyActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popupwindow_first_privacy_policy)
    }


}
