// Stand-in for Firebase Analytics (a Google service, not reachable here): events are kept in memory, in order.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(name to (params ?: Bundle()))
    }

    object Event {
        const val LOGIN = "login"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        /** Every event logged in this process: its name and parameters. */
        val loggedEvents = CopyOnWriteArrayList<Pair<String, Bundle>>()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
