package com.zalsator.blueshark.bsconfig.tool.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.view.dialog.BleTurnOnPopupBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.CommonToastPopupBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.DialogClickListener
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DialogHelper.DialogCallbacks.PopupClickListener
import com.zalsator.blueshark.bsconfig.tool.view.dialog.DoubleButtonPopupBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.ItemListAdapter
import com.zalsator.blueshark.bsconfig.tool.view.dialog.ListPopupBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.ListPopupBinder2
import com.zalsator.blueshark.bsconfig.tool.view.dialog.MapInfoPopupBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.MapSendSuccessDialogBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.PrivacyPolicyDialogBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.RouteInfoPopupBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.SingleButtonDialogBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.ThreeOptionPopupBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.TrustBasePopuwindow
import com.zalsator.blueshark.bsconfig.tool.view.dialog.UsualActionDialogBinder
import com.zalsator.blueshark.bsconfig.tool.view.dialog.UsualToastBinder
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

/**
 * The app's popups: each one lays out its binder's layout in a TrustBasePopuwindow over [context]
 * (or the activity on top) and shows it; the binder gets the popup through a Ref, filled before it
 * can be clicked.
 */
object GPPopup {

    private fun open(context: Context, @LayoutRes layout: Int, binder: (Ref.ObjectRef<BasePopupWindow?>) -> TrustBasePopuwindow.ContentViewBinder): BasePopupWindow {
        val popup = Ref.ObjectRef<BasePopupWindow?>()
        popup.element = TrustBasePopuwindow.createPopup(context, layout, binder(popup))
        popup.element!!.showPopupWindow()
        return popup.element!!
    }

    /** Message with two buttons: the first reports true, the second false. */
    fun showConfirmDialog(msg: String?, btn1Text: String?, btn2Text: String?, listener: DialogHelper.DialogCallbacks.DialogClickListener): BasePopupWindow =
        open(getContext(), R.layout.popup_double_button_layout) { DoubleButtonPopupBinder(null, msg, it, listener, btn1Text, btn2Text) }

    /** Title, message and two buttons over [activity]: the first reports true, the second false. */
    fun showTipDialog(title: String?, msg: String?, btn1Text: String?, btn2Text: String?, listener: DialogHelper.DialogCallbacks.DialogClickListener, activity: Context = getContext()): BasePopupWindow =
        open(activity, R.layout.popup_double_button_layout) { DoubleButtonPopupBinder(title, msg, it, listener, btn1Text, btn2Text) }

    /** A question with two choices below it: the question reports 0, [confirm] 1, [cancel] 2. */
    fun showChooseDialog(title: String, confirm: String?, cancel: String?, callback: DialogHelper.DialogCallbacks.ThreeOptionCallback): BasePopupWindow =
        open(getContext(), R.layout.popup_three_option_layout) { ThreeOptionPopupBinder(title, callback, it, confirm, cancel) }

    fun showConfirm(msg: String?, btn1Text: String?, btn2Text: String?, listener: DialogClickListener) =
        showConfirmDialog(msg, btn1Text, btn2Text, listener)

    fun show(msg: String?, btn1Text: String?, btn2Text: String?, listener: DialogClickListener) =
        showConfirmDialog(msg, btn1Text, btn2Text, listener)

    /**
     * Title, message and two buttons: [confirmText] first (reports true), [cancelText] second (false); a button
     * without a text is left out.
     */
    fun showDialog(title: String? = null, msg: String? = null, confirmText: String? = null, cancelText: String? = null,
                   callBack: DialogClickListener, activity: Context = getContext(), isCancelable: Boolean = true): BasePopupWindow =
        open(activity, R.layout.popup_double_button_layout) {
            val binder = DoubleButtonPopupBinder(title, msg, it, callBack, confirmText, cancelText)
            object : TrustBasePopuwindow.ContentViewBinder {
                override fun decorate(contentView: View?): View = binder.decorate(contentView).also { v ->
                    if (confirmText == null) v.findViewById<View>(R.id.double_btn1_btn).visibility = View.GONE
                    if (cancelText == null) v.findViewById<View>(R.id.double_btn2_btn).visibility = View.GONE
                }
            }
        }.also { it.setOutSideDismiss(isCancelable); it.setBackPressEnable(isCancelable) }

    fun showDialog(activity: Context, title: String?, msg: String?, cancelText: String?, confirmText: String?, callBack: DialogClickListener) =
        showDialog(title, msg, cancelText, confirmText, callBack, activity)

    fun showConfirmDialog(title: String?, msg: String?, cancelText: String?, confirmText: String?, listener: DialogClickListener) =
        showDialog(title, msg, cancelText, confirmText, listener)

    /** [msg] with cancel / confirm over [activity]. */
    fun showConfirmDialog(activity: Context, msg: String?, callbacks: DialogClickListener) =
        showDialog(null, msg, getBsString(R.string.cancel), getBsString(R.string.confirm), callbacks, activity)

    fun showSelectDialog(title: String?, msg: String?, btn1Text: String?, btn2Text: String?, listener: DialogClickListener) =
        showDialog(title, msg, btn1Text, btn2Text, listener)

    fun showHintPopup(activity: Context, title: String?, msg: String?, btn1Text: String?, btn2Text: String?, listener: DialogClickListener) =
        showDialog(title, msg, btn1Text, btn2Text, listener, activity)

    /** Title, message and one button; [listener] gets the popup and decides whether it closes. */
    fun showDialog(title: String? = null, msg: String?, btnText: String?, listener: PopupClickListener, activity: Context = getContext()): BasePopupWindow =
        open(activity, R.layout.popup_single_button_layout) { SingleButtonDialogBinder(title, msg, btnText, listener, it) }

    fun showPopup(content: String?, btnText: String?, listener: PopupClickListener) = showDialog(null, content, btnText, listener)

    fun show(content: String?, negativeText: String?, callback: PopupClickListener) = showDialog(null, content, negativeText, callback)

    fun showTipPopup(title: String?, msg: String?, btnText: String?, listener: PopupClickListener) = showDialog(title, msg, btnText, listener)

    fun showHintDialog(title: String?, msg: String?, btnText: String?, listener: PopupClickListener, activity: Context) =
        showDialog(title, msg, btnText, listener, activity)

    /** Asks to turn Bluetooth on: cancel reports true, turn on false. */
    fun showOpenBlePopup(activity: Context, listener: DialogClickListener): BasePopupWindow =
        open(activity, R.layout.popup_ble_turn_on_layout) { BleTurnOnPopupBinder(it, listener) }

    fun showBsDialog(activity: Context, listener: DialogClickListener) = showOpenBlePopup(activity, listener)

    /** A short message over [activity]; a touch outside closes it. */
    fun showMessage(activity: Context?, msg: String?): BasePopupWindow =
        open(activity ?: getContext(), R.layout.popup_common_toast_layout) { CommonToastPopupBinder(msg) }

    /** A short tip that the caller closes. */
    fun showTips(context: Context, msg: String?): BasePopupWindow =
        open(context, R.layout.dialog_usual_toast_layout) { UsualToastBinder(msg) }

    /** [list] to choose from under [title]; the choice closes the popup and goes to [callback]. */
    fun showListDialog(list: ArrayList<String>, callback: DialogHelper.ListDialogCallbacks.ItemSelectedCallback, title: String?, activity: Context?): BasePopupWindow =
        open(activity ?: getContext(), R.layout.popup_list_layout) {
            ListPopupBinder2(title, it, list, object : ItemListAdapter.ItemSelectListener {
                override fun onSelect(data: String) = callback.onItemSelected(data)
            })
        }

    /** [list] under [title] with [foot] (cancel) below: the title, the foot and each item report to [listener]. */
    fun showListPopup(title: String, foot: String, list: ArrayList<String>, listener: DialogHelper.DialogCallbacks.PopupListener): BasePopupWindow =
        open(getContext(), R.layout.popup_list_foot_layout) { ListPopupBinder(title, listener, foot, ArrayList<Any>(list)) }

    /**
     * Message with two buttons (first true, second false): an empty or null button text leaves that
     * button out; [btn1TextColor], [btn2TextColor] and [btn2Bg] style them; [isBottom] sets it at the
     * bottom of the screen; [cancelable] false keeps it open on outside taps and back.
     */
    fun showCenterTip(msg: String?, btn1Text: String?, btn2Text: String?, btnListener: DialogClickListener,
                      isBottom: Boolean = false, dismissOnClick: Boolean = true, cancelable: Boolean = true,
                      @androidx.annotation.ColorRes btn2TextColor: Int? = null, @androidx.annotation.DrawableRes btn2Bg: Int? = null,
                      @androidx.annotation.ColorRes btn1TextColor: Int? = null, activity: Context = getContext()): BasePopupWindow =
        open(activity, R.layout.popup_double_button_layout) {
            val binder = DoubleButtonPopupBinder(null, msg, it, btnListener, btn1Text, btn2Text)
            object : TrustBasePopuwindow.ContentViewBinder {
                override fun decorate(contentView: View?): View = binder.decorate(contentView).also { v ->
                    val btn1 = v.findViewById<TextView>(R.id.double_btn1_btn)
                    if (btn1Text.isNullOrEmpty()) btn1.visibility = View.GONE
                    btn1TextColor?.let { c -> btn1.setTextColor(getBsColor(c)) }
                    val btn2 = v.findViewById<TextView>(R.id.double_btn2_btn)
                    if (btn2Text.isNullOrEmpty()) btn2.visibility = View.GONE
                    btn2TextColor?.let { c -> btn2.setTextColor(getBsColor(c)) }
                    btn2Bg?.let { bg -> btn2.setBackgroundResource(bg) }
                }
            }
        }.also {
            it.setOutSideDismiss(cancelable)
            it.setBackPressEnable(cancelable)
            if (isBottom) it.setPopupGravity(android.view.Gravity.BOTTOM)
        }

    /** The message [msg] with the buttons [btn1] and [btn2] (left out when null), as [showCenterTip]. */
    fun showCenterInfo(@androidx.annotation.StringRes msg: Int, @androidx.annotation.StringRes btn1: Int, @androidx.annotation.StringRes btn2: Int?, listener: DialogClickListener, cancelable: Boolean): BasePopupWindow =
        showCenterTip(getBsString(msg), getBsString(btn1), btn2?.let { getBsString(it) }, listener, cancelable = cancelable)

    /** Message with two buttons whose choice and the popup go to [btnListener]. */
    fun showCenterDialog(msg: String?, btn1Tx: String?, btn2Tx: String?, btnListener: DialogHelper.DialogCallbacks.PopupResultListener,
                         activity: Context = getContext(), @androidx.annotation.ColorRes btn1Color: Int? = null, @androidx.annotation.ColorRes btn2Color: Int? = null): BasePopupWindow {
        val popup = Ref.ObjectRef<BasePopupWindow?>()
        popup.element = showCenterTip(msg, btn1Tx, btn2Tx, object : DialogClickListener {
            override fun onClickListener(isBtn1: Boolean) = btnListener.result(isBtn1, popup.element)
        }, btn2TextColor = btn2Color, btn1TextColor = btn1Color, activity = activity)
        return popup.element!!
    }

    /** The usual address actions: add/edit reports true, delete false. */
    fun showAddressEditDialog(activity: Context, isAdd: Boolean, listener: DialogClickListener): BasePopupWindow =
        open(activity, R.layout.dialog_usual_action_layout) {
            UsualActionDialogBinder(object : DialogHelper.DialogCallbacks.ConfirmClickListener {
                override fun onClickListener(isBtn1: Boolean) = listener.onClickListener(isBtn1)
            }, it, isAdd)
        }

    /** A place with its address and distance; [isSwitch] tells whether the vehicle's position is known. */
    fun showPoiDialog(activity: Context, title: String?, address: String?, distance: String?, isSwitch: Boolean, callbacks: PopupClickListener?): BasePopupWindow =
        open(activity, R.layout.dialog_map_info_layout) { MapInfoPopupBinder(title, address, isSwitch, distance, null, it, callbacks) }

    fun show(context: Context, title: String?, address: String?, buttonText: String?, listener: PopupClickListener?): BasePopupWindow =
        open(context, R.layout.dialog_map_info_layout) { MapInfoPopupBinder(title, address, true, null, buttonText, it, listener) }

    /** A route's time and distance, with the send button. */
    fun showPopup(activity: Context, title: String?, time: String?, distance: String?, listener: PopupClickListener?): BasePopupWindow =
        open(activity, R.layout.dialog_map_route_layout) { RouteInfoPopupBinder(title, time, distance, true, it, listener) }

    fun showSendSuccessDialog(activity: Context, listener: PopupClickListener?): BasePopupWindow =
        open(activity, R.layout.dialog_map_send_success_layout) { MapSendSuccessDialogBinder(it, listener) }

    /** The changed agreements: agreeing hands the popup to [listener], disagreeing opens the alert tool's disagree popup. */
    fun showAgreementUpdate(activity: Context?, listener: PopupClickListener?): BasePopupWindow =
        open(activity ?: getContext(), R.layout.popup_agreement_change_layout) { PrivacyPolicyDialogBinder(it, listener) }

    private var progressPopup: BasePopupWindow? = null

    /** The progress popup (title, 0..100 bar, message); one at a time. */
    fun showProgressDialog(title: String?, msg: String?, progress: Int, tag: String?): BasePopupWindow {
        dismissDialog()
        return open(getContext(), R.layout.popup_progress_layout) {
            object : TrustBasePopuwindow.ContentViewBinder {
                override fun decorate(contentView: View?): View = contentView!!
            }
        }.also {
            it.setOutSideDismiss(false)
            it.setBackPressEnable(false)
            progressPopup = it
            updateProgressDialog(title, msg, progress)
        }
    }

    fun updateProgressDialog(title: String?, msg: String?, progress: Int) {
        val view = progressPopup?.getDisplayAnimateView() ?: return
        view.findViewById<TextView>(R.id.progress_title_tv).text = title
        view.findViewById<TextView>(R.id.progress_msg_tv).text = msg
        view.findViewById<ProgressBar>(R.id.progress_bar).progress = progress
    }

    fun dismissDialog() {
        progressPopup?.dismiss()
        progressPopup = null
    }
}

fun getGPPopup(): GPPopup = GPPopup

@get:JvmName("gPPopupValue")
val gPPopup: GPPopup
    get() = GPPopup

/** Asks to open the app's system settings, where a refused permission can be granted (the second button). */
fun showToSystemPerssionDialog(activity: Activity) {
    GPPopup.showDialog(getBsString(R.string.permission_title_tx), getBsString(R.string.permission_settings_tx),
        getBsString(R.string.cancel), getBsString(R.string.permission_to_settings_tx), object : DialogClickListener {
            override fun onClickListener(isBtn1: Boolean) {
                if (!isBtn1) {
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
                }
            }
        }, activity)
}

@JvmName("showToSystemPerssionDialogFrom")
fun Activity.showToSystemPerssionDialog() = showToSystemPerssionDialog(this)
