/*
 * When run, passes the fragment and join point held in slots 0 and 1 of its state array to
 * BindVehicleGuideFragment.checkBleSupport, then returns null.
 */
package com.zalsator.blueshark.ui.bindcar.fragment

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class BindVehicleGuideInvoker(state: Array<Any?>) : AroundClosure(state) {
    public override fun run(args: Array<Any?>): Any? {
        val closureState = state
        BindVehicleGuideFragment.checkBleSupport(closureState[0] as BindVehicleGuideFragment, closureState[1] as JoinPoint)
        return null
    }
}
