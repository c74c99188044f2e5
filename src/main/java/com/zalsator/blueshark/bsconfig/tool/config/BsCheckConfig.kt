package com.zalsator.blueshark.bsconfig.tool.config

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.zalsator.blueshark.R

/** Marks a check row as running: its status view shows the checking mark. */
fun LottieAnimationView.startChecking() {
    cancelAnimation()
    visibility = View.VISIBLE
    setImageResource(R.drawable.check_status_checking)
}

/** Marks a check row as passed ([pass]) or failed. */
fun LottieAnimationView.checkResult(pass: Boolean) {
    cancelAnimation()
    visibility = View.VISIBLE
    setImageResource(if (pass) R.drawable.check_status_pass else R.drawable.check_status_fail)
}

