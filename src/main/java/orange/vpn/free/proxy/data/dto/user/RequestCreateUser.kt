/*
 * Pairs a DeviceDetails with a token string; neither field has a default or accepts null.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestCreateUser(
    @Json(name = "deviceDetails") val deviceDetails: DeviceDetails,
    @Json(name = "fcmToken") val fcmToken: String,
)
