// Stand-in for RevenueCat's customer types (com.revenuecat.purchases 5.x: CustomerInfo, EntitlementInfos,
// EntitlementInfo, PurchasesError), as the Purchases stand-in computes them from its customer records.
package com.revenuecat.purchases

class CustomerInfo internal constructor(val entitlements: EntitlementInfos)

/** The entitlements the customer has ever had, by identifier. */
class EntitlementInfos internal constructor(private val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class EntitlementInfo internal constructor(val isActive: Boolean)

class PurchasesError internal constructor(val message: String)
