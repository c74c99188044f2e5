/*
 * Handles pushed messages. A data message is logged and passed to AlertManager, and then the
 * activity finishes. A notification is logged, its extras, if any, go to AlertManager, and then
 * the activity finishes.
 */
package com.zalsator.blueshark.fcm

import com.zalsator.blueshark.R
import com.zalsator.blueshark.bsconfig.tool.alert.AlertManager
import com.zalsator.googlepushlibrary.FcmPushActivity
import com.veltanix.demo.basis.trust.utils.FileLogger

class BsFcmPushActivity : FcmPushActivity(){
    private val tag = BsFcmPushActivity::class.java.canonicalName!!
    override fun onReception(message: String?) {
       // With a null message nothing is logged and the activity is not finished.
       message?.apply {
           FileLogger.logDebugTagged(tag,"msg:${message}")
           AlertManager.instance.showAlert(this,false)
           finish()
       }
    }

    override fun onNotification(title: String?, message: String?, extras: String?) {
        FileLogger.logDebugTagged(tag,"title：${title}  | msg:${message}  |  extras:${extras}")
        extras?.apply {
            AlertManager.instance.showAlert(this,true)
        }
        finish()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_fcm_push
    }
}
