/*
 * Runs SosServiceActivity.handle with the activity, string and join point stored in state slots 0,
 * 1 and 2, and returns null.
 */
package com.zalsator.blueshark.ui

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

open class SosServiceActivityInvoker (state:Array<Any?>): AroundClosure(state){
    override fun run(args: Array<Any?>): Any? {

        SosServiceActivity.handle(this.state[0] as SosServiceActivity,this.state[1] as String,this.state[2] as JoinPoint?)
        return null
    }
}
