package com.zalsator.blueshark.bsconfig.tool.config

import android.widget.TextView
import java.util.Locale

/**
 * 地图界面的显示格式：路线距离（米）显示为公里，路线用时（秒）显示为分钟
 */
fun formatKM(distance: Float): String = String.format(Locale.US, "%.1fkm", distance / 1000f)

fun formatTime(time: Long): String {
    val minutes = (time + 59) / 60
    return if (minutes < 60) "${minutes}min" else "${minutes / 60}h ${minutes % 60}min"
}

fun TextView.showText(text: String?) {
    this.text = text
}

/** The send-position screen closes: the app's shared map helper lets go of its location listener. */
fun releaseSendPositionToNavigation() {
    com.zalsator.blueshark.bsconfig.BsConfigFacade.getMapUtils()?.setMapLocationListener(null)
}
