/*
 * Two required numbers, bytes and seconds, each read from a JSON key of the same name.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Usage(
    @Json(name = "bytes")
    val bytes: Double,
    @Json(name = "seconds")
    val seconds: Double
)
