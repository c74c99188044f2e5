package com.zalsator.blueshark.ui.model

/**
 * One day's riding status in the history calendar; state 0 means no rides that day.
 */
class DayStatus {
    var state: Long = 0L
}
