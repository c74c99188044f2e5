package com.zalsator.blueshark.mvp.module.bean

/**
 * One day of the ride-history week strip: its time, weekday name and formatted date.
 */
class BsHistoryItemWeelBean(val time: Long, val week: String, val date: String)
