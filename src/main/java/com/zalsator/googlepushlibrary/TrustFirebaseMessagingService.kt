package com.zalsator.googlepushlibrary

import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Overrides nothing, so FirebaseMessagingService behaviour applies unchanged.
 */
class TrustFirebaseMessagingService() :FirebaseMessagingService() {

}
