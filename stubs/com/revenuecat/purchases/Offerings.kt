// Stand-in for RevenueCat's offering types (com.revenuecat.purchases 5.x: Offerings, Offering, Package, PackageType),
// filled from the stand-in's products.json.
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct

class Offerings internal constructor(val current: Offering?)

class Offering internal constructor(val availablePackages: List<Package>)

data class Package(
    val identifier: String,
    val packageType: PackageType,
    val product: StoreProduct,
    val offering: String,
)

enum class PackageType { MONTHLY, SIX_MONTH, ANNUAL }
