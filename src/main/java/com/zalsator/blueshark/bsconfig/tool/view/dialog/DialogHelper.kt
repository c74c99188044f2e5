/*
 * Builds the content of the app's popups: three binders fill in a popup's inflated view, and three
 * helpers open dialogs through GPPopup. Each binder's decorate looks up views by id, shows the
 * title and message only when they are given, sets backgrounds, icon and button text, wires the
 * clicks to a listener and returns the view. The binders reach their popup through a shared
 * Ref.ObjectRef that is read only when a button is clicked. So the popup can be stored in the ref
 * after decorate has run, but it must be there before any click. The nested interfaces carry click
 * results and button views back to callers.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.config.GPPopup
import com.zalsator.blueshark.bsconfig.tool.config.Scroll
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 * 对话框构建辅助类
 */
object DialogHelper {

    /** Callbacks of the popups built here; MainHomeActivity's update popup reports which button closed it. */
    interface DialogCallbacks {
        fun onClickListener(isBtn1: Boolean, v: BasePopupWindow)

        interface DialogClickListener {
            fun onClickListener(isBtn1: Boolean)
        }

        interface ConfirmClickListener {
            fun onClickListener(isBtn1: Boolean)
        }

        interface PopupClickListener {
            fun onClickListener(popup: BasePopupWindow)
        }

        /** A list popup's title, foot or item (by position) was chosen. */
        interface PopupListener {
            /**
             * With the defaults, a caller can flag the title or the foot without giving a
             * position, which then stays -1.
             */
            fun onClickListener(isTitle: Boolean = false, isFoot: Boolean = false, position: Int = -1)
        }

        interface PopupResultListener {
            fun result(isBtn1: Boolean, popup: BasePopupWindow?)
        }

        interface ThreeOptionCallback {
            fun onOptionClick(which: Int, dialog: BasePopupWindow?)
        }

        interface ButtonViewsCallback {
            /**
             * Gets the binders' button views after they are set up. Either view may be null if its
             * id isn't in the inflated layout.
             */
            fun onButtonViews(btn1: TextView?, btn2: TextView?)
        }
    }

    /**
     * 创建双按钮对话框装饰器
     */
    class DoubleButtonBinder(
        private val title: String?,
        private val message: String?,
        private val btn1Background: Int?,
        private val btn2Background: Int?,
        private val showIcon: Boolean,
        private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
        private val confirmListener: DialogCallbacks.ConfirmClickListener,
        private val btn1Text: String?,
        private val btn2Text: String?,
        private val callbacks: DialogCallbacks.ButtonViewsCallback?
    ) : TrustBasePopuwindow.ContentViewBinder {

        /**
         * Every lookup is null-safe, so a missing view id is skipped rather than failing. A null
         * popupContentView passes through all the steps with no effect and only fails at the
         * return.
         */
        override fun decorate(popupContentView: View?): View {
            // 设置标题
            if (title != null) {
                // Visibility is only ever switched on here. With a null title, the view keeps
                // whatever visibility the layout gives it, and the same holds for the message
                // below.
                val title1Tv = popupContentView?.findViewById<TextView>(R.id.title1_tv)
                title1Tv?.visibility = View.VISIBLE
                title1Tv?.text = title
            }

            // 设置消息
            if (message != null) {
                val msg1Tv = popupContentView?.findViewById<TextView>(R.id.msg1_tv)
                msg1Tv?.visibility = View.VISIBLE
                msg1Tv?.text = message

                //滚动条
                msg1Tv?.let {
                    it.Scroll()
                }
            }

            // 设置按钮
            val btn1 = popupContentView?.findViewById<TextView>(R.id.btn1_btn)
            val btn2 = popupContentView?.findViewById<TextView>(R.id.btn2_btn)
            val icon = popupContentView?.findViewById<ImageView>(R.id.double_ic)

            // A null background keeps the layout's own drawable. A value is used as a drawable
            // resource id.
            if (btn1Background != null && btn1 != null) {
                btn1.setBackgroundResource(btn1Background)
            }
            if (btn2Background != null && btn2 != null) {
                btn2.setBackgroundResource(btn2Background)
            }

            // With showIcon false the icon is set to GONE, so it takes no space rather than just
            // being invisible.
            icon?.let { iconView ->
                iconView.visibility = if (showIcon) View.VISIBLE else View.GONE
            }

            // Dismiss runs before the listener, so the listener runs with the popup already
            // closing. btn1 reports true and btn2 reports false. If the ref is still empty,
            // dismiss is skipped and the listener still runs.
            btn1?.setOnClickListener {
                popupRef.element?.dismiss()
                confirmListener.onClickListener(true)
            }
            btn2?.setOnClickListener {
                popupRef.element?.dismiss()
                confirmListener.onClickListener(false)
            }

            // 设置自定义按钮文字
            btn1?.text = btn1Text
            // The texts are set even when null, and for a TextView that leaves the button blank
            // instead of keeping the layout's text. The ButtonViewsCallback then gets both buttons
            // after all of this, so any change it makes wins.
            btn2?.text = btn2Text

            // 回调按钮视图
            callbacks?.onButtonViews(btn1, btn2)
            return popupContentView ?: throw NullPointerException()
        }
    }

    /**
     * 创建单按钮对话框装饰器（带图标）
     */
    class SingleButtonBinder(
        private val title: String?,
        private val message: String?,
        private val btnBackground: Int?,
        private val showIcon: Boolean,
        private val popupListener: DialogCallbacks.PopupClickListener,
        private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
        private val btnText: String?
    ) : TrustBasePopuwindow.ContentViewBinder {

        /**
         * Follows the same steps as DoubleButtonBinder with one button, but the message gets no
         * Scroll call. The click does not dismiss the popup; it hands the popup to popupListener,
         * which decides whether to close it.
         */
        override fun decorate(popupContentView: View?): View {
            // 设置标题
            if (title != null) {
                val title1Tv = popupContentView?.findViewById<TextView>(R.id.title1_tv)
                title1Tv?.visibility = View.VISIBLE
                title1Tv?.text = title
            }

            // 设置消息
            if (message != null) {
                val msg1Tv = popupContentView?.findViewById<TextView>(R.id.msg1_tv)
                msg1Tv?.visibility = View.VISIBLE
                msg1Tv?.text = message
            }

            // 设置按钮
            val btn1 = popupContentView?.findViewById<TextView>(R.id.btn1_btn)
            val icon = popupContentView?.findViewById<ImageView>(R.id.only_ic)

            if (btnBackground != null && btn1 != null) {
                btn1.setBackgroundResource(btnBackground)
            }

            icon?.let { iconView ->
                iconView.visibility = if (showIcon) View.VISIBLE else View.GONE
            }

            // The ref is read at click time, so it must hold the popup by then. An empty ref
            // throws NullPointerException instead of calling the listener.
            btn1?.setOnClickListener { 
                popupListener.onClickListener(popupRef.element ?: throw NullPointerException())
            }

            // 设置自定义按钮文字
            btn1?.text = btnText

            return popupContentView ?: throw NullPointerException()
        }
    }
    /**
     * 创建自定义双按钮对话框装饰器，支持横向/纵向两种布局
     */
    class AdaptiveButtonBinder(
        private val title: String?,
        private val message: String?,
        private val iconRes: Int,
        private val useHorizontal: Boolean,
        private val btn1Background: Int?,
        private val btn2Background: Int?,
        private val showFirstButton: Boolean,
        private val popupRef: Ref.ObjectRef<BasePopupWindow?>,
        private val confirmListener: DialogCallbacks.ConfirmClickListener,
        private val btn1Text: String?,
        private val btn2Text: String?,
        private val callbacks: DialogCallbacks.ButtonViewsCallback?
    ) : TrustBasePopuwindow.ContentViewBinder {

        /**
         * Follows the same flow as DoubleButtonBinder, with three differences. The title and
         * message use other view ids, and the icon's image comes from iconRes. The buttons come
         * from one of two containers, chosen by useHorizontal.
         */
        override fun decorate(popupContentView: View?): View {
            // 设置标题
            if (title != null) {
                popupContentView?.findViewById<TextView>(R.id.show_title_tx)?.let {
                    it.visibility = View.VISIBLE
                    it.text = title
                }
            }
            
            // 设置消息
            if (message != null) {
                popupContentView?.findViewById<TextView>(R.id.show_msg_tx)?.let {
                    it.visibility = View.VISIBLE
                    it.text = message
                    it.let { it1 -> it1.Scroll() }
                }
            }
            
            // 设置图标
            if (iconRes > 0 && popupContentView != null) {
                // Only a positive resource id replaces the image, so 0 leaves the layout's icon.
                // Unlike the other binders, this one never hides the icon.
                val icon = popupContentView.findViewById<ImageView>(R.id.double_ic)
                icon?.setImageResource(iconRes)
            }
            
            // Exactly one of the two containers is shown. Only the chosen container's button ids
            // are looked up, so the other pair gets no listeners, text or backgrounds.
            if (useHorizontal) {
                // 横向布局
                popupContentView?.findViewById<View>(R.id.show_horizontal_btn_layout)?.visibility = View.VISIBLE
                popupContentView?.findViewById<View>(R.id.show_vertical_btn_layout)?.visibility = View.GONE
                
                val btn1 = popupContentView?.findViewById<TextView>(R.id.show_horizontal_one_btn)
                val btn2 = popupContentView?.findViewById<TextView>(R.id.show_horizontal_two_btn)
                val icon = popupContentView?.findViewById<ImageView>(R.id.double_ic)
                
                if (btn1Background != null && btn1 != null) {
                    btn1.setBackgroundResource(btn1Background)
                }
                if (btn2Background != null && btn2 != null) {
                    btn2.setBackgroundResource(btn2Background)
                }
                
                // btn1 is only ever hidden here, never made visible, so showFirstButton true
                // relies on the layout's default. A hidden btn1 still gets its listener and text.
                if (!showFirstButton && btn1 != null) {
                    btn1.visibility = View.GONE
                }
                
                // As in DoubleButtonBinder, dismiss runs first, then the listener gets true for
                // btn1 and false for btn2.
                btn1?.setOnClickListener {
                    popupRef.element?.dismiss()
                    confirmListener.onClickListener(true)
                }
                btn2?.setOnClickListener {
                    popupRef.element?.dismiss()
                    confirmListener.onClickListener(false)
                }
                
                // 设置自定义按钮文字
                btn1?.text = btn1Text
                btn2?.text = btn2Text
                
                // 回调按钮视图
                callbacks?.onButtonViews(btn1, btn2)
            } else {
                // 纵向布局
                popupContentView?.findViewById<View>(R.id.show_horizontal_btn_layout)?.visibility = View.GONE
                popupContentView?.findViewById<View>(R.id.show_vertical_btn_layout)?.visibility = View.VISIBLE
                
                val btn1 = popupContentView?.findViewById<TextView>(R.id.show_one_btn)
                val btn2 = popupContentView?.findViewById<TextView>(R.id.show_two_btn)
                val icon = popupContentView?.findViewById<ImageView>(R.id.double_ic)
                
                if (btn1Background != null && btn1 != null) {
                    btn1.setBackgroundResource(btn1Background)
                }
                if (btn2Background != null && btn2 != null) {
                    btn2.setBackgroundResource(btn2Background)
                }
                
                // Mirrors the horizontal branch step for step, using the vertical container's ids.
                // A change to one branch needs the same change in the other, or the two layouts
                // will behave differently.
                if (!showFirstButton && btn1 != null) {
                    btn1.visibility = View.GONE
                }
                
                btn1?.setOnClickListener {
                    popupRef.element?.dismiss()
                    confirmListener.onClickListener(true)
                }
                btn2?.setOnClickListener {
                    popupRef.element?.dismiss()
                    confirmListener.onClickListener(false)
                }
                
                // 设置自定义按钮文字
                btn1?.text = btn1Text
                btn2?.text = btn2Text
                
                // 回调按钮视图
                callbacks?.onButtonViews(btn1, btn2)
            }
            return popupContentView ?: throw NullPointerException()
        }
    }

    /** A list popup's chosen entry. */
    interface ListDialogCallbacks {
        interface ItemSelectedCallback {
            fun onItemSelected(data: String)
        }
    }

    /** [content] with one button; without a [listener] the button just closes the popup. */
    fun show(popup: GPPopup, content: String?, confirmText: String?, listener: DialogCallbacks.PopupClickListener? = null): BasePopupWindow =
        popup.showDialog(null, content, confirmText, listener ?: object : DialogCallbacks.PopupClickListener {
            override fun onClickListener(popup: BasePopupWindow) = popup.dismiss()
        })

    /** Asks before deleting: cancel reports true, confirm false. */
    fun showDeleteDialogExecute(popup: GPPopup, title: String?, msg: String?, cancelText: String?, confirmText: String?,
                                listener: DialogCallbacks.DialogClickListener): BasePopupWindow =
        popup.showDialog(title, msg, cancelText, confirmText, listener)

    /** [msg] with [btnText] (reports true) and [btn2Text] (false; left out when empty). */
    fun showDialog(popup: GPPopup, msg: String?, btnText: String?, btn2Text: String, listener: DialogCallbacks.DialogClickListener,
                   isCancel: Boolean = true, countdownBtnTxt: String? = null): BasePopupWindow =
        popup.showDialog(null, msg, btnText, btn2Text, listener, isCancelable = isCancel).also {
            // Runs after the popup is shown, on its displayed view, so the second button is
            // removed from the live layout. Only an empty string hides it: "" hides the button,
            // while " " keeps a visible blank button. isCancel is passed on as isCancelable.
            if (btn2Text.isEmpty()) it.getDisplayAnimateView().findViewById<View>(R.id.double_btn2_btn).visibility = View.GONE
        }
}
