/*
 * Processes a batch of purchases keyed by hashed token for one app user. It logs each entry, hands
 * every hash to the device cache, and then posts only the map returned by
 * deviceCache.getActivePurchasesNotInCache. The sharing and finish-transaction flags it posts are
 * read from the Purchases instance.
 */
package com.revenuecat.purchases

import com.revenuecat.purchases.common.LogIntent
import com.revenuecat.purchases.common.log
import com.revenuecat.purchases.models.StoreTransaction

internal class PendingPurchaseQueueHandler(
    private val purchases: Purchases,
    private val appUserID: String
) {
    operator fun invoke(purchasesByHashedToken: Map<String, StoreTransaction>) {
        purchasesByHashedToken.forEach { (hash, item) ->
            log(LogIntent.DEBUG, "Purchase of type %s with hash %s".format(item.type, hash))
        }
        // This runs before the filtering call and receives the full key set, including hashes that
        // end up not being posted.
        purchases.deviceCache.cleanPreviouslySentTokens(purchasesByHashedToken.keys)
        purchases.postPurchases(
            purchases.deviceCache.getActivePurchasesNotInCache(purchasesByHashedToken),
            purchases.allowSharingPlayStoreAccount,
            purchases.finishTransactions,
            appUserID
        )
    }
}
