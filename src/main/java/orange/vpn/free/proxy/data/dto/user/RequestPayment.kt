package orange.vpn.free.proxy.data.dto.user

import java.util.ArrayList

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the JSON adapter for this payment record at compile time, and every key matches
 * its property name except user_id, which maps to userId. No property is nullable and none has a
 * default, so reading JSON where any of these keys is missing or null fails with a
 * JsonDataException instead of giving a partly filled object. Building one in code also needs
 * every field.
 */
@JsonClass(generateAdapter = true)
data class RequestPayment(
    @Json(name = "active") val active: Boolean,
    @Json(name = "amount") val amount: Int,
    @Json(name = "appIdentifier") val appIdentifier: String,
    @Json(name = "appVersion") val appVersion: String,
    @Json(name = "applicationId") val applicationId: String,
    @Json(name = "currency") val currency: String,
    @Json(name = "data") val `data`: ArrayList<String>,
    @Json(name = "discountInPercent") val discountInPercent: Int,
    @Json(name = "duration") val duration: String,
    @Json(name = "flavorName") val flavorName: String,
    @Json(name = "isOneTimeProduct") val isOneTimeProduct: Boolean,
    @Json(name = "isRevenueCat") val isRevenueCat: Boolean,
    @Json(name = "noOfWeeks") val noOfWeeks: Int,
    @Json(name = "packageId") val packageId: String,
    @Json(name = "platform") val platform: String,
    @Json(name = "productId") val productId: String,
    @Json(name = "productType") val productType: String,
    @Json(name = "purchaseError") val purchaseError: Boolean,
    @Json(name = "purchaseToken") val purchaseToken: String,
    @Json(name = "signature") val signature: String,
    @Json(name = "status") val status: String,
    @Json(name = "user_id") val userId: String
)
