// Stand-in for Firebase Cloud Messaging (a Google service, not reachable here). The registration token is made once
// per install and kept in the app's preferences; making it tells the app's messaging service (onNewToken) as FCM does.
package com.google.firebase.messaging

import android.content.Context
import android.content.Intent
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.provider.FirebaseInitProvider
import java.security.SecureRandom

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() {
            val context = FirebaseInitProvider.appContext
            val prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            prefs.getString("token", null)?.let { return Tasks.forResult(it) }
            fun random(size: Int) = Base64.encodeToString(ByteArray(size).also(SecureRandom()::nextBytes),
                Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            val token = random(16).take(22) + ":APA91b" + random(105)
            prefs.edit().putString("token", token).apply()
            // the app's messaging service is the one answering MESSAGING_EVENT, as FCM finds it
            val service = context.packageManager.resolveService(
                Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.packageName), 0)?.serviceInfo
            if (service != null) {
                context.startService(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).setClassName(service.packageName, service.name)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token))
            }
            return Tasks.forResult(token)
        }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
