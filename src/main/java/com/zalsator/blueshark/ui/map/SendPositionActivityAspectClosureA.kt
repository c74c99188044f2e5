package com.zalsator.blueshark.ui.map

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

// Runs a woven SendPositionActivity body for an AspectJ around advice.
class SendPositionActivityAspectClosureA(args: Array<Any?>) : AroundClosure(args) {
    /**
     * state[0] must be the SendPositionActivity and state[1] the JoinPoint; always returns null.
     */
    override fun run(args: Array<Any?>): Any? {
        SendPositionActivity.onAspectBeforeA(state[0] as SendPositionActivity, state[1] as JoinPoint)
        return null
    }
}
