package com.zalsator.blueshark.ui.map

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

// Runs the woven ReplaceBatteryMapActivity body for an AspectJ around advice.
class ReplaceBatteryMapAspectClosure(args: Array<Any?>) : AroundClosure(args) {
    /**
     * state[0] must be the ReplaceBatteryMapActivity and state[1] the JoinPoint; the result is
     * always null.
     */
    override fun run(args: Array<Any?>): Any? {
        ReplaceBatteryMapActivity.onAspectBefore(state[0] as ReplaceBatteryMapActivity, state[1] as JoinPoint)
        return null
    }
}
