package com.zalsator.blueshark.bsconfig.tool.command

import android.content.Intent
import com.zalsator.blueshark.bsconfig.BsConstants

/** The vehicle a screen was opened for: the bike id its opener put under BsConstants.CAR_KEY, null when none. */
fun AROUTER_GETDEVICEID(intent: Intent?): Int? =
    intent?.extras?.takeIf { it.containsKey(BsConstants.CAR_KEY) }?.getInt(BsConstants.CAR_KEY)
