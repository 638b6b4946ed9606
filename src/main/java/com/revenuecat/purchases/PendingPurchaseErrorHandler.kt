/*
 * Invoked like a function, logs a PurchasesError's message under the GOOGLE_ERROR log intent.
 */
package com.revenuecat.purchases

import com.revenuecat.purchases.common.LogIntent
import com.revenuecat.purchases.common.log

internal object PendingPurchaseErrorHandler {
    operator fun invoke(error: PurchasesError) {
        log(LogIntent.GOOGLE_ERROR, error.message)
    }
}
