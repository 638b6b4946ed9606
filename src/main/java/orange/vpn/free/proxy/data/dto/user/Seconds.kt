/*
 * Three required, non-null numbers read from the keys "alloted", "left" and "percentUsed", spelled
 * exactly as written.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Seconds(
    @Json(name = "alloted")
    val alloted: Double,
    @Json(name = "left")
    val left: Double,
    @Json(name = "percentUsed")
    val percentUsed: Double
)
