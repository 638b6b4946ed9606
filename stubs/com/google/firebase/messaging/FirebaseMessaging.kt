// Stand-in for Firebase Cloud Messaging (a Google service, not reachable here). The registration token is made once
// per install and kept in the app's preferences.
package com.google.firebase.messaging

import android.content.Context
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.provider.FirebaseInitProvider
import java.security.SecureRandom

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() {
            val prefs = FirebaseInitProvider.appContext.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            prefs.getString("token", null)?.let { return Tasks.forResult(it) }
            fun random(size: Int) = Base64.encodeToString(ByteArray(size).also(SecureRandom()::nextBytes),
                Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            val token = random(16).take(22) + ":APA91b" + random(105)
            prefs.edit().putString("token", token).apply()
            return Tasks.forResult(token)
        }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
