package com.zalsator.blueshark.bsconfig.tool.config

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/** The phone's own language setting (not the app's); null when the system reports none. */
fun getCurrentSystemLocale(): Locale? = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
