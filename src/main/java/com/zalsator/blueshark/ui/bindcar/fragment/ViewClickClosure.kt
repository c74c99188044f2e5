/*
 * Around-advice closure for clicks: run unpacks the fragment, the clicked view and the join point
 * from state and passes them to FragmentBindCarDescription.onClickAroundBody.
 */
package com.zalsator.blueshark.ui.bindcar.fragment

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

open class ViewClickClosure(state: Array<out Any?>): AroundClosure(state){
    override fun run(args: Array<out Any?>?): Any? {
        FragmentBindCarDescription.onClickAroundBody(state[0] as FragmentBindCarDescription, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
