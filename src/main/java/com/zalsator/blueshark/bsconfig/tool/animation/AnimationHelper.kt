/*
 * Builds one view Animation at a time behind a shared instance that is created on first use.
 * withAlpha or withRotate replaces the stored animation and returns the helper for chaining; start
 * plays it on a view, and cancel stops it and clears it. Because every caller gets the same
 * instance, a with call from one place replaces an animation that another caller has set up.
 */
package com.zalsator.blueshark.bsconfig.tool.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.RotateAnimation

/**
 * 简单动画封装
 */
class AnimationHelper  {
    companion object AnimationProvider{
        private var instance: AnimationHelper? = null

        fun getInstance(): AnimationHelper {
            if(instance == null){
                instance = AnimationHelper()
            }
            return instance!!
        }
    }

    /**
     * The animation that start plays. It is null before any with call and after cancel, and in
     * that case start passes null to startAnimation.
     */
    private var animation: Animation? = null
    private val animatorSet = AnimatorSet()  //动画集合
    private val animators = ArrayList<Animator>() //动画集合

    private var playState = 1

    /**
     * Fades between two alpha values, where 0 is transparent and 1 is opaque. With fillAfter set,
     * the view keeps toAlpha once the duration ends (1500 ms by default).
     */
    fun withAlpha(fromAlpha: Float, toAlpha: Float, duration: Long = 1500L, fillAfter: Boolean = true, listener: Animation.AnimationListener? = null):AnimationHelper{
        animation = AlphaAnimation(fromAlpha,toAlpha)
        animation?.duration = duration
        animation?.fillAfter = fillAfter
        animation?.setAnimationListener(listener)

        return this
    }

    fun withRotate(duration: Long = 1500L, fillAfter: Boolean = true, isReverse: Boolean = false, loop: Boolean = true):AnimationHelper{
        // A full turn about the view's own center (pivot 0.5 of its width and height), anticlockwise
        // when isReverse, repeating until cancel unless loop is off.
        animation = if (isReverse) RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                else RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation?.duration = duration
        animation?.fillAfter = fillAfter
        animation?.repeatCount = if (loop) Animation.INFINITE else 0 //设置重复次数，什么也不设置时播放一次结束。
        return this
    }

    /**
     * Stops the animation, then clears it, so start has nothing to play until a new with call.
     */
    fun cancel(){
        animation?.cancel()
        animation = null
    }

    fun start(view: View?){
        view?.startAnimation(animation)
    }



}
