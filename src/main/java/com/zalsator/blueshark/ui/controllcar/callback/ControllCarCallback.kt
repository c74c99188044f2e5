package com.zalsator.blueshark.ui.controllcar.callback

/**
 * The control buttons' clicks, passed on by ControllTwoFragment to the screen that hosts it.
 */
interface ControllCarCallback {
    fun onLockControl(type: Int)

    fun onStartClick(start: Boolean)

    fun onFindClick(find: Boolean)

    fun onBucketClick(open: Boolean)
}
