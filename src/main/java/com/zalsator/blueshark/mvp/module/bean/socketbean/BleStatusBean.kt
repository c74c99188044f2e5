/*
 * Wraps one bleStatus integer, defaulting to BsConstants.BLE_STATUS_DEFAULT when none is given.
 */
package com.zalsator.blueshark.mvp.module.bean.socketbean

import com.zalsator.blueshark.bsconfig.BsConstants

class BleStatusBean(var bleStatus:Int=BsConstants.BLE_STATUS_DEFAULT)
