// Stand-in for Firebase Cloud Messaging's downstream message (com.google.firebase.messaging.RemoteMessage): made, like
// the real one, from the delivered intent's extras; its data payload is every string extra but FCM's own keys.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    val data: Map<String, String>
        get() = bundle.keySet()
            .filter { !it.startsWith("google.") && !it.startsWith("gcm.") && it !in setOf("from", "message_type", "collapse_key") }
            .mapNotNull { key -> (bundle.get(key) as? String)?.let { key to it } }
            .toMap()
}
