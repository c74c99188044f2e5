package com.zalsator.blueshark.bsconfig.tool.config

import android.text.method.PasswordTransformationMethod

/**
 * Shows a password field's text as dots.
 */
class PasswordCharSequenceStyle : PasswordTransformationMethod()
