/*
 * Handles a push callback by logging its extras, passing non-null extras to AlertManager to show
 * as an alert, and then closing itself whether or not extras were present.
 */
package com.zalsator.blueshark

import com.zalsator.blueshark.bsconfig.tool.alert.AlertManager
import com.zalsator.blueshark.jpushlibrary.TrustJPushCallBackActivity
import com.veltanix.demo.basis.trust.utils.FileLogger

class PushActivity : TrustJPushCallBackActivity() {
    override fun getLayoutId() = R.layout.activity_push
    private val tag = PushActivity::class.java.canonicalName
    override fun onPushMessage(title: String, msg: String, extras: String?) {
        FileLogger.logDebugTagged(tag,"extras : $extras")

        // Only the extras string reaches the alert; title and msg are not used.
        if (extras != null) {
            AlertManager.getInstance().showAlert(extras, true)
        } else {
            FileLogger.logDebugTagged(tag, "jpush is no extras ! ----$tag")
        }
        finish()
    }


}
