package models

import com.revenuecat.purchases.Package

/** A premium plan offered by billing, as the premium screen lists it. */
data class PremiumPlan(
    val sku: String,
    val planPrice: String,
    val planName: String,
    val packageObject: Package,
    var isSelected: Boolean = false,
    var isDefault: Boolean = false,
)
