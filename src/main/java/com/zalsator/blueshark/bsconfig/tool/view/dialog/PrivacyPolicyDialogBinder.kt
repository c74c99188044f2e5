/*
 * Binds the privacy-policy agreement popup: an HTML-styled agreement text whose tagged links open
 * in-app pages, a disagree button and an agree button. Link clicks are routed by tag through
 * ProtocolLinkClickHandler. The agree path notifies the listener and then dismisses, while the
 * disagree path opens a further dialog and leaves this popup showing.
 */
package com.zalsator.blueshark.bsconfig.tool.view.dialog

import android.view.View
import android.widget.TextView
import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.SizeClickTagHandler
import com.zalsator.blueshark.bsconfig.TrustAppConfig
import com.zalsator.blueshark.bsconfig.tool.config.Scroll
import com.zalsator.blueshark.bsconfig.tool.config.getAlerTool
import com.zalsator.blueshark.bsconfig.tool.config.getContext
import com.zalsator.blueshark.bsconfig.tool.config.setHtmlSpanneds
import com.zalsator.blueshark.ui.UserProtocolActivity
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

class PrivacyPolicyDialogBinder internal constructor(
    private val popup: Ref.ObjectRef<BasePopupWindow?>,
    private val listener: DialogHelper.DialogCallbacks.PopupClickListener?
) : TrustBasePopuwindow.ContentViewBinder {

    /**
     * A single stateless object shared by every binder instance; it starts UserProtocolActivity
     * with the matching URL through getContext, and any tag other than these two is ignored.
     */
    private object ProtocolLinkClickHandler : SizeClickTagHandler.ClickListener {
        // Link tags in the agreement text: "0" is the user services agreement, "1" the privacy policy
        override fun OnClickListener(s: String?) {
            when(s) {
                "0" -> UserProtocolActivity.start(getContext(), TrustAppConfig.URL_USER_SERVICES_AGREEMENT)
                "1" -> UserProtocolActivity.start(getContext(), TrustAppConfig.URL_PRIVACY_POLICY)
            }
        }
    }

    override fun decorate(view: View?): View {
        view?.findViewById<TextView>(R.id.tvDialogAgreementChangeContent)?.apply {
            Scroll()
            // The agreement string, the link colour and the tag handler all go to setHtmlSpanneds,
            // so link clicks reach ProtocolLinkClickHandler.
            setHtmlSpanneds(R.string.app_agreement_change, color = R.color.color_236BED, listener = ProtocolLinkClickHandler)
        }
        view?.findViewById<TextView>(R.id.privacy_policy_disagree_btn)?.apply {
            setOnClickListener {
                // Both buttons ignore clicks until the popup reference has been filled.
                if (popup.element != null) {
                    getAlerTool().showDisagreeDialog()
                }
            }
        }
        view?.findViewById<TextView>(R.id.privacy_policy_agree_btn)?.apply {
            setOnClickListener {
                if (popup.element != null) {
                    // The listener runs before dismissal, so it still receives the open popup.
                    listener?.onClickListener(popup.element!!)
                    popup.element?.dismiss()
                }
            }
        }
        return view!!
    }
}
