/*
 * Holds a country's code, flag and name strings; all three must be present and non-null in JSON.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Country(
    @Json(name = "code")
    val code: String,
    @Json(name = "flag")
    val flag: String,
    @Json(name = "name")
    val name: String
)
