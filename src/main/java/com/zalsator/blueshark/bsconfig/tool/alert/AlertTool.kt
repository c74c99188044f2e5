/*
 * Shows alert and privacy-consent popups through one lazily created shared AlertTool. showAlert
 * forwards a pushed alert body to AlertPopupManager and picks either a test popup or a regular
 * dialog by its event. showPrivacyPolicy builds the first-run consent popup. Its agree button
 * saves consent and runs the caller's block, and its disagree button opens showDisagreeDialog, a
 * second popup that DisagreeCallback draws. Both popups get a transparent background and ignore
 * the back key, so only their buttons close them. Each popup's handlers reach the popup through a
 * holder that is filled only after createPopup returns.
 */
package com.zalsator.blueshark.bsconfig.tool.alert

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.BsConstants
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler
import com.zalsator.blueshark.bsconfig.tool.config.context
import com.zalsator.blueshark.bsconfig.tool.config.isInternational
import com.zalsator.blueshark.bsconfig.tool.config.setAppPrivacyPilicyStatus
import com.zalsator.blueshark.bsconfig.tool.config.setHtmlSpanneds
import com.zalsator.blueshark.bsconfig.tool.config.Scroll
import com.zalsator.blueshark.bsconfig.tool.view.dialog.TrustBasePopuwindow
import com.zalsator.bslibrarys.AlertPopupManager
import com.zalsator.bslibrarys.alert.AlertTypes
import com.zalsator.bslibrarys.bean.WebAlertBean
import com.zalsator.blueshark.ui.UserProtocolActivity
import com.veltanix.demo.basis.trust.utils.FileLogger
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

@Deprecated("已经废弃", ReplaceWith(""))
class AlertTool {

    private val tag: String = "AlertTool"
    /**
     * Fetched once per AlertTool, and every alert from showAlert goes through this manager.
     */
    private val notifier =
        AlertPopupManager.getInstance()

    /**
     * Synchronized on this AlertTool, so concurrent callers of the shared instance hand alerts to
     * the manager one at a time. Both branches stamp the alert with the current wall-clock time in
     * milliseconds.
     */
    @Synchronized
    fun showAlert(bean: WebAlertBean.BodyBean) {
        if (bean.event == AlertTypes.getTestEvent()) {
            notifier.showTestPopup(bean, System.currentTimeMillis())
        } else {
            // Title and content come from the bean, and the third argument is looked up in
            // AlertTypes' alert contents using the event as the key.
            notifier.showAlertDialog(bean.title, bean.content, AlertTypes.getAlertContents()[bean.event], bean, System.currentTimeMillis())
        }
    }

    /**
     * block runs only when the user taps agree, after consent is stored and before the popup is
     * dismissed.
     */
    fun showPrivacyPolicy(block: () -> (Unit)) {
        // Declared before createPopup so the agree handler's closure can capture it. It is still
        // null while decorate runs, and the safe-call dismiss relies on the click arriving after
        // the assignment below.
        var popuWindow: BasePopupWindow? = null

        popuWindow = TrustBasePopuwindow.createPopup(
            context,
            R.layout.popupwindow_first_privacy_policy,
            object : TrustBasePopuwindow.ContentViewBinder {
                override fun decorate(view: View?): View {
                    // Throws if no view is supplied.
                    view!!
                    val detail: TextView = view.findViewById(R.id.privacy_policy_txt2_tv)
                    detail.Scroll()
                    view.findViewById<TextView>(R.id.privacy_policy_disagree_btn)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Opens the second popup without dismissing this one, so closing
                                // the disagree popup leaves the user back here.
                                showDisagreeDialog()
                            }
                        })
                    view.findViewById<TextView>(R.id.privacy_policy_agree_btn)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                setAppPrivacyPilicyStatus(true)
                                block.invoke()
                                popuWindow?.dismiss()
                            }
                        })
                    // Link spans in the string resource are tinted with this color and report
                    // their tag text to the listener.
                    detail.setHtmlSpanneds(R.string.popupwindow_first_privacy_policy_tx,
                        color = R.color.color_236BED,
                        listener = object : SizeClickTagHandler.ClickListener {
                            override fun OnClickListener(s: String?) {
                                FileLogger.logDebugTagged(tag, "String: $s")
                                // Tags other than these four are only logged.
                                if (s != null) {
                                    // link tags "0"/"2" open the service agreement, "1"/"3" the privacy policy
                                    when (s) {
                                        "0", "2" -> {
                                            UserProtocolActivity.start(context, BsConstants.URL_USER_SERVICES_AGREEMENT)
                                        }
                                        "1", "3" -> {
                                            UserProtocolActivity.start(context, BsConstants.URL_PRIVACY_POLICY)
                                        }
                                    }
                                }
                            }
                        })
                    return view
                }
            }
        )
        // Color int 0 is fully transparent ARGB.
        popuWindow.setBackgroundColor(0)
        popuWindow.setBackPressEnable(false)
        popuWindow.showPopupWindow()
    }

    /**
     * Holds a Ref instead of the popup because the popup does not exist yet when this binder is
     * passed to createPopup.
     */
    class DisagreeCallback(private val popupRef: Ref.ObjectRef<BasePopupWindow?>) :
        TrustBasePopuwindow.ContentViewBinder {
        /**
         * One listener shared by every DisagreeCallback, and any clicked tag opens the privacy
         * policy.
         */
        companion object PrivacyLinkListener : SizeClickTagHandler.ClickListener {
            override fun OnClickListener(s: String?) {
                UserProtocolActivity.start(context, BsConstants.URL_PRIVACY_POLICY)
            }
        }

        override fun decorate(view: View?): View {
            view!!
            val desc: TextView = view.findViewById(R.id.popupwindow_disagree_privacy_policy_tx)
            view.findViewById<TextView>(R.id.privacy_policy_disagree_btn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Dismisses only this disagree popup.
                        popupRef.element?.dismiss()
                    }
                })
            // Hidden when isInternational() is true, shown otherwise.
            view.findViewById<View>(R.id.double_ic).visibility =
                if (isInternational()) View.GONE else View.VISIBLE
            desc.setHtmlSpanneds(
                R.string.popupwindow_disagree_privacy_policy_tx,
                color = R.color.color_8C92A0,
                listener = PrivacyLinkListener
            )
            return view
        }
    }

    fun showDisagreeDialog() {
        // A mutable box that DisagreeCallback reads later, once createPopup below has filled it.
        val ref: Ref.ObjectRef<BasePopupWindow?> = Ref.ObjectRef()
        ref.element = null
        ref.element = TrustBasePopuwindow.createPopup(context,
            R.layout.popupwindow_first_disagree_privacy_policy, DisagreeCallback(ref))

        ref.element!!.setBackgroundColor(0)
        ref.element!!.setBackPressEnable(false)
        ref.element!!.showPopupWindow()
    }

    class TimedPopup(val time: Long, val popup: BasePopupWindow)

    companion object {
        /**
         * Created on the first getInstance call and reused afterwards.
         */
        private var instance: AlertTool? = null

        fun getInstance(): AlertTool {
            if (instance == null) {
                instance = AlertTool()
            }
            return instance!!
        }
    }

}
