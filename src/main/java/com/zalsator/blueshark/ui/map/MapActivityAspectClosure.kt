package com.zalsator.blueshark.ui.map

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

// Runs the woven MapActivity body for an AspectJ around advice.
class MapActivityAspectClosure(args: Array<Any?>) : AroundClosure(args) {
    /**
     * state[0] must be the MapActivity and state[1] the JoinPoint; always returns null.
     */
    override fun run(args: Array<Any?>): Any? {
        MapActivity.onAspectBefore(state[0] as MapActivity, state[1] as JoinPoint)
        return null
    }
}
