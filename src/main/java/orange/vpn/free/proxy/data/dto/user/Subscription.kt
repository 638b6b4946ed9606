/*
 * A single required flag read from the "isPremium" key.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Subscription(
    @Json(name = "isPremium")
    val isPremium: Boolean
)
