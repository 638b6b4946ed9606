// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase.messaging): each start command
// carries a downstream message (its extras), handed to onMessageReceived on a worker thread like the real one, after
// which the service stops itself.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.Executors

open class FirebaseMessagingService : Service() {

    private val executor = Executors.newSingleThreadExecutor()

    /** Called for each downstream message; the default does nothing, as in the real SDK. */
    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        executor.execute {
            intent?.extras?.let { onMessageReceived(RemoteMessage(it)) }
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }
}
