// Stand-in for RevenueCat's store models (com.revenuecat.purchases.models 5.x): a Play product, read from its
// SkuDetails JSON (products.json), and a Play purchase of one, as the Purchases stand-in's store records it.
package com.revenuecat.purchases.models

import org.json.JSONObject

class StoreProduct internal constructor(val originalJson: JSONObject) {
    val sku: String get() = originalJson.getString("productId")
    val price: String get() = originalJson.getString("price")
}

class StoreTransaction internal constructor(
    internal val orderId: String,
    internal val sku: String,
    val type: String,
    internal val purchaseTime: Long,
    internal val expiryTime: Long,
    internal val purchaseToken: String,
) {
    internal fun toJson(): JSONObject = JSONObject().put("orderId", orderId).put("productId", sku).put("type", type)
        .put("purchaseTime", purchaseTime).put("expiryTime", expiryTime).put("purchaseToken", purchaseToken)

    internal companion object {
        fun fromJson(json: JSONObject) = StoreTransaction(json.getString("orderId"), json.getString("productId"),
            json.getString("type"), json.getLong("purchaseTime"), json.getLong("expiryTime"),
            json.getString("purchaseToken"))
    }
}
