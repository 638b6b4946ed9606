// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase.messaging): each start command
// carries one event, a new registration token or a downstream message (its extras), handed to the hooks below on a
// worker thread like the real one, after which the service stops itself.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.Executors

open class FirebaseMessagingService : Service() {

    private val executor = Executors.newSingleThreadExecutor()

    /** Called for each downstream message; the default does nothing, as in the real SDK. */
    open fun onMessageReceived(message: RemoteMessage) {}

    /** Called when the registration token is made; the default does nothing, as in the real SDK. */
    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        executor.execute {
            if (intent?.action == ACTION_NEW_TOKEN) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN).orEmpty())
            } else if (intent?.extras != null) {
                onMessageReceived(RemoteMessage(intent.extras!!))
            }
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }

    companion object {
        internal const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        internal const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
        internal const val EXTRA_TOKEN = "token"
    }
}
