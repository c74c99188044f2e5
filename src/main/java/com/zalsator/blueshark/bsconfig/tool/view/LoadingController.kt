/*
 * Shows a busy indicator on either a TextDrawable or an ImageView and then replaces it with a
 * result icon. A configure call picks the target and icons. start() puts in a rotating animation
 * resource and raises its drawable level every 20 ms. The ticks come from a loop on an IO thread
 * and are handled on the main thread. stop() ends the loop and sets the final icon. A state flag
 * blocks reconfiguring or restarting during a run, and one shared instance is reached through the
 * companion.
 */
package com.zalsator.blueshark.bsconfig.tool.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.zalsator.blueshark.R
import com.veltanix.demo.basis.trust.utils.FileLogger
import com.veltanix.demo.basis.trust.utils.TrustAppUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class LoadingController {
    private val tag = LoadingController::class.java.canonicalName!!

    private var state: Int = STATE_IDLE
    private var running = false
    private var disposable: Disposable? = null

    private var drawable: TextDrawable? = null
    private var imageView: ImageView? = null
    private var normalIcon: Int? = null
    private var activeIcon: Int? = null
    private var extraIcon: Int? = null

    private var oldText: String? = null
    private var newText: String? = null
    private var successText: String? = null
    private var errorText: String? = null
    private var timeOutText: String? = null

    private var mode = MODE_DRAWABLE

    /**
     * Only applies in image mode: true hides the ImageView after stop, false leaves it visible.
     */
    private var goneOnEnd = true

    fun configureDrawable(
        tvDrawable: TextDrawable,
        iconCode: Int,
        activeCode: Int,
        extraCode: Int,
        oldText: String,
        newText: String,
        successText: String,
        errorText: String,
        timeOutText: String,
        goneOnEnd: Boolean
    ): LoadingController {
        mode = MODE_DRAWABLE

        // Fields are replaced only while idle, so configuring during a run keeps the current
        // target and icons.
        if (state == STATE_IDLE) {
            this.goneOnEnd = goneOnEnd
            drawable = tvDrawable
            normalIcon = iconCode
            this.activeIcon = activeCode
            this.extraIcon = extraCode
            this.oldText = oldText
            this.newText = newText
            this.successText = successText
            this.errorText = errorText
            this.timeOutText = timeOutText
        }
        return this
    }

    fun configureImageView(
        image: ImageView,
        iconCode: Int,
        activeCode: Int,
        extraCode: Int,
        oldText: String,
        newText: String,
        successText: String,
        errorText: String,
        timeOutText: String,
        goneOnEnd: Boolean
    ): LoadingController {
        mode = MODE_IMAGE

        if (state == STATE_IDLE) {
            this.goneOnEnd = goneOnEnd
            imageView = image
            normalIcon = iconCode
            this.activeIcon = activeCode
            this.extraIcon = extraCode
            this.oldText = oldText
            this.newText = newText
            this.successText = successText
            this.errorText = errorText
            this.timeOutText = timeOutText
        }
        return this
    }

    fun start() {
        // Starting from any state other than idle does nothing, so a repeated start cannot launch
        // a second ticking loop.
        if (state == STATE_IDLE) {
            state = STATE_RUNNING
            startAnimation()
        }
    }

    @SuppressLint("CheckResult", "ResourceType")
    private fun startAnimation() {
        val animationResource = R.anim.rotate_anime
        if (mode == MODE_DRAWABLE) {
            drawable?.setDrawableTop(animationResource)
        } else {
            imageView?.let {
                val context: Context = TrustAppUtils.getContext()
                it.setImageDrawable(context.resources.getDrawable(animationResource, null))
            }
        }

        running = true
        // The lambda captures this counter and adds 100 per tick: five ticks (100 ms) give level
        // 500, and 100 ticks (2 s) give 10000.
        var progress = 0
        // Raises the drawable level every 20 ms until stop() clears the running flag
        Observable.create<Int> { emitter ->
            try {
                // The loop ends on the first check after stop() sets running to false.
                while (running) {
                    Thread.sleep(20)
                    progress += 100
                    emitter.onNext(progress)
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                Observer<Int> {
                override fun onSubscribe(disposable: Disposable) {
                    // The subscription is kept so that stop() can cancel delivery of later ticks.
                    this@LoadingController.disposable = disposable
                }
                override fun onNext(value: Int) {
                    // In drawable mode the level goes to every non-null compound drawable, not
                    // only the top one.
                    if (mode == MODE_DRAWABLE){
                        drawable?.compoundDrawables?.forEach {
                            it?.level = value
                        }
                    }else{
                        imageView?.drawable?.level = value
                    }
                }

                // Errors from the ticking source are ignored.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })

    }

    fun stop(isSuccess: Boolean) {
        // The flag is cleared before disposing, so the IO loop stops on its next check and no
        // further level updates reach the view.
        running = false
        this.disposable?.dispose()

        if (mode == MODE_DRAWABLE){
            // A successful run shows activeIcon and a failed one shows normalIcon; the !! throws
            // if no configure call ran first.
            val code = if (isSuccess) activeIcon else normalIcon
            drawable?.setDrawableTop(code!!)
        }else{
            val code = if (isSuccess) activeIcon else normalIcon
            imageView?.setImageResource(code!!)
            // Visibility changes only in image mode; a TextDrawable keeps its visibility.
            imageView?.visibility = if (goneOnEnd) View.GONE else View.VISIBLE
        }

        state = STATE_IDLE
        FileLogger.logDebugTagged( tag,"end () mIsGone:$goneOnEnd")
    }

    val isIdle: Boolean
        get() = state == STATE_IDLE

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_RUNNING = 1

        private var sInstance: LoadingController? = null

        private const val MODE_DRAWABLE = 1
        private const val MODE_IMAGE = 2

        val instance: LoadingController
            get() {
                // The instance is created on first access and then reused, so all callers share
                // one state and configuration.
                if (sInstance == null) sInstance = LoadingController()
                return sInstance!!
            }
    }
}
