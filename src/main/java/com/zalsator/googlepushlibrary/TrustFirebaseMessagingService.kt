package com.zalsator.googlepushlibrary

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives what FCM delivers while the app runs: a message opens the app's push screen (the
 * FcmPushActivity its manifest names with the action "<package>.BsFcmPushActivity", also the
 * notifications' click action) as a reception with the message's "extras"; a new token goes to
 * FcmTokenManager, which keeps it for its listener.
 */
class TrustFirebaseMessagingService() :FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        startActivity(Intent("$packageName.BsFcmPushActivity").setPackage(packageName)
            .putExtra("isReception", true).putExtra("extras", message.data["extras"])
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onNewToken(token: String) {
        FcmTokenManager.instance?.onToken(token)
    }
}
