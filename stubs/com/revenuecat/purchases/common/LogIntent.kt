// Stand-in for RevenueCat's logging helpers (com.revenuecat.purchases.common: LogIntent, log) and the token hash the
// SDK keys purchases by; messages go to logcat under the tag "Purchases".
package com.revenuecat.purchases.common

import android.util.Log
import java.security.MessageDigest

enum class LogIntent { DEBUG, GOOGLE_ERROR }

fun log(intent: LogIntent, message: String) {
    when (intent) {
        LogIntent.DEBUG -> Log.d("Purchases", "[Purchases] - DEBUG: $message")
        LogIntent.GOOGLE_ERROR -> Log.e("Purchases", "[Purchases] - ERROR: $message")
    }
}

internal fun String.sha1(): String =
    MessageDigest.getInstance("SHA-1").digest(toByteArray()).joinToString("") { "%02x".format(it) }
