/*
 * Carries six device description strings, brand, device, model, osVersion, product and sdk, each
 * mapped to a JSON key of the same name.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceDetails(
    @Json(name = "brand")
    val brand: String,
    @Json(name = "device")
    val device: String,
    @Json(name = "model")
    val model: String,
    @Json(name = "osVersion")
    val osVersion: String,
    @Json(name = "product")
    val product: String,
    @Json(name = "sdk")
    val sdk: String
)
