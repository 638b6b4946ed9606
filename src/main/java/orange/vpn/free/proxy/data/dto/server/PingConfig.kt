/*
 * Server JSON model of three required flags, with a Moshi-generated adapter. None of the flags has
 * a default, so each key must be present and non-null.
 */
package orange.vpn.free.proxy.data.dto.server

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class PingConfig(
    @Json(name = "isDataConsumedRequired") val isDataConsumedRequired : Boolean,
    @Json(name = "isLogsRequired") val isLogsRequired : Boolean,
    @Json(name = "isPingRequired") val isPingRequired : Boolean
)
