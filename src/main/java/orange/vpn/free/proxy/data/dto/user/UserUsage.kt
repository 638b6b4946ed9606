/*
 * Pairs a Bytes and a Seconds value that Moshi reads from JSON.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserUsage(
    @Json(name = "bytes")
    val bytes: Bytes,
    @Json(name = "seconds")
    val seconds: Seconds
)
