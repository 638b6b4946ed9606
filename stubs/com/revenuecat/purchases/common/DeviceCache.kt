// Stand-in for RevenueCat's device cache (com.revenuecat.purchases.common.caching.DeviceCache), its part that remembers
// which purchase tokens (SHA-1 hashed) were already sent to the backend, in the app's preferences.
package com.revenuecat.purchases.common

import android.content.SharedPreferences
import com.revenuecat.purchases.models.StoreTransaction

internal class DeviceCache(private val prefs: () -> SharedPreferences) {

    private var sentTokens: Set<String>
        get() = prefs().getStringSet(TOKENS, null).orEmpty()
        set(value) = prefs().edit().putStringSet(TOKENS, value).apply()

    /** Forgets sent tokens that the store no longer lists. */
    @Synchronized
    fun cleanPreviouslySentTokens(hashedTokens: Set<String>) {
        sentTokens = sentTokens.intersect(hashedTokens)
    }

    fun getActivePurchasesNotInCache(hashedTokens: Map<String, StoreTransaction>): List<StoreTransaction> =
        hashedTokens.filterKeys { it !in sentTokens }.values.toList()

    @Synchronized
    fun addSuccessfullyPostedToken(token: String) {
        sentTokens = sentTokens + token.sha1()
    }

    private companion object {
        const val TOKENS = "com.revenuecat.purchases.tokens"
    }
}
