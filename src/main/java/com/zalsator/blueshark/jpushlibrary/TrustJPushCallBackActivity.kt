package com.zalsator.blueshark.jpushlibrary

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject

/**
 * The screen a tapped JPush notification opens. The push arrives either in JPush's own extras
 * (title, alert text, custom extras) or, through a phone maker's channel, as JSON in the intent's
 * data or its "JMessageExtra" extra (n_title, n_content, n_extras); subclasses get it in
 * [onPushMessage].
 */
abstract class TrustJPushCallBackActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE"
        private const val EXTRA_ALERT = "cn.jpush.android.ALERT"
        private const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"
        private const val EXTRA_CHANNEL_MESSAGE = "JMessageExtra"
    }

    abstract fun getLayoutId(): Int

    abstract fun onPushMessage(title: String, msg: String, extras: String?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        handlePush(intent)
    }

    private fun handlePush(intent: Intent) {
        val channelMessage = intent.data?.toString() ?: intent.getStringExtra(EXTRA_CHANNEL_MESSAGE)
        if (!channelMessage.isNullOrEmpty()) {
            val json = try {
                JSONObject(channelMessage)
            } catch (e: Exception) {
                null
            }
            if (json != null) {
                onPushMessage(json.optString("n_title"), json.optString("n_content"),
                    if (json.has("n_extras")) json.optString("n_extras") else null)
                return
            }
        }
        onPushMessage(intent.getStringExtra(EXTRA_NOTIFICATION_TITLE) ?: "",
            intent.getStringExtra(EXTRA_ALERT) ?: "", intent.getStringExtra(EXTRA_EXTRA))
    }
}
