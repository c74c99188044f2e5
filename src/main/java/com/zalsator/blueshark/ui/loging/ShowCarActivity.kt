/*
 * Plays a looping Lottie car animation and closes the screen with an exit transition when the back
 * control is tapped. Every view callback and every animation listener callback is empty, and the
 * presenter is an empty ProxyHolder. Nothing beyond the animation and the single click handler
 * affects behaviour.
 */
package com.zalsator.blueshark.ui.loging

import android.animation.Animator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import com.airbnb.lottie.LottieAnimationView
import com.zalsator.blueshark.R
import com.veltanix.demo.basis.base.TrustMVPActivtiy
import com.veltanix.demo.basis.base.presenter.ProxyHolder
import com.veltanix.demo.basis.base.view.BaseView

class ShowCarActivity : TrustMVPActivtiy<BaseView, ProxyHolder<BaseView>>(), BaseView {
    override fun getLayoutId(): Int {
        return R.layout.activity_show_car
    }

    override fun showWaitDialog(message: String?, cancel: Boolean, resultType: String?) {
    }

    override fun initViews() {
    }

    override fun hideWaitDialog() {
    }

    override fun showMessage(message: String?) {
    }

    override fun showToast(msg: String) {

    }

    override fun showError(msg: String) {

    }

    override fun createPresenter(): ProxyHolder<BaseView> {
        // An empty anonymous subclass meets the base class's need for a presenter without adding
        // any logic.
        return object : ProxyHolder<BaseView>() {}
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun initData2(bundle: Bundle?) {
        val show_car_lottie_view = findViewById<LottieAnimationView>(R.id.show_car_lottie_view)
        // The animation repeats until the view stops it. Because every listener method below is
        // empty, the start, repeat, end and cancel events have no effect.
        show_car_lottie_view.loop(true)
        show_car_lottie_view.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        show_car_lottie_view.playAnimation()
        // This is the only view registered for clicks, so baseResultOnClick does not check the
        // view id.
        setOnClick(findViewById<View>(R.id.show_car_black_btn))
    }

    /**
     * finishAfterTransition exists from API 21 onward, and the annotation marks this override with
     * that requirement.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun baseResultOnClick(v: View) {
        finishAfterTransition()
    }

}
