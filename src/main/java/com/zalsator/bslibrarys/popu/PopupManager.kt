/*
 * Shows short banner notices over other apps and two-button confirm popups from an application
 * Context. showNotification first checks overlay permission. If the permission is missing, it
 * queues the notice and asks the user through a confirm popup. Once the permission is there, it
 * replays the queue before showing the new notice. Each banner is added through WindowManager, and
 * a background thread later posts the view to a handler that removes it.
 */
package com.zalsator.bslibrarys.popu

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.common.AppContext
import com.example.common.ResourceUtils
import com.zalsator.bslibrarys.R
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class PopupManager(private val appContext: Context) {
    /**
     * Created with the constructing thread's looper. It removes the view that each message
     * carries, using whichever WindowManager showWindow stored last.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            windowManager?.removeView(msg.obj as View)
        }
    }
    /**
     * Notices requested while overlay permission is missing, kept in request order.
     */
    private val pendingNotices = ArrayList<PendingNotice>()
    private var windowManager: WindowManager? = null


    /**
     * Holds one deferred notice until showNotification flushes the queue.
     */
    class PendingNotice(private var title: String, private var isError: Boolean) {
        fun show(manager: PopupManager) {
            manager.showWindow(title, isError)
        }
    }

    fun showNotification(title: String, isError: Boolean) {
        // True here means the permission is missing. For example, two calls made without
        // permission queue two notices, and the first call after the permission is granted shows
        // those two, then its own.
        if (checkOverlayPermission()) {
            pendingNotices.add(PendingNotice(title, isError))
            return
        }

        // The queue is copied and cleared before replaying, so later calls start with an empty
        // queue.
        val queued = ArrayList(pendingNotices)
        pendingNotices.clear()
        queued.forEach { it.show(this) }
        showWindow(title, isError)
    }

    /**
     * Returns true when drawing overlays is not allowed, and below API 23 it always returns false.
     * When not allowed, it also opens the two-button popup with the no-permission text as its
     * title.
     */
    private fun checkOverlayPermission(): Boolean {
        var hasNoPermission = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //检测是否有悬浮窗权限
            if (!Settings.canDrawOverlays(appContext)) {
                hasNoPermission = true
            }
        }
        if (hasNoPermission) {
            showDoubleButtonPopup(ResourceUtils.getString(R.string.tips_no_perssion), listener = object : ConfirmCallbacks.ConfirmCallback {
                override fun onConfirm(confirmed: Boolean) {
                    // The right button reports false, so it is the one that opens this package's
                    // overlay permission screen, while the left button only closes the popup.
                    if (!confirmed) {
                        //启动 Activity
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + appContext.packageName)
                        )
                        // Starting an Activity from a non-Activity context needs a new task.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        appContext.startActivity(intent)
                    }
                }
            })
        }
        return hasNoPermission
    }

    private fun showWindow(title: String, isError: Boolean) {
        windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val inflater = LayoutInflater.from(appContext)
        val view = inflater.inflate(R.layout.notification_nomol_layout, null, false)
        val layout = view.findViewById<RelativeLayout>(R.id.notification_layout)
        val tv = view.findViewById<TextView>(R.id.notification_layout_tv)
        if (isError) {
            layout.setBackgroundColor(Color.RED)
        } else {
            layout.setBackgroundColor(Color.parseColor("#00c6ff"))
        }
        tv.text = title
        val params = WindowManager.LayoutParams()
        // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT before
        // that.
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        // Touches outside the banner go on to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.TOP
        params.windowAnimations = android.R.style.Animation_Translucent
        windowManager?.addView(view, params)
        // remove the notice view again after 3 seconds
        thread {
            Thread.sleep(3000)
            val message = Message.obtain()
            message.obj = view
            // Removal is handed to the handler so it runs on the handler's thread, not on this
            // sleeping one.
            handler.sendMessage(message)
        }
    }

    companion object {
        private var instance: PopupManager? = null

        /**
         * Created on the first call with AppContext.getContext() and reused afterwards.
         */
        fun getInstance(): PopupManager {
            if (instance == null) {
                instance = PopupManager(AppContext.getContext())
            }
            return instance!!
        }
    }


    interface ConfirmCallbacks {
        interface ConfirmCallback {
            fun onConfirm(confirmed: Boolean)
        }
    }

    fun showDoubleButtonPopup(
        title: String? = null, msg: String? = null,
        left: String? = null, right: String? = null, listener: ConfirmCallbacks.ConfirmCallback,
    ): BasePopupWindow {
        // The Ref is created before the popup so the binder can capture it. Its element is set
        // right after creation, before any button click dismisses through it.
        val popupRef = Ref.ObjectRef<BasePopupWindow>()
        popupRef.element = TrustBasePopuwindow.create(AppContext.getContext(), R.layout.trust_double_btn_layout, DoubleButtonBinder(title, msg, left, popupRef, listener, right))
            .setPopupGravity(BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE, Gravity.BOTTOM).setBackgroundColor(0)
        // A background color of 0 is fully transparent.
        popupRef.element.setBackgroundColor(0)
        popupRef.element.showPopupWindow()
        return popupRef.element
    }

}
