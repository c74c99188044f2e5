/*
 * An HTTP model tagged with OtaMarker that holds its own canonical class name.
 */
package com.zalsator.blueshark.mvp.module.verification.ota

import com.zalsator.blueshark.mvp.module.BsHttpModel

/**
 * <功能描述>通讯协议判断
 */
class TransferCheckModule : BsHttpModel() ,OtaMarker{

    private val className = TransferCheckModule::class.java.canonicalName!!

}
