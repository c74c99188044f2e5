/*
 * Callback that receives either a result, with an optional position that defaults to null, or an
 * error message.
 */
package com.veltanix.demo.basis.base

/**
 * 返回接口
 */
interface ResultCallback<in T>{
    fun resultData(bean:T?,pos:Int? = null)
    fun resultError(msg:String)
}
