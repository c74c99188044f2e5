/*
 * AspectJ around-closure whose run calls BikeUpdateVersionActivity.checkBluetoothAndEnable with
 * the activity and join point held in state, returning null.
 */
package com.zalsator.blueshark.ui.home.user.cars

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class VersionActivityInvoker   constructor(args: Array<Any>) : AroundClosure(args) {
    override fun run(args: Array<Any?>): Any? {

        BikeUpdateVersionActivity.checkBluetoothAndEnable(state[0] as BikeUpdateVersionActivity, state[1] as JoinPoint)
        return null
    }

}
