/*
 * Only hasRated lacks a default, so JSON must always carry it; the other two may be absent.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Rating(
    @Json(name = "hasRated") val hasRated: Boolean,
    @Json(name = "ratedAppVersion") val ratedAppVersion: String? = "",
    @Json(name = "rating") val rating: Double? = 0.0,
)
